/*
 * Shows dialogue panels read from a binary resource, where each record's pages go into TextUtil
 * and an EntityInfo goes into entities under the same id. startEntity pins the board to the bottom
 * of the screen, lays out and selects that id's text, and starts a slide-in. update then runs a
 * state machine: INTRO waits for the slider, INPUT waits for the right button, STEP counts down,
 * and OUTRO slides the panel off and calls stop. paint draws the board at the slider's position,
 * and draws the page and hint sprite only in INPUT or STEP. createBoard, setFont and setTextView
 * must be called before startEntity.
 */
package game;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;
import game.battle2.Battlefield;
import game.item.ButtonSet;
import motion.LinearMover;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.text.TextBlock;
import app.text.TextFont;
import app.text.TextLayout;
import app.text.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 剧情对话演出：按编号取出文本，以滑入/滑出的面板逐页显示。
 */
public class StageScreen {
    /**
     * Values of state; while it is STATE_HIDDEN, update and paint return at once.
     */
    private static final byte STATE_HIDDEN = 0;
    private static final byte STATE_INTRO = 1;
    private static final byte STATE_INPUT = 2;
    private static final byte STATE_STEP = 3;
    private static final byte STATE_OUTRO = 4;

    private TextUtil texts;
    private IntHashtable entities;
    private Battlefield board;
    private AnimatedSprite target;
    private AnimatedSprite hint;
    private EntityInfo selected;
    private byte state = STATE_HIDDEN;
    /**
     * Frames left in STATE_STEP; tickCountdown lowers it by one per update.
     */
    private byte timer;

    private TextBlock textView;
    private TextFont font;
    /**
     * Holds the panel position for each frame; paintBoard copies its x and y onto the board.
     */
    private LinearMover slider;

    public void createBoard() {
        // Uses image 100004, which the constructor's sprite sheet load provides, sized to the full
        // screen width and 80 pixels high.
        board = Battlefield.create(SpriteCache.loadImage(100004), ScreenSize.screenWidth, 80, 5, 5, 5, 5);
    }

    public void release() {
        texts = null;
        entities = null;
        board = null;
        target = null;
    }

    public StageScreen() {
        this.slider = new LinearMover();
        this.texts = new TextUtil();
        this.entities = new IntHashtable();
        // Loads images 100004 and 100005 together, for the board in createBoard and the hint
        // below.
        SpriteCache.loadSpriteSheet("/r1", new int[] {100004, 100005}, null, false);
        this.hint = SpriteCache.loadImage(100005);
    }

