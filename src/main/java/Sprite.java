import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An animated sprite: plays the sequences of a SpriteSheet and draws the current frame at x, y.
class Sprite {
    SpriteSheet sheet;
    Image image; // drawn instead of the sheet's images when not null
    int sequence = -1;
    int step; // index in the sequence
    int frameId = -1; // frame of the sheet shown, -1 none
    int elapsed; // ms since the sequence was set
    int stepTime; // ms since the step began
    boolean ended;
    int deltaX, deltaY; // moves of the frames finished in the last update
    int x, y, transform;

    public Sprite() {
    }

    // binds the sheet and starts its sequence 0
    public void setSheet(SpriteSheet sheet) {
        this.sheet = sheet;
        setAnimation(0);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    // starts an animation (a sequence of the sheet) from its first frame; one the sheet lacks (e.g. -1) shows nothing
    public void setAnimation(int sequence) {
        this.sequence = sequence;
        elapsed = 0;
        deltaX = 0;
        deltaY = 0;
        setFrame(0);
    }

    public int getAnimation() {
        return sequence;
    }

    private int stepCount() {
        // A missing sheet or a sequence the sheet lacks counts as zero steps, so nothing is drawn.
        if (sheet == null || sequence < 0 || sequence >= sheet.steps.length) {
            return 0;
        }
        return sheet.steps[sequence].length / 2;
    }

    // goes to step n of the sequence (the last one if n is past it)
    public void setFrame(int n) {
        int count = stepCount();
        // Clamps to the last step. With no steps, step is 0 and frameId -1.
        step = n < count ? n : Math.max(count - 1, 0);
        stepTime = 0;
        ended = false;
        // Each step is (frame, ms); the even entry is the frame.
        frameId = count > 0 ? sheet.steps[sequence][step * 2] : -1;
    }

    public int getFrame() {
        return step;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getElapsed() {
        return elapsed;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public int getAnchorX() {
        return frameId < 0 ? 0 : sheet.anchorX[frameId];
    }

    public int getAnchorY() {
        return frameId < 0 ? 0 : sheet.anchorY[frameId];
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    // Bitmap transform mode the frame is drawn with
    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void paint(Graphics g) {
        if (frameId >= 0) {
            sheet.drawParts(g, frameId, x, y, transform, image);
        }
    }

    // advances by ms; false once a sequence that plays once has ended (or there is nothing to play).
    // The time of a sequence that has ended stays its length (the game waits for e.g. exactly 700 ms).
    public boolean update(int ms) {
        // Cleared before the ended check, so an ended sprite reports no movement.
        deltaX = 0;
        deltaY = 0;
        int count = stepCount();
        if (ended) {
            return false;
        }
        // Time still counts with no steps, but the call returns false.
        elapsed += ms;
        if (count == 0) {
            return false;
        }
        short[] s = sheet.steps[sequence];
        stepTime += ms;
        // ms 0 never advances. One long update can pass several steps: steps of 100 ms and
        // update(250) pass two and leave stepTime 50.
        while (s[step * 2 + 1] > 0 && stepTime >= s[step * 2 + 1]) {
            stepTime -= s[step * 2 + 1];
            // Adds the shift of the frame whose time is over, before frameId moves on.
            deltaX += sheet.shiftX[frameId];
            deltaY += sheet.shiftY[frameId];
            if (step + 1 < count) {
                step++;
            } else if (sheet.loops[sequence]) {
                step = 0;
            } else {
                ended = true;
                // Drops the overshoot. With steps of 300 and 400 ms, an update reaching 750 leaves
                // elapsed at 700.
                elapsed -= stepTime;
                return false;
            }
            frameId = s[step * 2];
        }
        return true;
    }
}
