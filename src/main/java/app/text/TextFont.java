package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays text out in a Font: fills placeholders from a StringTable, breaks at '\n' and wraps to a
 * width. The escape \yN (backslash, y, digit) switches to colour N and takes no space.
 */
public class TextFont {

    /** Colours for \y1 to \y9; \y0 goes back to the block's own colour. */
    static final int[] COLORS = { -1, 0xFFFFFF, 0x00FF00, 0xFF4040, 0xFFCC00, 0x40C0FF, 0xFF80FF,
            0xFF9900, 0xC0C0C0, 0x000000 };

    StringTable table;
    Font font;
    int charSpacing;
    int lineSpacing;

    /** charSpacing is added after each character, lineSpacing between rows. */
    public TextFont(StringTable table, Font font, int charSpacing, int lineSpacing) {
        this.table = table;
        this.font = font;
        this.charSpacing = charSpacing;
        this.lineSpacing = lineSpacing;
    }

    public TextLayout layoutText(String text, int width) {
        TextLayout layout = new TextLayout(this);
        String[] lines = wrapText(text, width, font, charSpacing, table);
        for (int i = 0; i < lines.length; i++) {
            layout.lines.addElement(lines[i]);
        }
        return layout;
    }

    /** Same as wrapText with no placeholders to fill. */
    public static String[] wrap(String text, int width, Font font, int charSpacing) {
        return wrapText(text, width, font, charSpacing, null);
    }

    /**
     * Splits text into lines no wider than width. A line broken inside a colour carries that
     * colour's escape at its start, so each line draws the same on its own. A final '\n' adds no
     * empty line.
     */
    public static String[] wrapText(String text, int width, Font font, int charSpacing, StringTable table) {
        if (table != null) {
            text = table.fill(text);
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        String colour = "";
        int w = 0;
        boolean afterBreak = false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                line.append(colour);
                w = 0;
                afterBreak = true;
                continue;
            }
            if (isColour(text, i)) {
                colour = text.substring(i, i + 3);
                line.append(colour);
                i += 2;
                continue;
            }
            int cw = font.charWidth(c) + charSpacing;
            if (w > 0 && w + cw > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                line.append(colour);
                w = 0;
            }
            line.append(c);
            w += cw;
            afterBreak = false;
        }
        if (!afterBreak || lines.isEmpty()) {
            lines.addElement(line.toString());
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    static boolean isColour(String s, int i) {
        return s.charAt(i) == '\\' && i + 2 < s.length() && s.charAt(i + 1) == 'y'
                && Character.isDigit(s.charAt(i + 2));
    }

    /** Row pitch: font height plus line spacing. */
    int lineHeight() {
        return font.getHeight() + lineSpacing;
    }

    /** Width of a line, escapes not counted. */
    int textWidth(String line) {
        int w = 0;
        for (int i = 0; i < line.length(); i++) {
            if (isColour(line, i)) {
                i += 2;
            } else {
                w += font.charWidth(line.charAt(i)) + charSpacing;
            }
        }
        return w;
    }

    /**
     * Draws at most count characters of line from x, y (top left), starting in colour and
     * following its escapes. Returns how many characters it drew.
     */
    int drawLine(Graphics g, String line, int x, int y, int count, int colour) {
        g.setFont(font);
        g.setColor(colour);
        int drawn = 0;
        for (int i = 0; i < line.length() && drawn < count; i++) {
            if (isColour(line, i)) {
                int n = line.charAt(i + 2) - '0';
                g.setColor(n == 0 ? colour : COLORS[n]);
                i += 2;
                continue;
            }
            char c = line.charAt(i);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(c) + charSpacing;
            drawn++;
        }
        return drawn;
    }

    /** Characters a line draws, escapes not counted. */
    static int charCount(String line) {
        int n = 0;
        for (int i = 0; i < line.length(); i++) {
            if (isColour(line, i)) {
                i += 2;
            } else {
                n++;
            }
        }
        return n;
    }
}
