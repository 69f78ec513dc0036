/*
 * Runs the equipment screen as a state machine held in state. setState switches state and does
 * that state's entry work, such as opening the item tab, setting soft keys, building the action
 * menu or showing a prompt. update runs each frame and polls input for the current state. Focus
 * moves over a fixed five-row grid whose rows name formation slots, and getSelectedItem reads the
 * focused slot from the battle formation. Action menu choices arrive through onAction and lead to
 * an info view, an upgrade prompt or a refine prompt, each returning to slot selection.
 */
package ui;

import game.GameController;
import game.MainGameCanvas;
import game.battle.BattleScene;
import game.battle.Upgrade;

import javax.microedition.lcdui.Graphics;

public class EquipMenu extends Panel implements ItemListener {
   private static EquipMenu instance;
   private ActionMenu actionMenu;
   /**
    * States seen here: 0 closed, 1 item tab, 2 slot selection, 3 action menu, 4 item info, 5
    * upgrade prompt, 6 waiting to dismiss after an upgrade or refine, and 9 refine prompt; other
    * values do nothing in either switch.
    */
   public byte state;
   /**
    * Row of grid that has focus; grid[selectedIndex][0] is the 1-based formation slot that row
    * stands for.
    */
   int selectedIndex;
   /**
    * One row per slot: column 0 is the slot's own number, then the 1-based row reached by the
    * down, up, left and right keys, with -1 meaning no neighbour.
    */
   short[][] grid;
   /**
    * Offsets of formation slots 0 to 4 from the panel origin; the item is drawn 11 px below each
    * point and the cursor at the point itself.
    */
   private static final int[][] SLOT_POS = new int[][]{{19, 20}, {157, 20}, {19, 43}, {157, 43}, {134, 20}};

   public static EquipMenu getInstance() {
      if (instance == null) {
         instance = new EquipMenu();
      }

      return instance;
   }

   private EquipMenu() {
      this.initMenu();
   }

   void initMenu() {
      this.actionMenu = new ActionMenu(this);
      // The three flags set here match the ids 0, 3 and 10 that onAction responds to.
      this.actionMenu.setFlag((byte)0);
      this.actionMenu.setFlag((byte)3);
      this.actionMenu.setFlag((byte)10);
      this.initGrid();
   }

   void enter() {
      this.setState((byte)1);
   }

   void setState(byte newState) {
      this.state = newState;
      switch(this.state) {
      case 1:
         ItemActionManager.getInstance().openTab((byte)0);
         break;
      case 2:
         SceneManager.setSoftKeys((byte)1, (byte)4);
         // Entering through setState always puts focus back on slot 3; update returns to slot
         // selection by plain assignment instead, so focus stays on the slot just used.
         this.focusSlot(3);
         break;
      case 3:
         Upgrade item = this.getSelectedItem();
         // The menu is anchored at the coordinates paintSlots stores through setPosition on each
         // frame. item is dereferenced here, and handleInput only enters this state when the slot
         // holds an item.
         this.actionMenu.buildMenu(item, item.getX(), item.getY());
         SceneManager.setSoftKeys((byte)1, (byte)4);
         break;
      case 4:
         SceneManager.setSoftKeys((byte)1, (byte)4);
         break;
      case 5:
         ItemInfoPanel.getInstance().showInfo("您是否要升级这件装备？\\y3升级后游戏自动保存！");
         break;
      case 6:
      case 7:
      case 8:
      default:
         break;
      case 9:
         ItemInfoPanel.getInstance().showInfo("您是否精修这件装备？");
      }

   }

   void update() {
      switch(this.state) {
      case 1:
         ItemActionManager.getInstance().updateState();
         break;
      case 2:
         this.handleInput();
         break;
      case 3:
         this.actionMenu.handleInput();
         if (SceneManager.isCancelTapped()) {
            // Cancel closes the action menu by plain assignment, keeping focus and soft keys as
            // they were.
            this.state = 2;
         }
         break;
      case 4:
         if (SceneManager.isCancelTapped() || SceneManager.isOkTapped()) {
            // reset clears the item that onAction(0) gave the info panel, while hideInfo clears
            // only the message flag, so both calls are needed.
            ItemInfoPanel.getInstance().reset();
            ItemInfoPanel.getInstance().hideInfo();
            this.state = 2;
         }
         break;
      case 5:
         if (SceneManager.isOkTapped()) {
            ItemActionManager.getInstance().upgradeItem(this.getSelectedItem());
            this.setState((byte)6);
            // Only upgrades save; the refine branch below leaves state 9 without saving.
            GameController.getInstance().saveProgress(false);
         } else if (SceneManager.isCancelTapped()) {
            ItemInfoPanel.getInstance().hideInfo();
            this.state = 2;
         }
         break;
      case 6:
         if (SceneManager.isOkTapped() || SceneManager.isCancelTapped()) {
            ItemInfoPanel.getInstance().hideInfo();
            this.state = 2;
         }
         break;
      case 9:
         if (SceneManager.isOkTapped()) {
            ItemActionManager.getInstance().repairItem(this.getSelectedItem());
            this.setState((byte)6);
         } else if (SceneManager.isCancelTapped()) {
            ItemInfoPanel.getInstance().hideInfo();
            this.state = 2;
         }
         break;
      default:
         return;
      }

   }

