package app.text;

import java.util.Vector;

import app.geom.Size;

/**
 * Text laid out to a width by a TextFont: its lines, each still holding its \yN colour escapes.
 * Compared by identity, so a layout can key a table.
 */
public class TextLayout {

    TextFont font;
    Vector lines = new Vector();

    public TextLayout(TextFont font) {
        this.font = font;
    }

    public int lineCount() {
        return lines.size();
    }

    /** The line as laid out, colour escapes included. */
    public String lineText(int i) {
        return (String) lines.elementAt(i);
    }

    /** Drawn width of the line in pixels. */
    public int lineWidth(int i) {
        return font.textWidth(lineText(i));
    }

    /** Rows are font height plus line spacing apart; the last row adds no spacing. */
    public int getHeight() {
        int n = lines.size();
        return n == 0 ? 0 : n * font.lineHeight() - font.lineSpacing;
    }

    /** Widest line by total height. */
    public Size getSize() {
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, lineWidth(i));
        }
        Size s = new Size();
        s.width = w;
        s.height = getHeight();
        return s;
    }
}
