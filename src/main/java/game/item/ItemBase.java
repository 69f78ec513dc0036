/*
 * Base for on-screen items: it holds an optional sprite, an optional text line and the bounds used
 * for hit-testing, and recomputes the bounds from sprite frame 0 whenever x or y changes.
 */
package game.item;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import game.battle.Entity;

/**
 * 项目基类 - 支持动画和交互
 */
public  abstract class ItemBase extends Entity {
    /**
     * Passed with bounds to the canvas touch check in subclasses.
     */
    protected int index;
    protected long touchId = -1;  //用于触摸判定的ID
    protected String text;
    protected int textColor;
    protected int textAnchor;
    protected Rect bounds = null;

    public ItemBase() {
        index = 0;
        spriteSpec.flag = 50;
    }

    public void setX(int x) {
        super.setX(x);
        if (sprite != null) {
            bounds = sprite.getFrameBounds(0);
        }
    }

    public void setY(int y) {
        super.setY(y);
        if (sprite != null) {
            bounds = sprite.getFrameBounds(0);
        }
    }

    public void setTouchId(long touchId) {
        this.touchId = touchId;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setFrame(int frameId){
        if(sprite != null)
            sprite.setAction(frameId);
    }

    public void update() {
        if (sprite != null) {
            sprite.update();
        }
    }

    /**
     * The sprite is drawn first, so the text is painted over it.
     */
    public void draw(Graphics g) {
        if (sprite != null) {
            sprite.draw(g, getX(), getY());
        }

        if (text != null) {
            g.setColor(textColor);
            g.drawString(text, getX(), getY(), textAnchor);
        }
    }

    /**
     * Items never report a touch unless a subclass overrides this.
     */
    boolean isTouched() {
        return false;
    }
}
