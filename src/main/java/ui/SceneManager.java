/*
 * Runs a four-tab menu inside a 176 by 208 area centered on the screen. init loads the sprites,
 * builds the panels and the selector, and enters state 1. In state 1, left and right change the
 * tab, up opens the panel, and the right soft key exits. In state 2, each update goes to the open
 * panel. paint draws the stage behind the menu, then the tab bar, the icons, the current panel and
 * the item info. The soft-key markers and their 30-pixel touch rectangles are placed from the row
 * that paint draws. isOkTapped and isCancelTapped accept either a soft key or a touch on those
 * rectangles.
 */
package ui;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import game.GameController;
import game.MainGameCanvas;
import game.SpriteCache;
import game.battle.BattleScene;
import game.battle2.SelectionGrid;
import game.item.ButtonSet;

import javax.microedition.lcdui.Graphics;

public class SceneManager {
    // 场景：状态栏、装备、技能、任务
    private static SceneManager instance;
    private SelectionGrid selector; // 列表指标（选择左右的）
    private Panel[] scenes;
    private Panel current; // 当前场景
    /**
     * 1 means choosing a tab and 2 means inside a panel. For any other value, update does nothing.
     */
    private byte state;
    public static AnimatedSprite listBar; // 列表容器
    public static AnimatedSprite itemIcon; // 四个不同的图标
    public static AnimatedSprite cursorIcon; // 定位图标（动画的）
    public int baseX;
    public int baseY;
    /**
     * paintMarker draws the right marker only for 2 or 4 and the left marker only for 1. State 1
     * sets left -1 and right 4, so only the right marker shows.
     */
    static byte rightSoftKey;
    static byte leftSoftKey;

    /**
     * Screen x of the left and right markers, set by init. swapKeyCodes swaps them.
     */
    private static int leftX, rightX;

    private static Rect okButton = new Rect();
    private static Rect cancelButton = new Rect();

    private static boolean spritesLoaded;

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    private SceneManager() {
    }

    /**
     * State 2 calls current.enter(), so current must already be assigned. enter() sets state 1
     * first, and that branch does not touch current.
     */
    void setState(byte state) {
        this.state = state;
        switch (state) {
            case 1: // 选择状态，尚未进入二级菜单
                setSoftKeys((byte) -1, (byte) 4);
                break;
            case 2: // 进入二级菜单
                current.enter();
                break;
        }
    }

    public void enter() {
        setState((byte) 1);
        // Always shows scenes[0] and then calls selector.reset(), without reading the selector's
        // index.
        current = scenes[0];
        current.refresh();
        selector.reset();
    }

    /**
     * Loads the menus' sprites once, kept for the whole run: /r50 (5004xxx, 5005001), /r22
     * (2200001-2200003) and /r3 (310003-310013). BattleScene (5004013), ResultScreen (5004003,
     * 5004017, 310008) and TeleportMap (2200002) read some of them too.
     */
    public static void loadSprites() {
        if (spritesLoaded) {
            return;
        }
        spritesLoaded = true;
        SpriteCache.loadSpriteSheet("/r50", new int[] {5004003, 5004004, 5004005, 5004006, 5004007, 5004009,
                5004013, 5004015, 5004017, 5004019, 5004020, 5004021, 5005001}, null, true);
        SpriteCache.loadSpriteSheet("/r22", new int[] {2200001, 2200002, 2200003}, null, true);
        SpriteCache.loadSpriteSheet("/r3", new int[] {310003, 310004, 310005, 310008, 310013}, null, true);
    }

    public void init() {
        loadSprites();
        // Centers the 176 by 208 area. For example, a 240 by 320 screen gives baseX 32 and baseY
        // 56.
        baseX = ((ScreenSize.screenWidth - 176) / 2);
        baseY = ((ScreenSize.screenHeight - 208) / 2);
        if (ScreenSize.swapKeyCodes) {
            leftX = 176;
            rightX = 0;
        } else {
            leftX = 0;
            rightX = 176;
        }
        // Turns the area offsets into screen coordinates. In the example, the markers sit at 32
        // and 208, or the reverse when swapped.
        leftX += baseX;
        rightX += baseX;

        listBar = SpriteCache.loadImage(5005001);
        listBar.setPosition(baseX, baseY);
        itemIcon = SpriteCache.loadImage(5004004);
        cursorIcon = SpriteCache.loadImage(2200002);

        scenes = new Panel[4];
        scenes[0] = new StatusBar();
        scenes[1] = EquipMenu.getInstance(); // 装备
        scenes[2] = new SkillPanel(); // 技能
        scenes[3] = new TaskPanel(); // 任务
        // Four items, one for each panel in scenes.
        selector = new SelectionGrid(4); // 四个按钮

        // loadScene indexes scenes by the selector, so it must run after both exist.
        loadScene();

        setState((byte) 1);
    }

