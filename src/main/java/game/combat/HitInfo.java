package game.combat;

import java.util.Vector;

public class HitInfo {

   private Gainable target;
   public int damage;
   public int kind;
   public int attackPower;
   public int accuracy;
   int critRate;
   int evadeRate;
   int range;
   int speed;
   public byte element;


   /**
    * Snapshots the attacker's stats, so later stat changes do not affect this hit. The attacker's
    * stats also become the gain target.
    */
   public HitInfo(CombatStats source, int damage, int kind, byte element) {
      this.attackPower = source.getStat(4);
      this.accuracy = source.getStat(3);
      this.critRate = source.getStat(7);
      this.evadeRate = source.getStat(11);
      this.range = source.getStat(12);
      this.speed = source.getStat(13);
      this.target = source;
      this.damage = damage;
      this.kind = kind;
      this.element = element;
   }

   /**
    * Copies every field, including the gain target.
    */
   public HitInfo(HitInfo other) {
      this.target = other.target;
      this.damage = other.damage;
      this.kind = other.kind;
      this.attackPower = other.attackPower;
      this.accuracy = other.accuracy;
      this.critRate = other.critRate;
      this.evadeRate = other.evadeRate;
      this.range = other.range;
      this.element = other.element;
      this.speed = other.speed;
   }

   void gain(int amount) {
      if(this.target != null) {
         this.target.gain(amount);
      }

   }

   public void applyEffects(Vector effects) {
      // A null list leaves the hit unchanged. Null entries are skipped.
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

      // Effects stack in Vector order, each working on the results of the previous one.
      this.damage = modifier.addAttackBonus(this.damage);
      this.kind = modifier.addDefenseBonus(this.kind);
      this.attackPower = modifier.scaleRate(this.attackPower);
      this.accuracy = modifier.scaleAmount(this.accuracy);
   }
}
