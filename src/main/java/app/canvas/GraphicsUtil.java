/*
 * Gathers the drawing helpers the screens share around one small system font. Clips are saved and
 * restored through one static stack, so each pushClip needs a matching popClip, in reverse order.
 * Outlined and shadowed text draw offset copies in a second colour first, so the main text lands
 * on top. Screen clears read ScreenSize, so they cover the canvas only after BaseCanvas has set
 * it.
 */
package app.canvas;

import app.geom.Rect;
import app.graphics.Image2;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Drawing helpers shared by every screen: a clip stack, screen clears, image and text drawing
 * (plain, outlined, shadowed), translucent fills, the game font; and sending an SMS.
 */
public final class GraphicsUtil {
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final int fontHeight = font.getHeight();

    /**
     * One stack for every caller; a popClip with nothing pushed throws EmptyStackException.
     */
    private static final Stack clips = new Stack();

    private GraphicsUtil() {
    }

    public static Font getFont() {
        return font;
    }

    /** Saves the current clip; popClip restores it. */
    public static void pushClip(Graphics g) {
        clips.push(new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
    }

    public static void popClip(Graphics g) {
        Rect clip = (Rect) clips.pop();
        g.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    public static void setClipRect(Graphics g, Rect rect) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
    }

    public static void clearScreenBlack(Graphics g) {
        clearScreen(g, 0);
    }

    /** Fills with an ARGB colour, blending by its alpha. */
    public static void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
        // One ARGB value per pixel, row by row, with scan length width; a 10x4 fill builds 40
        // entries. The final true makes drawRGB blend by the alpha byte.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    public static void drawSprite(Graphics g, Image2 image, int x, int y, int anchor) {
        g.drawImage(image.getImage(), x, y, anchor);
    }

    /** Draws in the current colour. */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor,
            int anchor) {
        g.setFont(font);
        // Four copies shifted one pixel left, right, up and down are drawn before the main text,
        // so the text covers their middle; the colour stays set to color afterwards.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y, int color, int shadowColor,
            int anchor) {
        g.setFont(font);
        g.setColor(shadowColor);
        // The shadow sits one pixel down and right, under the text drawn next.
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Sends text by SMS to number through the SMS API. */
    public static void sendSms(String number, String text) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            // Runs even when newMessage or send throws; that exception still reaches the caller.
            connection.close();
        }
    }
}
