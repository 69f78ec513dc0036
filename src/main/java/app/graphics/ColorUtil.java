package app.graphics;

/**
 * Colour helpers for translucent fills: builds 0xAARRGGBB values from an opacity percentage.
 */
public class ColorUtil {

    /**
     * The alpha byte (0-255) for an opacity given in percent (0-100).
     */
    public static int shade(int percent) {
        return percent * 255 / 100;
    }

    /**
     * The colour rgb (0xRRGGBB) with the given alpha byte, as 0xAARRGGBB.
     */
    public static int blend(int alpha, int rgb) {
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
