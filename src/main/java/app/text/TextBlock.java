package app.text;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;

/**
 * Draws a TextLayout in a colour. After setData it is a typewriter: each draw shows one more
 * character until the text is finished; without it the whole text shows at once.
 */
public class TextBlock {

    private TextLayout layout;
    private int color = 0xFFFFFF;
    private boolean typing;
    private int shown;
    private int total;

    /** Turns the typewriter on. Callers pass {-1, -2}; the values are not read. */
    public void setData(byte[] data) {
        typing = data != null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Shows a new layout, starting its reveal over. */
    public void setLayout(TextLayout layout) {
        this.layout = layout;
        total = 0;
        for (int i = 0; i < layout.lineCount(); i++) {
            total += TextFont.charCount(layout.lineText(i));
        }
        reset();
    }

    public TextLayout getLayout() {
        return layout;
    }

    /** The laid-out text, lines joined by '\n'; null before any layout is set. */
    public String getText() {
        if (layout == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < layout.lineCount(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(layout.lineText(i));
        }
        return sb.toString();
    }

    /** Starts the reveal over from no characters. */
    public void reset() {
        shown = 0;
    }

    /** Reveals one more character. */
    public void advance() {
        if (shown < total) {
            shown++;
        }
    }

    /** Reveals the whole text at once. */
    public void finish() {
        shown = total;
    }

    public boolean isFinished() {
        return !typing || shown >= total;
    }

    /**
     * Draws the revealed text with its first row's top at y. anchor picks how x lines each row up
     * (Graphics.HCENTER, RIGHT, else left). Rows wholly outside clip are skipped; null draws all.
     * A typewriter advances one character per draw.
     */
    public void draw(Graphics g, int x, int y, int anchor, Rect clip) {
        if (layout == null) {
            return;
        }
        if (typing) {
            advance();
        }
        TextFont font = layout.font;
        int left = typing ? shown : total;
        int pitch = font.lineHeight();
        for (int i = 0; i < layout.lineCount() && left > 0; i++) {
            String line = layout.lineText(i);
            int ly = y + i * pitch;
            if (clip != null && (ly + pitch <= clip.y || ly >= clip.y + clip.height)) {
                left -= TextFont.charCount(line);
                continue;
            }
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lx -= font.textWidth(line) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx -= font.textWidth(line);
            }
            left -= font.drawLine(g, line, lx, ly, left, color);
        }
    }
}
