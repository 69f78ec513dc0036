package app.base.core.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A colour band a given number of pixels thick, shading line by line from one colour to another.
 * It is drawn lying (rows) or standing (columns), either way round.
 */
public class Dialog {
    /** Thickness of the band in pixels. */
    private int period;
    private boolean blend;
    /** Colour of each line across the band. */
    private int[] colors;

    /** blend: shade from the first colour to the second; otherwise only the first is used. */
    public Dialog(int period, boolean blend) {
        this.period = period;
        this.blend = blend;
    }

    /** Sets the colours (0xRRGGBB) of the band's first and last lines. */
    public void setColors(int from, int to) {
        colors = new int[period];
        for (int i = 0; i < period; i++) {
            colors[i] = blend ? mix(from, to, i, period - 1) : from;
        }
    }

    public int getPeriod() {
        return period;
    }

    /** Draws the band as rows from y down, each length wide; reverse starts from the last colour. */
    public void drawHorizontal(Graphics g, int x, int y, int length, boolean reverse) {
        for (int i = 0; i < period; i++) {
            g.setColor(colors[reverse ? period - 1 - i : i]);
            g.drawLine(x, y + i, x + length - 1, y + i);
        }
    }

    /** Draws the band as columns from x rightward, each length high. */
    public void drawVertical(Graphics g, int x, int y, int length, boolean reverse) {
        for (int i = 0; i < period; i++) {
            g.setColor(colors[reverse ? period - 1 - i : i]);
            g.drawLine(x + i, y, x + i, y + length - 1);
        }
    }

    /** The colour step parts of the way from a to b, channel by channel. */
    private static int mix(int a, int b, int step, int parts) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xFF;
            int cb = (b >> shift) & 0xFF;
            color |= (ca + (cb - ca) * step / parts) << shift;
        }
        return color;
    }
}
