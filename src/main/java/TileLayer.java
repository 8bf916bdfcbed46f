import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The level map: tiles cut from one tile-set image, seen from the camera through a view,
// with the frames the level put on it (drawFrame) drawn over the tiles.
// A tile value: bits 0-11 the tile of the tile set, counted row by row from 0 (0 draws nothing),
// bit 12 animated (shows that tile and the next in turn), bits 13-14 the Bitmap transform mode.
class TileLayer {
    int viewWidth, viewHeight;
    int cols, rows, tileWidth, tileHeight, tilesPerRow;
    Image tiles;
    short[] map;
    int cameraX, cameraY;
    int period; // ms per step of the animated tiles, 0 still
    long startTime;
    FrameInfo[] frames;
    int[] framePlaces; // 3 per frame: x, y, mode
    int frameCount;
    private final int[] rect = new int[4];

    static TileLayer create(int viewWidth, int viewHeight) {
        TileLayer layer = new TileLayer();
        layer.viewWidth = viewWidth;
        layer.viewHeight = viewHeight;
        return layer;
    }

    // an empty map of cols x rows tiles of tileWidth x tileHeight
    void setup(int cols, int rows, Image tiles, int tileWidth, int tileHeight) {
        this.cols = cols;
        this.rows = rows;
        this.tiles = tiles;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        tilesPerRow = tiles.getWidth() / tileWidth;
        map = new short[cols * rows];
        frames = new FrameInfo[16];
        framePlaces = new int[16 * 3];
        frameCount = 0;
        startTime = System.currentTimeMillis();
    }

    // period: ms per step of the animated tiles (0 stops them); restart: from their first step
    void setSpeed(int period, boolean restart) {
        this.period = period;
        if (restart) {
            startTime = System.currentTimeMillis();
        }
    }

    int getTile(int col, int row) {
        return map[row * cols + col] & 0xFFFF;
    }

    void setTile(int col, int row, int tile) {
        map[row * cols + col] = (short) tile;
    }

    // top left of the view in map pixels
    void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    // puts frame on the map at x, y (map pixels)
    void drawFrame(FrameInfo frame, int x, int y, int mode) {
        if (frameCount == frames.length) {
            FrameInfo[] f = new FrameInfo[frameCount * 2];
            System.arraycopy(frames, 0, f, 0, frameCount);
            frames = f;
            int[] p = new int[frameCount * 6];
            System.arraycopy(framePlaces, 0, p, 0, frameCount * 3);
            framePlaces = p;
        }
        frames[frameCount] = frame;
        framePlaces[frameCount * 3] = x;
        framePlaces[frameCount * 3 + 1] = y;
        framePlaces[frameCount * 3 + 2] = mode;
        frameCount++;
    }

    void paint(Graphics g) {
        int c0 = Math.max(cameraX / tileWidth, 0);
        int r0 = Math.max(cameraY / tileHeight, 0);
        int c1 = Math.min((cameraX + viewWidth - 1) / tileWidth, cols - 1);
        int r1 = Math.min((cameraY + viewHeight - 1) / tileHeight, rows - 1);
        int phase = period > 0 ? (int) ((System.currentTimeMillis() - startTime) / period) & 1 : 0;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int v = map[r * cols + c];
                int tile = v & 0xFFF;
                if (tile == 0) {
                    continue;
                }
                if ((v & 0x1000) != 0) {
                    tile += phase;
                }
                g.drawRegion(tiles, (tile % tilesPerRow) * tileWidth, (tile / tilesPerRow) * tileHeight, tileWidth,
                        tileHeight, (v >> 13) & 3, c * tileWidth - cameraX, r * tileHeight - cameraY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int i = 0; i < frameCount; i++) {
            FrameInfo f = frames[i];
            int x = framePlaces[i * 3] - cameraX;
            int y = framePlaces[i * 3 + 1] - cameraY;
            int mode = framePlaces[i * 3 + 2];
            f.sheet.frameBounds(f.frameId, mode, rect);
            if (x + rect[0] < viewWidth && x + rect[0] + rect[2] > 0 && y + rect[1] < viewHeight
                    && y + rect[1] + rect[3] > 0) {
                f.sheet.draw(g, f.frameId, x, y, mode);
            }
        }
    }
}
