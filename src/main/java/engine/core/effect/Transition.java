package engine.core.effect;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.input.KeyRegistry;

import javax.microedition.lcdui.Graphics;

/**
 * The yes/no prompt shown at start-up: question lines centred on a black screen, the yes and no
 * labels in the two bottom corners. Left/right moves the highlight between the labels and
 * 5/fire takes the highlighted one; each soft key takes the label in its corner.
 */
public class Transition {
    private static final int TEXT_COLOR = 0xF0F038;
    private static final int OUTLINE_COLOR = 0x803828;
    private static final int DIM_COLOR = 0x808080;

    /** The question lines, then the yes label, then the no label. */
    private String[] texts;
    private int width;
    private int height;
    /** Yes sits in the right corner instead of the left. */
    private boolean yesOnRight;
    /** The highlighted corner: true for the right one. */
    private boolean rightSelected;
    private boolean done;
    private boolean successful;

    public Transition(String[] texts) {
        this.texts = texts;
        reset();
    }

    /** Screen size, and whether the soft keys are mirrored (yes on the right). */
    public void setup(int width, int height, boolean swapKeys) {
        this.width = width;
        this.height = height;
        this.yesOnRight = swapKeys;
        reset();
    }

    /** Back to unanswered, with yes highlighted. */
    public void reset() {
        done = false;
        successful = false;
        rightSelected = yesOnRight;
    }

    /** Reads this frame's keys, then paints the prompt. */
    public void draw(Graphics g) {
        if (!done) {
            readKeys();
        }
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        int questionLines = texts.length - 2;
        int step = GraphicsUtil.fontHeight + 2;
        int y = (height - step * questionLines) / 2;
        for (int i = 0; i < questionLines; i++) {
            GraphicsUtil.drawOutlinedText(g, texts[i], width / 2, y, TEXT_COLOR, OUTLINE_COLOR,
                    Graphics.TOP | Graphics.HCENTER);
            y += step;
        }
        String yes = texts[texts.length - 2];
        String no = texts[texts.length - 1];
        drawLabel(g, yesOnRight ? no : yes, 2, Graphics.BOTTOM | Graphics.LEFT, !rightSelected);
        drawLabel(g, yesOnRight ? yes : no, width - 2, Graphics.BOTTOM | Graphics.RIGHT, rightSelected);
    }

    public boolean isDone() {
        return done;
    }

    /** True when the answer was yes. */
    public boolean wasSuccessful() {
        return successful;
    }

    private void readKeys() {
        BaseCanvas.KeyState keys = BaseCanvas.keyState;
        if (keys.isPressed(KeyRegistry.softLeftBit)) {
            answer(false);
        } else if (keys.isPressed(KeyRegistry.softRightBit)) {
            answer(true);
        } else if (keys.isPressed(KeyRegistry.key5FireSoftLeftBit)) {
            answer(rightSelected);
        } else if (keys.isPressed(KeyRegistry.key4OrLeftBit)) {
            rightSelected = false;
        } else if (keys.isPressed(KeyRegistry.key6OrRightBit)) {
            rightSelected = true;
        }
    }

    /** Takes the label in the right corner (true) or the left one. */
    private void answer(boolean right) {
        successful = right == yesOnRight;
        done = true;
    }

    private void drawLabel(Graphics g, String label, int x, int anchor, boolean selected) {
        GraphicsUtil.drawOutlinedText(g, label, x, height - 2, selected ? TEXT_COLOR : DIM_COLOR,
                OUTLINE_COLOR, anchor);
    }
}
