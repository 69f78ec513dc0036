/*
 * Keeps a battle actor's 14 combat stats and pays gold and experience bonuses on dealt amounts.
 * rebuildModifiers recomputes the stats in a fixed chain. It takes growth values at the current
 * level, plus saved bonus stats when the owner's sprite flag is 1, then adds formation slot totals
 * and derived stats, and finally calls the owner's layout callback.
 */
package game.combat;

import game.SaveManager;


public class CombatStats extends Actor implements Gainable {

   private game.battle.Actor owner;
   private GrowthTable growth;
   /**
    * These are the final values that combat reads. baseStats holds the level-only values, so each
    * rebuild starts over instead of piling derived bonuses onto old results.
    */
   private int[] stats;
   private int[] baseStats;


   public CombatStats(game.battle.Actor owner, GrowthTable growth) {
      this.owner = owner;
      this.growth = growth;
      this.stats = new int[14];
      this.baseStats = new int[14];
   }

   public int getStat(int index) {
      return this.stats[index];
   }

   /**
    * Returns the live array, so any write by a caller changes the stats directly.
    */
   public int[] getStats() {
      return this.stats;
   }

   /**
    * Order matters: formation bonuses are added to baseStats, and the derived stats then read and
    * add to the combined values.
    */
   public void rebuildModifiers() {
      this.computeBaseStats();
      this.applyFormationBonus();
      this.applyDerivedStats();
      this.owner.onLayout();
   }

   private void computeBaseStats() {
      int i;
      if(this.owner.spriteSpec.flag == 1) {
         for(i = 0; i < this.baseStats.length; ++i) {
            this.baseStats[i] = this.growth.valueAt(this.level, i) + SaveManager.playerData.bonusStats[i];
         }
      } else {
         for(i = 0; i < this.baseStats.length; ++i) {
            this.baseStats[i] = this.growth.valueAt(this.level, i);
         }
      }

   }

   private void applyFormationBonus() {
      int i;
      if(this.owner.formation != null) {
         int[] bonus = this.owner.formation.sumStats();

         for(i = 0; i < this.stats.length; ++i) {
            this.stats[i] = this.baseStats[i] + bonus[i];
         }
      } else {
         for(i = 0; i < this.stats.length; ++i) {
            this.stats[i] = this.baseStats[i];
         }
      }

   }

   private void applyDerivedStats() {
      this.applyDerivedDamage();
      this.applyDerivedEvade();
      this.applyDerivedPoints();
   }

   private final void applyDerivedEvade() {
      // Example: stat 1 of 300 and stat 6 of 20 give 30 + 20 = 50, and anything above 75 is
      // clamped.
      int evade = this.stats[1] / 10 + this.stats[6];
      if(evade > 75) {
         evade = 75;
      }

      this.stats[6] = evade;
   }

   private final void applyDerivedDamage() {
      // Stat 0 adds fully to stat 3 (max damage) and half of it, rounded down, to stat 4 (min
      // damage), so 9 gives +9 and +4.
      int fullBonus = this.stats[0] / 1;
      int halfBonus = this.stats[0] / 2;
      this.stats[3] += fullBonus;
      this.stats[4] += halfBonus;
   }

   private final void applyDerivedPoints() {
      int largeBonus = this.stats[2] * 10;
      int smallBonus = this.stats[2] * 5;
      this.stats[8] += largeBonus;
      this.stats[9] += smallBonus;
   }

   // one percent per 16 points above zero, capped at 75
   public static final int defenseToDamageCut(int difference) {
      // Example: a difference of 100 gives 6, and 1300 gives 81, which is capped to 75; zero or a
      // negative difference gives 0.
      int cut = 0;
      if(difference > 0) {
         cut = difference >> 4;
         if(cut > 75) {
            cut = 75;
         }
      }

      return cut;
   }

   public void gain(int amount) {
      this.applyGoldBonus(amount);
      this.applyExpBonus(amount);
   }

   private void applyGoldBonus(int amount) {
      int percent = this.getStat(10);
      if(percent == 0) {
         return;
      }

      // The integer percent is truncated: 250 at 20 gives 50, while 4 at 20 gives 0 and nothing is
      // paid. A negative result is dropped too.
      int bonus = amount * percent / 100;
      if(bonus <= 0) {
         return;
      }

      game.GameController.addGold(bonus);
   }

   private void applyExpBonus(int amount) {
      int percent = this.getStat(11);
      if(percent == 0) {
         return;
      }

      int bonus = amount * percent / 100;
      if(bonus <= 0) {
         return;
      }

      game.GameController.addExp(bonus);
   }

   public void reset() {
      this.owner.onEnd();
   }
}
