package game.battle2;

import javax.microedition.lcdui.Graphics;

import app.canvas.GraphicsUtil;
import app.text.TextFont;

/**
 * A text box of fixed size. The text is wrapped to the box width; text taller than the box
 * scrolls up a pixel each update after a pause, pauses on its last line and starts over.
 */
public class TextScroller {
    /** Updates the text rests at the top and at the bottom. */
    private static final int PAUSE = 20;

    private int width;
    private int height;
    private String[] lines = new String[0];
    private int offset;
    private int pause;

    public TextScroller(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setText(String text) {
        lines = TextFont.wrap(text == null ? "" : text, width, GraphicsUtil.getFont(), 0);
        offset = 0;
        pause = PAUSE;
    }

    public void update() {
        int overflow = lines.length * GraphicsUtil.fontHeight - height;
        if (overflow <= 0) {
            return;
        }
        if (pause > 0) {
            pause--;
        } else if (offset < overflow) {
            offset++;
            if (offset == overflow) {
                pause = PAUSE;
            }
        } else {
            offset = 0;
            pause = PAUSE;
        }
    }

    /**
     * Draws the box with its top-left corner at (x, y), clipped to the box. The horizontal part
     * of anchor (Graphics.LEFT, HCENTER or RIGHT) places each line within the box.
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        int lineX = x;
        int align = Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
            align = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
            align = Graphics.RIGHT;
        }
        GraphicsUtil.pushClip(g);
        g.clipRect(x, y, width, height);
        int lineY = y - offset;
        for (int i = 0; i < lines.length; i++) {
            if (lineY + GraphicsUtil.fontHeight > y && lineY < y + height) {
                g.drawString(lines[i], lineX, lineY, Graphics.TOP | align);
            }
            lineY += GraphicsUtil.fontHeight;
        }
        GraphicsUtil.popClip(g);
    }
}
