package game.battle2;

import javax.microedition.lcdui.Graphics;

import app.canvas.GraphicsUtil;
import app.geom.Rect;
import app.text.TextBlock;
import app.text.TextFont;
import app.text.TextLayout;

/**
 * A text box of fixed size, in the game's text colour; \yN escapes colour parts of it as in the
 * dialogue. The text is wrapped to the box width; text taller than the box scrolls up a pixel
 * each update after a pause, pauses on its last line and starts over.
 */
public class TextScroller {
    /** Updates the text rests at the top and at the bottom. */
    private static final int PAUSE = 20;

    private int width;
    private int height;
    private final TextBlock block = new TextBlock();
    private int lineCount;
    private int offset;
    private int pause;

    public TextScroller(int width, int height) {
        this.width = width;
        this.height = height;
        block.setColor(0xFFE59E);
    }

    public void setText(String text) {
        TextLayout layout = new TextFont(null, GraphicsUtil.getFont(), 0, 0).layoutText(text == null ? "" : text, width);
        block.setLayout(layout);
        lineCount = layout.lineCount();
        offset = 0;
        pause = PAUSE;
    }

    public void update() {
        int overflow = lineCount * GraphicsUtil.fontHeight - height;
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
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
        }
        GraphicsUtil.pushClip(g);
        g.clipRect(x, y, width, height);
        block.draw(g, lineX, y - offset, anchor, new Rect(x, y, width, height));
        GraphicsUtil.popClip(g);
    }
}
