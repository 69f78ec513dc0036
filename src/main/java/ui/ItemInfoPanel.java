/*
 * Draws item and skill detail views plus a message box through one shared instance. setItem and
 * setCompare turn item data into text lines and digit rows, setSkill prepares a skill's level and
 * experience, and showInfo raises a message. render then paints the comparison, the single-item
 * view, the skill view and the message in that order, each only when its own flag is on, so
 * several can show at once. reset clears the item, comparison and skill views but leaves the
 * message; hideInfo clears only the message.
 */
package ui;

import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.sprite.ItemRenderer;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.text.TextFont;
import app.util.ArrayUtil;
import game.GameConfig;
import game.SpriteCache;
import game.battle.Upgrade;
import game.combat.Unit;
import game.battle2.TextScroller;
import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

public class ItemInfoPanel {
   private static ItemInfoPanel instance;
   private Image2 titleIcon;
   /**
    * Static and shared with scroller: setItem and setSkill each resize it and rebuild scroller, so
    * the later of those calls decides the text that both the item and skill views scroll.
    */
   private static Rect canvasArea = new Rect();
   private static TextScroller scroller;
   private boolean hasInfo;
   private boolean hasCompare;
   Upgrade[] compareItems;
   /**
    * Digit rows for the two compared items, built once by setCompare from getCosts.
    */
   private int[][][] statRows = new int[2][12][];
   private boolean hasItem;
   private Upgrade item;
   private String[] descLines;
   private int itemColor;
   /**
    * Packed RGB colours for rarity 1 to 4, read through getRarityColor; QUALITY_LABELS uses the
    * same rarity - 1 index for the label added to an item's name.
    */
   private static int[] RARITY_COLORS = new int[]{16777215, 65394, 65520, 16743451};
   static final String[] QUALITY_LABELS = new String[]{"（普通）", "（精良）", "（罕见）", "（传说）"};
   /**
    * Indexed by the arm kind - 1, so arm kinds run from 1 to 5.
    */
   private int[] attrIds = new int[]{17, 16, 18, 19, 20};
   /**
    * Index into attrIds, set only for items with arm data.
    */
   private int armKindIndex;
   /**
    * Glyph rows for minimum level, durability and gold percentage, built in setItem for arm items
    * only.
    */
   private int[] levelDigits;
   private int[] durabilityDigits;
   private int[] percentDigits;
   /**
    * Maps a stat row (0 to 11) to an iconSheet frame number plus one; rows mapped to -1 (1 and 3)
    * are never painted.
    */
   private static final int[] ATTR_SLOT_MAP = new int[]{5, -1, 6, -1, 7, 10, 8, 12, 9, 13, 2, 3};
   private int[][] statTable = new int[12][];
   /**
    * Picks the figure on the price line: power when owned, value otherwise.
    */
   boolean isOwnedItem;
   AnimatedSprite iconSheet;
   ItemRenderer statIcons;
   ItemRenderer valueIcons;
   ItemRenderer rateIcons;
   ItemRenderer effectIcons;
   private static final Rect PANEL_RECT = new Rect(0, 0, 80, 30);
   public boolean active;
   private Unit selectedSkill;
   /**
    * unitId - 1, used to index the GameConfig skill names and descriptions.
    */
   private int skillIndex;
   private int[] skillExpDigits;

   private ItemInfoPanel() {
      this.loadIcons();
   }

   private void loadIcons() {
      SceneManager.loadSprites();
      this.iconSheet = SpriteCache.loadImage(5004003);
      this.statIcons = ItemRenderer.create(SpriteCache.loadFrame(5004005), 1, 12);
      this.valueIcons = ItemRenderer.create(SpriteCache.loadFrame(5004009), 1, 13);
      this.rateIcons = ItemRenderer.create(SpriteCache.loadFrame(310013), 1, 10);
      this.titleIcon = SpriteCache.loadFrame(5004019);
      this.effectIcons = ItemRenderer.create(SpriteCache.loadFrame(310008), 1, 12);
   }

   public static ItemInfoPanel getInstance() {
      if (instance == null) {
         instance = new ItemInfoPanel();
      }

      return instance;
   }

   public void render(Graphics g, int x, int y) {
      this.paintCompare(g, x, y);
      this.paintItemInfo(g, x, y);
      this.paintSkill(g, x, y);
      if (this.hasInfo) {
         // The message box is drawn last so it covers the views below it.
         UiManager.getInstance().draw(g);
      }

   }

