package app.engine.core.math;

/**
 * Integer math helpers.
 */
public class BitUtil {

    /**
     * The integer square root of n (n >= 0), rounded down, found bit by bit.
     */
    public static long sqrt(long n) {
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * The magnitude of a speed or distance (its absolute value); the callers then give it the
     * sign of the wanted direction.
     */
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }
}
