import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One frame picture: a rectangle of an Image.
// Transform modes are the MIDP Sprite transforms without rotation:
// 0 none, 2 mirror x (TRANS_MIRROR), 1 mirror y (TRANS_MIRROR_ROT180), 3 both (TRANS_ROT180),
// so two modes combine with ^. A mirrored bitmap is mirrored around its drawing point.
class Bitmap {
    static final int MIRROR_X = 2;
    static final int MIRROR_Y = 1;

    public Image image;
    public int frameX, frameY, frameWidth, frameHeight;

    public Bitmap() {
    }

    Bitmap(Image image, int x, int y, int w, int h) {
        this.image = image;
        frameX = x;
        frameY = y;
        frameWidth = w;
        frameHeight = h;
    }

    public void copyInto(Bitmap target) {
        target.image = image;
        target.frameX = frameX;
        target.frameY = frameY;
        target.frameWidth = frameWidth;
        target.frameHeight = frameHeight;
    }

    // where the top left corner goes, relative to the drawing point, when drawn with mode
    public int transformOffsetX(int mode) {
        return (mode & MIRROR_X) != 0 ? -frameWidth : 0;
    }

    public int transformOffsetY(int mode) {
        return (mode & MIRROR_Y) != 0 ? -frameHeight : 0;
    }

    public void paint(Graphics g, int x, int y, int mode) {
        g.drawRegion(image, frameX, frameY, frameWidth, frameHeight, mode & 3,
                x + transformOffsetX(mode), y + transformOffsetY(mode), Graphics.TOP | Graphics.LEFT);
    }

    // the frame's ARGB pixels
    int[] getPixels() {
        int[] pixels = new int[frameWidth * frameHeight];
        image.getRGB(pixels, 0, frameWidth, frameX, frameY, frameWidth, frameHeight);
        return pixels;
    }

    // a copy scaled to percent of the size (nearest pixel)
    public Bitmap scale(int percent) {
        int w = Math.max(1, frameWidth * percent / 100);
        int h = Math.max(1, frameHeight * percent / 100);
        int[] src = getPixels();
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * frameHeight / h) * frameWidth;
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[row + x * frameWidth / w];
            }
        }
        return new Bitmap(Image.createRGBImage(dst, w, h, true), 0, 0, w, h);
    }

    // multiplies the alpha of every pixel by alpha / 255 (an opaque bitmap becomes alpha)
    public void setAlpha(int alpha) {
        int[] pixels = getPixels();
        for (int i = pixels.length - 1; i >= 0; --i) {
            int a = (pixels[i] >>> 24) * alpha / 255;
            pixels[i] = (a << 24) | (pixels[i] & 0xFFFFFF);
        }
        image = Image.createRGBImage(pixels, frameWidth, frameHeight, true);
        frameX = 0;
        frameY = 0;
    }

    // mirrors a w x h pixel array in place by mode
    static void transformPixels(int[] pixels, int w, int h, int mode) {
        if ((mode & MIRROR_X) != 0) {
            for (int row = 0; row < w * h; row += w) {
                for (int a = row, b = row + w - 1; a < b; a++, b--) {
                    int t = pixels[a];
                    pixels[a] = pixels[b];
                    pixels[b] = t;
                }
            }
        }
        if ((mode & MIRROR_Y) != 0) {
            for (int a = 0, b = (h - 1) * w; a < b; a += w, b -= w) {
                for (int x = 0; x < w; x++) {
                    int t = pixels[a + x];
                    pixels[a + x] = pixels[b + x];
                    pixels[b + x] = t;
                }
            }
        }
    }

    // the same for an alpha channel
    static void transformAlpha(byte[] alpha, int w, int h, int mode) {
        if ((mode & MIRROR_X) != 0) {
            for (int row = 0; row < w * h; row += w) {
                for (int a = row, b = row + w - 1; a < b; a++, b--) {
                    byte t = alpha[a];
                    alpha[a] = alpha[b];
                    alpha[b] = t;
                }
            }
        }
        if ((mode & MIRROR_Y) != 0) {
            for (int a = 0, b = (h - 1) * w; a < b; a += w, b -= w) {
                for (int x = 0; x < w; x++) {
                    byte t = alpha[a + x];
                    alpha[a + x] = alpha[b + x];
                    alpha[b + x] = t;
                }
            }
        }
    }
}
