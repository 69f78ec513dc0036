package app.sprite;

import javax.microedition.lcdui.Graphics;

import app.graphics.Image2;

/**
 * A bitmap font cut from a grid image of equal cells, numbered left to right then top to bottom:
 * glyphs 0-9 are the digits, later ones are whatever the image holds (e.g. 10 '/', 11 '%').
 */
public class ItemRenderer {
    private Image2 image;
    private int cols;
    private int cellWidth;
    private int cellHeight;

    /**
     * A font over an image of rows x cols cells (create(image, 1, 12) is one row of 12 glyphs).
     */
    public static ItemRenderer create(Image2 image, int rows, int cols) {
        ItemRenderer font = new ItemRenderer();
        font.image = image;
        font.cols = cols;
        font.cellWidth = image.getWidth() / cols;
        font.cellHeight = image.getHeight() / rows;
        return font;
    }

    /**
     * Draws the glyphs left to right with spacing pixels between them; anchor (Graphics
     * constants) places the row's box at (x, y).
     */
    public void drawDigits(Graphics g, int[] ids, int x, int y, int spacing, int anchor) {
        int width = ids.length * (cellWidth + spacing) - spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cellHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= cellHeight / 2;
        }
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            image.drawRegion(g, id % cols * cellWidth, id / cols * cellHeight, cellWidth, cellHeight, 0, x, y);
            x += cellWidth + spacing;
        }
    }
}
