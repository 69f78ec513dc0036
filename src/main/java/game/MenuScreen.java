/*
 * Runs the animated title menu as a state machine driven by update and paint. init picks the menu
 * item codes and the cursor's start, then either plays the intro (state 1 fade, state 2 slide,
 * state 3 back-layer animation) or jumps to the interactive menu, state 6. In state 6 a sub-state
 * alternates between reading keys (1) and waiting for the back layer's transition after a cursor
 * move (2). loadImages must run before init, since init may reach enterMenu, which calls
 * backgroundBack.setAction.
 */
package game;

import app.resource.Resource;
import app.resource.ResourceLoader;
import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;
import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;
import game.battle2.SelectionGrid;
import game.item.ButtonSet;
import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

public class MenuScreen {

    /**
     * Only the starting position; after init the live selection is held by menuCursor.
     */
    private int menuIndex;

    private AnimatedSprite backgroundFront;

    private AnimatedSprite backgroundMiddle;

    private AnimatedSprite backgroundBack;

    private AnimatedSprite logo;

    /**
     * Shared x of the middle and back layers and of the item icon; it starts at -screenWidth and
     * ends at halfWidth.
     */
    private int scrollX;

    private byte state;

    /**
     * Item codes in display order, also used as frame numbers in MainGameCanvas.menuIcons and
     * passed to handleMenuItem. Static, so every init overwrites the list for all instances.
     */
    private static byte[] menuItems;

    private int scrollSpeed;

    private int scrollAcceleration;

    private SelectionGrid menuCursor;

    private byte subState;

    private int scrollLimit;

    private int timer;

    public MenuScreen() {
        this.scrollAcceleration = 20;
        initFields();
    }

    private void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1:
                scrollX = -ScreenSize.screenWidth;
                if (GameController.isMusicPlaying()) {
                    GameController.playMusic("menu.mid", -1);
                }
                // Fade level for UiManager.fillBackground; dropping by 2 per update, 100 reaches 2
                // after 49 updates, which ends the fade.
                timer = 100;
                break;
            case 2:
                scrollX = -ScreenSize.screenWidth;
                // With speed 30 and acceleration 20 the offsets after each update are 30, 80, 150,
                // 240, 350, 480; on a 240-wide screen the 360-pixel trip to halfWidth ends on the
                // sixth update.
                scrollSpeed = 30;
                scrollLimit = 5;
                break;

            case 3:
                // Starts the back layer's action 1; state 3 waits in update until it finishes.
                backgroundBack.setAction(1);
                break;

