package app.util;

import java.util.Random;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Small helpers: number digits as font glyph ids, random numbers, int Vectors, row sorting and
 * one-record RMS stores.
 */
public class ArrayUtil {
    private static Random rng = new Random();

    /**
     * The decimal digits of n (n >= 0), most significant first, as glyph ids of a bitmap digit
     * font (digit d is glyph d). Example: 305 gives {3, 0, 5}, 0 gives {0}.
     */
    public static int[] toDigits(int n) {
        int count = 1;
        for (int rest = n / 10; rest > 0; rest /= 10) {
            count++;
        }
        int[] digits = new int[count];
        for (int i = count - 1; i >= 0; i--) {
            digits[i] = n % 10;
            n /= 10;
        }
        return digits;
    }

    /**
     * A random int in [0, n).
     */
    public static int random(int n) {
        return rng.nextInt(n);
    }

    /**
     * A random int in [a, b).
     */
    public static int randomRange(int a, int b) {
        return a + rng.nextInt(b - a);
    }

    public static int halfOf(int n) {
        return n / 2;
    }

    /**
     * Appends n to v as an Integer.
     */
    public static void addInt(Vector v, int n) {
        v.addElement(new Integer(n));
    }

    /**
     * Appends n to v as an Integer unless v already holds it.
     */
    public static void addUnique(Vector v, int n) {
        Integer value = new Integer(n);
        if (!v.contains(value)) {
            v.addElement(value);
        }
    }

    /**
     * The Integer elements of v as an int array, in order.
     */
    public static int[] toIntArray(Vector v) {
        int[] result = new int[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * Sorts the rows by the value in column col, ascending or descending. Rows with equal values
     * keep their order.
     */
    public static void sortRows(int[][] rows, int col, boolean ascending) {
        for (int i = 1; i < rows.length; i++) {
            int[] row = rows[i];
            int j = i - 1;
            while (j >= 0 && (ascending ? rows[j][col] > row[col] : rows[j][col] < row[col])) {
                rows[j + 1] = rows[j];
                j--;
            }
            rows[j + 1] = row;
        }
    }

    /**
     * The record held in the store storeName, or null when the store does not exist or is empty.
     */
    public static byte[] readRecord(String storeName) throws RecordStoreException {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Stores data as the single record of the store storeName, creating the store if needed.
     * The record is always record 1, since it is the first one added to the store.
     */
    public static void writeRecord(String storeName, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
