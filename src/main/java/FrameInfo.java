// A frame of a SpriteSheet (what SpriteSheet.getFrame returns: the place and size of what it
// draws, by transform mode), and a small sprite of its own (SpriteController's rope pieces).
class FrameInfo extends Sprite {
    /**
     * One array serves all instances. Each getter refills it for the asked mode and returns one
     * entry, so nothing is kept between calls.
     */
    private static final int[] rect = new int[4];

    public FrameInfo() {
    }

    FrameInfo(SpriteSheet sheet, int frame) {
        this.sheet = sheet;
        frameId = frame;
    }

    public int getOffsetX(int mode) {
        sheet.frameBounds(frameId, mode, rect);
        return rect[0];
    }

    public int getOffsetY(int mode) {
        sheet.frameBounds(frameId, mode, rect);
        return rect[1];
    }

    public int getWidth(int mode) {
        sheet.frameBounds(frameId, mode, rect);
        return rect[2];
    }

    public int getHeight(int mode) {
        sheet.frameBounds(frameId, mode, rect);
        return rect[3];
    }
}
