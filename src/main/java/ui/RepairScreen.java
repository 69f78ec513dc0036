/*
 * Runs the repair screen as a singleton: the five formation slots are drawn at fixed offsets, and
 * a cursor moves among them by a neighbour table. state drives update and paint: 1 hands control
 * to the ItemActionManager tab, 2 browses slots, 3 shows the action menu, 4 and 6 show info until
 * dismissed, and 19 waits for a repair to be confirmed. Menu choices come back through onAction,
 * which checks the item and the gold before asking for confirmation.
 */
package ui;

import game.GameController;
import game.MainGameCanvas;
import game.battle.BattleScene;
import game.battle.Upgrade;

import javax.microedition.lcdui.Graphics;

public class RepairScreen implements ItemListener {
    private static RepairScreen instance;
    private ActionMenu menu;
    public byte state;
    int row;
    /**
     * Neighbour table built by initTable; row is an index into this table, not a slot number.
     */
    short[][] table;

    public static RepairScreen getInstance() {
        if (instance == null) {
            instance = new RepairScreen();
        }
        return instance;
    }

    private RepairScreen() {
        this.init();
    }

    public void init() {
        this.menu = new ActionMenu(this);
        this.menu.setFlag((byte)0);
        // Menu commands 0 and 14 match the cases in onAction.
        this.menu.setFlag((byte)14);
        this.initTable();
    }

    public void onEnter() {
        this.setState((byte)1);
    }

