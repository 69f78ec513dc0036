/*
 * Singleton for a message box and scrollable text buttons, plus static drawing helpers. initLayout
 * must run first: it creates the TextFont that every layout call uses and an initial
 * currentLayout. showMessage and showDialog lay text into the shared textBox, which draw frames
 * and centres in a quarter-screen box. Text buttons are kept in two tables keyed by their
 * TextLayout: createButton registers a TextState and a TextBlock for a layout, and the scroll and
 * draw helpers look both up with that same layout object.
 */
package game.item;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.util.ArrayUtil;
import app.geom.Rect;
import app.geom.Size;
import app.graphics.ColorUtil;
import app.sprite.ItemRenderer;
import app.text.StringTable;
import app.text.TextBlock;
import app.text.TextFont;
import app.text.TextLayout;
import app.text.TextState;
import app.text.TextUtil;
import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

public class UiManager {

    /**
     * Created on the first getInstance call.
     */
    private static UiManager instance;

    private TextBlock textBox = new TextBlock();

    /**
     * Static and shared across instances; drawText sizes against it while drawing textBox, so
     * showMessage and showDialog update both together.
     */
    private static TextLayout currentLayout;

    public TextBlock panel;

    public static StringTable stringTable = new StringTable();
    public static TextFont textRenderer;

    /**
     * Lookups use the TextLayout object itself as key; a layout not made by createButton gives
     * null, so callers need the layout registered first.
     */
    private static Hashtable statesByKey = new Hashtable();
    private static Hashtable viewsByKey = new Hashtable();

    /**
     * Cycles 0 to 9 through advance; isActive is true for any non-zero value.
     */
    private byte tick;

    private UiManager() {

    }

    public static UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    private static void putState(TextLayout key, TextState state) {
        statesByKey.put(key, state);
    }

    public static TextState getState(TextLayout key) {
        return (TextState) statesByKey.get(key);
    }

    private static void putView(TextLayout key, TextBlock view) {
        viewsByKey.put(key, view);
    }

    public static TextBlock getView(TextLayout key) {
        return (TextBlock) viewsByKey.get(key);
    }

    public void initLayout() {
        panel = new TextBlock();
        byte[] bs = { (byte) 0xFF, (byte) 0xFE };
        panel.setData(bs);

        Font font = GraphicsUtil.getFont();
        // Stored in a static field, so every static layout helper uses this renderer after the
        // call.
        textRenderer = new TextFont(stringTable, font, 0, 2);

        currentLayout = new TextLayout(textRenderer);
    }

    /**
     * values and names are paired by position. values must be at least as long as names, and any
     * extra values are ignored.
     */
    public static void loadStrings(int[] values, String[] names) {
        int len = names.length;
        for (int i = 0; i < len; i++) {
            loadString(values[i], names[i]);
        }
    }

    /**
     * Maps name to value in the shared string table.
     */
    public static void loadString(int value, String name) {
        stringTable.put(name, value);
    }

    public static void addPair(String name, String value) {
        stringTable.add(name, value);
    }

