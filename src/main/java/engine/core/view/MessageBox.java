package engine.core.view;

/**
 * A screen shake: once shown, it steps through one pattern of (x, y) offsets, one pair a frame,
 * and hides when the pattern ends. Callers add the current offset to what they draw.
 */
public class MessageBox {
    /** Shake patterns, each a flat list of x, y offset pairs. */
    private int[][] patterns;
    private int mode;
    /** Index of the current pair. */
    private int frame;
    private boolean shown;

    public MessageBox(int[][] patterns) {
        this.patterns = patterns;
    }

    /** Chooses the pattern the next show plays. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Starts the shake from its first offset. */
    public void show() {
        frame = 0;
        shown = true;
    }

    /** Moves to the next offset, hiding after the last. */
    public void update() {
        if (shown) {
            frame++;
            if (frame * 2 >= patterns[mode].length) {
                shown = false;
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    public int getOffsetX() {
        return patterns[mode][frame * 2];
    }

    public int getOffsetY() {
        return patterns[mode][frame * 2 + 1];
    }
}
