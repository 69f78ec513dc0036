package game.battle;

import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;

import game.SpriteCache;

/**
 * Tile position. col, row and layer also select the sprite that createSprite builds.
 */
public final class TilePos {
    public byte flag;
    public short typeId;
    public short variant;
    private int col;
    private int row;
    private short layer;

    public void setLayer(int n) {
        this.layer = (short) n;
    }

    public TilePos() {
        col = row = 0;
        layer = 0;
    }

    /**
     * Sets row too, like setBoth. Use setColOnly to change only the column.
     */
    public void setCol(int n) {
        col = n;
        row = n;
    }

    public void setColOnly(int n) {
        col = n;
    }

    public void setRowOnly(int n) {
        row = n;
    }

    public void setBoth(int n) {
        row = n;
        col = n;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    public AnimatedSprite createSprite() {
        // col and layer pick the frame image and row picks the view. The result is null if either
        // lookup returns null.
        Image2 frames = SpriteCache.loadImageFrame(col, layer);
        SpriteView view = SpriteCache.loadSprite(row);

        return frames != null && view != null ? new AnimatedSprite(frames, view) : null;
    }
}
