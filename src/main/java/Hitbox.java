import javax.microedition.lcdui.Graphics;

/** Axis-aligned collision rectangle in world pixels. */
class Hitbox
{
    // draws the boxes tested by ActorSystem.checkHit; a debugging aid, off in the game
    static boolean visible = false;

    public int x;
    public int y;
    public int width;
    public int height;

    public boolean intersects(Hitbox other)
    {
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }

    public void paint(Graphics g)
    {
        if (visible)
        {
            g.setColor(0xFF0000);
            g.drawRect(x - GameScreen2.cameraX, y - GameScreen2.cameraY, width, height);
        }
    }
}
