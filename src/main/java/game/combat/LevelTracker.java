/*
 * Tracks an Actor's experience toward the next level and raises the level, possibly several times
 * in one gain, until the cap. The needed amount is quadCoef times level squared, plus linearCoef
 * times level, plus baseExp. After any level-up, the actor rebuilds its modifiers and resets once.
 */
package game.combat;

import app.util.ExpBar;
import game.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LevelTracker {

   /**
    * This stays zero until setLevelCap is called, so addExp ignores every gain before then.
    */
   private int levelCap;
   private Actor actor;
   private ExpBar expPool;
   private int quadCoef = 1;
   private int linearCoef = 1;
   private int baseExp = 1;


   public void setLevelCap(int levelCap) {
      this.levelCap = levelCap;
   }

   public LevelTracker(Actor actor) {
      this.actor = actor;
      this.expPool = new ExpBar();
      this.updateExpNeeded();
   }

   public int getExpNeeded() {
      return this.expPool.getMax();
   }

   public int getExpGained() {
      return this.expPool.getValue();
   }

   // sourceLevel of -1 means the amount is not scaled by level difference
   public void gainExperience(int amount, int sourceLevel) {
      if(sourceLevel != -1) {
         amount = scaleByLevelDiff(amount, sourceLevel, this.actor.level);
      }

      this.addExp(amount);
   }

   private void addExp(int amount) {
      if(this.actor.level >= this.levelCap) {
         return;
      }

      int remaining = amount;
      boolean leveled = false;

      // Leftover experience carries over: with the default curve, level 1 holding 1 of 3 and
      // gaining 10 ends at level 3 holding 1 of 13. Gains past the cap are dropped.
      while(remaining > 0 && this.actor.level < this.levelCap) {
         int missing = this.getExpNeeded() - this.getExpGained();
         if(missing > remaining) {
            this.expPool.add(remaining);
            remaining = 0;
         } else {
            leveled = true;
            remaining -= missing;
            this.levelUp();
         }
      }

      if(leveled) {
         this.actor.rebuildModifiers();
         this.actor.reset();
      }

   }

   private void levelUp() {
      ++this.actor.level;
      SaveManager.score += 2;
      this.updateExpNeeded();
   }

   private void updateExpNeeded() {
      this.expPool.setMax(this.expFor(this.actor.level));
      this.expPool.setValue(0);
   }

   // 10% more per level the source is above, at most +100%; 10 or more levels below gives 1
   public static final int scaleByLevelDiff(int amount, int sourceLevel, int ownLevel) {
      // Example: 50 from a source two levels above gives 60, and from five levels below it gives
      // 25.
      int diff = sourceLevel - ownLevel;
      if(diff <= -10) {
         return 1;
      } else {
         if(diff >= 10) {
            diff = 10;
         }

         return amount * (100 + diff * 10) / 100;
      }
   }

   public void setExpCurve(int quadCoef, int linearCoef, int baseExp) {
      this.quadCoef = quadCoef;
      this.linearCoef = linearCoef;
      this.baseExp = baseExp;
      // Unlike updateExpNeeded, this keeps the amount already gained.
      this.expPool.setMax(this.expFor(this.actor.level));
   }

   private final int expFor(int level) {
      return this.quadCoef * level * level + this.linearCoef * level + this.baseExp;
   }

   public void save(DataOutputStream out) throws Exception {
      // Only the gained amount is stored. The owner must restore the level before load, because
      // load rebuilds the needed amount from it.
      out.writeInt(this.expPool.getValue());
   }

   public void load(DataInputStream in) throws Exception {
      this.updateExpNeeded();
      this.expPool.setValue(in.readInt());
   }
}
