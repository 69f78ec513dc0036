package game;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.input.KeyRegistry;
import app.prompt.ExitPromptScreen;
import app.resource.ResourceLoader;
import app.sprite.ItemRenderer;
import game.data.DataLoader;
import game.item.ButtonSet;
import game.item.OptionMenu;
import game.item.SimpleItem;
import game.item.UiManager;
import game.scene.TransitionManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: the start-up sound prompt, the title menu and its screens (options, help,
 * about, exit), then the game itself through GameController. Start-up resources live in pack /r1.
 */
public class MainGameCanvas extends BaseCanvas {
    private static final byte SOUND_PROMPT = 0;
    private static final byte TITLE = 1;
    private static final byte OPTIONS = 2;
    private static final byte EXIT = 3;
    private static final byte GAME = 10;
    /** Set by a boss's end in GameConfig.mode 5: the game ends and the title comes back. */
    private static final byte GAME_END = 23;

    /** Sprite keys of pack /r1. */
    private static final int TITLE_BARS = 101;
    private static final int CAPTIONS = 102;
    private static final int VALUES = 103;
    private static final int BUTTONS = 104;
    private static final int NAV = 105;
    private static final int MENU_ICONS = 106;
    private static final int MENU_SPRITES = 107;

    private static MainGameCanvas instance;

    /** True until the title menu has been shown once, so its intro plays only at start. */
    public static boolean firstRun = true;

    /** The title menu's item icons: the action is the item id. */
    public static AnimatedSprite menuIcons;

    /** Soft key markers of the menus: 0 ok, 1 cancel, 2 back. */
    public static AnimatedSprite menuSprites;

    /** The Graphics of the frame being painted. */
    public Graphics currentGraphics;

    byte state;
    private MenuScreen menu;
    private OptionMenu optionMenu;
    private ExitPromptScreen exitPrompt;

    private int pointerX;
    private int pointerY;
    private boolean pointerPending;
    private boolean pointerPressed;