   private Upgrade getSelectedItem() {
      // Grid column 0 is 1-based while formation slots are 0-based; the result is null for an
      // empty slot.
      return BattleScene.getInstance().formation.getSlot(this.grid[this.selectedIndex][0] - 1);
   }

   public void enterSlotSelect() {
      this.setState((byte)2);
   }

   void paint(Graphics g, int startX, int startY) {
      this.paintSlots(g, startX, startY);
      ItemActionManager.getInstance().render(g, startX, startY + 85);
      if (this.state == 3) {
         this.actionMenu.paint(g);
      }

   }

   private void paintSlots(Graphics g, int startX, int startY) {
      int len = SLOT_POS.length;
      short slot = this.grid[this.selectedIndex][0];

      for(int i = 0; i < len; ++i) {
         int x = startX + SLOT_POS[i][0];
         int y = startY + SLOT_POS[i][1];
         Upgrade item = BattleScene.getInstance().formation.getSlot(i);
         if (item != null) {
            // Storing the position lets the action menu open at this item later.
            item.setPosition(x, y + 11);
            item.paint(g, x, y + 11);
         }

         // slot is 1-based and i is 0-based, hence slot - 1. The cursor shows only during slot
         // selection, and its animation advances only while it is drawn.
         if (i == slot - 1 && this.state == 2) {
            SceneManager.cursorIcon.draw(g, x, y);
            SceneManager.cursorIcon.update();
         }
      }

   }

   private void initGrid() {
      this.grid = new short[][]{{1, -1, 3, 2, 5}, {2, -1, 4, 5, 1}, {3, 1, -1, 4, 4}, {4, 2, -1, 3, 3}, {5, -1, 4, 1, 2}};
      this.focusSlot(3);
   }

   private void handleInput() {
      if (MainGameCanvas.isLeftPressed()) {
         this.moveFocus(3);
      } else if (MainGameCanvas.isRightPressed()) {
         this.moveFocus(4);
      } else if (MainGameCanvas.isDownPressed()) {
         // Down with no neighbour leaves the panel; up with no neighbour goes back to the item
         // tab.
         if (!this.moveFocus(1)) {
            this.close();
         }
      } else if (MainGameCanvas.isUpPressed()) {
         if (!this.moveFocus(2)) {
            this.setState((byte)1);
         }
      } else if (SceneManager.isCancelTapped()) {
         this.close();
      } else if (SceneManager.isOkTapped() && this.getSelectedItem() != null) {
         this.setState((byte)3);
      }

   }

   private boolean moveFocus(int dir) {
      // Example: with focus on row 0 (slot 1), the right key reads column 4, value 5, so
      // selectedIndex becomes 4. Left reads 2 and moves to index 1. Down reads -1, so nothing
      // changes and false is returned.
      short target = this.grid[this.selectedIndex][dir];
      if (target != -1) {
         this.selectedIndex = target - 1;
         return true;
      } else {
         return false;
      }
   }

   public void focusSlot(int slot) {
      // The last matching row wins; a slot number no row has leaves focus unchanged.
      for(int i = 0; i < this.grid.length; ++i) {
         if (this.grid[i][0] == slot) {
            this.selectedIndex = i;
         }
      }

   }

   public void close() {
      this.setState((byte)0);
      SceneManager.getInstance().reset();
   }

   public void onAction(int id) {
      switch(id) {
      case 0:
         this.setState((byte)4);
         // Passing false makes the info panel's price line show the item's value rather than its
         // power.
         ItemInfoPanel.getInstance().setItem(this.getSelectedItem(), false);
         break;
      case 1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      default:
         break;
      case 3:
         this.setState((byte)5);
         break;
      case 10:
         this.setState((byte)9);
      }

   }

   public void refresh() {
      ItemActionManager.getInstance().refresh();
   }
}
