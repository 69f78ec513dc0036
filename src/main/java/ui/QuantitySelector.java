/*
 * Lets the player pick a quantity from 1 to max with left and right, with value kept equal to
 * current times step through recalc. createFromTotal derives max as the number of whole steps that
 * fit in a total and returns null when none fit, while create takes max directly. Callers run step
 * each frame, then read getCurrent or getValue and paint the picker.
 */
package ui;

import game.MainGameCanvas;
import game.SpriteCache;

import app.util.ArrayUtil;
import app.graphics.AnimatedSprite;
import app.sprite.ItemRenderer;

import javax.microedition.lcdui.Graphics;

public class QuantitySelector {
    private int step;
    private int value;
    private int max;
    private int current;
    private ItemRenderer label;
    private ItemRenderer valueLabel;
    private AnimatedSprite frame;

    private QuantitySelector() {
        this.frame = SpriteCache.loadImage(5004021);
        this.valueLabel = ItemRenderer.create(SpriteCache.loadFrame(310013), 1, 10);
        this.label = ItemRenderer.create(SpriteCache.loadFrame(310008), 1, 12);
        // The selection starts at one step.
        this.current = 1;
    }

    public static QuantitySelector createFromTotal(int total, int step) {
        QuantitySelector selector = new QuantitySelector();
        selector.step = step;
        // A total of 250 with step 100 gives max 2; a total of 90 gives 0, and no selector is
        // returned.
        selector.max = total / step;
        if (selector.max < 1) {
            return null;
        }
        selector.recalc();
        return selector;
    }

    public static QuantitySelector create(int max, int step) {
        QuantitySelector selector = new QuantitySelector();
        selector.step = step;
        selector.max = max;
        selector.recalc();
        return selector;
    }

    // wraps around between 1 and max
    public void step() {
        // With max 5, right from 5 goes to 1 and left from 1 goes to 5; value follows through
        // recalc.
        if (MainGameCanvas.isRightPressed()) {
            ++this.current;
            if (this.current > this.max) {
                this.current = 1;
            }
            this.recalc();
        } else if (MainGameCanvas.isLeftPressed()) {
            --this.current;
            if (this.current < 1) {
                this.current = this.max;
            }
            this.recalc();
        }
    }

    private void recalc() {
        this.value = this.step * this.current;
    }

    public void paint(Graphics graphics, int x, int y) {
        int left = x;
        int top = y;
        this.frame.draw(graphics, left, top);
        // The chosen count is drawn 27 pixels above the frame's top and the resulting value 11
        // pixels above it, both centred horizontally.
        this.label.drawDigits(graphics, ArrayUtil.toDigits(this.current), left + 14, top - 27, 0, Graphics.BOTTOM | Graphics.HCENTER);
        this.valueLabel.drawDigits(graphics, ArrayUtil.toDigits(this.value), left + 10, top - 11, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public int getValue() {
        return this.value;
    }

    public int getCurrent() {
        return this.current;
    }
}
