/*
 * Keeps a width-by-height grid of ItemCells with one SelectionGrid cursor per axis for choosing a
 * cell. init must run before the other methods, since it creates both the cursors and the cells.
 * Items enter through addItem, which takes the first empty cell, or through addStacked, which tops
 * up partial stacks of the same type before using empty cells; cannotFitItem checks capacity
 * beforehand. readFrom and writeTo save the cells as a short length followed by an Upgrade and a
 * one-byte count for each cell.
 */
package ui;

import game.MainGameCanvas;
import game.battle.Upgrade;
import game.battle2.SelectionGrid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

class ItemGrid {
    public SelectionGrid xCursor;
    public SelectionGrid yCursor;
    private ItemCell[] cells;
    private int width;
    private int height;

    void reset() {
        this.yCursor.reset();
        this.xCursor.reset();
    }

    int getWidth() {
        return this.xCursor.getSize();
    }

    int getHeight() {
        return this.yCursor.getSize();
    }

    public boolean isXAtStart() {
        return this.xCursor.getIndex() == 0;
    }

    public boolean isXAtEnd() {
        return this.xCursor.getIndex() == this.xCursor.getSize() - 1;
    }

    public boolean isYAtStart() {
        return this.yCursor.getIndex() == 0;
    }

    public boolean isYAtEnd() {
        return this.yCursor.getIndex() == this.yCursor.getSize() - 1;
    }

    ItemCell cellAt(int x, int y) {
        return this.cells[this.indexOf(x, y)];
    }

    // cells are stored column by column
    private int indexOf(int x, int y) {
        // With height 4, cell (2, 1) is index 2 * 4 + 1 = 9.
        return x * this.height + y;
    }

    ItemCell[] getCells() {
        return this.cells;
    }

    void setCells(ItemCell[] cells) {
        this.cells = cells;
    }

    ItemCell getSelectedCell() {
        return this.cellAt(this.xCursor.getIndex(), this.yCursor.getIndex());
    }

    /**
     * Only non-empty cells whose item id equals itemType are added, and the vector holds the
     * grid's own cell objects rather than copies.
     */
    void collectMatching(Vector matches, int itemType) {
        for (int i = 0; i < this.cells.length; ++i) {
            Upgrade upgrade = this.cells[i].getItem();
            if (upgrade != null && upgrade.data.id == itemType && !this.cells[i].isEmpty()) {
                matches.addElement(this.cells[i]);
            }
        }
    }

    /**
     * Returns -1 when every cell holds something.
     */
    private int firstEmptyIndex() {
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    int countEmpty() {
        int count = 0;
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i].isEmpty()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Copies the item and count into the first empty cell, leaving the source cell as it was, and
     * returns that index; when the grid is full nothing is copied and -1 is returned.
     */
    int addItem(ItemCell cell) {
        int index = this.firstEmptyIndex();
        if (index >= 0) {
            this.cells[index].setItem(cell.getItem());
            this.cells[index].setCount(cell.getCount());
        }
        return index;
    }

    void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.yCursor = new SelectionGrid(height);
        this.xCursor = new SelectionGrid(width);
        this.cells = new ItemCell[width * height];
        this.resetCells();
        this.reset();
    }

    public void resetCells() {
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i] = new ItemCell();
        }
    }

    boolean cannotFit(ItemCell cell) {
        return this.cannotFitItem(cell.getItem(), cell.getCount(), cell.getMaxStack());
    }

    // true when the free capacity is below the requested count
    boolean cannotFitItem(Upgrade upgrade, int count, int maxStack) {
        // upgrade must not be null, since its id is read. With 2 empty cells, maxStack 10 and one
        // matching stack of 7, the room is 2 * 10 + 3 = 23, so a count of 24 cannot fit.
        int empty = this.countEmpty();
        Vector matches = new Vector();
        this.collectMatching(matches, upgrade.data.id);
        int total = empty * maxStack;
        for (int i = 0; i < matches.size(); ++i) {
            total += maxStack - ((ItemCell)matches.elementAt(i)).getCount();
        }
        return total < count;
    }

    boolean hasSelectedEmpty() {
        return this.getSelectedCell().isEmpty();
    }

    // fills partial stacks of the same type first, then spills into empty cells
    int addStacked(ItemCell cell) {
        // The scan runs from the last cell backward. For example, with maxStack 10, a stack of 8
        // at index 0, a stack of 6 at index 1 and an incoming 7: index 1 becomes 10 with 3 left,
        // index 0 becomes 10 with 1 left, and that 1 goes to an empty cell.
        int index = -1;
        int maxStack = cell.getMaxStack();
        int remaining = cell.getCount();
        int length = this.cells.length;
        while (--length >= 0) {
            ItemCell other = this.cells[length];
            if (other.getItemType() != cell.getItemType()) continue;
            int otherCount = other.getCount();
            if (otherCount >= maxStack) continue;
            index = length;
            int sum = otherCount + remaining;
            if (sum <= maxStack) {
                other.setCount(sum);
                remaining = 0;
                break;
            }
            other.setCount(maxStack);
            remaining = sum - maxStack;
        }
        // The leftover is cut into pieces of at most maxStack. The incoming cell's own count is
        // overwritten with each piece before addItem copies it, so the caller's cell ends up
        // holding the last piece's count; the returned index is the last one written.
        while (remaining > 0) {
            if (remaining > maxStack) {
                cell.setCount(maxStack);
                remaining -= maxStack;
            } else {
                cell.setCount(remaining);
                remaining = 0;
            }
            index = this.addItem(cell);
        }
        return index;
    }

    /**
     * Down and up move the x cursor back and forward, and left and right move the y cursor;
     * returns false when no direction is pressed or the cursor already sits at that edge.
     */
    boolean moveCursor() {
        if (MainGameCanvas.isDownPressed()) {
            if (this.isXAtStart()) return false;
            this.xCursor.moveBack(1);
            return true;
        }
        if (MainGameCanvas.isUpPressed()) {
            if (this.isXAtEnd()) return false;
            this.xCursor.moveForward(1);
            return true;
        }
        if (MainGameCanvas.isLeftPressed()) {
            if (this.isYAtStart()) return false;
            this.yCursor.moveBack(1);
            return true;
        }
        if (!MainGameCanvas.isRightPressed() || this.isYAtEnd()) return false;
        this.yCursor.moveForward(1);
        return true;
    }

    /**
     * The cell count comes from the stream, not from width and height. Each cell reads an Upgrade
     * and then a signed byte count, and a cell with count 0 stays empty even though its Upgrade
     * record is still consumed from the stream.
     */
    void readFrom(DataInputStream stream) throws Exception {
        short length = stream.readShort();
        ItemCell[] items = new ItemCell[length];
        for (int i = 0; i < length; ++i) {
            items[i] = new ItemCell();
            Upgrade upgrade = Upgrade.read(stream);
            byte count = stream.readByte();
            if (count == 0) continue;
            items[i].setItem(upgrade);
            items[i].setCount(count);
        }
        this.setCells(items);
    }

    void writeTo(DataOutputStream stream) throws Exception {
        ItemCell[] items = this.getCells();
        int length = items.length;
        stream.writeShort(length);
        for (int i = 0; i < length; ++i) {
            ItemCell cell = items[i];
            Upgrade.write(cell.getItem(), stream);
            // The count is written as one byte, so only counts from -128 to 127 read back
            // unchanged.
            stream.writeByte(cell.getCount());
        }
    }
}