    /**
     * Each state's entry work runs only through this method. update returns to browsing by
     * assigning state directly, which keeps the cursor where it was, while setState(2) moves it
     * back to slot 3.
     */
    void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
            case 1: {
                ItemActionManager.getInstance().openTab((byte)2);
                break;
            }
            case 2: {
                SceneManager.setSoftKeys((byte)1, (byte)4);
                this.selectIndex(3);
                break;
            }
            case 3: {
                Upgrade item = this.selectedItem();
                // The menu opens at the position drawSlots last stored on the item.
                this.menu.buildMenu(item, item.getX(), item.getY());
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
            }
            case 4: {
                SceneManager.setSoftKeys((byte)1, (byte)4);
            }
        }
    }

    public void update() {
        switch (this.state) {
            case 1: {
                ItemActionManager.getInstance().updateState();
                break;
            }
            case 2: {
                this.handleInput();
                break;
            }
            case 3: {
                this.menu.handleInput();
                if (!SceneManager.isCancelTapped()) break;
                this.state = 2;
                break;
            }
            case 4: {
                if (!SceneManager.isCancelTapped() && !SceneManager.isOkTapped()) break;
                ItemInfoPanel.getInstance().reset();
                ItemInfoPanel.getInstance().hideInfo();
                this.state = 2;
                break;
            }
            case 6: {
                if (!SceneManager.isOkTapped() && !SceneManager.isCancelTapped()) break;
                ItemInfoPanel.getInstance().hideInfo();
                this.state = 2;
                break;
            }
            // Confirming a repair: OK takes getRepairCost from goldBar and calls repair, and cancel
            // just returns to browsing.
            case 19: {
                if (SceneManager.isOkTapped()) {
                    ItemInfoPanel.getInstance().hideInfo();
                    BattleScene.getInstance().goldBar.decrease(this.selectedItem().getRepairCost());
                    this.selectedItem().repair();
                    this.state = 2;
                    break;
                }
                if (!SceneManager.isCancelTapped()) break;
                ItemInfoPanel.getInstance().hideInfo();
                this.state = 2;
            }
        }
    }

    private Upgrade selectedItem() {
        // Slot numbers in the table start at 1 and getSlot takes a 0-based index, so slot 3 reads
        // getSlot(2). The result may be null for an empty slot.
        return BattleScene.getInstance().formation.getSlot(this.table[this.row][0] - 1);
    }

    public void onResume() {
        this.setState((byte)2);
    }

    public void paint(Graphics graphics) {
        SceneManager.paintRow(graphics, SceneManager.getInstance().baseX, SceneManager.getInstance().baseY, 1);
        int x = SceneManager.getInstance().baseX;
        int y = SceneManager.getInstance().baseY + 26;
        this.drawSlots(graphics, x, y);
        ItemActionManager.getInstance().render(graphics, x, y + 85);
        if (this.state == 3) {
            this.menu.paint(graphics);
        }
        ItemInfoPanel.getInstance().render(graphics, x, SceneManager.getInstance().baseY + 20);
    }

    private void drawSlots(Graphics graphics, int x, int y) {
        // The item in each slot is drawn 11 pixels below the slot's cursor position, and
        // setPosition records that spot for the menu in state 3; the cursor shows only while
        // browsing, on the entry whose index equals the slot number minus one.
        int length = SLOT_OFFSETS.length;
        short slot = this.table[this.row][0];
        for (int i = 0; i < length; ++i) {
            int left = x + SLOT_OFFSETS[i][0];
            int top = y + SLOT_OFFSETS[i][1];
            Upgrade item = BattleScene.getInstance().formation.getSlot(i);
            if (item != null) {
                item.setPosition(left, top + 11);
                item.paint(graphics, left, top + 11);
            }
            if (i == slot - 1 && this.state == 2) {
                SceneManager.cursorIcon.draw(graphics, left, top);
                SceneManager.cursorIcon.update();
            }
        }
    }

    // each row: slot number, then the target slot per direction (-1 = none)
    private void initTable() {
        // Columns 1 to 4 are the targets for down, up, left and right, in the order handleInput
        // uses them: slot 1 has no down move, goes up to slot 3, left to slot 2 and right to slot
        // 5.
        this.table = new short[][]{{1, -1, 3, 2, 5}, {2, -1, 4, 5, 1}, {3, 1, -1, 4, 4}, {4, 2, -1, 3, 3}, {5, -1, 4, 1, 2}};
        // The cursor starts on slot 3, which sits in table row 2.
        this.selectIndex(3);
    }

    /**
     * A blocked down move leaves the screen, and a blocked up move hands focus to the item tab in
     * state 1; blocked left and right moves do nothing. OK opens the menu only when the selected
     * slot holds an item.
     */
    private void handleInput() {
        if (MainGameCanvas.isLeftPressed()) {
            this.tryMoveTo(3);
        } else if (MainGameCanvas.isRightPressed()) {
            this.tryMoveTo(4);
        } else if (MainGameCanvas.isDownPressed()) {
            if (!this.tryMoveTo(1)) {
                this.exit();
            }
        } else if (MainGameCanvas.isUpPressed()) {
            if (!this.tryMoveTo(2)) {
                this.setState((byte)1);
            }
        } else if (SceneManager.isCancelTapped()) {
            this.exit();
        } else if (SceneManager.isOkTapped() && this.selectedItem() != null) {
            this.setState((byte)3);
        }
    }

    /**
     * Targets are slot numbers, so 1 is subtracted to get a table row: moving left from slot 1
     * targets slot 2, which is row 1.
     */
    private boolean tryMoveTo(int dir) {
        short target = this.table[this.row][dir];
        if (target != -1) {
            this.row = target - 1;
            return true;
        }
        return false;
    }

    /**
     * Sets row to the table row whose slot number equals target; if no row matches, row is left
     * unchanged.
     */
    public void selectIndex(int target) {
        for (int r = 0; r < this.table.length; ++r) {
            if (this.table[r][0] != target) continue;
            this.row = r;
        }
    }

    public void exit() {
        this.setState((byte)0);
        GameController.getInstance().enterMenuState();
    }

    public void onAction(int command) {
        switch (command) {
            case 0: {
                this.setState((byte)4);
                ItemInfoPanel.getInstance().setItem(this.selectedItem(), false);
                break;
            }
            case 14: {
                // When hasGold is false, an info message is shown and state 6 waits for it to be
                // dismissed.
                if (!this.selectedItem().hasGold()) {
                    ItemInfoPanel.getInstance().showInfo("\\y1\u8fd9\u4ef6\u7269\u54c1\u5b8c\u5168\u635f\u574f\u4e86\uff0c\u9700\u8981\u7528\\y4\u5929\u5de5\u5b9d\u7389\\y1\u8fdb\u884c\u590d\u539f\u3002\u5546\u4e1a\u8857\u6709\u552e\u3002");
                    this.setState((byte)6);
                    break;
                }
                int price = this.selectedItem().getRepairCost();
                // A cost equal to the current gold is accepted; only a higher cost is refused, and
                // the refusal also goes to state 6.
                if (price > BattleScene.getInstance().goldBar.getValue()) {
                    ItemInfoPanel.getInstance().showInfo("\\y1\u91d1\u94b1\u4e0d\u8db3");
                    this.setState((byte)6);
                    break;
                }
                // State 19 shows the price in the message and waits for OK or cancel in update.
                this.setState((byte)19);
                ItemInfoPanel.getInstance().showInfo(new StringBuffer().append("\\y1\u672c\u6b21\u4fee\u7406\u9700\u8981\u82b1\u8d39").append(price).append("\u662f\u5426\u4fee\u7406\uff1f").toString());
            }
        }
    }

    /**
     * Pixel offsets from the slot area origin; entry i is formation slot i, shown to the player as
     * slot number i + 1.
     */
    private static final int[][] SLOT_OFFSETS = new int[][]{{19, 20}, {157, 20}, {19, 43}, {157, 43}, {134, 20}};
}
