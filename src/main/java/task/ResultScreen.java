/*
 * Shows one task in a centred 176 by 208 panel: its text, a row of reward items with gold and
 * experience, and a confirm button. setup must follow loadAssets, since it hands the static icons
 * to the reward list and uses the shared confirm button. Each tick, update either handles OK and
 * cancel by task state, accepting, completing or just closing through TaskManager, or, in phase 2,
 * waits to return to phase 1. Pressing the confirm button with a reward selected moves to phase 2,
 * where render adds the item info panel.
 */
package task;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.input.KeyRegistry;
import app.sprite.ItemRenderer;
import game.GameController;
import game.Level;
import game.SpriteCache;
import game.battle2.TextScroller;
import game.data.DataLoader;
import game.item.AnimatedButton;
import ui.ItemActionManager;
import ui.ItemCell;
import ui.ItemInfoPanel;
import ui.SceneManager;

import javax.microedition.lcdui.Graphics;

/**
 * Task detail screen: shows the task text, kill/item progress and a selectable
 * list of reward items.
 */
public class ResultScreen {
    private TaskProgress progress;
    private TextScroller textPanel;
    private int originX, originY;
    private ItemCell[] slots;
    private boolean detailed;
    private static AnimatedSprite icons;
    private SelectableList rewardList;
    /**
     * 1 while choosing among rewards, 2 while the selected reward's info panel is shown.
     */
    private byte phase;

    public byte getPhase() {
        return phase;
    }

    public ResultScreen(boolean detailed) {
        this.detailed = detailed;
    }

    public void setup(TaskProgress p) {
        progress = p;
        // Centres the fixed 176 by 208 panel; on a 240 by 320 screen the origin is (32, 56).
        originX = (ScreenSize.screenWidth - 176) / 2;
        originY = (ScreenSize.screenHeight - 208) / 2;
        Rect c = SceneManager.listBar.getFrameRect(7, 0);
        this.textPanel = new TextScroller(c.width, c.height);
        TaskData td = progress.data;
        String text;
        // Detailed mode shows the description and, for type 2 tasks, one line per kill target and
        // collected item as name, progress and required count, such as 3/5.
        if (detailed) {
            StringBuffer sb = new StringBuffer(td.description);
            if (td.type == 2) {
                // Kill names, required counts and progress.killProgress are read by the same index,
                // so the three arrays must be the same length.
                String[] kills = td.killNames;
                short[] killCounts = td.killCounts;
                int i;
                for (i = 0 ; i < kills.length ; i++) {
                    sb.append('\n');
                    sb.append(new StringBuffer().append("\\y1").append(kills[i]).append("：").append("\\y2").append(progress.killProgress[i]).append("/").append(killCounts[i])
                            .toString());
                }
                // Item names, collectCounts and progress.itemProgress are likewise read in parallel
                // by index.
                String[] items = new String[td.collectIds.length];
                short[] itemCounts = td.collectCounts;
                // Names are filled for itemCounts.length entries while the array has
                // collectIds.length slots, so collectIds and collectCounts must be the same
                // length.
                for (i = 0 ; i < itemCounts.length ; i++) {
                    items[i] = DataLoader.getPropType(td.collectIds[i]).name;
                }
                for (i = 0 ; i < items.length ; i++) {
                    sb.append('\n');
                    sb.append(new StringBuffer().append("\\y1").append(items[i]).append("：").append("\\y2").append(progress.itemProgress[i]).append("/").append(itemCounts[i])
                            .toString());
                }
            }
            text = sb.toString();
            SceneManager.setSoftKeys((byte) 1, (byte) 4);
        }
        else {
            // The short form picks the text by state: the offer text, the hint when ready,
            // otherwise the progress text.
            if (progress.getState() == TaskProgress.OFFERED) {
                text = td.offerText;
            }
            else if (progress.getState() == TaskProgress.READY) {
                text = td.hint;
            }
            else {
                text = td.progressText;
            }
        }
        textPanel.setText(text);
        buildSlots();
        // Phase 1 does not touch rewardList, so it can be set before the list exists; phase 2 reads the
        // selected entry and needs rewardList built first.
        setPhase((byte) 1);
        GameController.confirmButton.reset(); // it may still be down from the last task screen
        rewardList = new SelectableList(icons);
        rewardList.resetSelection();
        rewardList.setEntries(slots);
        rewardList.setValues(td.rewardGold, td.rewardExp);
    }


