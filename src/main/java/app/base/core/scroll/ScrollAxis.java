package app.base.core.scroll;

/**
 * Converts positions on one axis between a grid's pixels and a smaller or larger view of it,
 * by the ratio of their scales (pixels per tile).
 */
public class ScrollAxis {
    private int scale = 1;
    private int gridScale = 1;

    /** scale: pixels per tile in the view; gridScale: pixels per tile in the grid. */
    public void setRange(int scale, int gridScale) {
        this.scale = scale;
        this.gridScale = gridScale;
    }

    /** Grid pixel to view pixel. */
    public int toPixel(int gridPixel) {
        return gridPixel * scale / gridScale;
    }

    /** View pixel to grid pixel. */
    public int toCell(int viewPixel) {
        return viewPixel * gridScale / scale;
    }
}
