package app.text;

import app.geom.Rect;

/**
 * Scroll state of a layout seen through a box. rect is the box (origin 0,0), offset is where the
 * text top sits in it. State 1 scrolls within the text's ends, 5 (the text fits) stays still,
 * 2 and 3 run the text up from the box bottom like a ticker (3 is the restart after it left).
 */
public class TextState {

    private Rect rect;
    private TextLayout layout;
    private byte state;
    private int offset;

    public void setLayout(TextLayout layout) {
        this.layout = layout;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    /** The box at its lowest place over the text; its y is above rect's only if the text scrolls. */
    public Rect getLimit() {
        return new Rect(0, Math.max(0, layout.getHeight() - rect.height), rect.width, rect.height);
    }

    public int getOffset() {
        return offset;
    }

    /** Sets the state; a ticker starts at the box bottom, the others at the text top. */
    public void setState(byte state) {
        this.state = state;
        offset = (state == 2 || state == 3) ? rect.height : 0;
    }

    /**
     * Moves the text by step pixels (negative is up). A locked ticker only moves with force.
     */
    public void scrollBy(int step, boolean force) {
        if (state == 5 || (!force && isLocked())) {
            return;
        }
        offset += step;
        if (state == 1) {
            offset = Math.max(offset, Math.min(0, rect.height - layout.getHeight()));
            offset = Math.min(offset, 0);
        } else {
            offset = Math.min(offset, rect.height);
        }
    }

    /** A ticker whose text has passed the box top. */
    public boolean isLocked() {
        return (state == 2 || state == 3) && offset + layout.getHeight() <= 0;
    }

    /** Text is hidden above the box. */
    public boolean hasTextAbove() {
        return offset < 0;
    }

    /** Text is hidden below the box. */
    public boolean hasTextBelow() {
        return offset + layout.getHeight() > rect.height;
    }
}