   public void hideInfo() {
      this.hasInfo = false;
   }

   public void showInfo(String message) {
      if (message == null) {
         this.hasInfo = false;
      } else {
         this.hasInfo = true;
         UiManager.getInstance().showMessage(message);
      }

   }

   public void reset() {
      this.hasItem = false;
      this.item = null;
      this.active = false;
      this.selectedSkill = null;
      this.hasCompare = false;
   }

   public void setCompare(Upgrade item1, Upgrade item2) {
      this.compareItems = new Upgrade[2];
      // Both items must be non-null, since getCosts is called on each right away.
      this.hasCompare = true;
      this.compareItems[0] = item1;
      this.compareItems[1] = item2;
      int[] attrs = this.compareItems[0].getCosts();
      this.statRows[0] = StatusBar.buildSlotData(attrs);
      attrs = this.compareItems[1].getCosts();
      this.statRows[1] = StatusBar.buildSlotData(attrs);
   }

   private void paintCompare(Graphics g, int x, int y) {
      if (this.hasCompare) {
         SceneManager.listBar.drawFrame(g, 11, 0, x, y);
         g.setColor(16514946);
         // Vertical divider between the two columns; the second column starts 85 px right of the
         // first.
         g.drawLine(x + 88, y + 2, x + 88, y + 176);
         this.paintItemColumn(g, x, y, this.compareItems[0], true, this.statRows[0]);
         this.paintItemColumn(g, x + 85, y, this.compareItems[1], false, this.statRows[1]);
      }
   }

   void paintItemColumn(Graphics g, int x, int y, Upgrade item, boolean showFrame, int[][] statData) {
      int width = 85;
      x += 3;
      y += 25;
      item.paint(g, x + width / 2, y);
      // Only the left column, the first item given to setCompare, gets the title icon.
      if (showFrame) {
         GraphicsUtil.drawSprite(g, this.titleIcon, x + width / 2 + 20, y, Graphics.BOTTOM | Graphics.LEFT);
      }

      x += 3;
      y += 20;
      this.iconSheet.drawFrame(g, 22, 0, x + this.iconSheet.getFrameBounds(22).width, y);
      // Frame 22 followed by the minimum level; the single-item view draws the same pair.
      this.statIcons.drawDigits(g, ArrayUtil.toDigits(item.data.minLevel), x + this.iconSheet.getFrameBounds(22).width, y, 0, Graphics.BOTTOM | Graphics.LEFT);
      y += this.iconSheet.getFrameBounds(22).height + 7;
      this.iconSheet.drawFrame(g, 14, 0, x + this.iconSheet.getFrameBounds(14).width, y);
      this.paintStats(g, x, y, 15, statData, 0, 0);
   }

   public static final int getRarityColor(Upgrade item) {
      // rarity must lie in 1 to 4; any other value falls outside the table and throws
      // ArrayIndexOutOfBoundsException.
      return RARITY_COLORS[item.data.rarity - 1];
   }

   public void setItem(Upgrade item, boolean isOwned) {
      this.item = item;
      this.isOwnedItem = isOwned;
      if (item.data.hasArmData()) {
         if (item.hpCounter != null) {
            // Durability becomes current, glyph 10, then max. The percentage uses integer
            // division: gold 45 of 60 gives 45 * 100 / 60 = 75, followed by glyph 11. goldCounter
            // is read only here, when hpCounter exists.
            this.durabilityDigits = StatusBar.concatIds(ArrayUtil.toDigits(item.hpCounter.getValue()), new int[]{10}, ArrayUtil.toDigits(item.hpCounter.getMax()));
            this.percentDigits = StatusBar.concatIds(ArrayUtil.toDigits(item.goldCounter.getValue() * 100 / item.goldCounter.getMax()), new int[]{11}, null);
         } else {
            // No durability: nothing of the previous item's counters is painted.
            this.durabilityDigits = null;
         }

         // Title is the name, then "+level" when level is not 0 (level 2 adds "+2"), then the
         // rarity's quality label, wrapped into lines of at most 150 px.
         this.descLines = TextFont.wrap(item.data.name + (item.level == 0 ? "" : "+" + item.level) + QUALITY_LABELS[item.data.rarity - 1], 150, GraphicsUtil.getFont(), 0);
         this.armKindIndex = item.data.armData.kind - 1;
         this.levelDigits = ArrayUtil.toDigits(item.data.minLevel);
         this.statTable = StatusBar.buildSlotData(this.item.getCosts());
      } else {
         this.descLines = TextFont.wrap(item.data.name, 150, GraphicsUtil.getFont(), 0);
         // Items without arm data show scrolling text in a 136 by 82 area instead of stats; this
         // replaces the shared scroller, including one set up by setSkill.
         canvasArea.set(0, 0, 136, 82);
         scroller = new TextScroller(canvasArea.width, canvasArea.height);
         scroller.setText(item.getNames()[0]);
      }

      // Both branches reach here, so the name lines always use the rarity colour.
      this.itemColor = getRarityColor(item);
      this.hasItem = true;
   }

