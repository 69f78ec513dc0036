package app.text;

import java.util.Hashtable;

/**
 * Values for the placeholders that text names as {name} (for example {jg}); layout puts the
 * value in place of each placeholder.
 */
public class StringTable {

    private Hashtable values = new Hashtable();

    /** Sets the value shown for {name}. */
    public void add(String name, String value) {
        values.put(name, value);
    }

    /** Sets a number as the value shown for {name}. */
    public void put(String name, int value) {
        add(name, String.valueOf(value));
    }

    /** Returns text with every known {name} replaced by its value; unknown names stay as written. */
    public String fill(String text) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (true) {
            int open = text.indexOf('{', pos);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                break;
            }
            Object value = values.get(text.substring(open + 1, close));
            sb.append(text.substring(pos, open));
            sb.append(value != null ? (String) value : text.substring(open, close + 1));
            pos = close + 1;
        }
        sb.append(text.substring(pos));
        return sb.toString();
    }
}