    public static String joinLines(String[] lines) {
        int len = lines.length;
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            // Every line, including the last, gets a trailing newline: {"a","b"} gives "a\nb\n".
            sb.append(lines[i] + "\n");
        }
        return sb.toString();
    }

    public static void setColor(TextBlock panel, int color) {
        panel.setColor(color);
    }

    public static void setDefaultColor(TextBlock panel) {
        setColor(panel, 16770462);
    }

    public static void fillBackground(Graphics g, int color, int darkColor) {
        drawBar(g, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight, color, darkColor, true);
    }

    public static void drawBox(Graphics g, Rect r, int color, int darkColor, boolean translucent) {
        drawBar(g, r.x, r.y, r.width, r.height, color, darkColor, translucent);
    }

    /**
     * With fastDevice, this draws one solid fill in color blended with shade(darkColor), and
     * translucent is ignored. Otherwise translucent=false draws only every second row from y:
     * height 5 gives rows y, y+2 and y+4.
     */
    public static void drawBar(Graphics g, int x, int y, int width, int height, int color, int darkColor,
            boolean translucent) {
        if (ScreenSize.fastDevice) {
            GraphicsUtil.fillRect(g, x, y, width, height, ColorUtil.blend(ColorUtil.shade(darkColor), color));
            return;
        }

        g.setColor(color);

        if (translucent) {
            g.fillRect(x, y, width, height);
        } else {
            int startX = x;
            // endX is inclusive for drawLine, so a width of 10 from x 0 spans 0 to 9.
            int endX = startX + width - 1;
            for (int l = 0; l < height; l += 2) {
                g.drawLine(startX, y + l, endX, y + l);
            }

        }
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        int outer = 14145461;
        int inner = 5658184;

        // The background uses translucent true, so slow devices get a solid fill in colour 0 and
        // fast ones the blended fill.
        drawBar(g, x, y, width, height, 0, 60, true);

        int x1 = x;
        int x2 = x + width - 1;
        int y1 = y;
        int y2 = y + height - 1;

        // Inner lines sit 2 pixels inside the outer ones: y 100 and height 50 give outer rows 100
        // and 149 and inner rows 102 and 147.
        int ty1 = y1 + 2;
        int ty2 = y2 - 2;

        g.setColor(outer);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1, y2, x2, y2);

        g.setColor(inner);
        g.drawLine(x1, ty1, x2, ty1);
        g.drawLine(x1, ty2, x2, ty2);
    }

    /**
     * The anchor is HCENTER|TOP, so cx is the horizontal centre and cy is the top of the text.
     * Height 60 with text height 20 gives cy = y + 20.
     */
    public void drawText(Graphics g, int x, int y, int width, int height) {
        Size s = currentLayout.getSize();

        int cx = x + width / 2;
        int cy = y + (height - s.height) / 2;

        textBox.draw(g, cx, cy, Graphics.HCENTER | Graphics.TOP, null);
    }

    public void draw(Graphics g) {
        Rect b = getBounds();
        drawFrame(g, b.x, b.y, b.width, b.height);
        drawText(g, b.x, b.y, b.width, b.height);
    }

    public Rect getBounds() {
        // A full-width box a quarter of the screen high; a 320-high screen gives height 80 and top
        // (320 - 23 - 80) / 2 = 108.
        return new Rect(0, calcTop(ScreenSize.screenHeight >> 2), ScreenSize.screenWidth, ScreenSize.screenHeight >> 2);
    }

    public void showMessage(String msg) {
        setDefaultColor(textBox);
        // Text wraps 16 pixels narrower than the screen, which is 224 for a 240-wide screen.
        currentLayout = textRenderer.layoutText(msg, ScreenSize.screenWidth - 16);
        textBox.setLayout(currentLayout);
        textBox.advance();
    }

    public int calcTop(int height) {
        return (ScreenSize.screenHeight - 23 - height) / 2;
    }

    public void advance() {
        tick++;
        if (tick >= 10) {
            tick = 0;
        }
    }

    public boolean isActive() {
        boolean active = false;
        if (tick > 0) {
            active = true;
        }
        return active;
    }

    public static boolean chance(int percent) {
        // Zero or negative percentages return false without drawing a random number.
        if (percent <= 0) {
            return false;
        }
        return ArrayUtil.randomRange(0, 100) < percent;
    }

    private static TextLayout createText(String text, Rect rect) {
        // Text goes through TextUtil.wrap and is then laid out to the rect's width.
        String wrapped = TextUtil.wrap(text);
        return textRenderer.layoutText(wrapped, rect.width);
    }

    private static void setupButton(Rect rect, TextLayout layout, boolean oneLine) {
        TextState state = new TextState();
        state.setLayout(layout);

        Rect stateRect = new Rect();
        // The state's rect keeps the size but has origin 0,0; drawState and drawStateAt add the
        // drawing position back.
        stateRect.copyFrom(rect);
        stateRect.x = 0;
        stateRect.y = 0;
        state.setRect(stateRect);

        // Registered under the same layout object that createButton returns to the caller.
        putState(layout, state);

        // State code: 2 when oneLine; otherwise 5 when the rect is at least as tall as the
        // laid-out text; otherwise 1.
        if (oneLine) {
            state.setState((byte) 2);
        } else if (stateRect.height >= layout.getHeight()) {
            state.setState((byte) 5);
        } else {
            state.setState((byte) 1);
        }
    }

    private static void attachButton(Rect rect, TextLayout layout) {
        TextBlock view = new TextBlock();
        view.setColor(16770462);
        view.setLayout(layout);
        putView(layout, view);
    }

    public static TextLayout createButtonFromLines(String[] lines, Rect rect, boolean oneLine) {
        return createButton(joinLines(lines), rect, oneLine);
    }

    public static TextLayout createButton(String text, Rect rect, boolean oneLine) {
        TextLayout layout = createText(text, rect);
        setupButton(rect, layout, oneLine);
        attachButton(rect, layout);
        return layout;
    }

    public static TextLayout createByteButtonFromLines(String[] lines, Rect rect, byte state) {
        return createByteButton(joinLines(lines), rect, state);
    }

    public static TextLayout createByteButton(String text, Rect rect, byte state) {
        // The button is built as multi-line first; the given code then replaces the one
        // setupButton picked, and the view is advanced once.
        TextLayout layout = createButton(text, rect, false);
        getState(layout).setState(state);
        getView(layout).advance();
        return layout;
    }

    private static void setStateIndex(TextLayout key, int step, boolean force) {
        TextState state = getState(key);
        // Without force, a locked state is switched to code 3 before scrolling.
        if (!force && state.isLocked()) {
            state.setState((byte) 3);
        }
        state.scrollBy(step, force);
    }

    public static void setStateOffset(TextLayout key, int step) {
        // Down adds -2 and up adds 4 to the caller's step, so step 1 with down held becomes -1; if
        // both are held, down wins.
        if (BaseCanvas.keyState.isHeld(KeyRegistry.key8OrDownBit)) {
            step += -2;
        } else if (BaseCanvas.keyState.isHeld(KeyRegistry.key2OrUpBit)) {
            step += 4;
        }
        setStateIndex(key, step, false);
    }

    /**
     * Up and down only change the step while the rect's y is above the limit's y; otherwise the
     * step is 0. The step is always applied with force.
     */
    public static void adjustState(TextLayout key) {
        int step = 0;
        // Unlike setStateOffset, the held key replaces the step rather than adding to it, and down
        // gives -4 rather than -2.
        if (canScroll(key)) {
            if (BaseCanvas.keyState.isHeld(KeyRegistry.key8OrDownBit)) {
                step = -4;
            } else if (BaseCanvas.keyState.isHeld(KeyRegistry.key2OrUpBit)) {
                step = 4;
            }
        }

        setStateIndex(key, step, true);
    }

    public static boolean hasTextAbove(TextLayout key) {
        return getState(key).hasTextAbove();
    }

    public static boolean hasTextBelow(TextLayout key) {
        return getState(key).hasTextBelow();
    }

    public static boolean canScroll(TextLayout key) {
        TextState s = getState(key);
        // True while the top of the state rect is above the top of its limit.
        return s.getRect().y < s.getLimit().y;
    }

    public static void drawState(Graphics g, TextLayout key, int x, int y) {
        TextState state = getState(key);

        Rect clip = new Rect(state.getRect());
        clip.x += x;
        clip.y += y;

        int cx = clip.centerX();
        // The top follows the state's scroll offset, while drawStateAt draws from the clip's top
        // instead.
        int cy = state.getOffset() + y;

        TextBlock view = getView(key);

        // The previous clip is saved before the draw and restored after it, so callers keep their
        // own clip.
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, clip);

        view.draw(g, cx, cy, Graphics.HCENTER | Graphics.TOP, clip);

        GraphicsUtil.popClip(g);
    }

    public static void drawStateAt(Graphics g, TextLayout key, int x, int y) {
        TextBlock view = getView(key);
        TextState state = getState(key);

        Rect clip = new Rect(state.getRect());
        clip.x += x;
        clip.y += y;

        int cx = clip.centerX();
        int cy = clip.y;

        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, clip);

        // The view is advanced on every call, before drawing.
        view.advance();
        view.draw(g, cx, cy, Graphics.HCENTER | Graphics.TOP, clip);

        GraphicsUtil.popClip(g);
    }

    public static void drawMeter(Graphics g, ItemRenderer view, int value, int max, int x, int y) {
        // Nothing is drawn without a renderer.
        if (view == null) {
            return;
        }

        int w = 10;
        int[] p = new int[3];
        // max, a fixed 10 and value are packed in that order for drawDigits.
        p[0] = max;
        p[1] = w;
        p[2] = value;

        view.drawDigits(g, p, x, y, 0, Graphics.HCENTER | Graphics.TOP);
    }

    public void showDialog(String text, Rect rect) {
        setDefaultColor(textBox);
        // Works like showMessage but wraps to the rect's width; the rect's position is not used,
        // since draw places the box through getBounds.
        currentLayout = textRenderer.layoutText(text, rect.width);
        textBox.setLayout(currentLayout);
        textBox.advance();
    }
}