   private void paintItemInfo(Graphics g, int x, int y) {
      if (this.hasItem) {
         if (this.item != null) {
            // top keeps the unshifted y, because y grows below with each text and stat line.
            int top = y;
            x += 8;
            SceneManager.listBar.drawFrame(g, 5, 0, x, y);
            x += 5;
            y += 10;
            int dim = 160;
            int textWidth = 30;
            this.item.paint(g, x + 80 - 10, y + 20);
            y += 18;
            if (this.item.data.hasArmData()) {
               g.setColor(this.itemColor);

               for(int i = 0; i < this.descLines.length; ++i) {
                  g.drawString(this.descLines[i], x, y, Graphics.TOP | Graphics.LEFT);
                  y += GraphicsUtil.fontHeight;
               }

               // Frame 13 and the frame attrIds gives for the arm kind, then the level pair on the
               // same row 95 px further right.
               this.iconSheet.drawFrame(g, 13, 0, x + textWidth, y + 15);
               this.iconSheet.drawFrame(g, this.attrIds[this.armKindIndex], 0, x + textWidth + 2, y + 15);
               this.iconSheet.drawFrame(g, 22, 0, x + textWidth + 95, y + 15);
               this.statIcons.drawDigits(g, this.levelDigits, x + textWidth + 95 + 2, y + 15, 0, Graphics.BOTTOM | Graphics.LEFT);
               if (this.durabilityDigits != null) {
                  // Each row adds 17 px, so an item without durability has its stats drawn 17 px
                  // higher.
                  y += 17;
                  this.iconSheet.drawFrame(g, 23, 0, x + textWidth - 3, y + 15);
                  this.effectIcons.drawDigits(g, this.durabilityDigits, x + textWidth - 1, y + 15, 0, Graphics.BOTTOM | Graphics.LEFT);
                  this.iconSheet.drawFrame(g, 24, 0, x + textWidth + 90, y + 15);
                  this.effectIcons.drawDigits(g, this.percentDigits, x + textWidth + 91, y + 15, 0, Graphics.BOTTOM | Graphics.LEFT);
               }

               y += 17;
               this.iconSheet.drawFrame(g, 14, 0, x + textWidth, y + 15);
               this.paintStats(g, x, y + 15, 15, this.statTable, 0, 0);
            } else {
               g.setColor(this.itemColor);

               for(int i = 0; i < this.descLines.length; ++i) {
                  // Names without arm data are centred on the icon's x rather than left-aligned.
                  g.drawString(this.descLines[i], x + 80 - 10, y, Graphics.TOP | Graphics.HCENTER);
                  y += GraphicsUtil.fontHeight;
               }

               // update runs from paint, so scrolling advances once per rendered frame.
               scroller.update();
               scroller.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
            }

            // price line sits at a fixed offset from the panel top
            this.iconSheet.drawFrame(g, 15, 0, x + dim - 50, top + 180 - 7);
            this.rateIcons.drawDigits(g, ArrayUtil.toDigits(this.isOwnedItem ? this.item.data.power : this.item.data.value), x + dim - 50 + 2, top + 180 - 7, 0, Graphics.BOTTOM | Graphics.LEFT);
         }
      }
   }

