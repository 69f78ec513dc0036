/*
 * Drives a singleton item screen through a mode byte: 0 browses the item grid, 1 hands input to
 * ItemActionManager's tab, 2 shows an ActionMenu, 3 shows item info, 4 runs a QuantitySelector,
 * and 5 shows a message. setMode applies each mode's soft keys and setup, tick handles input for
 * the current mode, and paint draws the shared layers plus an overlay for that mode. As the menu's
 * listener, onAction opens the info view (action 0) or creates a quantity offer from current gold
 * (action 4). Confirming an offer adds the item through ItemActionManager and then takes the gold.
 */
package ui;

import app.graphics.AnimatedSprite;
import game.GameController;
import game.Level;
import game.MainGameCanvas;
import game.SpriteCache;
import game.battle.BattleScene;
import game.battle.Upgrade;
import game.item.ButtonSet;

import javax.microedition.lcdui.Graphics;

public class MainScene implements ItemListener
{
    /**
     * Created on the first getInstance call; the constructor runs init once.
     */
    private static MainScene instance;
    byte mode;
    ItemGrid queue;
    private ActionMenu actionMenu;
    /**
     * Set only by onAction action 4, then read by updatePurchase, tryAddItem and the mode 4 branch
     * of paint.
     */
    private QuantitySelector offer;
    AnimatedSprite background;

    private MainScene()
    {
        init();
    }

    public static MainScene getInstance()
    {
        if (instance == null) {
            instance = new MainScene();
        }
        return instance;
    }

    private void init()
    {
        // Only flags 0 and 4 are set, so the menu offers at most those two actions, in that order.
        actionMenu = new ActionMenu(this);
        actionMenu.setFlag((byte)0);
        actionMenu.setFlag((byte)4);
        background = SpriteCache.loadImage(5004020);
        queue = new ItemGrid();
        queue.init(2, 7);
    }

    public void queueItems(short[] tileIds)
    {
        // Returning to mode 0 first resets the soft keys before the grid is rebuilt.
        setMode((byte)0);
        queue.resetCells();
        for (int i = 0; i < tileIds.length; i++) {
            Upgrade unit = Level.createItem(tileIds[i]);
            ItemCell cell = new ItemCell();
            cell.setItem(unit);
            cell.setCount(-1);
            queue.addItem(cell);
        }
        queue.reset();
        ItemActionManager.getInstance().refresh();
    }

    /**
     * Entering a mode also applies its soft keys. Modes 4 and 5 rely on the caller having set up the
     * offer or message.
     */
    public void setMode(byte newMode)
    {
        mode = newMode;
        // Mode 4 has no case, so it keeps the soft keys that mode 2 set before onAction switched
        // to it.
        switch (mode) {
            case 0:
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
            case 1:
                ItemActionManager.getInstance().openTab((byte)1);
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
            case 5:
                SceneManager.setSoftKeys((byte)1, (byte)-1);
                break;
            case 2:
                ItemInfoPanel.getInstance().reset();
                ItemInfoPanel.getInstance().hideInfo();
                ItemCell selected = queue.getSelectedCell();
                // The menu is anchored at the selected cell; updateIdle enters mode 2 only when
                // that cell is not empty.
                actionMenu.buildMenu(selected.getItem(), selected.getX(), selected.getY());
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
            case 3:
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
        }
    }

    public void tick()
    {
        switch (mode) {
            case 0:
                updateIdle();
                break;
            case 1:
                ItemActionManager.getInstance().updateState();
                break;
            case 2:
                // The cancel check runs after handleInput, so a cancel in the same tick overrides
                // any mode that onAction just set.
                actionMenu.handleInput();
                if (SceneManager.isCancelTapped()) {
                    setMode((byte)0);
                }
                break;
            case 3:
                // Mode 3 is the info view opened by action 0; either OK or cancel closes it.
                if (SceneManager.isCancelTapped() || SceneManager.isOkTapped()) {
                    setMode((byte)0);
                    ItemInfoPanel.getInstance().reset();
                }
                break;
            case 4:
                updatePurchase();
                break;
            case 5:
                if (SceneManager.isOkTapped()) {
                    ItemInfoPanel.getInstance().hideInfo();
                    ItemInfoPanel.getInstance().reset();
                    setMode((byte)0);
                }
                break;
        }
    }

