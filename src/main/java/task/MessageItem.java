package task;

import app.canvas.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text in the choice panel (addTalk); it cannot be chosen.
 */
public class MessageItem extends TaskItem {
    private int color;

    /** color is 0xRRGGBB; 0 draws white. */
    MessageItem(String s, int color) {
        label = s;
        this.color = color == 0 ? 0xFFFFFF : color;
        type = 1;
    }

    void draw(Graphics g, int x, int y) {
        GraphicsUtil.drawOutlinedText(g, label, x, y - GraphicsUtil.fontHeight / 2, color, 0, Graphics.TOP | Graphics.HCENTER);
    }

    void run() {
    }
}
