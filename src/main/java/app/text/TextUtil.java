package app.text;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Dialogue store: each id holds a list of texts. select lays an entry out to the box set by
 * layout, one page per text, and a text taller than the box runs on over further pages.
 */
public class TextUtil {

    private Hashtable entries = new Hashtable();
    private TextFont font;
    private int width;
    private int height;
    private Vector pages = new Vector();
    private int page;

    /** Turns each written \n (backslash, n) into a line break. */
    public static String wrap(String text) {
        StringBuffer sb = new StringBuffer();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < len && text.charAt(i + 1) == 'n') {
                sb.append('\n');
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void addEntry(short id, String[] texts) {
        String[] own = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            own[i] = wrap(texts[i]);
        }
        entries.put(new Integer(id), own);
    }

    /** The entry's texts, or null for an unknown id. */
    public String[] findEntry(int id) {
        return (String[]) entries.get(new Integer(id));
    }

    public String getText(int id, int index) {
        return findEntry(id)[index];
    }

    /** Sets the font and the box size that select lays pages out to. */
    public void layout(TextFont font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
    }

    /** Lays out entry id as pages and shows the first one. */
    public void select(int id) {
        clear();
        String[] texts = findEntry(id);
        int rows = Math.max(1, (height + font.lineSpacing) / font.lineHeight());
        for (int i = 0; i < texts.length; i++) {
            TextLayout all = font.layoutText(texts[i], width);
            TextLayout p = null;
            for (int r = 0; r < all.lineCount(); r++) {
                if (r % rows == 0) {
                    p = new TextLayout(font);
                    pages.addElement(p);
                }
                p.lines.addElement(all.lineText(r));
            }
        }
    }

    public TextLayout getPage() {
        return (TextLayout) pages.elementAt(page);
    }

    public boolean hasNextPage() {
        return page + 1 < pages.size();
    }

    public void nextPage() {
        page++;
    }

    /** Drops the selected pages; the entries stay. */
    public void clear() {
        pages.removeAllElements();
        page = 0;
    }
}
