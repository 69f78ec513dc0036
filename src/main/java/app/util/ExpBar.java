package app.util;

/**
 * A counter kept within [0, max] (experience, hp, gold, durability, timers).
 * A counter whose max is never set (the gold purse) has no upper bound.
 */
public class ExpBar {
    private int value;
    private int max = Integer.MAX_VALUE;

    public int getValue() {
        return value;
    }

    /**
     * Sets the value, clamped to [0, max].
     */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
    }

    public int getMax() {
        return max;
    }

    /**
     * Sets the max; the value is left as it is.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Adds n, stopping at max.
     */
    public void add(int n) {
        setValue(value + n);
    }

    /**
     * Takes n away, stopping at 0.
     */
    public void decrease(int n) {
        setValue(value - n);
    }

    /**
     * Fills the counter up to max.
     */
    public void reset() {
        value = max;
    }

    public boolean isFull() {
        return value >= max;
    }
}
