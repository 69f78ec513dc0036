package engine.core.map;

import javax.microedition.lcdui.Graphics;

/**
 * What a tile view calls back into: it draws the layer shown between the view's two bands, and
 * hears the view's notice.
 */
public interface TileCallback {
    /**
     * Draws the layer of view whose top-left is the world point (x, y); the graphics are already
     * clipped to the band and shifted by any screen shake.
     */
    void drawLayer(Graphics g, TileCanvas view, int x, int y);

    void onNotify();
}
