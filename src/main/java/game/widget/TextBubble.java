package game.widget;

import app.graphics.AnimatedSprite;

import game.battle2.Battlefield;

import javax.microedition.lcdui.Graphics;

/**
 * A framed panel whose size can change while it is shown (TextBanner grows and shrinks it); it is
 * drawn as a Battlefield panel of the current size.
 */
public class TextBubble {
    private AnimatedSprite skin;
    private int x;
    private int y;
    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;

    /** Same arguments as Battlefield.create: the border skin, the size and the four margins. */
    public static TextBubble create(AnimatedSprite skin, int width, int height,
            int left, int top, int right, int bottom) {
        TextBubble bubble = new TextBubble();
        bubble.skin = skin;
        bubble.width = width;
        bubble.height = height;
        bubble.left = left;
        bubble.top = top;
        bubble.right = right;
        bubble.bottom = bottom;
        return bubble;
    }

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

    /** Fills with color (0xRRGGBB) at opacity percent and draws the border. */
    public void draw(Graphics g, int color, int opacity) {
        Battlefield panel = Battlefield.create(skin, width, height, left, top, right, bottom);
        panel.setPosition(x, y);
        panel.draw(g, color, opacity);
    }
}
