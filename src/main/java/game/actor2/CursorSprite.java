/*
 * Draws a marker sprite with an item slot floating above it while a target cell is set, and does
 * nothing when the target is null. draw moves the slot up and down one step per call, while drawAt
 * draws only the slot at a given position, with no marker and no bobbing.
 */
package game.actor2;

import app.graphics.AnimatedSprite;

import game.SpriteCache;

import game.battle.Actor;

import javax.microedition.lcdui.Graphics;

import ui.ItemActionManager;

import ui.ItemCell;

public class CursorSprite extends Actor {
    ItemCell target;
    private AnimatedSprite marker;
    /**
     * Current lift of the slot in pixels; it starts at 0 and, with a step of ±1, stays between 0
     * and 20.
     */
    private byte bobOffset;
    private byte bobStep = 1;

    public CursorSprite() {
        this.marker = SpriteCache.loadImage(1100010);
    }

    @Override
    public void update() {
    }

    public void setTarget(ItemCell cell) {
        this.target = cell;
    }

    public void draw(Graphics g) {
        if (this.target != null) {
            // bob the item up and down, reversing at 0 and 20
            this.bobOffset = (byte) (this.bobOffset + this.bobStep);
            if (this.bobOffset <= 0 || this.bobOffset >= 20) {
                this.bobStep = (byte) (-this.bobStep);
            }
            this.marker.draw(g, getScreenX(), getScreenY());
            // Subtracting the offset raises the slot, so it sits 10 to 30 pixels above the marker.
            ItemActionManager.drawSlot(g, this.target, getScreenX(), (getScreenY() - 10) - this.bobOffset, true);
        }
    }

    public void drawAt(Graphics g, int x, int y) {
        if (this.target != null) {
            ItemActionManager.drawSlot(g, this.target, x, y, true);
        }
    }

    public boolean isInView() {
        return true;
    }

    protected void onStateChange(byte oldState, byte newState) {
    }
}
