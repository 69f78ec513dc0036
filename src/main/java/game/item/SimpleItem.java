/*
 * Builds an item from animation animId, fixed at action frameIndex, with bounds taken from frame
 * 0.
 */
package game.item;

// 单帧项目
public class SimpleItem extends ItemBase {
    public SimpleItem(int animId, int frameIndex) {
        spriteSpec.setKeys(animId);
        initSprite();

        if (sprite != null) {
            sprite.setAction(frameIndex);
            bounds = sprite.getFrameBounds(0);
        }
    }
}
