/*
 * Item actor built from a PropType looked up by id. Items with a positive iconId also get an hp
 * counter and a gold counter, which drive repair cost, repair and the saved state. applyEffect
 * changes the battle scene, save data, rewards or inventory by typeId. write and read exchange a
 * seven-byte record of id, level, hp and gold, with -1 marking absent values.
 */
package game.battle;

import app.util.ExpBar;

import game.GameController;
import game.Level;
import game.SaveManager;
import game.combat.Formation;
import game.data.DataLoader;
import game.data.PropType;

import ui.ItemActionManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Upgrade extends Actor {
   public PropType data;
   public byte level;
   public ExpBar hpCounter;
   public ExpBar goldCounter;

   public Upgrade(int typeId) {
      super();
      this.spriteSpec.flag = 7;
      this.data = DataLoader.getPropType(typeId);
      // Both sprite keys come from the price field as it stands.
      this.spriteSpec.setBoth(this.data.price);
      if (this.data.iconId > 0) {
         // The two counters are made together, so when goldCounter exists hpCounter does too;
         // hasGold and isFull treat missing counters as false.
         this.hpCounter = new ExpBar();
         this.hpCounter.setMax(this.data.iconId);
         this.hpCounter.reset();
         this.goldCounter = new ExpBar();
         this.goldCounter.setMax(PropType.tripleValue(this.data.iconId));
         this.goldCounter.reset();
      }

   }

   public int getRepairCost() {
      // Integer math runs left to right: power 100, max 20 and value 5 give 100 / 5 = 20, times 15
      // = 300, over 20 = 15. The result is zero without gold.
      return !this.hasGold() ? 0 : this.data.power / 5 * (this.hpCounter.getMax() - this.hpCounter.getValue()) / this.hpCounter.getMax();
   }

   public void repair() {
      if (this.hasGold()) {
         // Gold drops by the same gap getRepairCost measures, before the hp counter is reset.
         this.goldCounter.decrease(this.hpCounter.getMax() - this.hpCounter.getValue());
         this.hpCounter.reset();
      }

   }

   public boolean hasGold() {
      return this.goldCounter == null ? false : this.goldCounter.getValue() > 0;
   }

   public boolean isFull() {
      return this.hpCounter == null ? false : this.hpCounter.getValue() == 0;
   }

   protected int getActionFrame(int index) {
      return this.data.targetX;
   }

   public void applyEffect() {
      BattleScene scene = BattleScene.getInstance();
      // Types 1 and 2 do nothing, and unlisted types return.
      switch(this.data.typeId) {
      case 1:
      case 2:
         break;
      case 3:
         // Percentage of getMaxHp, so 200 with duration 50 gives 100. Case 5 works the same way
         // with getMaxEnergy.
         scene.setHp(scene.getHp() + scene.getMaxHp() * this.data.duration / 100);
         break;
      case 4:
         scene.hpBar.reset();
         scene.energyBar.reset();
         scene.setActive(false);
         scene.setStateFromKey((byte)35);
         break;
      case 5:
         // Adds duration percent of getMaxEnergy to the current energy bar value.
         scene.setSp(scene.energyBar.getValue() + scene.getMaxEnergy() * this.data.duration / 100);
         break;
      case 9:
         // For type 9, duration selects which bonusStats entries to raise.
         switch(this.data.duration) {
         case 1:
            SaveManager.playerData.bonusStats[5] += 5;
            break;
         case 2:
            SaveManager.playerData.bonusStats[3] += 5;
            SaveManager.playerData.bonusStats[4] += 5;
            break;
         case 3:
            SaveManager.playerData.bonusStats[8] += 10;
            break;
         case 4:
            SaveManager.playerData.bonusStats[9] += 10;
         }
         break;
      case 12:
         GameController.getInstance().onRewardChosen(1001);
         break;
      case 50:
         // Type 50 turns into the item its duration names.
         Upgrade item = Level.createItem(this.data.duration);
         // createItem's result is checked before it is added to the inventory.
         if (item != null) {
            ItemActionManager.getInstance().addItem(item, 1);
         }
         break;
      default:
         return;
      }

   }

   public void onStateChange(byte action, byte argument) {
      if (this.sprite == null) {
         return;
      }
      switch(action) {
         case 1:
            // getActionFrame ignores its index, so both actions show frame targetX.
            this.sprite.setAction(getActionFrame(0));
            break;
         case 2:
            this.sprite.setAction(getActionFrame(1));
            break;
      }
   }

   public int[] getCosts() {
      // Without an arm, all 14 costs stay zero; the length matches ProgressData.bonusStats.
      int[] costs = new int[14];
      if (this.data.hasArm()) {
         costs = Formation.scaleStats(this.level, this.data.armData.stats);
      }

      return costs;
   }

   public static void write(Upgrade upgrade, DataOutputStream stream) throws Exception {
      if (upgrade == null) {
         // A null item is written as id -1, level 0 and two -1 counters, so the record keeps its
         // size.
         stream.writeShort(-1);
         stream.writeByte(0);
         stream.writeShort(-1);
         stream.writeShort(-1);
      } else {
         stream.writeShort(upgrade.data.id);
         stream.writeByte(upgrade.level);
         if (upgrade.hpCounter == null) {
            stream.writeShort(-1);
            stream.writeShort(-1);
         } else {
            stream.writeShort(upgrade.hpCounter.getValue());
            stream.writeShort(upgrade.goldCounter.getValue());
         }
      }

   }

   public static Upgrade read(DataInputStream stream) throws Exception {
      // All four fields are read before the id check, so a null record is consumed in full and the
      // next read starts aligned.
      short id = stream.readShort();
      byte level = stream.readByte();
      short hp = stream.readShort();
      short gold = stream.readShort();
      if (id == -1) {
         return null;
      } else {
         Upgrade upgrade = Level.createItem(id);
         upgrade.level = level;
         // A negative hp means no counters were saved, which leaves the counters as set at
         // creation.
         if (hp >= 0) {
            upgrade.hpCounter.setValue(hp);
            upgrade.goldCounter.setValue(gold);
         }

         return upgrade;
      }
   }

   public void paint(Graphics graphics, int x, int y) {
      if (this.sprite != null) {
         this.sprite.draw(graphics, x, y);
      }

   }

   public void update() {
      if (this.sprite != null) {
         this.sprite.update();
      }

   }

   public String[] getNames() {
      return this.data.descriptions;
   }
}
