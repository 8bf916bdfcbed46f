/*
 * Draws one Bitmap frame at an adjustable overall opacity. The constructor copies the source and
 * reads the frame's ARGB pixels into a buffer. Each drawAt reorients that buffer if the mode
 * changed, and rewrites its alpha bytes if setAlpha changed the opacity since the last paint, then
 * passes it to drawRGB. The first opacity strictly between 0 and 0xFF turns the buffer into one of
 * two forms: a separate per-pixel alpha array, or a binary form of opaque pixels and magenta-keyed
 * transparent ones.
 */
import javax.microedition.lcdui.Graphics;

class FadeSprite extends Bitmap {
    private byte alpha = (byte) 0xFF; // current alpha
    /**
     * lastAlpha is the opacity the buffer currently holds, and 0 means the alpha has not been
     * extracted yet, because applyAlpha never stores 0. mode is the orientation the buffer is in
     * now.
     */
    private byte lastAlpha, mode;
    private int[] pixels; // ARGB pixels of the frame
    private byte[] alphaChannel;

    FadeSprite(Bitmap source) {
        source.copyInto(this);
        loadFrom(source);
    }

    private FadeSprite() {
    }

    private void loadFrom(Bitmap src) {
        ResourceLoader.freeMemory();

        int w = frameWidth;
        int h = frameHeight;

        int[] savedPixels = new int[w * h];
        pixels = savedPixels;
        src.image.getRGB(savedPixels, 0, w, src.frameX, src.frameY, w, h);
    }

    private void applyAlpha() {
        if (alpha == 0) {
            return; // if alpha is 0 then we don't need to do anything
        }

        // Opacity 0xFF on an unextracted buffer draws the source alpha as it is. lastAlpha stays
        // 0, so extraction waits until a partial opacity is first set.
        if (lastAlpha == 0) {
            if ((alpha & 0xFF) != 0xFF) {
                extractAlpha();
                lastAlpha = (byte) 0xFF;
            } else {
                return;
            }
        }

        if (alphaChannel != null) {
            // Scales each stored alpha by (alpha+1)/256 inside the top byte. Source 0xFF at alpha
            // 0x80 gives 255*129 = 0x807F, which is shifted by 16 and masked to 0x80000000.
            int a = ((alpha & 0xFF) + 1) << 16;
            for (int i = pixels.length - 1; i >= 0; --i) {
                pixels[i] = (pixels[i] & 0xFFFFFF) | ((((alphaChannel[i] & 0xFF) * a) & 0xFF000000));
            }
        } else {
            // Every non-key pixel holds lastAlpha in its top byte, so XOR with lastAlpha^alpha
            // swaps it for alpha. Going from 0xFF to 0x80, the shifted mask is 0x7F000000, turning
            // 0xFF123456 into 0x80123456.
            int diff = alpha ^ lastAlpha;
            diff <<= 24;
            for (int i = pixels.length - 1; i >= 0; --i) {
                // magenta marks fully transparent pixels
                if (pixels[i] != 0xFF00FF) {
                    pixels[i] ^= diff;
                }
            }
        }

        lastAlpha = alpha;
    }

    private void extractAlpha() {
        boolean multiAlpha = false;
        for (int i = pixels.length - 1; i >= 0; --i) {
            int pA = pixels[i] >>> 24;
            if (pA != 0 && pA != 0xFF) {
                multiAlpha = true;
                break;
            }
        }

        if (multiAlpha) {
            // convert to alpha channel
            alphaChannel = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; --i) {
                byte pA = (byte) (pixels[i] >>> 24);
                alphaChannel[i] = pA;
            }
        } else {
            // binary transparency: make pixels opaque or mark them with the magenta key
            for (int i = pixels.length - 1; i >= 0; --i) {
                int a = pixels[i];
                if ((a & 0xFF000000) != 0) {
                    a = 0xFF000000 | (a & 0xFFFFFF);
                    pixels[i] = a;
                } else {
                    pixels[i] = 0xFF00FF;
                }
            }
        }
    }

    public void drawAt(Graphics g, int x, int y, int mode) {
        if (alpha == 0) {
            return;
        }

        x += transformOffsetX(mode);
        y += transformOffsetY(mode);
        paintWithMode(g, x, y, mode);
    }

    private void paintWithMode(Graphics g, int x, int y, int mode) {
        if (this.mode != mode) {
            setMode(mode);
        }

        if (alpha != lastAlpha) {
            applyAlpha();
        }

        int width = frameWidth;
        int height = frameHeight;
        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    public void setAlpha(int alpha) {
        this.alpha = (byte) alpha;
    }

    public Bitmap asBase() {
        return this;
    }

    private void setMode(int mode) {
        int[] pix = this.pixels;

        int w = frameWidth;
        int h = frameHeight;

        Bitmap.transformPixels(pix, w, h, this.mode ^ mode);

        if (alphaChannel != null) {
            Bitmap.transformAlpha(alphaChannel, w, h, this.mode ^ mode);
        }

        this.mode = (byte) mode;
    }
}
