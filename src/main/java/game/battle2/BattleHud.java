/*
 * Shows a one-time, key-confirmed prompt panel during battle and queues two scripted guidance
 * sequences, all through static state shared by every caller. buildAction and buildActionFor pack
 * a type-81 Command with ten ints, and open unpacks one to place the panel, pick its frame and
 * load the message text into a new Gauge. isFinished then polls the key chosen by args[0] each
 * tick and clears visible once it is satisfied, and paint draws only while visible. setPanel must
 * run before buildActionFor, open or paint, and open must run before isFinished, which uses the
 * prompt that open creates. showItemMenu and showSkillMenu each fill the CommandBuffer once per
 * save, guarded by an unlock flag.
 */
package game.battle2;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.input.KeyRegistry;
import app.graphics.AnimatedSprite;
import game.GameController;
import game.SaveManager;
import game.battle.Actor;
import game.battle.BattleScene;
import game.command.CommandBuffer;
import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗 HUD：管理提示面板的显示与隐藏。
 */
public class BattleHud {
    /**
     * Text lines for the current message id, replaced on every open and joined into the prompt.
     */
    private static String[] messages;
    /**
     * hudX and hudY are copied from args[6] and args[7] in open; paint draws the panel at this
     * point and places the prompt relative to hudY.
     */
    private static int hudX;
    private static int hudY;
    private static AnimatedSprite panel; // 面板精灵图
    /**
     * Set true by open and cleared by isFinished or hide; paint draws nothing while it is false.
     */
    private static boolean visible; // 是否可见
    /**
     * Null until the first open, which builds a new one each time, so isFinished must not be
     * polled before open.
     */
    private static Gauge prompt; // 提示文本

    /**
     * 设置面板精灵。
     */
    public static void setPanel(AnimatedSprite sprite) {
        panel = sprite;
    }

    /**
     * 构建显示面板的 Action 指令（长参数版）。
     * 10 个参数 = 类型, x, y, 宽, 高, goBack, 面板 x, 面板 y, msgId, waitForPush
     */
    public static Command buildAction(int slot, int x, int y, int w, int h,
            boolean goBack, int panelX, int panelY, int msgId, boolean waitForPush) {
        // The args layout is fixed by index: 0 is the slot read by toFrame, flagFor and isSpecial,
        // 6 and 7 are the panel position, 8 is the message id and 9 picks the completion mode.
        Command c = new Command(81);
        c.args = new int[10];
        c.args[0] = slot;
        c.args[1] = x;
        c.args[2] = y;
        c.args[3] = w;
        c.args[4] = h;
        // Booleans are stored as 1 or 0, and isFinished tests args[9] against 0, so any nonzero
        // value selects the press check.
        c.args[5] = goBack ? 1 : 0;
        c.args[6] = panelX;
        c.args[7] = panelY;
        c.args[8] = msgId;
        c.args[9] = waitForPush ? 1 : 0;
        return c;
    }

    /**
     * 构建显示面板的 Action 指令（Rect 版）。
     */
    public static Command buildActionFor(int slot, Rect rect, boolean goBack,
            int msgId, boolean waitForPush) {
        // A null rect is replaced by a fresh Rect, so a command is still built and its area fields
        // take whatever a new Rect holds.
        if (rect == null) {
            rect = new Rect();
        }
        // The panel is centred horizontally and its y is pushed down by half its own height; for
        // example, a half height of 160 and a panel 80 high give y 200.
        Rect panelRect = panel.getBounds();
        return buildAction(slot, rect.x, rect.y, rect.width, rect.height,
                goBack, ScreenSize.halfWidth,
                ScreenSize.halfHeight + panelRect.height / 2, msgId, waitForPush);
    }

    /**
     * 显示 HUD 面板。
     */
    public static void open(Command cmd) {
        hudX = cmd.args[6];
        hudY = cmd.args[7];
        // The protocol slot and the sprite frame are numbered differently, and toFrame converts
        // between them.
        panel.setAction(toFrame(cmd.args[0]));
        visible = true;
        messages = GameController.getInstance().dialoguePanel.getTexts().findEntry(cmd.args[8]);

        prompt = new Gauge(ScreenSize.screenWidth - 40, 60);
        prompt.setText(UiManager.joinLines(messages));
    }

    /**
     * 检查 HUD 是否完成（按键确认）。
     */
    public static boolean isFinished(Command cmd) {
        boolean done = false;

        // Slots outside 0 to 9 fall through to flag 0 in flagFor.
        long flag = flagFor(cmd.args[0]);
        // With args[9] equal to 0 the prompt ends while the key is held, and otherwise only on a
        // press.
        if (cmd.args[9] == 0) {
            if (BaseCanvas.keyState.isHeld(flag)) {
                done = true;
            }

            // In hold mode, slot 7 also ends when skill button 0 is touched.
            if (flag == KeyRegistry.key7Bit && GameController.getInstance().isSkillButtonTouched(0)) {
                done = true;
            }
        } else {
            if (BaseCanvas.keyState.isPressed(flag)) {
                done = true;
            }
        }

        // The prompt text advances on every poll whether or not the prompt finishes, and the panel hides
        // itself once done.
        prompt.update();
        // The panel hides on the same poll that reports completion.
        visible = !done;
        return done;
    }

    /**
     * 将协议槽位映射到按键标志。
     */
    private static long flagFor(int key) {
        long flag = 0;
        switch (key) {
            case 0:
                flag = KeyRegistry.key0Bit;
                break;
            case 1:
                flag = KeyRegistry.key1Bit;
                break;
            case 2:
                flag = KeyRegistry.key2OrUpBit;
                break;
            case 3:
                flag = KeyRegistry.key3Bit;
                break;
            case 4:
                flag = KeyRegistry.key4OrLeftBit;
                break;
            case 5:
                flag = KeyRegistry.key5FireSoftLeftBit;
                break;
            case 6:
                flag = KeyRegistry.key6OrRightBit;
                break;
            case 7:
                flag = KeyRegistry.key7Bit;
                break;
            case 8:
                flag = KeyRegistry.key8OrDownBit;
                break;
            case 9:
                flag = KeyRegistry.key9Bit;
                break;
        }
        return flag;
    }

