package app.canvas;

/**
 * Screen size and device flags, set once from the canvas by BaseCanvas.
 */
public final class ScreenSize {
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;

    /** The device can vibrate: the options offer the vibration toggle. */
    public static boolean canVibrate;
    /** The soft keys are mirrored: OK on the right, cancel on the left. */
    public static boolean swapKeyCodes;
    /** The two soft buttons trade keys and sides. */
    public static boolean swapSoftButtons;
    /** A fast device: solid fills instead of striped ones, and the title fades in. */
    public static boolean fastDevice;

    private ScreenSize() {
    }

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        halfWidth = width / 2;
        halfHeight = height / 2;
    }
}
