/*
 * Shows one centered dialog box whose size the caller gives, with "确定" and "取消" labels at its
 * bottom corners, and runs a callback when a label's key is pressed. show sets the layout,
 * callbacks and enable flags. The game loop then calls handleKeys and paint each frame, and both
 * do nothing once visible is false. A callback may call show again: the lock is reentrant, and
 * visible is cleared before the callback runs, so a dialog shown from inside the callback stays
 * up.
 */
package score;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import game.MainGameCanvas;
import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

/**
 * One static modal dialog. Each show replaces the previous callbacks and flags. The score's
 * sending thread shows its result while the game loop handles keys and paints, so the methods
 * that touch the fields hold the class lock.
 */
public class Dialog {
    private static Callback okAction;
    private static Callback cancelAction;
    /**
     * A byte flag: any nonzero value enables the OK label and key. ScoreUpload passes 1 here and 2
     * for cancel.
     */
    private static byte okEnabled;
    private static byte cancelEnabled;
    private static boolean visible;
    public static Rect bounds;

    /**
     * Each row is an {x, y} offset from a bottom corner of the box. Row 0 moves 15 pixels inward
     * from the left edge, and row 1 moves 15 pixels inward from the right edge.
     */
    private static final int[][] buttonOffsets = new int[][]{new int[]{15, 0}, new int[]{-15, 0}};
    private static int okX, okY, cancelX, cancelY;

    public static synchronized void show(String message, int width, int height, byte okEnabled,
        byte cancelEnabled, Callback okAction, Callback cancelAction) {
        // Centers the box. For example, a 240-wide screen and width 200 give x = 20, so the OK
        // label sits at x 35 and cancel at x 205, unless swapKeyCodes swaps the two sides.
        int x = (ScreenSize.screenWidth - width) / 2;
        int y = (ScreenSize.screenHeight - height) / 2;
        bounds = new Rect(x, y, width, height);
        if (ScreenSize.swapKeyCodes) {
            cancelX = x + buttonOffsets[0][0];
            cancelY = y + height + buttonOffsets[0][1];
            okX = x + width + buttonOffsets[1][0];
            okY = y + height + buttonOffsets[1][1];
        } else {
            okX = x + buttonOffsets[0][0];
            okY = y + height + buttonOffsets[0][1];
            cancelX = x + width + buttonOffsets[1][0];
            cancelY = y + height + buttonOffsets[1][1];
        }

        // These fields are set only after the layout is done, so paint never sees a half-finished
        // dialog.
        visible = true;
        Dialog.okAction = okAction;
        Dialog.cancelAction = cancelAction;
        Dialog.okEnabled = okEnabled;
        Dialog.cancelEnabled = cancelEnabled;
        UiManager.getInstance().showDialog(message, bounds);
    }

    public static synchronized boolean isVisible() {
        return visible;
    }

    public static synchronized void handleKeys() {
        if (!visible) {
            return;
        }

        if (okEnabled != 0 && MainGameCanvas.isActionPressed()) {
            // visible is cleared before the callback, so a callback that calls show leaves the new
            // dialog visible.
            visible = false;
            if (okAction != null) {
                okAction.onAction();
            }

            // Clearing keyState after the callback drops the press that closed this dialog.
            BaseCanvas.keyState.clear();
        }

        if (cancelEnabled != 0 && MainGameCanvas.isBackPressed()) {
            visible = false;
            if (cancelAction != null) {
                cancelAction.onAction();
            }

            BaseCanvas.keyState.clear();
        }
    }

    public static synchronized void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // 弹窗背景
        GraphicsUtil.clearScreenBlack(g);
        UiManager.getInstance().drawText(g, bounds.x, bounds.y, bounds.width, bounds.height);
        if (okEnabled != 0) {
            // 设置文本颜色为白色
            g.setColor(255, 255, 255);
            // The BOTTOM anchor puts the label's baseline on the box's bottom edge, at y + height.
            g.drawString("确定", okX, okY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (cancelEnabled != 0) {
            g.setColor(255, 255, 255);
            g.drawString("取消", cancelX, cancelY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