            case 6:
                enterMenu();
                break;
        }
    }

    public void init() {
        // Item 5 is offered only when the device can vibrate or GameConfig.alwaysShowOptions is
        // set, and item 17 only when variant is 2, in third place.
        if (ScreenSize.canVibrate || GameConfig.alwaysShowOptions) {
            if (GameConfig.variant != 2) {
                menuItems = new byte[]{1, 3, 5, 7, 9, 11};
            } else {
                menuItems = new byte[]{1, 3, 17, 5, 7, 9, 11};
            }
        } else if (GameConfig.variant != 2) {
            menuItems = new byte[]{1, 3, 7, 9, 11};
        } else {
            menuItems = new byte[]{1, 3, 17, 7, 9, 11};
        }
        menuCursor = new SelectionGrid(menuItems.length);
        // With a saved game the cursor starts on the second item, which is code 3 in every list
        // above.
        if (SettingsChecker.hasSavedGame()) {
            menuIndex = 1;
        } else {
            menuIndex = 0;
        }
        menuCursor.setIndex(menuIndex);
        // After the first run the intro is skipped. fastDevice decides whether the fade-in
        // plays before the slide.
        if (MainGameCanvas.firstRun) {
            if (ScreenSize.fastDevice) {
                setState((byte)1);
            } else {
                setState((byte)2);
            }
        } else {
            setState((byte)6);
        }
    }

    /**
     * Loads the three background layers and, except in variant 1, the logo; in variant 1 logo
     * stays null and paintLogo skips it.
     */
    public void loadImages() {
        ResourceLoader loader = new ResourceLoader("/r1");
        Image2 image = null;
        SpriteView spriteData = null;
        Resource[] resources = loader.loadResources(
            new String[]{"mainMenuBg.png",
                         "mainMenuBg.sprite",
                         "mainMenuBg2.png",
                         "mainMenuBg2.sprite",
                         "mainMenuBg4.png",
                         "mainMenuBg4.sprite"});
        this.backgroundFront = new AnimatedSprite(resources[0].getImage(), new SpriteView(resources[1]));
        this.backgroundMiddle = new AnimatedSprite(resources[2].getImage(), new SpriteView(resources[3]));
        this.backgroundBack = new AnimatedSprite(resources[4].getImage(), new SpriteView(resources[5]));
        if (GameConfig.variant != 1) {
            resources = loader.loadResources(new String[]{"gameLogo.png", "gameLogo.sprite"});
            image = resources[0].getImage();
            spriteData = new SpriteView(resources[1]);
            this.logo = new AnimatedSprite(image, spriteData);
        }
    }
    /**
     * Sub-state 1 plays back-layer action 2 and sub-state 2 plays action 3; sub-state 2 returns to
     * 1 once that action finishes, so keys are ignored during the transition.
     */
    private void setSubState(byte state) {
        this.subState = state;
        switch (this.subState) {
            case 1:
                backgroundBack.setAction(2);
                break;
            case 2:
                backgroundBack.setAction(3);
                break;
        }
    }
    /**
     * Skips the intro by placing the layers at their final x and starting the back layer's action
     * 2.
     */
    private void enterMenu() {
        this.scrollX = ScreenSize.halfWidth;
        backgroundBack.setAction(2);
        if (GameController.isMusicPlaying()) {
            GameController.playMusic("menu.mid", -1);
        }
        // Assigned directly; setSubState(1) would only repeat the setAction(2) call above.
        this.subState = 1;
    }

    private void initFields() {
    }

    public void update() {
        // Middle and back layers animate in every state; the front layer is only drawn, centred,
        // and never scrolls.
        backgroundMiddle.update();
        backgroundBack.update();
        switch (state) {
            case 1:
                timer -= 2;
                if (timer <= 2) {
                    timer = 2;
                    setState((byte) 2);
                }
                break;
            case 2:
                scrollX += scrollSpeed;
                scrollSpeed += scrollAcceleration;
                // Clamped because the last step overshoots, 480 against a 360-pixel trip in the
                // example above.
                if (scrollX >= ScreenSize.halfWidth) {
                    scrollX = ScreenSize.halfWidth;
                    setState((byte) 3);
                }
                break;
            case 3:
                if (backgroundBack.isFinished()) {
                    setState((byte) 6);
                }
                break;
            case 6:
                updateSubState();
                break;
        }

    }
    private void updateSubState() {
        switch (this.subState) {
            case 1:
                // Moving the cursor starts sub-state 2, so at most one move is taken per
                // transition animation.
                if (BaseCanvas.keyState.isPressed(KeyRegistry.key4OrLeftBit)) {
                    menuCursor.moveBack(1);
                    setSubState((byte)2);
                    break;
                } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key6OrRightBit)) {
                    menuCursor.moveForward(1);
                    setSubState((byte)2);
                    break;
                }
                else if (ButtonSet.buttonTop.isDone()) {
                    int index = menuCursor.getIndex();
                    byte item = menuItems[index];
                    MainGameCanvas.getInstance().handleMenuItem(item);
                    break;
                }
                else if (BaseCanvas.keyState.isPressed(KeyRegistry.key0Bit | KeyRegistry.key8OrDownBit)) {}
                break;

            case 2:
                if (backgroundBack.isFinished()) {
                    setSubState((byte)1);
                }
                break;
        }
        if (GameConfig.variant != 1 && logo != null) {
        }
    }

    public void paint(Graphics g) {
        GraphicsUtil.clearScreenBlack(g);
        switch (this.state) {
            case 1:
                backgroundFront.draw(g, ScreenSize.halfWidth, ScreenSize.halfHeight);
                paintBackground(g);
                UiManager.fillBackground(g, 0, timer);
                break;
            case 2:
            case 3:
                backgroundFront.draw(g, ScreenSize.halfWidth, ScreenSize.halfHeight);
                paintBackground(g);
                break;
            case 6:
                backgroundFront.draw(g, ScreenSize.halfWidth, ScreenSize.halfHeight);
                paintBackground(g);
                if (GameConfig.variant != 1) {
                    paintLogo(g);
                }
                // The item icon is hidden while sub-state 2 plays the transition.
                if (this.subState == 1) {
                    paintMenu(g, menuItems);
                    break;
                }
                break;
        }
    }

    private void paintBackground(Graphics g) {
        backgroundMiddle.draw(g, scrollX, ScreenSize.screenHeight);
        backgroundBack.draw(g, scrollX, ScreenSize.screenHeight);
    }

    public void paintWithOverlay(Graphics g) {
        paint(g);
        if (this.state == 6) {
            ButtonSet.drawButton(g, (byte)1);
        }
    }

    /**
     * Shows only the selected item, its code used as the frame number, at scrollX and 27 pixels
     * above the bottom.
     */
    private void paintMenu(Graphics g, byte[] items) {
        int selected = menuCursor.getIndex();
        byte item = items[selected];
        MainGameCanvas.menuIcons.drawFrame(g, item, 0, scrollX, ScreenSize.screenHeight - 27);
    }

    private void paintLogo(Graphics g) {
        if (logo == null) {
            return;
        }
        logo.draw(g, ScreenSize.halfWidth, 40);
    }

}
