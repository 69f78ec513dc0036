/*
 * Keeps the shared on-screen buttons in static fields. initButtons builds and places the four face
 * buttons and two soft buttons from one sprite, and initNav optionally adds four direction
 * buttons. updateButtons must then run each frame so the buttons' isDone flags change. initButtons
 * has to run before updateButtons, resetButtons or drawButton, which use the fields without null
 * checks; the nav buttons are only updated once initNav has set navUp.
 */
package game.item;

import javax.microedition.lcdui.Graphics;

import app.graphics.AnimatedSprite;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

public class ButtonSet {

    public static AnimatedButton buttonBottom;
    public static AnimatedButton buttonRight;
    public static AnimatedButton buttonLeft;
    public static AnimatedButton buttonTop;
    public static AnimatedButton buttonSoft1;
    public static AnimatedButton buttonSoft2;

    public static AnimatedButton navUp;
    public static AnimatedButton navDown;
    public static AnimatedButton navLeft;
    public static AnimatedButton navRight;

    public static void initButtons(AnimatedSprite sprite) {
        // With swapKeyCodes, top and right are built with altMode, which sets sprite mode 2; the
        // frame pairs are idle then down, from 0/1 through 10/11.
        if (ScreenSize.swapKeyCodes) {
            buttonTop = new AnimatedButton(sprite, 0, 1, true);
            buttonLeft = new AnimatedButton(sprite, 2, 3, false);
            buttonRight = new AnimatedButton(sprite, 4, 5, true);
            buttonBottom = new AnimatedButton(sprite, 6, 7, false);
        } else {
            buttonTop = new AnimatedButton(sprite, 0, 1, false);
            buttonLeft = new AnimatedButton(sprite, 2, 3, false);
            buttonRight = new AnimatedButton(sprite, 4, 5, false);
            buttonBottom = new AnimatedButton(sprite, 6, 7, false);
        }

        buttonSoft1 = new AnimatedButton(sprite, 8, 9, false);
        buttonSoft2 = new AnimatedButton(sprite, 10, 11, false);

        // Top and right share one key bit, and left and bottom share the other, matching the pairs
        // that share a screen position below.
        buttonTop.setTouchId(KeyRegistry.key5FireSoftLeftBit);
        buttonLeft.setTouchId(KeyRegistry.softRightOrClearBit);
        buttonRight.setTouchId(KeyRegistry.key5FireSoftLeftBit);
        buttonBottom.setTouchId(KeyRegistry.softRightOrClearBit);


        int x1;
        int x2;

        // Both sides sit 15 pixels in from an edge: on a 240-wide screen x1 is 225 and x2 is 15,
        // unless swapKeyCodes flips them.
        if (ScreenSize.swapKeyCodes) {
            x1 = 15;
            x2 = ScreenSize.screenWidth - 15;
        } else {
            x2 = 15;
            x1 = ScreenSize.screenWidth - 15;
        }

        // Every button sits on the bottom edge of the screen.
        int y = ScreenSize.screenHeight;


        buttonTop.setPosition(x2, y);
        buttonRight.setPosition(x2, y);
        buttonLeft.setPosition(x1, y);
        buttonBottom.setPosition(x1, y);

        // swapSoftButtons swaps both the soft key bit and the side for each soft button.
        if (ScreenSize.swapSoftButtons) {
            buttonSoft1.setTouchId(KeyRegistry.softRightBit);
            buttonSoft2.setTouchId(KeyRegistry.softLeftBit);
            buttonSoft1.setPosition(x1, y);
            buttonSoft2.setPosition(x2, y);
        } else {
            buttonSoft1.setTouchId(KeyRegistry.softLeftBit);
            buttonSoft2.setTouchId(KeyRegistry.softRightBit);
            buttonSoft1.setPosition(x2, y);
            buttonSoft2.setPosition(x1, y);
        }
    }

    public static void initNav(AnimatedSprite sprite) {
        // Idle and down frames are equal, so a press shows no frame change and ends once that
        // action finishes playing.
        navUp = new AnimatedButton(sprite, 0, 0, false);
        navDown = new AnimatedButton(sprite, 1, 1, false);
        navLeft = new AnimatedButton(sprite, 2, 2, false);
        navRight = new AnimatedButton(sprite, 3, 3, false);

        navUp.setTouchId(KeyRegistry.key2OrUpBit);
        navDown.setTouchId(KeyRegistry.key8OrDownBit);
        navLeft.setTouchId(KeyRegistry.key4OrLeftBit);
        navRight.setTouchId(KeyRegistry.key6OrRightBit);
    }

    public static void drawButton(Graphics g, byte id) {
        AnimatedButton button;

        // Ids 1 to 4 map to top, left, right and bottom; any other id, including those of the soft
        // buttons, draws nothing.
        switch (id) {
            case 1:
                button = buttonTop;
                break;
            case 2:
                button = buttonLeft;
                break;
            case 3:
                button = buttonRight;
                break;
            case 4:
                button = buttonBottom;
                break;
            default:
                return;
        }

        button.draw(g);
    }

    public static void drawNav(Graphics g, byte id, int x, int y) {
        AnimatedButton button = null;

        switch (id) {
            case 1:
                button = navUp;
                break;
            case 2:
                button = navDown;
                break;
            case 3:
                button = navLeft;
                break;
            case 4:
                button = navRight;
                break;
        }

        if (button == null) {
            return;
        }

        // The nav button is moved to the given point on every call, which also recomputes its
        // bounds.
        button.setPosition(x, y);
        button.draw(g);
    }

    public static void updateButtons() {
        buttonBottom.update();
        buttonRight.update();
        buttonLeft.update();
        buttonTop.update();
        buttonSoft1.update();
        buttonSoft2.update();

        // Only navUp is checked, so this relies on initNav setting all four together.
        if (navUp != null) {
            navUp.update();
            navDown.update();
            navLeft.update();
            navRight.update();
        }
    }

    /**
     * Nav buttons are not reset here.
     */
    public static void resetButtons() {
        buttonBottom.reset();
        buttonRight.reset();
        buttonLeft.reset();
        buttonTop.reset();
        buttonSoft1.reset();
        buttonSoft2.reset();
    }

}