    /**
     * 将部分协议值映射到精灵槽位。
     */
    private static int toFrame(int key) {
        // Maps slot 2 to 0, 5 to 1, 4 to 2, 6 to 3, and both 7 and 8 to 4; every other slot,
        // including 0, 1, 3 and 9, also gives frame 0.
        switch (key) {
            case 2:
                return 0;
            case 5:
                return 1;
            case 4:
                return 2;
            case 6:
                return 3;
            case 7:
            case 8:
                return 4;
        }
        return 0;
    }

    /**
     * 重置指定 HUD 槽位（当前无操作）。
     */
    public static void reset(Command cmd) {
        // Only a default branch exists, so no slot value has any effect.
        switch (cmd.args[0]) {
            default:
                return;
        }
    }

    /**
     * 判断是否需要特殊处理。
     */
    public static boolean isSpecial(Command cmd) {
        // Slots 1 to 4 give false and every other value gives true; for example, slot 5 is special
        // and slot 2 is not.
        boolean special = true;
        switch (cmd.args[0]) {
            case 1:
            case 2:
            case 3:
            case 4:
                special = false;
                break;
        }
        return special;
    }

    /**
     * 渲染 HUD 面板与提示文本。
     */
    public static void paint(Graphics g) {
        if (visible) {
            // Called with colour 0 and level 60, the same helper AttackState drives with a 0 to
            // 100 progress, and drawn first so the panel and text sit on top.
            UiManager.fillBackground(g, 0, 60);
            panel.draw(g, hudX, hudY);
            // The panel animation advances once per paint, after drawing, so its speed follows the
            // paint rate.
            panel.update();

            // The bounds are read on each paint, so a frame with a different height moves the
            // text; hudY 200 with a panel 80 high puts the text top at 57.
            Rect panelRect = panel.getBounds();
            // The text sits above the panel. Its y is hudY minus the panel height, the 60-pixel
            // prompt height and a further 3-pixel gap.
            prompt.draw(g, 20, hudY - panelRect.height - 60 - 3, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 隐藏 HUD。
     */
    public static void hide() {
        visible = false;
    }

    /**
     * 显示道具选择菜单。
     */
    public static void showItemMenu() {
        // Runs only while flag 998 is unset, and it sets the flag after committing, so the
        // sequence is queued once per save data.
        if (SaveManager.playerData.isUnlocked(998) == 0) {
            // Integer division truncates toward zero, so x 37 becomes 32 while negative
            // coordinates round up toward zero.
            Actor player = GameController.stageData.findEntity(1, 0, 0);
            int x = (player.getX() / 16) * 16; // 对齐到 16 像素网格
            int y = (player.getY() / 16) * 16;
            CommandBuffer buf = CommandBuffer.getInstance();
            // Opens dialog 226, then four options keyed 2, 8, 4 and 6 (the up, down, left and
            // right keys in flagFor), each followed by a move of 32 pixels in that direction, then
            // system text 225.
            buf.begin(40);
            buf.showDialog(226);
            // 上
            buf.addOption(2, null, false, 221, false);
            buf.moveActor(1, 0, 0, x, y - 32, 10, 1);
            // 下
            buf.addOption(8, null, false, 222, false);
            buf.moveActor(1, 0, 0, x, y + 32, 10, 1);
            // 左
            buf.addOption(4, null, false, 223, false);
            buf.moveActor(1, 0, 0, x - 32, y, 10, 1);
            // 右
            buf.addOption(6, null, false, 224, false);
            buf.moveActor(1, 0, 0, x + 32, y, 10, 1);
            buf.systemText(225);
            buf.commit();
            SaveManager.playerData.unlock(998);
        }
    }

    /**
     * 显示技能选择菜单。
     */
    public static void showSkillMenu() {
        // Same once-only guard as showItemMenu, using flag 999.
        if (SaveManager.playerData.isUnlocked(999) == 0) {
            CommandBuffer buf = CommandBuffer.getInstance();
            buf.begin(40);
            buf.showDialog(10);
            // Option keys 6, 4, 8 and 5 are the same slot numbers flagFor maps to keys; between
            // options the camera is focused 5 pixels right of the scene and back, and battle
            // events 3 to 6 are queued.
            buf.addOption(6, null, false, 1, false);
            buf.focusToPoint(BattleScene.getInstance().getX() + 5, BattleScene.getInstance().getY(), 10);
            buf.addOption(4, null, false, 2, false);
            buf.focusToPoint(BattleScene.getInstance().getX(), BattleScene.getInstance().getY(), 10);
            buf.objSetDir(1, 0, 1, 4);
            buf.addOption(5, null, false, 3, false);
            buf.enqueue(BattleScene.getInstance().buildEvent((byte) 3, false));
            buf.enqueue(BattleScene.getInstance().buildEvent((byte) 4, false));
            buf.enqueue(BattleScene.getInstance().buildEvent((byte) 5, false));
            buf.enqueue(BattleScene.getInstance().buildEvent((byte) 6, false));
            buf.addOption(8, null, false, 4, false);
            buf.enqueue(Actor.makeCommand(130, 1, 0, 1, 34, BattleScene.getInstance().getState(), 30));
            buf.addOption(5, null, false, 5, false);
            buf.commit();
            SaveManager.playerData.unlock(999);
        }
    }

}
