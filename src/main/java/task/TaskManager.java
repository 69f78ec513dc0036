package task;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

import game.command.CommandQueue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The panel scripts open over the map: a task's summary screen (beginTask / overTask, through
 * ResultScreen) or a list of message lines and choice buttons (addTalk / addFuntion). The choices
 * wait until the queued script commands before them have played.
 */
public class TaskManager {
    private static TaskManager instance;

    private Vector items = new Vector();
    private int selected = -1;
    private ResultScreen screen;

    /** Row pitch of the choice panel. */
    private static final int ROW = GraphicsUtil.fontHeight + 10;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /** Adds a message line; color is 0xRRGGBB, 0 for white. */
    public void addMessage(String text, int color) {
        items.addElement(new MessageItem(text, color));
    }

    /** Adds a button that runs script scriptId when chosen. */
    public void addButton(String text, int scriptId) {
        items.addElement(new ButtonItem(text, scriptId));
        if (selected < 0) {
            selected = items.size() - 1;
        }
    }

    /**
     * Offers task id if it is new, then shows its summary: accept while offered, progress while
     * accepted, hand-in once its objectives are met. A finished or unknown task shows nothing.
     */
    public void beginTask(int id) {
        TaskProgress p = TaskRegistry.getInstance().get(id);
        if (p == null || p.getState() == TaskProgress.DONE) {
            return;
        }
        if (p.getState() == TaskProgress.NEW) {
            p.setState(TaskProgress.OFFERED);
        }
        show(p);
    }

    /** Shows the summary of accepted task id (hand-in once its objectives are met). */
    public void overTask(int id) {
        TaskProgress p = TaskRegistry.getInstance().get(id);
        if (p != null && (p.getState() == TaskProgress.ACCEPTED || p.getState() == TaskProgress.READY)) {
            show(p);
        }
    }

    private void show(TaskProgress p) {
        p.update();
        screen = new ResultScreen(false);
        screen.setup(p);
    }

    /** Closes the summary screen and drops every choice. */
    public void hide() {
        screen = null;
        items.removeAllElements();
        selected = -1;
    }

    public boolean isShowing() {
        return screen != null || items.size() > 0;
    }

    /** One frame of input: the summary screen first, else the choices once the queue is idle. */
    public void update() {
        if (screen != null) {
            screen.update();
            return;
        }
        if (selected < 0 || !CommandQueue.getInstance().isEmpty()) {
            return;
        }
        if (BaseCanvas.keyState.isPressed(KeyRegistry.key2OrUpBit)) {
            selected = step(-1);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key8OrDownBit)) {
            selected = step(1);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key5FireSoftLeftBit)) {
            BaseCanvas.keyState.clear();
            ((TaskItem) items.elementAt(selected)).run();
        }
    }

    /** The next button from the selected one in direction dir, wrapping around. */
    private int step(int dir) {
        int n = items.size();
        int i = selected;
        for (int k = 0; k < n; k++) {
            i = (i + dir + n) % n;
            if (((TaskItem) items.elementAt(i)).type == 2) {
                return i;
            }
        }
        return selected;
    }

    public void paint(Graphics g) {
        if (screen != null) {
            screen.render(g);
            return;
        }
        if (items.size() == 0 || !CommandQueue.getInstance().isEmpty()) {
            return;
        }
        int y = (ScreenSize.screenHeight - items.size() * ROW) / 2 + ROW / 2;
        for (int i = 0; i < items.size(); i++) {
            ((TaskItem) items.elementAt(i)).draw(g, ScreenSize.halfWidth, y);
            if (i == selected) {
                g.setColor(0xFFFF00);
                g.drawRect(ScreenSize.halfWidth - 60, y - ROW / 2 + 1, 119, ROW - 3);
            }
            y += ROW;
        }
    }

    /**
     * A button frame centred on (x, y): size units of 12 pixels wide, a text row high.
     */
    public static void drawFrame(Graphics g, int x, int y, int size) {
        int w = size * 12;
        int h = GraphicsUtil.fontHeight + 6;
        g.setColor(0x203048);
        g.fillRect(x - w / 2, y - h / 2, w, h);
        g.setColor(0xC8A060);
        g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
    }
}
