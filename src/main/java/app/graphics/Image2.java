package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A javax.microedition.lcdui.Image that draws regions of itself and makes palette-swapped copies.
 */
public class Image2 {
    private final Image image;

    public Image2(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Draws the w x h region at (sx, sy) with its top-left corner at (x, y); transform is a
     * javax.microedition.lcdui.game.Sprite TRANS_ value (0 draws it as it is).
     */
    public void drawRegion(Graphics g, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A copy with colours swapped by a .plte entry: hex numbers read in pairs "from to", each an
     * RRGGBB colour, e.g. "FF0000 00FF00" turns red into green. A pixel whose colour matches a
     * "from" takes the "to" colour and keeps its own alpha; other pixels stay as they are.
     */
    public Image2 recolor(byte[] plte) {
        int[] pairs = new int[plte.length];
        int count = 0;
        int value = 0;
        boolean inNumber = false;
        for (int i = 0; i <= plte.length; i++) {
            int d = i < plte.length ? Character.digit((char) plte[i], 16) : -1;
            if (d >= 0) {
                value = value * 16 + d;
                inNumber = true;
            } else if (inNumber) {
                pairs[count++] = value;
                value = 0;
                inNumber = false;
            }
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int p = 0; p < argb.length; p++) {
            int rgb = argb[p] & 0xFFFFFF;
            for (int i = 0; i + 1 < count; i += 2) {
                if (rgb == pairs[i]) {
                    argb[p] = (argb[p] & 0xFF000000) | pairs[i + 1];
                    break;
                }
            }
        }
        return new Image2(Image.createRGBImage(argb, w, h, true));
    }
}
