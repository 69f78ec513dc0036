/*
 * Builds a pop-up list of action ids for one Upgrade and forwards the chosen id to an
 * ItemListener. setFlag enables candidate ids, and buildMenu keeps only those that the item's
 * PropType and counters allow, then places the menu inside the screen. handleInput and paint both
 * use the ids, selection and origin that buildMenu fills, so buildMenu must run before either of
 * them. The two sprites are static and are shared by every menu.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.canvas.BaseCanvas;
import app.input.KeyRegistry;
import app.util.ArrayUtil;
import app.util.IntHashtable;
import app.geom.Point;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import game.SpriteCache;
import game.battle.Upgrade;
import game.battle2.SelectionGrid;
import game.data.DataLoader;
import game.data.PropType;

class ActionMenu
{
    private ItemListener listener;
    /**
     * Used as a set keyed by the flag byte; only the presence of a key matters, so setting the
     * same flag twice has no further effect.
     */
    private IntHashtable flags = new IntHashtable();
    /**
     * Action ids in display order; an entry's index is also its SelectionGrid index, and paint
     * uses the id as the frame number in the tiles sheet.
     */
    private byte[] ids;
    private SelectionGrid selection;
    private Point origin;
    static AnimatedSprite cursor;
    static AnimatedSprite tiles;

    ActionMenu(ItemListener listener)
    {
        this.listener = listener;
        // Only tiles is tested, but cursor is loaded in the same branch, so the first construction
        // loads both and later ones reuse them.
        if (tiles == null) {
            tiles = SpriteCache.loadImage(310004);
            cursor = SpriteCache.loadImage(310005);
        }
    }

    void setFlag(byte flag)
    {
        flags.put(flag, new Integer(flag));
    }

    private boolean hasFlag(byte flag)
    {
        return flags.get(flag) != null;
    }

    /**
     * The order of these checks fixes the display order, whatever order setFlag was called in;
     * with flags 0 and 4 set, the result is [0, 4].
     */
    void buildMenu(Upgrade upgrade, int x, int y)
    {
        PropType propType = DataLoader.getPropType(upgrade.data.id);
        Vector options = new Vector();

        if (hasFlag((byte)0)) {
            ArrayUtil.addInt(options, 0);
        }
        // Option 3 needs an arm and a level of 7 or less; level 8 drops it.
        if (hasFlag((byte)3) && propType.hasArm() && upgrade.level < 8) {
            ArrayUtil.addInt(options, 3);
        }
        // Option 10 appears only when an hpCounter exists and at least one of the gold and hp
        // counters is not full.
        if (hasFlag((byte)10) && upgrade.hpCounter != null
            && (!upgrade.goldCounter.isFull() || !upgrade.hpCounter.isFull())) {
            ArrayUtil.addInt(options, 10);
        }
        if (hasFlag((byte)14) && upgrade.hpCounter != null) {
            ArrayUtil.addInt(options, 14);
        }
        // Options 1 and 9 both need an unlocked type but split on hasArmData, so at most one of
        // them is offered.
        if (hasFlag((byte)1) && propType.isUnlocked() && !propType.hasArmData()) {
            ArrayUtil.addInt(options, 1);
        }
        if (hasFlag((byte)9) && propType.isUnlocked() && propType.hasArmData()) {
            ArrayUtil.addInt(options, 9);
        }
        // Option 8 (shortcut) is for items used from the bag, not equipment.
        if (hasFlag((byte)8) && !propType.hasArmData()) {
            ArrayUtil.addInt(options, 8);
        }
        if (hasFlag((byte)2)) {
            ArrayUtil.addInt(options, 2);
        }
        if (hasFlag((byte)7) && propType.hasArmData()) {
            ArrayUtil.addInt(options, 7);
        }
        if (hasFlag((byte)6)) {
            ArrayUtil.addInt(options, 6);
        }
        if (hasFlag((byte)4)) {
            ArrayUtil.addInt(options, 4);
        }
        if (hasFlag((byte)5)) {
            ArrayUtil.addInt(options, 5);
        }
        if (hasFlag((byte)11)) {
            ArrayUtil.addInt(options, 11);
        }
        if (hasFlag((byte)12)) {
            ArrayUtil.addInt(options, 12);
        }
        if (hasFlag((byte)13)) {
            ArrayUtil.addInt(options, 13);
        }

        // Copies the boxed Integers into bytes; if no flag matched, ids has length zero.
        ids = new byte[options.size()];
        for (int i = 0; i < options.size(); i++) {
            ids[i] = ((Integer)options.elementAt(i)).byteValue();
        }

        selection = new SelectionGrid(ids.length);
        Rect frame = tiles.getFrameBounds(0);
        int rowSpacing = 0;
        // With rowSpacing 0 this is frame height times row count, e.g. 20 px rows × 2 options =
        // 40.
        int menuHeight = frame.height * ids.length + rowSpacing * (ids.length - 1);
        int margin = 25;

        // Keep the menu inside the 176x208 screen area
        if (y + menuHeight > SceneManager.getInstance().baseY + 208 - margin) {
            y = SceneManager.getInstance().baseY + 208 - margin - menuHeight;
        }
        // The left edge is pushed right to the margin, or else the right edge is pulled in; with
        // baseX 0 and a 50 px frame, x 10 becomes 25 and x 120 becomes 101.
        if (x < SceneManager.getInstance().baseX + margin) {
            x = SceneManager.getInstance().baseX + margin;
        } else if (x + frame.width > SceneManager.getInstance().baseX + 176 - margin) {
            x = SceneManager.getInstance().baseX + 176 - margin - frame.width;
        }
        origin = new Point(x, y);
    }

    void handleInput()
    {
        // Only one input is handled per call, with up checked before down and down before OK.
        if (BaseCanvas.keyState.isPressed(KeyRegistry.key2OrUpBit)) {
            selection.moveBack(1);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key8OrDownBit)) {
            selection.moveForward(1);
        } else if (SceneManager.isOkTapped()) {
            activateSelected();
        }
    }

    private void activateSelected()
    {
        // Passes the action id, not the row index, so the listener does not depend on which
        // options were filtered out.
        listener.onAction(ids[selection.getIndex()]);
    }

    void paint(Graphics g)
    {
        int startIdx = selection.getFirstVisible();
        int selectedIdx = selection.getIndex();
        int endIdx = selection.getLastVisible();
        int x = origin.x;
        int y = origin.y;
        int itemHeight = tiles.getFrameBounds(0).height;

        // Rows start at origin for the first visible index, so a scrolled list still draws from
        // the top of the menu.
        for (int i = startIdx; i <= endIdx; i++) {
            tiles.drawFrame(g, ids[i], 0, x, y);
            if (i == selectedIdx) {
                cursor.draw(g, x, y);
            }
            y += itemHeight;
        }
        // Advances the cursor animation once per paint, even while no visible row is selected.
        cursor.update();
    }
}
