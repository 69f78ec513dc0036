/*
 * Runs an inventory screen of four bags, which share one item-action menu and a small numbered
 * state machine. Items are routed into a bag by category, moved, merged, used, equipped, sold,
 * upgraded or repaired through that state machine. init must run first, because it builds the
 * bags, the bag cursor and the slot coordinates; loadImages supplies the fonts and sprites that
 * drawing needs. openTab chooses the menu for the screen that opened the inventory, and the menu
 * reports picks to onAction. setState does each state's entry work, and updateState handles that
 * state's taps and then refreshes the stage data.
 */
package ui;

import game.GameController;
import game.MainGameCanvas;
import game.SpriteCache;
import game.battle.BattleScene;
import game.battle.Upgrade;
import game.battle2.SelectionGrid;
import game.data.PropType;
import game.item.UiManager;
import task.TaskRegistry;

import app.util.ArrayUtil;
import app.geom.Point;
import app.graphics.AnimatedSprite;
import app.sprite.ItemRenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemActionManager
   implements ItemListener {
   /**
    * Lazily created shared instance, so bag contents persist across every tab that opens the
    * inventory.
    */
   private static ItemActionManager instance;
   private ActionMenu actionMenu;
   /**
    * Grid currently drawn and navigated; after init it is always one element of bags.
    */
   private ItemGrid currentGrid;
   /**
    * Index of currentGrid within bags; selectBag keeps it and the bag cursor in step.
    */
   private int bagIndex;
   private AnimatedSprite moveMarker;
   /**
    * Static so that the static drawSlot can use it; it stays null until loadImages runs.
    */
   public static ItemRenderer countFont;
   private AnimatedSprite bagIcons;
   private static ItemRenderer goldFont;
   /**
    * Four grids indexed as in bagAccepts; saveSlots and loadSlots walk them in this same order.
    */
   public ItemGrid[] bags;
   /**
    * Each bag holds ROWS by COLUMNS cells, 3 by 7 giving 21, and the slot offset table uses the
    * same size.
    */
   private static int ROWS = 3;
   private static int COLUMNS = 7;
   /**
    * 0 leaves the inventory, 1 focuses the bag row, 2 browses slots, 15 shows the action menu, 5
    * moves an item, 17 and 18 sell, 9 shows a message, and the rest are confirmations or info
    * views.
    */
   public byte state;
   /**
    * Pixel offset of each slot relative to the screen origin passed to drawSlots, indexed
    * [row][col].
    */
   private Point[][] cells;
   /**
    * Four-entry selector for the bag row; its index picks the current bag.
    */
   private SelectionGrid cursor;
   /**
    * Cell picked up by a move, with pendingSource as its grid; every setState clears both.
    */
   private ItemCell pendingItem;
   private ItemGrid pendingSource;
   public byte tab;
   /**
    * Built fresh for each sell action from the selected stack's count and its item's power value.
    */
   private QuantitySelector sellPanel;


   public static ItemActionManager getInstance() {
      if (instance == null) {
         instance = new ItemActionManager();
      }

      return instance;
   }

   private ItemActionManager() {}

   private void resetState() {}

   /**
    * Resets the new grid's cursor, then finds the grid by identity and syncs bagIndex and the bag
    * cursor; a grid not in bags leaves both unchanged.
    */
   void selectBag(ItemGrid grid) {
      this.currentGrid = grid;
      this.currentGrid.reset();

      for (int i = 0; i < this.bags.length; ++i) {
         if (this.bags[i] == this.currentGrid) {
            this.bagIndex = i;
            this.cursor.setIndex(this.bagIndex);
            break;
         }
      }

   }

   /**
    * Must run before any drawing, because the move marker, bag icons and both digit fonts are all
    * null until then.
    */
   public void loadImages() {
      SceneManager.loadSprites();
      this.moveMarker = SpriteCache.loadImage(310003);
      countFont = ItemRenderer.create(SpriteCache.loadFrame(310008), 1, 12);
      this.bagIcons = SpriteCache.loadImage(5004004);
      goldFont = ItemRenderer.create(SpriteCache.loadFrame(310013), 1, 10);
   }

   /**
    * Moves focus to the bag row (state 1) when down is pressed while the grid's cursor is at its
    * start; otherwise the grid moves its own cursor and that result is returned.
    */
   public boolean handleInput() {
      if (MainGameCanvas.isDownPressed() && this.currentGrid.isXAtStart()) {
         this.setState((byte)1);
         return true;
      } else {
         return this.currentGrid.moveCursor();
      }
   }

   /**
    * Hides the info panel and drops any pending move, then returns to slot browsing (state 2);
    * every confirmation and message state ends here.
    */
   private void exitToMain() {
      ItemInfoPanel.getInstance().reset();
      ItemInfoPanel.getInstance().hideInfo();
      this.pendingItem = null;
      this.pendingSource = null;
      this.resetState();
      this.setState((byte)2);
   }

   /**
    * Uses the cell position that drawSlots stored earlier in the same render pass, and puts the
    * cursor 12 px above the cell.
    */
   private void drawSelectedInfo(Graphics g) {
      ItemCell cell = this.currentGrid.getSelectedCell();
      SceneManager.cursorIcon.update();
      SceneManager.cursorIcon.draw(g, cell.getX(), cell.getY() - 12);
   }

   /**
    * Each slot is drawn at its stored offset shifted by (x, y), so one offset table serves every
    * bag.
    */
   public void drawSlots(Graphics g, ItemGrid grid, int x, int y, boolean showCount) {
      int height = grid.getHeight();
      int width = grid.getWidth();

      for (int i = 0; i < width; ++i) {
         for (int j = 0; j < height; ++j) {
            drawSlot(g, grid.cellAt(i, j), this.cells[i][j].x + x, this.cells[i][j].y + y, showCount);
         }
      }

   }

   /**
    * The position is stored even for empty cells, so the cursor, tooltip and move marker can still
    * find them. Counts are drawn 2 px above y, centred, and only when above zero.
    */
   public static void drawSlot(Graphics g, ItemCell cell, int x, int y, boolean showCount) {
      cell.setPosition(x, y);
      if (!cell.isEmpty()) {
         cell.paint(g);
         if (showCount && cell.getCount() > 0) {
            countFont.drawDigits(g, ArrayUtil.toDigits(cell.getCount()), x, y - 2, 0, Graphics.BOTTOM | Graphics.HCENTER);
         }

      }
   }

   /**
    * Wraps the item and count in a fresh cell before routing it to a bag.
    */
   public boolean addItem(Upgrade item, int count) {
      return this.insertItem(newEntry(item, count));
   }

   /**
    * Tries the bags in index order and stacks the cell into the first one that accepts its
    * category and has room, then notifies the task registry. The result is false when no accepting
    * bag can fit it.
    */
   boolean insertItem(ItemCell cell) {
      for (int i = 0; i < this.bags.length; ++i) {
         if (this.bagAccepts(i, cell)) {
            ItemGrid grid = this.bags[i];
            if (!grid.cannotFit(cell)) {
               grid.addStacked(cell);
               TaskRegistry.getInstance().onItemInserted();
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Inserts each cell in array order through insertItem.
    */
   public boolean insertItems(ItemCell[] cells) {
      for (int i = 0; i < cells.length; ++i) {
         this.insertItem(cells[i]);
      }

      return true;
   }

   // Each bag only accepts its own kind of item; type 13 has a bag of its own.
   private boolean bagAccepts(int bagIndex, ItemCell cell) {
      PropType data = cell.getItem().data;
      switch (bagIndex) {
         case 0:
            return data.isSpecialArm();
         case 1:
            return data.isNormalArm();
         case 2:
            return !data.hasArmData() && data.typeId != 13;
         case 3:
            return data.typeId == 13;
         default:
            return false;
      }
   }

   /**
    * Bags and the cursor must exist before selectBag, because it resets the grid and sets the
    * cursor index. The offset table is filled last.
    */
   public void init() {
      this.bags = new ItemGrid[4];

      for (int i = 0; i < 4; ++i) {
         this.bags[i] = new ItemGrid();
         this.bags[i].init(ROWS, COLUMNS);
      }

      this.cursor = new SelectionGrid(4);
      this.resetAllSlots();
      this.selectBag(this.bags[0]);
      this.cells = new Point[ROWS][COLUMNS];

      for (int row = 0; row < this.cells.length; ++row) {
         for (int col = 0; col < this.cells[row].length; ++col) {
            // Slots are 23 px apart from a (19, 28) origin; for example row 1, column 2 sits at
            // (65, 51).
            this.cells[row][col] = new Point(19 + col * 23, 28 + row * 23);
         }
      }

   }

   public void setState(byte newState) {
      // Clearing here means a move survives only from startMove, which runs after this clear,
      // until the next state change.
      this.pendingSource = null;
      this.pendingItem = null;
      this.state = newState;
      switch (this.state) {
         case 1:
            SceneManager.setSoftKeys((byte)-1, (byte)4);
            break;
         case 2:
            ItemInfoPanel.getInstance().hideInfo();
            SceneManager.setSoftKeys((byte)1, (byte)4);
            break;
         case 3:
            // useItem may call setState again (back to 2, or to 9 on an error), so the state after
            // this call can differ from newState.
            this.useItem();
            break;
         case 5:
            this.startMove();
            break;
         case 6:
            ItemInfoPanel.getInstance().showInfo("您是否要升级这件装备？\\y3升级后游戏自动保存！");
            break;
         case 7:
            ItemInfoPanel.getInstance().showInfo("您是否精修这件装备？");
            break;
         case 10:
            ItemInfoPanel.getInstance().showInfo("您确定要丢弃这些物品吗？");
            break;
         case 15:
            ItemInfoPanel.getInstance().reset();
            ItemInfoPanel.getInstance().hideInfo();
            ItemCell cell = this.currentGrid.getSelectedCell();
            // The menu is anchored at the selected cell's screen position, which the last render
            // stored.
            this.actionMenu.buildMenu(cell.getItem(), cell.getX(), cell.getY());
            SceneManager.setSoftKeys((byte)1, (byte)4);
            break;
         case 16:
            Upgrade item = this.currentGrid.getSelectedCell().getItem();
            // Looks up whatever the formation holds in the slot that this item's arm data names.
            Upgrade equipped = BattleScene.getInstance().formation.getSlot(item.data.armData.getSlot());
            // With nothing equipped in that slot the item is shown alone.
            if (equipped == null) {
               ItemInfoPanel.getInstance().setItem(item, true);
            } else {
            ItemInfoPanel.getInstance().setCompare(equipped, item);
            }
            break;
         case 17:
         case 18:
            SceneManager.setSoftKeys((byte)1, (byte)4);
            break;
         default:
            break;
      }

   }

   /**
    * Each branch reacts to taps for the current state; most branches end by calling exitToMain.
    */
   void updateState() {
      switch (this.state) {
         case 1:
            this.handleBagRow();
            break;
         case 2:
            this.handleSelect();
            break;
         case 3:
            if (SceneManager.isOkTapped()) {
               // Equipment is put on, and any other item loses one unit and applies its effect.
               consumeItem(this.currentGrid.getSelectedCell());
               this.exitToMain();
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 4:
            if (SceneManager.isOkTapped() || SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 5:
            this.finishMove();
            break;
         case 6:
            if (SceneManager.isOkTapped()) {
               this.upgradeItem(this.currentGrid.getSelectedCell().getItem());
               // State 9 keeps the success or failure message visible until a tap; the save
               // follows the upgrade attempt whatever its outcome.
               this.setState((byte)9);
               GameController.getInstance().saveProgress(false);
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 7:
            if (SceneManager.isOkTapped()) {
               // getInstance() returns this same object, so this is an ordinary call on the
               // current manager.
               getInstance().repairItem(this.currentGrid.getSelectedCell().getItem());
               this.setState((byte)9);
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 9:
            if (SceneManager.isOkTapped() || SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 10:
            if (SceneManager.isOkTapped()) {
               // A zero count empties the stack, which discards the whole stack.
               this.currentGrid.getSelectedCell().setCount(0);
               this.exitToMain();
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 15:
            this.actionMenu.handleInput();
            if (SceneManager.isCancelTapped()) {
               this.setState((byte)2);
            }
            break;
         case 16:
            if (SceneManager.isCancelTapped() || SceneManager.isOkTapped()) {
               this.exitToMain();
            }
            break;
         case 17:
            // Lets the selector change the quantity before OK asks for the final confirmation.
            this.sellPanel.step();
            if (SceneManager.isOkTapped()) {
               ItemInfoPanel.getInstance().showInfo("是否要出售这个物品？");
               this.setState((byte)18);
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         case 18:
            if (SceneManager.isOkTapped()) {
               // Removes the chosen quantity and credits the selector's computed value to the gold
               // bar.
               this.currentGrid.getSelectedCell().consume(this.sellPanel.getCurrent());
               BattleScene.getInstance().goldBar.add(this.sellPanel.getValue());
               ItemInfoPanel.getInstance().hideInfo();
               this.exitToMain();
            } else if (SceneManager.isCancelTapped()) {
               ItemInfoPanel.getInstance().hideInfo();
               this.exitToMain();
            }
            break;
         case 19:
            if (SceneManager.isOkTapped()) {
               // Affordability was checked in onAction before state 19 was entered, so the cost is
               // deducted without checking again here.
               BattleScene.getInstance().goldBar.decrease(this.currentGrid.getSelectedCell().getItem().getRepairCost());
               this.currentGrid.getSelectedCell().getItem().repair();
               this.exitToMain();
            } else if (SceneManager.isCancelTapped()) {
               this.exitToMain();
            }
            break;
         default:
            break;
      }

      // Runs after every update, whatever the state.
      GameController.stageData.refreshState();
   }

   /**
    * Uses the first matching stack that findItems returns, which is the lowest bag and then that
    * grid's own order. Success chance comes from the stone's duration value. Success raises the
    * level by one and failure resets it to 0; one stone is consumed either way. With no stone,
    * only a message is shown.
    */
   public void upgradeItem(Upgrade item) {
      Vector stones = this.findItems(512);
      if (stones.size() > 0) {
         ItemCell stone = (ItemCell)stones.elementAt(0);
         if (UiManager.chance(stone.getItem().data.duration)) {
            GameController.playSfx("5.wav", 1);
            ItemInfoPanel.getInstance().showInfo("太好了！升级成功了！恭喜您！");
            ++item.level;
         } else {
            item.level = 0;
            ItemInfoPanel.getInstance().showInfo("升级失败了，但是不要灰心，继续努力啊！");
         }

         stone.consume(1);
      } else {
         ItemInfoPanel.getInstance().showInfo("\\y1您的\\y4鸿蒙缘石\\y1不够了！在商业街和拍卖行可以买到！");
      }

   }

   /**
    * Needs one matching item; when one is found the repair always succeeds, resetting both the hp
    * and gold counters and consuming a single unit.
    */
   public void repairItem(Upgrade item) {
      Vector jades = this.findItems(513);
      if (jades.size() > 0) {
         ItemCell jade = (ItemCell)jades.elementAt(0);
         GameController.playSfx("5.wav", 1);
         ItemInfoPanel.getInstance().showInfo("这件装备焕然一新！");
         item.hpCounter.reset();
         item.goldCounter.reset();
         jade.consume(1);
      } else {
         ItemInfoPanel.getInstance().showInfo("\\y1您的\\y4天工宝玉\\y1不够了！在商业街和拍卖行可以买到！");
      }

   }

   /**
    * The cursor moves first, then cancel closes the whole tab, while OK opens the action menu only
    * on a non-empty slot.
    */
   private void handleSelect() {
      this.handleInput();
      if (SceneManager.isCancelTapped()) {
         this.closeTab();
      } else if (SceneManager.isOkTapped() && !this.currentGrid.hasSelectedEmpty()) {
         this.setState((byte)15);
      }

   }

   /**
    * The order matters: slots are drawn before the overlays, because drawSlot stores the cell
    * positions that the move marker, cursor, tooltip and menu read.
    */
   public void render(Graphics g, int x, int y) {
      this.drawBagRow(g, x, y);
      drawGoldAmount(g, ArrayUtil.toDigits(BattleScene.getInstance().goldBar.getValue()), x + 50, y + 94);
      this.drawSlots(g, this.currentGrid, x, y, true);
      this.drawPending(g);
      switch (this.state) {
         case 2:
         case 5:
            this.drawSelectedInfo(g);
            ItemCell cell = this.currentGrid.getSelectedCell();
            ItemInfoPanel.paintTooltip(g, cell.getItem(), cell.getX(), cell.getY());
            break;
         case 15:
            this.actionMenu.paint(g);
            break;
         case 17:
            this.sellPanel.paint(g, x + 88, y + 30);
            break;
         default:
            break;
      }

   }

   /**
    * Draws the gold icon as frame 9, with the digits left-aligned 20 px to its right.
    */
   public static void drawGoldAmount(Graphics g, int[] digits, int x, int y) {
      SceneManager.itemIcon.drawFrame(g, 9, 0, x, y);
      goldFont.drawDigits(g, digits, x + 20, y, 0, Graphics.BOTTOM | Graphics.LEFT);
   }

   private void resetAllSlots() {
      for (int i = 0; i < this.bags.length; ++i) {
         this.bags[i].reset();
      }

   }

   /**
    * Writes bags 0 to 3 in order; loadSlots reads them back in the same order, so the two must
    * stay matched.
    */
   public void saveSlots(DataOutputStream stream) throws Exception {
      for (int i = 0; i < this.bags.length; ++i) {
         this.bags[i].writeTo(stream);
      }

   }

   public void loadSlots(DataInputStream stream) throws Exception {
      for (int i = 0; i < this.bags.length; ++i) {
         this.bags[i].readFrom(stream);
      }

   }

   /**
    * Empty cells are ignored. Each call uses exactly one unit; equipment is put on instead.
    */
   static void consumeItem(ItemCell cell) {
      if (!cell.isEmpty()) {
         Upgrade item = cell.getItem();
         if (item.data.hasArmData()) {
            equipItem(cell);
            return;
         }
         cell.consume(1);
         item.applyEffect();
      }
   }

   /**
    * The item takes its Formation slot and what that slot held goes back into the cell (which
    * empties when the slot was free); the stats are then rebuilt.
    */
   static void equipItem(ItemCell cell) {
      Upgrade previous = BattleScene.getInstance().formation.replaceSlot(cell.getItem());
      if (previous == null) {
         cell.setCount(0);
      } else {
         cell.setItem(previous);
      }
      BattleScene.getInstance().stats.rebuildModifiers();
   }

   /**
    * A null result means the item may be used. Type 3 is blocked when hp is full, type
    * 5 when the energy bar is full, and type 12 while the game mode is 1 or 2.
    */
   static String getUseError(Upgrade item) {
      PropType data = item.data;
      if (data.typeId == 3 && BattleScene.getInstance().hpBar.isFull()) {
         return "生命值已满";
      } else if (data.typeId == 5 && BattleScene.getInstance().energyBar.isFull()) {
         return "体力值已满";
      } else {
         return data.typeId == 12 && (GameController.getInstance().mode == 1 || GameController.getInstance().mode == 2) ? "您已经在主城了" : null;
      }
   }

   /**
    * Builds a detached cell that is not yet placed in any bag.
    */
   public static ItemCell newEntry(Upgrade item, int count) {
      ItemCell cell = new ItemCell();
      cell.setItem(item);
      cell.setCount(count);
      return cell;
   }

   /**
    * Left and right step the bag cursor by one and switch the bag. Up returns to the slots. Down
    * leaves the inventory (state 0) and hands control to the screen owning the tab. For any other
    * tab, down only sets state 0.
    */
   private void handleBagRow() {
      if (MainGameCanvas.isLeftPressed()) {
         this.cursor.moveBack(1);
         this.applySelected();
      } else if (MainGameCanvas.isRightPressed()) {
         this.cursor.moveForward(1);
         this.applySelected();
      } else if (MainGameCanvas.isUpPressed()) {
         this.setState((byte)2);
      } else if (MainGameCanvas.isDownPressed()) {
         this.setState((byte)0);
         switch (this.tab) {
            case 0:
               EquipMenu.getInstance().enterSlotSelect();
               break;
            case 1:
               MainScene.getInstance().goHome();
               break;
            case 2:
               RepairScreen.getInstance().onResume();
         }
      } else if (SceneManager.isCancelTapped()) {
         this.closeTab();
      }

   }

   private void applySelected() {
      this.selectBag(this.bags[this.cursor.getIndex()]);
   }

   private void drawBagRow(Graphics g, int x, int y) {
      // Only the cursor's visible range is drawn, with icon frame i + 5 and 35 px between icons;
      // the bag-row cursor shows only in state 1.
      int start = this.cursor.getFirstVisible();
      int end = this.cursor.getLastVisible();
      int selected = this.cursor.getIndex();
      int iconX = x + 25;
      int iconY = y + 4;

      for (int i = start; i <= end; ++i) {
         this.bagIcons.drawFrame(g, i + 5, 0, iconX, iconY);
         if (this.state == 1 && selected == i) {
            SceneManager.cursorIcon.update();
            SceneManager.cursorIcon.draw(g, iconX, iconY - 14);
         }

         iconX += 35;
      }

   }

   /**
    * Remembers the picked cell and its grid; drawPending marks it until the move ends.
    */
   private void startMove() {
      this.pendingItem = this.currentGrid.getSelectedCell();
      this.pendingSource = this.currentGrid;
      SceneManager.setSoftKeys((byte)1, (byte)4);
   }

   /**
    * Dropping onto the picked cell cancels. Different item types swap through a temporary copy,
    * and equal types merge up to the target's stack limit.
    */
   private void finishMove() {
      this.currentGrid.moveCursor();
      if (SceneManager.isOkTapped()) {
         ItemCell target = this.currentGrid.getSelectedCell();
         if (this.pendingItem == target) {
            getInstance().exitToMain();
            return;
         }

         int maxStack = target.getMaxStack();
         if (this.pendingItem.getItemType() != target.getItemType()) {
            // different items: swap the two cells
            ItemCell swap = new ItemCell();
            swap.copyFrom(this.pendingItem);
            this.pendingItem.copyFrom(target);
            target.copyFrom(swap);
         } else {
            // same item: merge stacks up to the stack limit
            int total = this.pendingItem.getCount() + target.getCount();
            // For example, with a limit of 10, moving 7 onto 5 gives 12, so the target keeps 10
            // and the picked cell keeps 2. Moving 3 onto 5 gives 8, leaving the picked cell empty.
            if (total > maxStack) {
               target.setCount(maxStack);
               this.pendingItem.setCount(total - maxStack);
            } else {
               this.pendingItem.setCount(0);
               target.setCount(total);
            }
         }

         getInstance().exitToMain();
      } else if (SceneManager.isCancelTapped()) {
         getInstance().exitToMain();
      }

   }

   private void drawPending(Graphics g) {
      // The marker shows only while the viewed grid is the one the item came from.
      if (this.pendingSource == this.currentGrid) {
         if (this.pendingItem != null) {
            this.moveMarker.draw(g, this.pendingItem.getX() + 1, this.pendingItem.getY() + 2);
            this.moveMarker.update();
         }

      }
   }

   /**
    * An empty slot returns straight to browsing. A blocked item shows its reason in state 9;
    * otherwise it asks whether to equip or use, and state 3 applies the choice.
    */
   private void useItem() {
      ItemCell cell = this.currentGrid.getSelectedCell();
      if (cell.isEmpty()) {
         this.setState((byte)2);
         return;
      }

      String error = getUseError(cell.getItem());
      if (error == null) {
         if (cell.getItem().data.hasArmData()) {
            ItemInfoPanel.getInstance().showInfo("是否装备这件物品？");
         } else {
            ItemInfoPanel.getInstance().showInfo("是否要使用这个物品？");
         }

         SceneManager.setSoftKeys((byte)1, (byte)4);
      } else {
         ItemInfoPanel.getInstance().showInfo(error);
         SceneManager.setSoftKeys((byte)1, (byte)-1);
         this.setState((byte)9);
      }

   }

   /**
    * The state is set before the tab changes. Each tab builds its own menu, and the flags are the
    * option numbers handled in onAction. Tab 1 adds selling (5), tab 2 adds repair for gold
    * (14), and tab 0 gets the full list. Any other tab keeps the previous menu.
    */
   public void openTab(byte newTab) {
      this.setState((byte)1);
      this.tab = newTab;
      switch (this.tab) {
         case 0:
            this.actionMenu = new ActionMenu(this);
            this.actionMenu.setFlag((byte)0);
            this.actionMenu.setFlag((byte)3);
            this.actionMenu.setFlag((byte)2);
            this.actionMenu.setFlag((byte)6);
            this.actionMenu.setFlag((byte)1);
            this.actionMenu.setFlag((byte)7);
            this.actionMenu.setFlag((byte)8);
            this.actionMenu.setFlag((byte)9);
            this.actionMenu.setFlag((byte)10);
            break;
         case 1:
            this.actionMenu = new ActionMenu(this);
            this.actionMenu.setFlag((byte)0);
            this.actionMenu.setFlag((byte)5);
            break;
         case 2:
            this.actionMenu = new ActionMenu(this);
            this.actionMenu.setFlag((byte)0);
            this.actionMenu.setFlag((byte)14);
            break;
         default:
            break;
      }

   }

   /**
    * Sets state 0 first, then lets the screen owning the tab close itself; any other tab only sets
    * state 0.
    */
   public void closeTab() {
      this.setState((byte)0);
      switch (this.tab) {
         case 0:
            EquipMenu.getInstance().close();
            break;
         case 1:
            MainScene.getInstance().exitScene();
            break;
         case 2:
            RepairScreen.getInstance().exit();
      }

   }

   /**
    * Maps each menu option onto a state; options 1 and 9 both lead to the same use confirmation.
    */
   public void onAction(int option) {
      switch (option) {
         case 0:
            this.setState((byte)4);
            ItemInfoPanel.getInstance().setItem(this.currentGrid.getSelectedCell().getItem(), false);
            break;
         case 1:
         case 9:
            this.setState((byte)3);
            break;
         case 2:
            this.setState((byte)5);
            break;
         case 3:
            this.setState((byte)6);
            break;
         case 5:
            this.sellPanel = QuantitySelector.create(this.currentGrid.getSelectedCell().getCount(), this.currentGrid.getSelectedCell().getItem().data.power);
            this.setState((byte)17);
            break;
         case 6:
            this.setState((byte)10);
            break;
         case 7:
            this.setState((byte)16);
            break;
         case 8:
            // Type 3 items are bound to the hp shortcut, and every other type to the general item
            // shortcut.
            if (this.currentGrid.getSelectedCell().getItem().data.typeId == 3) {
               GameController.hpShortcut = this.currentGrid.getSelectedCell();
            } else {
               GameController.itemShortcut = this.currentGrid.getSelectedCell();
            }
            this.exitToMain();
            break;
         case 10:
            this.setState((byte)7);
            break;
         case 14:
            this.setState((byte)19);
            // An item with no gold left cannot take a gold repair, so the message state 9 replaces
            // state 19.
            if (!this.currentGrid.getSelectedCell().getItem().hasGold()) {
               ItemInfoPanel.getInstance().showInfo("\\y1这件物品完全损坏了，需要用\\y4天工宝玉\\y1进行复原。商业街有售。");
               this.setState((byte)9);
            } else {
               int cost = this.currentGrid.getSelectedCell().getItem().getRepairCost();
               // Repair is refused when the cost exceeds the gold held; equal gold is enough.
               if (cost > BattleScene.getInstance().goldBar.getValue()) {
                  ItemInfoPanel.getInstance().showInfo("\\y1金钱不足");
                  this.setState((byte)9);
               } else {
                  this.setState((byte)19);
                  ItemInfoPanel.getInstance().showInfo(new StringBuffer().append("\\y1本次修理需要花费").append(cost).append("是否修理？").toString());
               }
            }
            break;
         default:
            break;
      }

   }

   /**
    * Returns false only for a null or empty cell. Any other cell returns true, even when
    * getUseError blocks the use and nothing is consumed.
    */
   public boolean tryUse(ItemCell cell) {
      if (cell == null) {
         return false;
      } else if (cell.isEmpty()) {
         return false;
      } else {
         if (getUseError(cell.getItem()) == null) {
            consumeItem(cell);
         }

         return true;
      }
   }

   /**
    * Collects the matching cells from all four bags in bag order, so callers taking element 0 draw
    * from the lowest bag first.
    */
   public Vector findItems(int itemId) {
      Vector result = new Vector();

      for (int i = 0; i < this.bags.length; ++i) {
         this.bags[i].collectMatching(result, itemId);
      }

      return result;
   }

   /**
    * Adds up the counts across every matching stack; for example, stacks of 3 and 4 give 7, and no
    * match gives 0.
    */
   public int sumItems(int itemId) {
      int total = 0;
      Vector matches = new Vector();

      for (int i = 0; i < this.bags.length; ++i) {
         this.bags[i].collectMatching(matches, itemId);
      }

      for (int i = 0; i < matches.size(); ++i) {
         total += ((ItemCell)matches.elementAt(i)).getCount();
      }

      return total;
   }

   /**
    * Puts the bag cursor back at its start and reselects bag 0, so the view reopens on the first
    * bag.
    */
   public void refresh() {
      this.cursor.reset();
      this.selectBag(this.bags[0]);
      this.currentGrid.reset();
   }
}
