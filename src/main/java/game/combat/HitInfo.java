/*
 * Carries one hit's numbers from attacker to target. These are the damage range and the crit,
 * pierce and extra-hit rates copied from the attacker's stats, plus push amounts and an element.
 * Modifiers can reshape push and damage before the hit resolves, and gain credits the resolved
 * damage back to the attacker.
 */
package game.combat;

import java.util.Vector;

public class HitInfo {

   private Gainable target;
   public int pushX;
   public int pushY;
   public int minDamage;
   public int maxDamage;
   int critRate;
   int expRate;
   int pierce;
   int extraHitRate;
   public byte element;


   public HitInfo(CombatStats source, int pushX, int pushY, byte element) {
      // Stat 4 is the low end and stat 3 the high end. The target is the attacker itself, so gain
      // pays out its own gold and experience bonuses.
      this.minDamage = source.getStat(4);
      this.maxDamage = source.getStat(3);
      this.critRate = source.getStat(7);
      this.expRate = source.getStat(11);
      this.pierce = source.getStat(12);
      this.extraHitRate = source.getStat(13);
      this.target = source;
      this.pushX = pushX;
      this.pushY = pushY;
      this.element = element;
   }

   /**
    * Copies every field, so effects can be applied to the copy without touching the source hit.
    */
   public HitInfo(HitInfo other) {
      this.target = other.target;
      this.pushX = other.pushX;
      this.pushY = other.pushY;
      this.minDamage = other.minDamage;
      this.maxDamage = other.maxDamage;
      this.critRate = other.critRate;
      this.expRate = other.expRate;
      this.pierce = other.pierce;
      this.element = other.element;
      this.extraHitRate = other.extraHitRate;
   }

   void gain(int amount) {
      if(this.target != null) {
         this.target.gain(amount);
      }

   }

   public void applyEffects(Vector effects) {
      if(effects == null) {
         return;
      } else {
         for(int i = 0; i < effects.size(); ++i) {
            this.applyEffect((Modifier)effects.elementAt(i));
         }

      }
   }

   private void applyEffect(Modifier modifier) {
      if(modifier == null) {
         return;
      }

      this.pushX = modifier.addPushX(this.pushX);
      this.pushY = modifier.addPushY(this.pushY);
      this.minDamage = modifier.scaleMinDamage(this.minDamage);
      this.maxDamage = modifier.scaleMaxDamage(this.maxDamage);
   }
}
