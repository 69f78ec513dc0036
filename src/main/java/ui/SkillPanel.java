/*
 * Lists three skills as rows, each with icon, level digits and experience bar, and lets the player
 * move a cursor among them. mode drives it: 1 reads up, down, OK and cancel, 2 shows the chosen
 * skill in ItemInfoPanel until cancel, and 0 is closed. refresh copies level and experience from
 * the battle skills into per-row arrays that paint reads, so it has to run before the first paint.
 */
package ui;

import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.sprite.ItemRenderer;
import app.canvas.GraphicsUtil;
import app.util.ArrayUtil;
import game.MainGameCanvas;
import game.SpriteCache;
import game.battle.BattleScene;
import game.combat.Unit;

import javax.microedition.lcdui.Graphics;

public class SkillPanel extends Panel {
   int focusRow;
   /**
    * Same layout as the equipment grid: column 0 is the row's 1-based number, then the targets for
    * down, up, left and right, with -1 meaning no move; only down and up are read.
    */
   short[][] navGrid;
   /**
    * Row offsets from the panel origin; the dividers at y 55 and 111 fall between them.
    */
   private static final short[][] ROW_POS = new short[][]{{25, 15}, {25, 65}, {25, 114}};
   Image2 frameIcon;
   ItemRenderer numberIcons;
   AnimatedSprite divider;
   byte mode;
   int[][] rowIcons = new int[5][];
   int[] rowCurrent = new int[5];
   int[] rowMax = new int[5];
   /**
    * Maps a display row to an index in BattleScene.skills; row i shows skill i.
    */
   final int[] rowSlots = new int[]{0, 1, 2};

   public SkillPanel() {
      this.initPanel();
   }

   void enter() {
      this.setMode((byte)1);
      // Entering always restarts focus on the first row.
      this.selectRow(1);
   }

   void initPanel() {
      this.navGrid = new short[][]{{1, -1, 2, -1, -1}, {2, 1, 3, -1, -1}, {3, 2, -1, -1, -1}};
      this.selectRow(1);
      this.frameIcon = SpriteCache.loadFrame(5004006);
      this.numberIcons = ItemRenderer.create(SpriteCache.loadFrame(5004007), 1, 10);
      this.divider = SpriteCache.loadImage(5004015);
   }

   void setMode(byte newMode) {
      this.mode = newMode;
      switch(this.mode) {
      case 0:
         SceneManager.setSoftKeys((byte)-1, (byte)-1);
         break;
      case 1:
         SceneManager.setSoftKeys((byte)1, (byte)4);
         break;
      case 2:
         SceneManager.setSoftKeys((byte)-1, (byte)4);
      }

   }

   void update() {
      switch(this.mode) {
      case 1:
         this.handleInput();
         break;
      case 2:
         if (SceneManager.isCancelTapped()) {
            // Cancel clears the info panel's skill view before control returns to the rows.
            ItemInfoPanel.getInstance().reset();
            this.setMode((byte)1);
         }
      }

   }

   private void handleInput() {
      if (MainGameCanvas.isDownPressed()) {
         // Down past the last row closes the panel; up past the first does nothing.
         if (!this.tryMove(1)) {
            this.close();
         }
      } else if (MainGameCanvas.isUpPressed()) {
         this.tryMove(2);
      } else if (SceneManager.isCancelTapped()) {
         this.close();
      } else if (SceneManager.isOkTapped()) {
         this.setMode((byte)2);
         // The grid value is 1-based, so row number 2 opens BattleScene.skills[rowSlots[1]].
         ItemInfoPanel.getInstance().setSkill(BattleScene.skills[this.rowSlots[this.navGrid[this.focusRow][0] - 1]]);
      }

   }

   private boolean tryMove(int direction) {
      short next = this.navGrid[this.focusRow][direction];
      if (next != -1) {
         this.focusRow = next - 1;
         return true;
      } else {
         return false;
      }
   }

   public void selectRow(int row) {
      for(int i = 0; i < this.navGrid.length; ++i) {
         // The last match wins; a row number no entry has leaves focus as it is.
         if (this.navGrid[i][0] == row) {
            this.focusRow = i;
         }
      }

   }

   public void close() {
      this.setMode((byte)0);
      SceneManager.getInstance().reset();
   }

   void paint(Graphics g, int startX, int startY) {
      short focus = this.navGrid[this.focusRow][0];

      for(int i = 0; i < 3; ++i) {
         int x = startX + ROW_POS[i][0];
         int y = startY + ROW_POS[i][1];
         BattleScene.skills[this.rowSlots[i]].draw(g, x + 11, y + 21, false, false);
         this.paintBar(g, x + 20, y + 20, this.rowIcons[i], this.rowCurrent[i], this.rowMax[i]);
         // The cursor shows only while navigating, and its animation ticks only while drawn.
         if (i == focus - 1 && this.mode == 1) {
            SceneManager.cursorIcon.draw(g, x + 11, y + 10);
            SceneManager.cursorIcon.update();
         }
      }

      this.divider.drawFrame(g, 0, 0, startX + 35, startY + 55);
      this.divider.drawFrame(g, 0, 0, startX + 35, startY + 111);
   }

   void paintBar(Graphics g, int x, int y, int[] iconIds, int current, int max) {
      x += 5;
      int maxWidth = 45;
      g.setColor(721948);
      g.fillRect(x, y - 1, maxWidth, 3);
      g.setColor(16711716);
      // Fill width is 45 * current / max in whole pixels: 30 of 120 experience fills 11 px. max
      // must be positive.
      g.fillRect(x, y - 1, maxWidth * current / max, 3);
      GraphicsUtil.drawSprite(g, this.frameIcon, x, y - 5, Graphics.BOTTOM | Graphics.LEFT);
      // Level digits follow the frame icon after a 2 px gap.
      this.numberIcons.drawDigits(g, iconIds, x + this.frameIcon.getWidth() + 2, y - 5, 0, Graphics.BOTTOM | Graphics.LEFT);
   }

   public void refresh() {
      for(int i = 0; i < 3; ++i) {
         Unit skill = BattleScene.skills[this.rowSlots[i]];
         // Values are cached here, so the bars show level and experience as of the last refresh.
         this.rowIcons[i] = ArrayUtil.toDigits(skill.level);
         this.rowCurrent[i] = skill.progress.getExpGained();
         this.rowMax[i] = skill.progress.getExpNeeded();
      }

   }
}