   private void paintStats(Graphics g, int x, int y, int leading, int[][] statData, int iconGap, int lineGap) {
      for(int i = 0; i < statData.length; ++i) {
         // slots 5 and 11 are drawn in swapped order
         int index = i == 5 ? 11 : i;
         // When i is 5, row 11 is read, so statData needs at least 12 rows.
         index = i == 11 ? 5 : index;
         // A row is skipped when its map entry is -1, when it starts with 10 and ends with 0, or
         // when it starts and ends with 0 (including {0}); for example {0,5,0} is skipped while
         // {1,0} is drawn.
         if (ATTR_SLOT_MAP[index] != -1 && (statData[index][0] != 0 || statData[index].length != 1) && (statData[index][0] != 10 || statData[index][statData[index].length - 1] != 0) && (statData[index][0] != 0 || statData[index][statData[index].length - 1] != 0)) {
            // Frames count from 0, so map entry 5 for row 0 draws frame 4.
            int idx = ATTR_SLOT_MAP[index] - 1;
            int w = this.iconSheet.getFrameBounds(idx).width;
            this.iconSheet.drawFrame(g, idx, 0, x + w, y + leading);
            y += lineGap;
            int valueX = x + w + 2 + iconGap;
            // Row 0 sits 12 px lower and its digits 21 px further left than the other rows.
            if (index == 0) {
               y += 12;
               valueX -= 21;
            }

            this.valueIcons.drawDigits(g, statData[index], valueX, y + leading, 0, Graphics.BOTTOM | Graphics.LEFT);
            // Each drawn row moves down by lineGap plus leading; callers pass 15 and 0, so rows
            // stack 15 px apart, with 27 px after row 0.
            y += leading;
         }
      }

   }

   public void setSkill(Unit skill) {
      this.active = true;
      this.selectedSkill = skill;
      // unitId must be at least 1 and within the GameConfig skill arrays.
      this.skillIndex = this.selectedSkill.unitId - 1;
      canvasArea.set(0, 0, 136, 70);
      // Experience reads gained, separator glyph 10, needed.
      this.skillExpDigits = StatusBar.concatIds(ArrayUtil.toDigits(this.selectedSkill.progress.getExpGained()), new int[]{10}, ArrayUtil.toDigits(this.selectedSkill.progress.getExpNeeded()));
      // Replaces the shared scroller, so any item text set by setItem stops scrolling in the item
      // view too.
      scroller = new TextScroller(canvasArea.width, canvasArea.height);
      scroller.setText(GameConfig.skillDescriptions[this.skillIndex]);
   }

   private void paintSkill(Graphics g, int x, int y) {
      if (this.active) {
         if (this.selectedSkill != null) {
            x += 8;
            SceneManager.listBar.drawFrame(g, 5, 0, x, y);
            x += 10;
            y += 10;
            this.selectedSkill.draw(g, x + 80 - 10, y + 20, false, true);
            y += 20;
            g.setColor(16777215);
            g.drawString(GameConfig.skillNames[this.skillIndex], x, y, Graphics.TOP | Graphics.LEFT);
            // The level text starts 5 px after the measured width of the skill name, on the same
            // line.
            g.drawString("等级：" + this.selectedSkill.level, x + GraphicsUtil.getFont().stringWidth(GameConfig.skillNames[this.skillIndex]) + 5, y, Graphics.TOP | Graphics.LEFT);
            y += GraphicsUtil.fontHeight;
            this.iconSheet.drawFrame(g, 3, 0, x + 30, y + GraphicsUtil.fontHeight);
            StatusBar.digitFont.drawDigits(g, this.skillExpDigits, x + 30, y + GraphicsUtil.fontHeight, 0, Graphics.BOTTOM | Graphics.LEFT);
            y += 22;
            scroller.update();
            scroller.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   public static void paintTooltip(Graphics g, Upgrade item, int mx, int my) {
      if (item != null) {
         String title = item.data.name + (item.level == 0 ? "" : "+" + item.level);
         int width = g.getFont().stringWidth(title);
         int height = GraphicsUtil.fontHeight + 2;
         // keep the tooltip inside the visible area
         if (mx > ScreenSize.halfWidth) {
            mx -= width;
         }

         // The limit is 30 px above the bottom of a 208 px tall area centred vertically. With a
         // 320 px screen it is (320 - 208) / 2 + 208 - 30 = 234, so a tooltip whose bottom would
         // pass 234 moves up by its height plus 20.
         if (my + height > (ScreenSize.screenHeight - 208) / 2 + 208 - 30) {
            my -= height + 20;
         }

         // The bar reaches 1 px past the text on the left and top and is 2 px wider than the
         // title.
         UiManager.drawBar(g, mx - 1, my - 1, width + 2, height, 0, 60, true);
         g.setColor(getRarityColor(item));
         g.drawString(title, mx, my, Graphics.TOP | Graphics.LEFT);
      }

   }
}
