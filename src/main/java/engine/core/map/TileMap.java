package engine.core.map;

import app.canvas.ScreenSize;
import app.geom.Rect;

import java.util.Vector;

/**
 * A viewport (camera): a width x height window whose top-left sits at (x, y) in world pixels
 * (the source) and is shown at (drawX, drawY) on the screen (the target). Views attached to it
 * follow its moves at a rate, as parallax layers.
 */
public class TileMap {
    private int x;
    private int y;
    private int drawX;
    private int drawY;
    private int width;
    private int height;

    /** Views that follow this one. */
    private Vector followers = new Vector();
    /** Follow rates in percent of the leader's position, per axis. */
    private int rateX = 100;
    private int rateY = 100;
    private boolean followX;
    private boolean followY;
    /** The part of x and y last taken from the leader. */
    private int leadX;
    private int leadY;

    /** A full-screen view at the world origin. */
    public TileMap() {
        this(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
    }

    /** A view of the given size shown at (drawX, drawY) on the screen, at the world origin. */
    public TileMap(int drawX, int drawY, int width, int height) {
        this.drawX = drawX;
        this.drawY = drawY;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Screen x of the view's left edge. */
    public int getDrawX() {
        return drawX;
    }

    /** Screen y of the view's top edge. */
    public int getDrawY() {
        return drawY;
    }

    /** Moves the view's top-left to (x, y) in world pixels. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        moved();
    }

    public void setX(int x) {
        setPosition(x, y);
    }

    public void setY(int y) {
        setPosition(x, y);
    }

    /** Moves y a quarter of the way to the given value, or onto it when that is under a step. */
    public void setYSmooth(int target) {
        int step = (target - y) / 4;
        setY(step == 0 ? target : y + step);
    }

    /** Sets the view size, used for both the source and the target. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Moves the view on the screen so its top-left is at (x, y). */
    public void setDrawPosition(int x, int y) {
        this.drawX = x;
        this.drawY = y;
    }

    public void setDrawX(int x) {
        this.drawX = x;
    }

    public void setDrawY(int y) {
        this.drawY = y;
    }

    /** The viewed world area. */
    public Rect getSourceRect() {
        return new Rect(x, y, width, height);
    }

    /** The screen area the view is shown in. */
    public Rect getTargetRect() {
        return new Rect(drawX, drawY, width, height);
    }

    /** World x to screen x. */
    public int toScreenX(int worldX) {
        return worldX - x + drawX;
    }

    public int toScreenY(int worldY) {
        return worldY - y + drawY;
    }

    /** Screen x to world x. */
    public int toWorldX(int screenX) {
        return screenX - drawX + x;
    }

    public int toWorldY(int screenY) {
        return screenY - drawY + y;
    }

    /** Makes view follow this one's moves, on the axes and at the rates view was given. */
    public void attach(TileMap view) {
        followers.addElement(view);
        view.follow(this);
    }

    /** Horizontal follow rate, in percent of the leader's x. */
    public void setRateX(int rate) {
        this.rateX = rate;
    }

    /** Vertical follow rate, in percent of the leader's y. */
    public void setRateY(int rate) {
        this.rateY = rate;
    }

    /** Whether the view follows its leader horizontally. */
    public void setFollowX(boolean follow) {
        this.followX = follow;
    }

    /** Whether the view follows its leader vertically. */
    public void setFollowY(boolean follow) {
        this.followY = follow;
    }

    /** Scrolls the view by dx on its own, on top of what it takes from its leader. */
    public void scrollByX(int dx) {
        setX(x + dx);
    }

    public void scrollByY(int dy) {
        setY(y + dy);
    }

    private void follow(TileMap leader) {
        if (followX) {
            int part = leader.x * rateX / 100;
            x += part - leadX;
            leadX = part;
        }
        if (followY) {
            int part = leader.y * rateY / 100;
            y += part - leadY;
            leadY = part;
        }
        moved();
    }

    private void moved() {
        for (int i = 0; i < followers.size(); i++) {
            ((TileMap) followers.elementAt(i)).follow(this);
        }
    }
}
