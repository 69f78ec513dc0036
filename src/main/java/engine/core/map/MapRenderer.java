package engine.core.map;

import app.geom.Rect;
import app.graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a grid of sprite tiles through a TileMap viewport. The grid repeats in both directions,
 * so the viewport can scroll without end.
 */
public class MapRenderer {
    private AnimatedSprite[] sprites;
    /** Tile ids by row, then column: 0 is empty, n is sprites[n - 1]. */
    private short[][] tiles;
    private int cellWidth;
    private int cellHeight;
    private TileMap view;

    /** Cell width in pixels. */
    public void setCellWidth(int width) {
        this.cellWidth = width;
    }

    /** Cell height in pixels. */
    public void setCellHeight(int height) {
        this.cellHeight = height;
    }

    public void setTiles(AnimatedSprite[] sprites, short[][] tiles) {
        this.sprites = sprites;
        this.tiles = tiles;
    }

    /** The viewport whose position and size select what is drawn. */
    public void attach(TileMap view) {
        this.view = view;
    }

    /** Advances the tile sprites' animation by one frame. */
    public void update() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].update();
        }
    }

    /** Draws the viewport's area with its bottom-left corner at (x, bottom) on the screen. */
    public void draw(Graphics g, int x, int bottom) {
        // Where each sprite's current frame starts relative to the point it is drawn at (tile
        // sprites are never moved, so their position is 0, 0).
        Rect[] frames = new Rect[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            frames[i] = sprites[i].getBounds();
        }
        int rows = tiles.length;
        int cols = tiles[0].length;
        int top = bottom - view.getHeight();
        int firstCol = floorDiv(view.getX(), cellWidth);
        int firstRow = floorDiv(view.getY(), cellHeight);
        int startX = x + firstCol * cellWidth - view.getX();
        int startY = top + firstRow * cellHeight - view.getY();
        for (int row = firstRow, cy = startY; cy < bottom; row++, cy += cellHeight) {
            short[] line = tiles[floorMod(row, rows)];
            for (int col = firstCol, cx = startX; cx < x + view.getWidth(); col++, cx += cellWidth) {
                int id = line[floorMod(col, cols)];
                if (id > 0) {
                    sprites[id - 1].draw(g, cx - frames[id - 1].x, cy - frames[id - 1].y);
                }
            }
        }
    }

    private static int floorDiv(int a, int b) {
        int q = a / b;
        return (a % b < 0) ? q - 1 : q;
    }

    private static int floorMod(int a, int b) {
        int m = a % b;
        return m < 0 ? m + b : m;
    }
}
