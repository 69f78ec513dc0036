package game.battle;

import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;

import game.SpriteCache;

/**
 * Tile position. imageKey, spriteKey and layer also select the sprite that createSprite builds.
 */
public final class TilePos {
    public byte flag;
    public short typeId;
    public short variant;
    private int imageKey;
    private int spriteKey;
    private short layer;

    public void setLayer(int n) {
        this.layer = (short) n;
    }

    public TilePos() {
        imageKey = spriteKey = 0;
        layer = 0;
    }

    /**
     * Sets spriteKey too, like setBoth. Use setImageKey to change only the image key.
     */
    public void setKeys(int n) {
        imageKey = n;
        spriteKey = n;
    }

    public void setImageKey(int n) {
        imageKey = n;
    }

    public void setSpriteKey(int n) {
        spriteKey = n;
    }

    public void setBoth(int n) {
        spriteKey = n;
        imageKey = n;
    }

    public int getImageKey() {
        return imageKey;
    }

    public int getSpriteKey() {
        return spriteKey;
    }

    public AnimatedSprite createSprite() {
        // imageKey and layer pick the frame image and spriteKey picks the view. The result is null if either
        // lookup returns null.
        Image2 frames = SpriteCache.loadImageFrame(imageKey, layer);
        SpriteView view = SpriteCache.loadSprite(spriteKey);

        return frames != null && view != null ? new AnimatedSprite(frames, view) : null;
    }
}