    public MainGameCanvas() {
        instance = this;
        // MIDP 2.0 devices offer Display.vibrate, so the options show the vibration toggle.
        ScreenSize.canVibrate = true;
        SaveManager.loadOptions();
        SaveManager.loadHasRecord();
        DataLoader.loadAll();
        UiManager.getInstance().initLayout();
        SpriteCache.loadSpriteSheet("/r1", new int[] {TITLE_BARS, CAPTIONS, VALUES, BUTTONS, NAV, MENU_ICONS,
                MENU_SPRITES}, null, true);
        ButtonSet.initButtons(SpriteCache.loadImage(BUTTONS));
        ButtonSet.initNav(SpriteCache.loadImage(NAV));
        menuIcons = SpriteCache.loadImage(MENU_ICONS);
        menuSprites = SpriteCache.loadImage(MENU_SPRITES);
        GameController.setVolumeLevel(SaveManager.volume);
        exitPrompt = new ExitPromptScreen(new Rect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight),
                "http://wap.games.example/");
        exitPrompt.setLayout(ScreenSize.screenWidth, ScreenSize.screenHeight, true, ScreenSize.swapKeyCodes);
        TransitionManager.getInstance().start();
        state = SOUND_PROMPT;
    }

    public static MainGameCanvas getInstance() {
        return instance;
    }

    protected void tick() {
        pointerPressed = pointerPending;
        pointerPending = false;
        ButtonSet.updateButtons();
        switch (state) {
            case TITLE:
                menu.update();
                break;
            case OPTIONS:
                optionMenu.update();
                break;
            case EXIT:
                exitPrompt.update();
                break;
            case GAME:
                GameController.getInstance().update();
                break;
            case GAME_END:
                showMainMenu();
                break;
        }
    }

    protected void paint(Graphics g) {
        currentGraphics = g;
        switch (state) {
            case SOUND_PROMPT:
                TransitionManager.getInstance().render(g);
                break;
            case TITLE:
                menu.paintWithOverlay(g);
                break;
            case OPTIONS:
                GraphicsUtil.clearScreenBlack(g);
                optionMenu.paint(g, 0, 0);
                break;
            case EXIT:
                exitPrompt.paint(g);
                break;
            case GAME:
                GameController.getInstance().paint(g);
                break;
        }
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Runs the title menu item with this id (see MenuScreen.init for the ids shown). */
    public void handleMenuItem(byte item) {
        ButtonSet.resetButtons();
        switch (item) {
            case 1:
                GameController.getInstance().newGame();
                state = GAME;
                break;
            case 3:
                if (!SaveManager.getHasRecord()) {
                    GameController.getInstance().newGame();
                } else {
                    GameController.getInstance().continueGame();
                }
                state = GAME;
                break;
            case 5:
                optionMenu = OptionMenu.createOptionMenu(menuArea(), new SimpleItem(TITLE_BARS, 0),
                        new SimpleItem(CAPTIONS, 1), new SimpleItem(CAPTIONS, 0), new SimpleItem(VALUES, 2),
                        new SimpleItem(VALUES, 0));
                state = OPTIONS;
                break;
            case 7:
                optionMenu = OptionMenu.createPagedMenu(readPages("help.txt"), new SimpleItem(TITLE_BARS, 1),
                        menuArea(), ItemRenderer.create(new ResourceLoader("/r1").load("digits.png").getImage(), 1, 12));
                state = OPTIONS;
                break;
            case 9:
                optionMenu = OptionMenu.createTextMenu(readPages("about.txt")[0], new SimpleItem(TITLE_BARS, 2),
                        menuArea());
                state = OPTIONS;
                break;
            case 11:
                exitPrompt.showPrompt();
                state = EXIT;
                break;
            case 17:
                exitPrompt.setState(ExitPromptScreen.VISIT_PROMPT);
                state = EXIT;
                break;
        }
    }

    private static Rect menuArea() {
        return new Rect(20, 50, ScreenSize.screenWidth - 40, ScreenSize.screenHeight - 100);
    }

    /** The pages of a text entry of /r1: lines, with a blank line between pages. */
    private static String[][] readPages(String name) {
        String text;
        try {
            text = new String(new ResourceLoader("/r1").load(name).getBytes(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        String[] pages = split(text.trim(), "\n\n");
        String[][] result = new String[pages.length][];
        for (int i = 0; i < pages.length; i++) {
            result[i] = split(pages[i], "\n");
        }
        return result;
    }

    private static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Back to the title menu, from its screens or from the game. */
    public void showMainMenu() {
        if (menu == null) {
            menu = new MenuScreen();
            menu.loadImages();
        }
        menu.init();
        firstRun = false;
        state = TITLE;
    }

    /** Ends the game loop and the MIDlet. */
    public void stopAndClose() {
        stop();
        MainMidlet.getInstance().exitGame();
    }

    /** The sound prompt's yes. */
    public void enableSound() {
        GameController.soundOn = true;
        showMainMenu();
    }

    /** The sound prompt's no. */
    public void disableSound() {
        GameController.soundOn = false;
        showMainMenu();
    }

    /** True when the screen was touched inside area this frame (one pointer: index 0). */
    public boolean isTouched(Rect area, int index) {
        return pointerPressed && pointerX >= area.x && pointerX < area.x + area.width && pointerY >= area.y
                && pointerY < area.y + area.height;
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerPending = true;
    }

    /** Runs script id (an NPC's talk, a map event). */
    public static void runScript(int id) {
        GameController.getInstance().runScriptStep(id);
    }

    /** Leaves for map code (stage * 1000 + map), at its start. */
    public static void changeMap(int code) {
        GameController.getInstance().enterStage(code / 1000, code % 1000, 0, 0, 0);
    }

    /** The menus' "up" moves toward higher indexes, which lists draw lower: the down key. */
    public static boolean isUpPressed() {
        return keyState.isPressed(KeyRegistry.key8OrDownBit);
    }

    /** The menus' "down" moves toward index 0: the up key. */
    public static boolean isDownPressed() {
        return keyState.isPressed(KeyRegistry.key2OrUpBit);
    }

    public static boolean isLeftPressed() {
        return keyState.isPressed(KeyRegistry.key4OrLeftBit);
    }

    public static boolean isRightPressed() {
        return keyState.isPressed(KeyRegistry.key6OrRightBit);
    }

    /** Confirm: 5, fire or the left soft key. */
    public static boolean isActionPressed() {
        return keyState.isPressed(KeyRegistry.key5FireSoftLeftBit);
    }

    /** Back: the right soft key or clear. */
    public static boolean isBackPressed() {
        return keyState.isPressed(KeyRegistry.softRightOrClearBit);
    }

    /** The left soft key (the label in the bottom-left corner). */
    public static boolean isSoftKeyPressed() {
        return keyState.isPressed(KeyRegistry.softLeftBit);
    }

    /** The right soft key (the label in the bottom-right corner). */
    public static boolean isMenuKeyPressed() {
        return keyState.isPressed(KeyRegistry.softRightBit);
    }
}
