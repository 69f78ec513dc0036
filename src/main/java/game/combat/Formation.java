/*
 * Holds an actor's five upgrade slots, adds up the stat costs of the slots that are not full for
 * CombatStats, and saves or loads the slots in slot order. Activating a slot lowers its counter by
 * one, and when that makes the slot full the owner is asked to lay out again.
 */
package game.combat;

import app.util.ArrayUtil;

import game.battle.Upgrade;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Formation {

   private game.battle.Actor owner;
   private Upgrade[] slots;


   public Formation(game.battle.Actor owner) {
      this.owner = owner;
      this.slots = new Upgrade[5];
   }

   public Upgrade getSlot(int index) {
      return !this.isValidSlot(index)?null:this.slots[index];
   }

   public void activateFront() {
      // Slot 0 must be filled, or this line throws before any check is made.
      if(!this.slots[0].isFull()) {
         this.getSlot(0).hpCounter.decrease(1);
         if(this.slots[0].isFull()) {
            this.owner.onLayout();
         }
      }

   }

   public void activateRandom() {
      int index = ArrayUtil.randomRange(1, 4);
      if(!this.slots[index].isFull()) {
         this.getSlot(index).hpCounter.decrease(1);
         if(this.slots[index].isFull()) {
            this.owner.onLayout();
         }
      }

   }

   public Upgrade replaceSlot(Upgrade upgrade) {
      // The upgrade chooses its own slot. An out-of-range slot stores nothing and returns null,
      // just like replacing an empty slot does.
      int index = upgrade.data.armData.getSlot();
      if(!this.isValidSlot(index)) {
         return null;
      } else {
         Upgrade previous = this.slots[index];
         this.slots[index] = upgrade;
         return previous;
      }
   }

   private boolean isValidSlot(int index) {
      return index < 5 && index >= 0;
   }

   int[] sumStats() {
      int[] totals = new int[14];

      for(int i = 0; i < this.slots.length; ++i) {
         // Full slots and empty ones add nothing, and each cost array needs at least 14 entries.
         if(this.slots[i] != null && !this.slots[i].isFull()) {
            this.addStats(totals, this.slots[i].getCosts());
         }
      }

      return totals;
   }

   private void addStats(int[] totals, int[] values) {
      for(int i = 0; i < totals.length; ++i) {
         totals[i] += values[i];
      }

   }

   public void save(DataOutputStream out) throws Exception {
      // load must read the same five entries in the same order.
      for(int i = 0; i < this.slots.length; ++i) {
         Upgrade.write(this.slots[i], out);
      }

   }

   public void load(DataInputStream in) throws Exception {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = Upgrade.read(in);
      }

   }

   public static int[] scaleStats(int level, int[] values) {
      // Example: level 2 gives 126%, so 50 becomes 63.
      int multiplier = levelMultiplier(level);
      int[] scaled = new int[values.length];

      for(int i = 0; i < values.length; ++i) {
         scaled[i] = values[i] * multiplier / 100;
      }

      return scaled;
   }

   // percentage: 100 plus 13 per level
   private static final int levelMultiplier(int level) {
      return 100 + level * 13;
   }
}
