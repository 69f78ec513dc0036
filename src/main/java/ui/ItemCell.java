/*
 * Holds one inventory slot: an Upgrade, a stack count and a screen position. A count of zero means
 * empty, and consume and setCount clear the item when they bring the count to zero, while consume
 * leaves a count of -1 unchanged. paint draws the item at the stored position, and paintAt draws
 * its sprite at given coordinates and advances the animation.
 */
package ui;

import game.battle.Upgrade;

import javax.microedition.lcdui.Graphics;

public class ItemCell {
    private Upgrade item = null;
    private int count = 0;
    private int x;
    private int y;

    ItemCell() {
    }

    void copyFrom(ItemCell other) {
        this.setItem(other.item);
        this.count = other.count;
    }

    void setItem(Upgrade item) {
        this.item = item;
    }

    public Upgrade getItem() {
        return this.item;
    }

    int getItemType() {
        if (this.item == null) {
            return -1;
        }
        return this.item.data.id;
    }

    // a count of -1 never decreases
    public void consume(int amount) {
        if (this.count == -1) {
            return;
        }
        this.count -= amount;
        // Consuming past zero clamps to zero and empties the slot: a count of 3 consuming 5 leaves
        // 0 and no item.
        if (this.count <= 0) {
            this.count = 0;
            this.item = null;
        }
    }

    /**
     * Only an exact zero clears the item; a negative count such as -1 is kept along with its item.
     */
    public void setCount(int count) {
        this.count = count;
        if (this.count == 0) {
            this.count = 0;
            this.item = null;
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * An empty cell reports a stack limit of 1.
     */
    int getMaxStack() {
        if (this.item == null) {
            return 1;
        }
        return this.item.data.maxStack;
    }

    /**
     * Emptiness goes by count alone, so a cell with count -1 is not empty.
     */
    public boolean isEmpty() {
        return this.count == 0;
    }

    public void paint(Graphics graphics) {
        if (this.isEmpty()) {
            return;
        }
        if (this.item == null) {
            return;
        }
        this.item.paint(graphics, this.x, this.y);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Coordinates are narrowed to short, so values outside -32768 to 32767 wrap.
     */
    public void setPosition(int x, int y) {
        this.x = (short)x;
        this.y = (short)y;
    }

    public void paintAt(Graphics graphics, int x, int y) {
        if (this.item == null) {
            return;
        }
        if (this.item.sprite == null) {
            return;
        }
        // The sprite is drawn first and then advanced, so each call shows the current frame before
        // stepping to the next.
        this.item.sprite.draw(graphics, x, y);
        this.item.sprite.update();
    }
}
