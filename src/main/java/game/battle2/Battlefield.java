package game.battle2;

import javax.microedition.lcdui.Graphics;

import app.canvas.GraphicsUtil;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import game.item.UiManager;

/**
 * A framed panel of fixed size: a translucent fill inside a border cut from the skin sprite's
 * current frame (nine-slice: corners as they are, edges and middle repeated). The margins are
 * the border widths, so the panel's content area (getBounds) lies inside them.
 */
public class Battlefield {
    private AnimatedSprite skin;
    private int x;
    private int y;
    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public static Battlefield create(AnimatedSprite skin, int width, int height,
            int left, int top, int right, int bottom) {
        Battlefield panel = new Battlefield();
        panel.skin = skin;
        panel.width = width;
        panel.height = height;
        panel.left = left;
        panel.top = top;
        panel.right = right;
        panel.bottom = bottom;
        return panel;
    }

    /** Resizes the panel (TextBanner grows and shrinks it while it is shown). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }

    /** The content area inside the margins, at the panel's position (a new Rect). */
    public Rect getBounds() {
        return new Rect(x + left, y + top, width - left - right, height - top - bottom);
    }

    /**
     * Fills the panel with color (0xRRGGBB) at the given opacity in percent, then draws the
     * border.
     */
    public void draw(Graphics g, int color, int opacity) {
        UiManager.drawBox(g, new Rect(x, y, width, height), color, opacity, true);
        if (skin == null) {
            return;
        }
        Rect frame = skin.frames.getRect(skin.currentFrame());
        int midW = frame.width - left - right;
        int midH = frame.height - top - bottom;
        if (midW <= 0 || midH <= 0) {
            return;
        }
        // Columns and rows of the panel as (panel offset, frame offset, size) per slice.
        int[] cols = slices(width, left, right, midW);
        int[] rows = slices(height, top, bottom, midH);
        for (int r = 0; r < rows.length; r += 3) {
            for (int c = 0; c < cols.length; c += 3) {
                boolean inside = c > 0 && c < cols.length - 3 && r > 0 && r < rows.length - 3;
                if (!inside) {
                    piece(g, frame, cols[c], cols[c + 1], cols[c + 2], rows[r], rows[r + 1],
                            rows[r + 2]);
                }
            }
        }
    }

    /**
     * Cuts a length into the first margin, repeats of the middle and the last margin, as triples
     * of (offset in the panel, offset in the frame, size).
     */
    private static int[] slices(int length, int first, int last, int mid) {
        int inner = length - first - last;
        int repeats = inner > 0 ? (inner + mid - 1) / mid : 0;
        int[] out = new int[(repeats + 2) * 3];
        out[0] = 0;
        out[1] = 0;
        out[2] = first;
        int pos = first;
        for (int i = 0; i < repeats; i++) {
            int k = (i + 1) * 3;
            out[k] = pos;
            out[k + 1] = first;
            out[k + 2] = Math.min(mid, length - last - pos);
            pos += mid;
        }
        int k = (repeats + 1) * 3;
        out[k] = length - last;
        out[k + 1] = first + mid;
        out[k + 2] = last;
        return out;
    }

    /** Draws the frame part at (fx, fy) of size w x h so that it lands at (px, py) in the panel. */
    private void piece(Graphics g, Rect frame, int px, int fx, int w, int py, int fy, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        GraphicsUtil.pushClip(g);
        g.clipRect(x + px, y + py, w, h);
        // The frame's top-left sits at (frame.x, frame.y) from the sprite's point.
        skin.draw(g, x + px - fx - frame.x, y + py - fy - frame.y);
        GraphicsUtil.popClip(g);
    }
}
