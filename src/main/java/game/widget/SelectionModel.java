package game.widget;

import app.geom.Rect;
import game.battle2.SelectionGrid;

/**
 * Lays out count rows of rowHeight, gap apart, centred vertically in an area; buildGrid makes the
 * cursor over them.
 */
public class SelectionModel {
    private final Rect area;
    private final int count;
    private final int pitch;

    public SelectionModel(Rect area, int count, int rowHeight, int gap) {
        this.area = area;
        this.count = count;
        this.pitch = rowHeight + gap;
    }

    public SelectionGrid buildGrid() {
        return new SelectionGrid(count);
    }

    /** The top of row i. */
    public int rowY(int i) {
        return area.y + (area.height - count * pitch) / 2 + i * pitch;
    }
}