    /**
     * Record layout: short count, then for each record a short id, a UTF string, a short text
     * count and that many UTF strings, an int, a UTF direction, a boolean and a byte. Any
     * exception is only printed, and records read before it stay registered.
     */
    public void loadDialogues(String resource, String key) {
        try {
            ResourceLoader loader = new ResourceLoader(resource);
            Resource r = loader.load(key);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(r.getBytes()));

            // A count of zero or less skips the loop, so nothing is registered.
            short count = stream.readShort();
            for (int i = 0; i < count; ++i) {
                short id = stream.readShort();
                String name = stream.readUTF();
                short textCount = stream.readShort();
                String[] texts = new String[textCount];
                for (int j = 0; j < textCount; ++j) {
                    texts[j] = stream.readUTF();
                }
                int entry = stream.readInt();
                // Only the exact string "left" gives 1; any other value, such as "right", gives 3.
                byte direction = (byte) parseDirection(stream.readUTF());
                boolean isMain = stream.readBoolean();
                byte slotIndex = stream.readByte();

                // Text and entity share the record id, so startEntity can find both with one
                // lookup.
                this.texts.addEntry(id, texts);
                addEntity(id, entry, direction, isMain, slotIndex, name);
            }
            stream.close();
            stream = null;
            r = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int parseDirection(String value) {
        return value.equals("left") ? 1 : 3;
    }

    public void setTextView(TextBlock textBlock) {
        this.textView = textBlock;
    }

    public void setFont(TextFont textFont) {
        this.font = textFont;
    }

    public boolean isReady() {
        return true;
    }

    public boolean startEntity(int entityId) {
        EntityInfo entry = (EntityInfo) entities.get(entityId);
        // Set before the lookup, so an unknown id leaves the screen hidden and returns false, but
        // the old texts are not cleared as stop would do.
        state = STATE_HIDDEN;
        if (entry == null) {
            return false;
        }
        selected = entry;
        // createBoard and setFont must be called first. The panel sits in the bottom 80 pixels,
        // the same height given to Battlefield.create.
        int baseY = ScreenSize.screenHeight - 80;
        board.setPosition(0, baseY);
        slider.setSpeed(20, 20);
        Rect bounds = board.getBounds();
        // Layout must come before select so the chosen entry is split into pages that fit the
        // board.
        texts.layout(font, bounds.width, bounds.height);
        texts.select(entityId);
        startIntro();

        return true;
    }

    public TextUtil getTexts() {
        return texts;
    }

    private void pushView() {
        TextLayout snapshot = texts.getPage();
        textView.setLayout(snapshot);
    }

    public boolean isRunning() {
        return state != STATE_HIDDEN;
    }

    private void startIntro() {
        // Starts the panel one screen width to the right and slides it left to x 0 at the same
        // height.
        slider.setRoute(ScreenSize.screenWidth, board.getY(), 0, board.getY());
        state = STATE_INTRO;
    }

    private void startOutro() {
        // Slides from x 0 to minus the screen width, so the panel leaves by the left edge.
        slider.setRoute(0, board.getY(), -ScreenSize.screenWidth, board.getY());
        state = STATE_OUTRO;
    }

    public void ensureFinished() {
        if (!isRunning()) {
            return;
        }
        // An outro that is already running is not restarted, so repeated calls do not reset its
        // slide.
        if (state != STATE_OUTRO) {
            startOutro();
        }
    }

    public void stop() {
        // Finishes the view and clears texts, so the next startEntity begins from an empty state.
        textView.finish();
        texts.clear();
        state = STATE_HIDDEN;
        target = null;
    }

    public void update() {
        if (!isRunning()) {
            return;
        }

        switch (state) {
            case STATE_INTRO:
                waitIntro();
                break;
            case STATE_INPUT:
                handleInput();
                break;
            case STATE_STEP:
                tickCountdown();
                break;
            case STATE_OUTRO:
                checkSlideDone();
                break;
            default:
                break;
        }
    }

    private void checkSlideDone() {
        if (slider.step()) {
            stop();
        }
    }

    private void tickCountdown() {
        // Decrements before testing, so a timer of 1 moves on in the same update.
        --timer;
        if (timer <= 0) {
            if (texts.hasNextPage()) {
                texts.nextPage();
                pushView();
                state = STATE_INPUT;
            } else {
                startOutro();
            }
        }
    }

    private void waitIntro() {
        if (slider.step()) {
            pushView();
            state = STATE_INPUT;
        }
    }

    public void paint(Graphics g) {
        if (!isRunning()) {
            return;
        }
        paintBoard(g);
    }

    private void handleInput() {
        // Buttons and key state are cleared so the same press is not read again on the next frame.
        if (ButtonSet.buttonRight.isDone()) {
            ButtonSet.resetButtons();
            BaseCanvas.keyState.clear();
            advance();
        }
    }

    public void advance() {
        // First press finishes revealing the page. The next press goes to the following page, or
        // starts the outro after the last page.
        BaseCanvas.keyState.clearKey(KeyRegistry.key5FireSoftLeftBit);
        if (textView.isFinished()) {
            if (texts.hasNextPage()) {
                texts.nextPage();
                pushView();
            } else {
                ensureFinished();
            }
        } else {
            textView.finish();
        }
    }

    private void paintBoard(Graphics g) {
        int bx = slider.getX();
        int by = slider.getY();

        board.setPosition(bx, by);

        if (state != STATE_INPUT && state != STATE_STEP || target != null) {
        }
        board.draw(g, 0, 60);

        // During the slides only the board moves, because text and hint are drawn only in these
        // states.
        if (state == STATE_INPUT || state == STATE_STEP) {
            Rect r = board.getBounds();
            textView.draw(g, r.x, r.y, Graphics.TOP | Graphics.LEFT, null);

            // 面板右下角的提示动画
            hint.update();
            // The hint sits 10 pixels in from the panel's right edge and 3 pixels above the bottom
            // of the screen.
            hint.draw(g, r.x + r.width - 10, ScreenSize.screenHeight - 3);
        }
    }

    private void addEntity(int id, int entity, byte direction, boolean isMain, byte slotIndex, String name) {
        EntityInfo entry = new EntityInfo();
        entry.index = entity;
        entry.direction = direction;
        // The record's boolean is stored as flipped and its byte as layer.
        entry.flipped = isMain;
        entry.layer = slotIndex;

        entities.put(id, entry);
    }
}
