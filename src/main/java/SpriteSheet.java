import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames built from bitmaps, and sequences of frames (what GameScreen calls an "animation").
// Resource format (ResourceLoader.loadSheet), big-endian as DataInputStream reads it:
//   short frameCount, then per frame:
//     byte partCount, partCount x (short bitmap, short x, short y, byte mode)
//         x, y: top left of the bitmap relative to the sprite's point; mode: Bitmap transform
//     byte boxCount, boxCount x (short x, short y, short w, short h)   box 0 body, 1 weapon/target
//     short dx, short dy          how far the sprite moves when the frame's time is over
//     short anchorX, short anchorY
//   short sequenceCount, then per sequence:
//     byte loop (1 loops, 0 plays once), byte stepCount, stepCount x (short frame, short ms)
//         ms 0 holds the frame for good
//   optionally, to the end of the file, a bitmap set (the loadBitmaps layout) the frames are drawn
//   with until load() gives others.
class SpriteSheet {
    /**
     * setSheet puts another sheet's array here, so both sheets then use the same Bitmap objects.
     */
    Bitmap[] bitmaps;
    short[][] parts; // per frame, 4 per part: bitmap, x, y, mode
    short[][] boxes; // per frame, 4 per box: x, y, w, h
    short[] shiftX, shiftY, anchorX, anchorY;
    boolean[] loops;
    short[][] steps; // per sequence, 2 per step: frame, ms
    FrameInfo[] infos;

    public void load(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    // draws with the bitmaps of another sheet
    public void setSheet(SpriteSheet sheet) {
        load(sheet.bitmaps);
    }

    // draws with one bitmap: the whole image
    public void setImage(Image image) {
        // The whole image becomes bitmap 0, so frames drawn this way must name only bitmap 0.
        load(new Bitmap[] { new Bitmap(image, 0, 0, image.getWidth(), image.getHeight()) });
    }

    public void draw(Graphics g, int frame, int x, int y, int mode) {
        drawParts(g, frame, x, y, mode, null);
    }

    // draws the parts of frame at x, y, cut from image instead of the bitmaps' own image if not null
    void drawParts(Graphics g, int frame, int x, int y, int mode, Image image) {
        short[] p = parts[frame];
        for (int i = 0; i < p.length; i += 4) {
            Bitmap b = bitmaps[p[i]];
            // XOR with the sprite's mode, so mirroring an already mirrored part flips it back.
            int m = p[i + 3] ^ mode;
            // Mirroring flips the part's offset around the sprite's point.
            int px = (mode & Bitmap.MIRROR_X) != 0 ? x - p[i + 1] : x + p[i + 1];
            int py = (mode & Bitmap.MIRROR_Y) != 0 ? y - p[i + 2] : y + p[i + 2];
            if (image == null) {
                b.paint(g, px, py, m);
            } else {
                // Cuts each bitmap's own rectangle out of image, so image must have the same
                // layout as the bitmaps' image.
                g.drawRegion(image, b.frameX, b.frameY, b.frameWidth, b.frameHeight, m & 3,
                        px + b.transformOffsetX(m), py + b.transformOffsetY(m), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // out = x, y, w, h of everything frame draws with mode, relative to the sprite's point
    void frameBounds(int frame, int mode, int[] out) {
        short[] p = parts[frame];
        // A frame with no parts gives 0, 0, 0, 0.
        int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        for (int i = 0; i < p.length; i += 4) {
            Bitmap b = bitmaps[p[i]];
            int m = p[i + 3] ^ mode;
            int px = ((mode & Bitmap.MIRROR_X) != 0 ? -p[i + 1] : p[i + 1]) + b.transformOffsetX(m);
            int py = ((mode & Bitmap.MIRROR_Y) != 0 ? -p[i + 2] : p[i + 2]) + b.transformOffsetY(m);
            // The first part seeds the bounds, so they need not include the sprite's point.
            if (i == 0 || px < x0) x0 = px;
            if (i == 0 || py < y0) y0 = py;
            if (i == 0 || px + b.frameWidth > x1) x1 = px + b.frameWidth;
            if (i == 0 || py + b.frameHeight > y1) y1 = py + b.frameHeight;
        }
        out[0] = x0;
        out[1] = y0;
        // Parts at x -10 (20 wide) and x 5 (30 wide) give x -10 and width 45.
        out[2] = x1 - x0;
        out[3] = y1 - y0;
    }

    // out = x, y, w, h around all frames of sequence drawn with mode
    public void getBounds(int sequence, int mode, int[] out) {
        short[] s = steps[sequence];
        int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        for (int i = 0; i < s.length; i += 2) {
            // out is scratch here; the union is written only after the loop.
            frameBounds(s[i], mode, out);
            if (i == 0 || out[0] < x0) x0 = out[0];
            if (i == 0 || out[1] < y0) y0 = out[1];
            if (i == 0 || out[0] + out[2] > x1) x1 = out[0] + out[2];
            if (i == 0 || out[1] + out[3] > y1) y1 = out[1] + out[3];
        }
        out[0] = x0;
        out[1] = y0;
        out[2] = x1 - x0;
        out[3] = y1 - y0;
    }

    // out = x, y, w, h of box number box of frame drawn with mode (all 0 if there is no such box;
    // frame -1 is a sprite without a sequence)
    public void getFrameRect(int frame, int mode, int[] out, int box) {
        int i = box * 4;
        // Short-circuit: boxes is indexed only when frame >= 0.
        if (frame < 0 || i >= boxes[frame].length) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        short[] b = boxes[frame];
        // Mirrored, the left edge becomes -(x + w). A box at x 5, 10 wide, covers -15..-5.
        out[0] = (mode & Bitmap.MIRROR_X) != 0 ? -b[i] - b[i + 2] : b[i];
        out[1] = (mode & Bitmap.MIRROR_Y) != 0 ? -b[i + 1] - b[i + 3] : b[i + 1];
        out[2] = b[i + 2];
        out[3] = b[i + 3];
    }

    // the frame as a FrameInfo (one per frame)
    public FrameInfo getFrame(int frame) {
        if (infos == null) {
            // Built on first use, with one slot per frame. Later calls return the same FrameInfo.
            infos = new FrameInfo[parts.length];
        }
        if (infos[frame] == null) {
            infos[frame] = new FrameInfo(this, frame);
        }
        return infos[frame];
    }
}
