package game.battle2;

import app.geom.Rect;
import game.TileMapView;

/**
 * The collision body of an actor: a rect relative to the actor's point (setRegion), placed at the
 * actor's position (setX, setY), tested against the tile map. A mask selects tile types by bit as
 * TileMapView.getDirectionMask does; a tile whose bit is in the mask blocks. Steps on the X axis
 * are stepRight / stepLeft, steps on the Y axis stepDown / stepUp; each
 * returns the part of the delta the body can move before a blocking tile. Without a map nothing
 * blocks. The body is mirrored with the sprite (setMode).
 */
public class Modifiers {
    private Rect region = new Rect();
    private Rect placed = new Rect();
    private int x;
    private int y;
    private int mode;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /** Places the body's reference point, as setX and setY do together. */
    public void setOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Takes a copy of the rect, relative to the actor's point. */
    public void setRegion(Rect rect) {
        if (rect != null) {
            region.copyFrom(rect);
        }
    }

    /**
     * The body at the actor's position, mirrored left-right about it in mode 2 (a shared rect,
     * overwritten by the next call).
     */
    public Rect getRegion() {
        int left = mode == 2 ? -region.x - region.width : region.x;
        placed.set(x + left, y + region.y, region.width, region.height);
        return placed;
    }

    /** The sprite's draw mode, which the body follows: 2 mirrors it, 0 does not. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean collidesWith(Modifiers other) {
        return getRegion().intersects(other.getRegion());
    }

    /** The mask bit of the first tile under the body that matches mask, or 0. */
    public int adjust(TileMapView map, int mask) {
        return check(getRegion(), map, mask);
    }

    /** The mask bit of the first tile in the row just below the body that matches mask, or 0. */
    public int blockAt(TileMapView map, int mask) {
        Rect r = getRegion();
        return check(new Rect(r.x, r.y + r.height, r.width, 1), map, mask);
    }

    /**
     * The mask bit of the first tile overlapping rect that matches mask, or 0. Tiles outside the
     * map never match.
     */
    public static int check(Rect rect, TileMapView map, int mask) {
        if (map == null || rect.width <= 0 || rect.height <= 0) {
            return 0;
        }
        int left = tileOf(rect.x, map.getTileWidth());
        int right = tileOf(rect.x + rect.width - 1, map.getTileWidth());
        int top = tileOf(rect.y, map.getTileHeight());
        int bottom = tileOf(rect.y + rect.height - 1, map.getTileHeight());
        for (int ty = top; ty <= bottom; ty++) {
            for (int tx = left; tx <= right; tx++) {
                if (map.isInBounds(tx, ty)) {
                    int bit = map.getDirectionMask(tx, ty, mask);
                    if (bit != 0) {
                        return bit;
                    }
                }
            }
        }
        return 0;
    }

    private static int tileOf(int pixel, int size) {
        // Rounds down also for pixels left of or above the map.
        return pixel >= 0 ? pixel / size : (pixel + 1) / size - 1;
    }

    /** Moves right by up to delta (> 0) pixels; returns the pixels free of blocking tiles. */
    public int stepRight(int delta, TileMapView map, int mask) {
        return step(delta, 1, 0, map, mask);
    }

    /** Moves left by up to -delta (delta < 0) pixels; returns the free part (<= 0). */
    public int stepLeft(int delta, TileMapView map, int mask) {
        return -step(-delta, -1, 0, map, mask);
    }

    /** Moves down by up to delta (> 0) pixels; returns the pixels free of blocking tiles. */
    public int stepDown(int delta, TileMapView map, int mask) {
        return step(delta, 0, 1, map, mask);
    }

    /** Moves up by up to -delta (delta < 0) pixels; returns the free part (<= 0). */
    public int stepUp(int delta, TileMapView map, int mask) {
        return -step(-delta, 0, -1, map, mask);
    }

    /**
     * Tests the one-pixel strips the body would enter, one pixel at a time in direction (dx, dy),
     * and returns how many pixels of distance are free.
     */
    private int step(int distance, int dx, int dy, TileMapView map, int mask) {
        if (map == null) {
            return distance;
        }
        Rect body = getRegion();
        Rect strip = new Rect();
        for (int i = 1; i <= distance; i++) {
            if (dx > 0) {
                strip.set(body.x + body.width - 1 + i, body.y, 1, body.height);
            } else if (dx < 0) {
                strip.set(body.x - i, body.y, 1, body.height);
            } else if (dy > 0) {
                strip.set(body.x, body.y + body.height - 1 + i, body.width, 1);
            } else {
                strip.set(body.x, body.y - i, body.width, 1);
            }
            if (check(strip, map, mask) != 0) {
                return i - 1;
            }
        }
        return distance;
    }
}