    /**
     * Must run before any setup, because setup and SelectableList drawing read these static
     * sprites, the renderer and the button.
     */
    public static void loadAssets() {
        icons = SpriteCache.loadImage(5004017);
        SelectableList.scrollIcon = SpriteCache.loadImage(5004003);
        SelectableList.font = ItemRenderer.create(SpriteCache.loadFrame(310008), 1, 12);
        // The confirm button is their own (the canvas's buttons sprite), pressed and played out by
        // these screens alone.
        GameController.confirmButton = new AnimatedButton(SpriteCache.loadImage(104), 0, 1, false);
        GameController.confirmButton.setTouchId(KeyRegistry.key5FireSoftLeftBit);
    }

    /**
     * itemIds and itemCounts are parallel arrays, giving one cell per reward item with its count.
     */
    private void buildSlots() {
        int len = progress.data.itemIds.length;
        slots = new ItemCell[len];
        for (int i = 0 ; i < len ; i++) {
            slots[i] = ItemActionManager.newEntry(Level.createItem(progress.data.itemIds[i]), progress.data.itemCounts[i]);
        }
    }

    /**
     * Phase 2 needs rewardList built and reads its current selection, so the panel shows whatever
     * reward is selected at that moment.
     */
    public void setPhase(byte p) {
        switch (p) {
            case 1:
                SceneManager.setSoftKeys((byte) 1, (byte) 2);
                ItemInfoPanel.getInstance().reset();
                break;
            case 2:
                ItemInfoPanel.getInstance().setItem(rewardList.getSelectedEntry(), false);
                break;
        }
        phase = p;
    }

    public void update() {
        switch (phase) {
            case 1:
                handleSelection();
                break;
            case 2:
                if (SceneManager.isOkTapped() || SceneManager.isCancelTapped()) {
                    setPhase((byte) 1);
                }
                break;
        }
    }

    /**
     * States other than offered, ready and accepted ignore OK and cancel. On ready, OK hides the
     * screen before completing the task and rebuilding the registry. checkConfirm still runs
     * afterwards, even on the tick the screen was hidden.
     */
    private void handleSelection() {
        if (progress.getState() == TaskProgress.OFFERED) {
            if (SceneManager.isOkTapped()) {
                progress.accept();
                TaskManager.getInstance().hide();
            }
            else if (SceneManager.isCancelTapped()) {
                TaskManager.getInstance().hide();
            }
        }
        else if (progress.getState() == TaskProgress.READY) {
            if (SceneManager.isOkTapped()) {
                TaskManager.getInstance().hide();
                progress.complete();
                TaskRegistry.getInstance().rebuild();
            }
            else if (SceneManager.isCancelTapped()) {
                TaskManager.getInstance().hide();
            }
        }
        else if (progress.getState() == TaskProgress.ACCEPTED) {
            if (SceneManager.isOkTapped()) {
                TaskManager.getInstance().hide();
            }
            else if (SceneManager.isCancelTapped()) {
                TaskManager.getInstance().hide();
            }
        }
        checkConfirm();
    }

    public void render(Graphics g) {
        drawBackground(g);
        drawTitle(g);
        drawTextPanel(g);
        rewardList.drawList(g, originX, originY + 118);
        if (phase == 2) {
            ItemInfoPanel.getInstance().render(g, originX, originY + 20);
        }
    }

    private void drawBackground(Graphics g) {
        SceneManager.paintRow(g, originX, originY, 7);
        // The confirm button is drawn only when there are reward items, centred on the panel's
        // bottom edge.
        if (slots.length > 0) {
            GameController.confirmButton.setPosition(ScreenSize.halfWidth, originY + 208 - 1);
            GameController.confirmButton.draw(g);
        }
    }

    private void drawTitle(Graphics g) {
        // 88 is half the 176 panel width, so the title centres on the panel.
        int x = originX + 88;
        int y = originY + 3;
        GraphicsUtil.drawOutlinedText(g, progress.data.title, x, y, 16776960, 0, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawTextPanel(Graphics g) {
        Rect c = SceneManager.listBar.getFrameRect(7, 0);
        // The scroller advances once per render, so its movement follows the draw rate.
        textPanel.update();
        textPanel.draw(g, c.x, c.y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Left and right move the selection on every call; phase 2 starts only when the button's press
     * has played out and a reward is selected.
     */
    public void checkConfirm() {
        rewardList.moveSelection();
        GameController.confirmButton.update();
        if (GameController.confirmButton.isDone() && rewardList.getSelectedEntry() != null) {
            setPhase((byte) 2);
        }
    }
}
