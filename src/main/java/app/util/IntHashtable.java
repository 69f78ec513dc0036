package app.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A hashtable keyed by int. Keys are stored as Integer, so keys() enumerates Integer objects.
 */
public class IntHashtable {
    private Hashtable table = new Hashtable();

    public void put(int key, Object value) {
        table.put(new Integer(key), value);
    }

    /**
     * The value stored under key, or null.
     */
    public Object get(int key) {
        return table.get(new Integer(key));
    }

    public void remove(int key) {
        table.remove(new Integer(key));
    }

    public void clear() {
        table.clear();
    }

    public int size() {
        return table.size();
    }

    public Enumeration keys() {
        return table.keys();
    }
}
