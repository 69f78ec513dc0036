/*
 * Holds the reward cells of a task screen with a wrapping selection, and draws them in a row with
 * their counts, a cursor on the selected one, and gold and experience amounts. setEntries must be
 * called before moveSelection, getSelectedEntry or drawList, which all read the array.
 */
package task;

import app.util.ArrayUtil;
import app.graphics.AnimatedSprite;
import app.sprite.ItemRenderer;
import app.canvas.ScreenSize;
import game.MainGameCanvas;
import game.battle.Upgrade;
import ui.ItemActionManager;
import ui.ItemCell;
import ui.SceneManager;

import javax.microedition.lcdui.Graphics;

public class SelectableList {
    private AnimatedSprite frame;
    public static AnimatedSprite scrollIcon;
    public static ItemRenderer font;
    private ItemCell[] entries;
    private int selected;
    private int[] goldDigits;
    private int[] expDigits;
    public int gold;
    public int exp;

    public SelectableList(AnimatedSprite iconData) {
        frame = iconData;
    }

    public void setEntries(ItemCell[] slots) {
        entries = slots;
    }

    /**
     * A zero gold or exp stores no digits, so drawList leaves that label out.
     */
    public void setValues(int goldArg, int expArg) {
        gold = goldArg;
        exp = expArg;
        goldDigits = goldArg == 0 ? null : ArrayUtil.toDigits(goldArg);
        expDigits = expArg == 0 ? null : ArrayUtil.toDigits(expArg);
    }

    public ItemCell[] getEntries() {
        return entries;
    }

    public void resetSelection() {
        selected = 0;
    }

    /**
     * Wraps at both ends: with three entries, left from 0 selects 2 and right from 2 selects 0; an
     * empty list is left alone.
     */
    public void moveSelection() {
        if (entries.length == 0) {
            return;
        }
        if (MainGameCanvas.isLeftPressed()) {
            selected--;
            if (selected < 0) {
                selected = entries.length - 1;
            }
        }
        else if (MainGameCanvas.isRightPressed()) {
            selected++;
            if (selected >= entries.length) {
                selected = 0;
            }
        }
    }

    public Upgrade getSelectedEntry() {
        if (entries.length == 0) {
            return null;
        }
        return entries[selected].getItem();
    }

    public void drawList(Graphics g, int x, int y) {
        if (frame != null) {
            frame.draw(g, ScreenSize.halfWidth, y + 18);
        }
        // Cells are drawn right to left, 22 pixels apart, ending at x + 27; with three entries
        // they sit at x + 71, x + 49 and x + 27.
        int slotX = x + 27 + 22 * (entries.length - 1);
        int slotY = y + 59;
        int i = entries.length;
        while (--i >= 0) {
            entries[i].setPosition(slotX, slotY);
            entries[i].paint(g);
            ItemActionManager.countFont.drawDigits(g, ArrayUtil.toDigits(entries[i].getCount()), slotX, slotY - 2, 0, Graphics.BOTTOM | Graphics.HCENTER);
            if (selected == i) {
                // The cursor animation advances only here, once per drawn frame of the selected
                // cell.
                SceneManager.cursorIcon.update();
                SceneManager.cursorIcon.draw(g, slotX, slotY - 12);
            }
            slotX -= 22;
        }
        int labelY = y + 32;
        if (goldDigits != null) {
            ItemActionManager.drawGoldAmount(g, goldDigits, x + 15, labelY);
        }
        // Experience is drawn after frame 3 of the scroll icon at x + 107; each amount is skipped
        // when setValues stored no digits.
        if (expDigits != null) {
            int iconX = x + 107;
            scrollIcon.drawFrame(g, 3, 0, iconX, labelY);
            font.drawDigits(g, expDigits, iconX, labelY, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
