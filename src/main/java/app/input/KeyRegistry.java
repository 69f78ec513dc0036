package app.input;

import javax.microedition.lcdui.Canvas;

/**
 * Key bits: one bit a physical key, and the named masks callers test, each the OR of the keys
 * that do the same thing (the digit key and its direction, or the confirm keys). bitOf maps a
 * key code from the canvas to its bit.
 */
public final class KeyRegistry {
    public static final long key0Bit = 1L << 0;
    public static final long key1Bit = 1L << 1;
    public static final long key2Bit = 1L << 2;
    public static final long key3Bit = 1L << 3;
    public static final long key4Bit = 1L << 4;
    public static final long key5Bit = 1L << 5;
    public static final long key6Bit = 1L << 6;
    public static final long key7Bit = 1L << 7;
    public static final long key8Bit = 1L << 8;
    public static final long key9Bit = 1L << 9;
    public static final long starKeyBit = 1L << 10;
    public static final long poundKeyBit = 1L << 11;
    public static final long gameUpBit = 1L << 12;
    public static final long gameDownBit = 1L << 13;
    public static final long gameLeftBit = 1L << 14;
    public static final long gameRightBit = 1L << 15;
    public static final long gameFireBit = 1L << 16;
    public static final long softLeftBit = 1L << 17;
    public static final long softRightBit = 1L << 18;
    /** The clear key (-8), which acts as a second back key. */
    public static final long clearKeyBit = 1L << 19;

    public static final long key2OrUpBit = key2Bit | gameUpBit;
    public static final long key8OrDownBit = key8Bit | gameDownBit;
    public static final long key4OrLeftBit = key4Bit | gameLeftBit;
    public static final long key6OrRightBit = key6Bit | gameRightBit;
    /** Confirm: 5, fire or the left soft key. */
    public static final long key5FireSoftLeftBit = key5Bit | gameFireBit | softLeftBit;
    /** Back: the right soft key or the clear key. */
    public static final long softRightOrClearBit = softRightBit | clearKeyBit;

    /** Soft key codes of MicroEmulator's devices. */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int CLEAR = -8;

    private KeyRegistry() {
    }

    /** gameAction is the canvas's getGameAction for keyCode; 0 when there is none. */
    public static long bitOf(int keyCode, int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 1L << (keyCode - Canvas.KEY_NUM0);
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return starKeyBit;
            case Canvas.KEY_POUND:
                return poundKeyBit;
            case SOFT_LEFT:
                return softLeftBit;
            case SOFT_RIGHT:
                return softRightBit;
            case CLEAR:
                return clearKeyBit;
        }
        switch (gameAction) {
            case Canvas.UP:
                return gameUpBit;
            case Canvas.DOWN:
                return gameDownBit;
            case Canvas.LEFT:
                return gameLeftBit;
            case Canvas.RIGHT:
                return gameRightBit;
            case Canvas.FIRE:
                return gameFireBit;
        }
        return 0;
    }
}
