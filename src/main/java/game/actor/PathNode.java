/*
 * Grid cell for a cost-based path search: g is the cost along parent links from the start, h the
 * estimate to the goal, f their sum, and index a row-major key.
 */
package game.actor;

public class PathNode {
    public int y;
    public int x;

    public PathNode parent;

    public int g;
    public int h;
    public int f;

    public int index;

    public PathNode(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void computeG() {
        if (parent != null) {
            int moveCost = 10;
            if (Math.abs(x - parent.x) == 1 && Math.abs(y - parent.y) == 1)
                moveCost = 14;
            g = moveCost + parent.g;
        } else
            g = 0;
    }

    public void computeH(int x, int y) {
        h = 10 * (Math.abs(this.x - x) + Math.abs(this.y - y));
    }

    /**
     * Call this after computeG and computeH.
     */
    public void computeF() {
        f = g + h;
    }

    public void computeIndex(int maxCols) {
        index = y * maxCols + x;
    }
}
