package game.battle2;

/**
 * A cursor over size entries that wraps at both ends, with a window of the entries shown at once
 * that follows the cursor.
 */
public class SelectionGrid {
    private final int size;
    private final int visible;
    private int index;
    private int first;

    public SelectionGrid(int size) {
        this(size, size);
    }

    public SelectionGrid(int size, int visible) {
        this.size = size;
        this.visible = visible;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        if (index < first) {
            first = index;
        } else if (index >= first + visible) {
            first = index - visible + 1;
        }
    }

    public void reset() {
        index = 0;
        first = 0;
    }

    /** Moves toward index 0, wrapping to the last entry. */
    public void moveBack(int steps) {
        setIndex(((index - steps) % size + size) % size);
    }

    /** Moves toward the last entry, wrapping to index 0. */
    public void moveForward(int steps) {
        setIndex((index + steps) % size);
    }

    public int getFirstVisible() {
        return first;
    }

    /** The last entry shown, inclusive. */
    public int getLastVisible() {
        return Math.min(first + visible, size) - 1;
    }
}
