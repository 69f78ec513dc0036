package app.geom;

/**
 * An axis-aligned rectangle in pixels: top-left corner (x, y) and size (width, height).
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public Rect(Rect other) {
        copyFrom(other);
    }

    /**
     * The rectangle spanned by the two corner points (x1, y1) and (x2, y2), in either order.
     */
    public static Rect between(int x1, int y1, int x2, int y2) {
        return new Rect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Rect other) {
        set(other.x, other.y, other.width, other.height);
    }

    public int centerX() {
        return x + width / 2;
    }

    public int centerY() {
        return y + height / 2;
    }

    /**
     * True when the two rectangles share at least one pixel; touching edges do not count.
     */
    public boolean intersects(Rect other) {
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }
}
