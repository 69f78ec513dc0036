package engine.core.map;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of tiles seen through a viewport (a TileMap). It holds the tile size, the grid size and
 * one tile type per cell, converts between tile and pixel coordinates, keeps the viewport inside
 * the world, and paints the visible cells through drawTile.
 */
public abstract class TileCanvas {
    /** The camera over the world. */
    protected TileMap viewport;

    /** Tile size in pixels. */
    protected int tileWidth;
    protected int tileHeight;

    /** Grid size in tiles. */
    protected int mapWidth;
    protected int mapHeight;

    /** World size in pixels. */
    protected int worldWidth;
    protected int worldHeight;

    /** Tile type of each cell, by row then column. */
    protected byte[][] tiles;

    public TileCanvas(int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.viewport = new TileMap();
    }

    public TileMap getTileMap() {
        return viewport;
    }

    /** Sets the tile types (by row, then column); the grid and world sizes follow from them. */
    public void setTiles(byte[][] tiles) {
        this.tiles = tiles;
        setMapSize(tiles[0].length, tiles.length);
        setWorldSize(mapWidth * tileWidth, mapHeight * tileHeight);
    }

    public void setMapSize(int columns, int rows) {
        this.mapWidth = columns;
        this.mapHeight = rows;
    }

    public void setWorldSize(int width, int height) {
        this.worldWidth = width;
        this.worldHeight = height;
    }

    /** Resizes the viewport. */
    public void sizeChanged(int width, int height) {
        viewport.setSize(width, height);
    }

    public int getColumns() {
        return mapWidth;
    }

    public int getRows() {
        return mapHeight;
    }

    /** Tile width in pixels. */
    public int getTileWidth() {
        return tileWidth;
    }

    /** Tile height in pixels. */
    public int getTileHeight() {
        return tileHeight;
    }

    /** Pixel x of a column's left edge. */
    public int tileColToPixel(int column) {
        return column * tileWidth;
    }

    /** Pixel y of a row's top edge. */
    public int tileRowToPixel(int row) {
        return row * tileHeight;
    }

    /** Column holding pixel x. */
    public int toTileX(int x) {
        return x / tileWidth;
    }

    /** Row holding pixel y. */
    public int toTileY(int y) {
        return y / tileHeight;
    }

    public boolean isInBounds(int column, int row) {
        return column >= 0 && column < mapWidth && row >= 0 && row < mapHeight;
    }

    public int getTileAt(int column, int row) {
        return tiles[row][column];
    }

    /** World bounds in pixels, which the camera keeps inside. */
    public int getMinX() {
        return 0;
    }

    public int getMaxX() {
        return worldWidth;
    }

    public int getMinY() {
        return 0;
    }

    public int getMaxY() {
        return worldHeight;
    }

    /** True when the world is wider than the viewport. */
    public boolean canScrollX() {
        return worldWidth > viewport.getWidth();
    }

    /** Pulls the viewport back inside the world; on an axis where the world is smaller, to 0. */
    public void applyCamera() {
        int x = Math.max(0, Math.min(viewport.getX(), worldWidth - viewport.getWidth()));
        int y = Math.max(0, Math.min(viewport.getY(), worldHeight - viewport.getHeight()));
        viewport.setPosition(x, y);
    }

    /** Paints the viewed area at the viewport's screen position. */
    public void paint(Graphics g) {
        drawSection(g, viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight(),
                viewport.getDrawX(), viewport.getDrawY());
    }

    /**
     * Paints the world area (x, y, width, height), in pixels, with its top-left at (drawX, drawY)
     * on the screen, clipped to that area.
     */
    protected void drawSection(Graphics g, int x, int y, int width, int height, int drawX, int drawY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(drawX, drawY, width, height);
        int firstCol = Math.max(0, toTileX(x));
        int lastCol = Math.min(mapWidth - 1, toTileX(x + width - 1));
        int firstRow = Math.max(0, toTileY(y));
        int lastRow = Math.min(mapHeight - 1, toTileY(y + height - 1));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                drawTile(g, col, row, drawX + col * tileWidth - x, drawY + row * tileHeight - y);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Paints one cell with its top-left at (x, y) on the screen. Tile types are not pictures, so
     * nothing is drawn here; subclasses that show cells override it.
     */
    protected void drawTile(Graphics g, int column, int row, int x, int y) {
    }

    /** Drops the tile data. */
    public void dispose() {
        tiles = null;
    }
}
