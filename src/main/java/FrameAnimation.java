/*
 * Plays a looping sprite animation in which each step of the sequence names a sprite and has its
 * own duration in milliseconds. Callers call advance each tick, which moves on once the current
 * step's time has passed, and paint draws the current step. Exceptions are logged and swallowed,
 * giving null or false.
 */
import javax.microedition.lcdui.Graphics;

public class FrameAnimation {
    private final Sprite[] frames;
    private final int[] sequence;
    private final int[] durations;
    public final Rect bounds = new Rect(0, 0, 0, 0);

    /**
     * Long.MIN_VALUE means the animation has never advanced, so the first advance call steps
     * forward at once.
     */
    private long lastFrameTime = Long.MIN_VALUE;
    private int currentIndex = 0;

    public FrameAnimation(Sprite[] frames, int[] sequence, int[] durations) {
        this.frames = frames;
        this.sequence = sequence;
        this.durations = durations;
    }


    public int getFrameCount() {
        return sequence.length;
    }

    /**
     * frameIndex is a sequence position, not a sprite index; an invalid one logs and returns null.
     */
    public Sprite getFrame(int frameIndex) {
        Sprite result = null;

        try {
            result = this.frames[this.sequence[frameIndex]];
        } catch (Exception ee) {
            Util.log(ee.toString());
            ee.printStackTrace();
        }

        return result;
    }


    public void paint(Graphics g, int x, int y, int anchor, int flip, Rect clipRect) {
        paintIndex(this.currentIndex, g, x, y, anchor, flip, clipRect);
    }

    public void paintIndex(int frameIndex, Graphics g, int x, int y, int anchor, int flip, Rect clipRect) {
        try {
            this.frames[this.sequence[frameIndex]].draw(g, x, y, anchor, flip, clipRect);
        } catch (Exception ee) {
            Util.log(ee.toString());
            ee.printStackTrace();
        }
    }

    public boolean advance() {
        boolean result = false;

        try {
            long now = System.currentTimeMillis();
            // Elapsed time is checked against the step being left: with durations[0]=100, 120 ms
            // later step 0 becomes 1.
            if (this.lastFrameTime == Long.MIN_VALUE || (now - this.lastFrameTime) >= this.durations[this.currentIndex]) {
                this.lastFrameTime = now;

                // With three steps the index runs 0, 1, 2, 0.
                if (this.currentIndex < (this.sequence.length - 1)) {
                    ++this.currentIndex;
                } else {
                    this.currentIndex = 0;
                }

                result = true;
            }
        } catch (Exception ee) {
            Util.log(ee.toString());
            ee.printStackTrace();
        }

        return result;
    }

}