    private void updateIdle()
    {
        // Up at the end of a row switches to the tab in mode 1; otherwise the cursor moves first
        // and OK or cancel is checked after that.
        if (queue.isXAtEnd() && MainGameCanvas.isUpPressed()) {
            setMode((byte)1);
        } else {
            queue.moveCursor();
            if (SceneManager.isOkTapped()) {
                // OK on an empty cell is ignored and the screen stays idle.
                if (!queue.hasSelectedEmpty()) {
                    setMode((byte)2);
                }
            } else if (SceneManager.isCancelTapped()) {
                exitScene();
            }
        }
    }

    public void paint(Graphics g)
    {
        int baseX = SceneManager.getInstance().baseX;
        int baseY = SceneManager.getInstance().baseY;
        // Layers are drawn back to front; the info panel is drawn last so it appears above the
        // mode overlays.
        SceneManager.paintRow(g, baseX, baseY, 4);
        background.draw(g, baseX + 88, baseY + 20);
        ItemActionManager.getInstance().drawSlots(g, queue, baseX, baseY + 29, false);
        ItemActionManager.getInstance().render(g, baseX, baseY + 111);

        switch (mode) {
            case 0: {
                ItemCell selected = queue.getSelectedCell();
                SceneManager.cursorIcon.update();
                SceneManager.cursorIcon.draw(g, selected.getX(), selected.getY() - 12);
                ItemInfoPanel.paintTooltip(g, selected.getItem(), selected.getX(), selected.getY());
                break;
            }
            case 2:
                actionMenu.paint(g);
                break;
            case 4:
                offer.paint(g, baseX + 88, baseY + 90);
                break;
        }
        ItemInfoPanel.getInstance().render(g, baseX, baseY + 20);
    }

    public void onAction(int action)
    {
        switch (action) {
            case 0:
                setMode((byte)3);
                ItemInfoPanel.getInstance().setItem(queue.getSelectedCell().getItem(), true);
                break;
            case 4: {
                Upgrade unit = queue.getSelectedCell().getItem();
                // The offer comes from current gold and the unit's value; a null offer leads to
                // the mode 5 message instead of the quantity picker.
                offer = QuantitySelector.createFromTotal(BattleScene.getInstance().goldBar.getValue(), unit.data.value);
                if (offer == null) {
                    // The mode is set before showInfo, so the message appears with mode 5's single
                    // soft key.
                    setMode((byte)5);
                    ItemInfoPanel.getInstance().showInfo("您的金钱不足！");
                } else {
                    setMode((byte)4);
                }
                break;
            }
        }
    }

    public void goHome()
    {
        setMode((byte)0);
    }

    public void exitScene()
    {
        ButtonSet.resetButtons();
        GameController.getInstance().enterMenuState();
    }

    void updatePurchase()
    {
        // Cancel leaves without buying; when neither key is tapped, offer.step handles the input.
        if (SceneManager.isCancelTapped()) {
            setMode((byte)0);
        } else if (SceneManager.isOkTapped()) {
            // Every OK in the quantity choice returns to idle mode, unless a full bag shows mode 5.
            setMode((byte)0);
            // Idle mode is set before the attempt so that a failure can replace it with mode 5.
            tryAddItem();
        } else {
            offer.step();
        }
    }

    private void tryAddItem()
    {
        ItemCell cell = queue.getSelectedCell();
        // A new Upgrade is built from the cell's item type rather than reusing the displayed one;
        // gold is reduced by offer.getValue only when addItem accepts offer.getCurrent.
        Upgrade unit = Level.createItem(cell.getItemType());
        if (ItemActionManager.getInstance().addItem(unit, offer.getCurrent())) {
            BattleScene.getInstance().goldBar.decrease(offer.getValue());
        } else {
            setMode((byte)5);
            ItemInfoPanel.getInstance().showInfo("您的背包已经满了！");
        }
    }
}
