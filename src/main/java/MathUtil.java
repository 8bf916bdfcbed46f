/**
 * Fixed-point helpers. Values are 20.12 fixed point (12 fraction bits), the format
 * ActorSystem.angleBetween works in (0xB4000 = 180 << 12).
 */
final class MathUtil
{
    static final int SHIFT = 12;
    static final int ONE = 1 << SHIFT;
    // pi/2 and pi/4 in 20.12
    private static final int HALF_PI = 6434;
    private static final int QUARTER_PI = 3217;
    // terms of the arctangent approximation on [0, 1]: 0.2447 and 0.0663
    private static final int ATAN_A = 1002;
    private static final int ATAN_B = 272;

    private MathUtil()
    {
    }

    static int abs(int v)
    {
        return v < 0 ? -v : v;
    }

    /** Parses a decimal number such as "57.29577951" into 20.12. */
    static int fromString(String s)
    {
        int i = 0;
        boolean negative = s.charAt(0) == '-';
        if (negative)
            i++;
        long whole = 0;
        for (; i < s.length() && s.charAt(i) != '.'; i++)
            whole = whole * 10 + (s.charAt(i) - '0');
        long fraction = 0;
        long scale = 1;
        // digits past the ninth do not change a 12-bit fraction
        for (i++; i < s.length() && scale < 1000000000L; i++)
        {
            fraction = fraction * 10 + (s.charAt(i) - '0');
            scale *= 10;
        }
        long v = (whole << SHIFT) + ((fraction << SHIFT) + scale / 2) / scale;
        return (int) (negative ? -v : v);
    }

    static int multiply(int a, int b)
    {
        return (int) (((long) a * b) >> SHIFT);
    }

    static int divide(int a, int b)
    {
        return (int) (((long) a << SHIFT) / b);
    }

    /** Arctangent in radians (20.12); error below 0.0015 rad. */
    static int atan(int v)
    {
        if (v < 0)
            return -atan(-v);
        if (v > ONE)
            return HALF_PI - atan(divide(ONE, v));
        // atan(x) = pi/4 * x - x * (x - 1) * (0.2447 + 0.0663 * x)
        return multiply(QUARTER_PI, v) - multiply(multiply(v, v - ONE), ATAN_A + multiply(ATAN_B, v));
    }
}