    private void loadScene() {
        current = scenes[selector.getIndex()];
        current.refresh();
    }

    public void update() {
        switch (state) {
            case 1:
                handleInput();
                break;
            case 2:
                // In state 2 only the panel sees input. Leaving it is up to the panel, for example
                // through reset.
                current.update();
                break;
        }
    }

    public void paint(Graphics g) {
        GameController.getInstance().drawStage(g);
        paintRow(g, baseX, baseY, selector.getIndex()); // 画选择框
        paintItems(g, baseX, baseY); // 四个按钮

        // The panel is drawn 26 pixels below the base, the same line as the icons, and the item
        // info 20 pixels below.
        current.paint(g, baseX, baseY + 26);
        ItemInfoPanel.getInstance().render(g, baseX, baseY + 20);
    }

    /**
     * Only one key is handled per frame. Switching tabs calls refresh on the new panel. Up opens the
     * panel only when it reports isInteractive.
     */
    void handleInput() {
        if (MainGameCanvas.isLeftPressed()) {
            selector.moveBack(1);
            loadScene();
        } else if (MainGameCanvas.isRightPressed()) {
            selector.moveForward(1);
            loadScene();
        } else if (MainGameCanvas.isUpPressed()) {
            if (current.isInteractive()) {
                setState((byte) 2);
            }
        } else if (isCancelTapped()) {
            exitToMenu();
        }
    }

    public void exitToMenu() {
        GameController.getInstance().enterMenuState();
        ButtonSet.resetButtons();
        EquipMenu.getInstance().close();
        ItemInfoPanel.getInstance().hideInfo();
    }

    private void paintItems(Graphics g, int baseX, int baseY) {
        int first = selector.getFirstVisible();
        int last = selector.getLastVisible();
        int selectedIndex = selector.getIndex();
        int y = baseY + 26;
        // The 146-pixel strip is split evenly. If getSize returns 4, each slot is 36 wide, and
        // icon 2 centers at baseX + 15 + 72 + 18 = baseX + 105.
        int itemSize = 146 / selector.getSize(); // 每个图标所占宽度

        for (int i = first; i <= last; i++) {
            int x = baseX + 15 + itemSize * i + itemSize / 2;
            itemIcon.drawFrame(g, i, 0, x, y);
            if (selectedIndex == i && state == 1) {
                // The cursor animation advances only while it is drawn, on the selected tab in
                // state 1.
                cursorIcon.update();
                cursorIcon.draw(g, x, y - 14);
            }
        }
    }

    void reset() {
        setState((byte) 1);
    }

    public static void setSoftKeys(byte left, byte right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public static void paintRow(Graphics g, int x, int y, int frame) {
        listBar.drawFrame(g, frame, 0, x, y);
        // The markers sit one pixel above the bottom of the listBar frame that was just drawn.
        paintMarker(g, leftSoftKey, rightSoftKey, listBar.getFrameBounds(frame).height + y - 1);
    }

    public static void paintMarker(Graphics g, int left, int right, int y) {
        // The touch rectangles are rebuilt on every paint, so isOkTapped and isCancelTapped use
        // the last painted row.
        layoutButtons(y); // 生成软按钮位置
        if (left == 1) {
            MainGameCanvas.menuSprites.drawFrame(g, 0, 0, leftX, y);
        }
        switch (right) {
            case 2:
                MainGameCanvas.menuSprites.drawFrame(g, 1, 0, rightX, y);
                break;
            case 4:
                MainGameCanvas.menuSprites.drawFrame(g, 2, 0, rightX, y);
                break;
        }
    }

    public static void layoutButtons(int y) {
        int buttonSize = 30;
        // Gives the same x as baseX from init.
        int x = (ScreenSize.screenWidth - 176) / 2;
        if (ScreenSize.swapKeyCodes) {
            // 30 by 30 squares ending at y, in the left and right corners of the 176-wide area,
            // swapped when swapKeyCodes is set.
            okButton.set(x + 176 - buttonSize, y - buttonSize, buttonSize, buttonSize);
            cancelButton.set(x, y - buttonSize, buttonSize, buttonSize);
        } else {
            okButton.set(x, y - buttonSize, buttonSize, buttonSize);
            cancelButton.set(x + 176 - buttonSize, y - buttonSize, buttonSize, buttonSize);
        }
    }

    public static boolean isOkTapped() {
        // True for the soft-left key bit or a touch on the OK rectangle from the last
        // layoutButtons call.
        return BaseCanvas.keyState.isPressed(KeyRegistry.softLeftBit)
                || MainGameCanvas.getInstance().isTouched(okButton, 0);
    }

    public static boolean isCancelTapped() {
        return BaseCanvas.keyState.isPressed(KeyRegistry.softRightBit)
                || MainGameCanvas.getInstance().isTouched(cancelButton, 0);
    }

}
