package game.combat;

import app.util.ArrayUtil;

import game.item.UiManager;
import game.popup.SpritePool;

public class HitResolver {

   private game.battle.Actor owner;
   private boolean critical;


   public HitResolver(game.battle.Actor owner) {
      this.owner = owner;
   }

   public void resolveHit(HitInfo hit) {
      if(!this.owner.canBeTargeted(hit)) {
         return;
      }

      // Stat 6 is a chance. On success, text is shown and no damage, gain or popup follows.
      if(this.owner.stats != null && UiManager.chance(this.owner.stats.getStat(6))) {
         SpritePool.getInstance().showText("\u95ea\u907f", this.owner.getX(), this.owner.getY() - this.owner.getBounds().height, 16776960, 0, 2);
         return;
      }

      // computeDamage sets this flag on a critical roll, so it is cleared before each hit.
      this.critical = false;
      boolean dealt = false;
      boolean extraHit = false;
      int extra = 0;
      int damage = this.computeDamage(hit);
      boolean firstCritical = this.critical;
      if(damage > 0) {
         dealt = true;
      }

      // This second computeDamage call rolls anew, may set critical (firstCritical keeps the first
      // roll's), and also calls recordDamage.
      if(UiManager.chance(hit.extraHitRate) && (extra = this.computeDamage(hit)) > 0) {
         extraHit = true;
      }

      // pushY 0 is checked with acceptsPhysical, any other pushY with acceptsSpecial. applyMove
      // receives hit.pushX, not the rolled amount.
      if(hit.pushY == 0) {
         if(this.owner.acceptsPhysical(hit)) {
            this.owner.applyMove(hit.pushX, hit.pushY, hit.element);
         }
      } else if(this.owner.acceptsSpecial(hit)) {
         this.owner.applyMove(hit.pushX, hit.pushY, hit.element);
      }

      this.owner.setStateOnly(game.battle.Actor.oppositeDir(hit.element));
      // Gains use the rolled damage even when applyMove was skipped.
      hit.gain(damage);
      if(dealt && this.owner.showsDamage(hit)) {
         if(firstCritical) {
            SpritePool.getInstance().showEffect(damage, this.owner.getX(), this.owner.getY() - this.owner.getBounds().height, (byte)2);
         } else {
            SpritePool.getInstance().showEffect(damage, this.owner.getX(), this.owner.getY() - this.owner.getBounds().height, (byte)1);
         }
      }

      if(extraHit && this.owner.showsDamage(hit)) {
         SpritePool.getInstance().showEffect(extra, this.owner.getX(), this.owner.getY() - this.owner.getBounds().height, (byte)3);
      }

   }

   private int computeDamage(HitInfo hit) {
      // Example: a stat 5 minus pierce of 160 gives 10%, so a roll of 200 becomes 180.
      int damage = ArrayUtil.randomRange(hit.minDamage, hit.maxDamage + 1);
      if(this.owner.stats != null) {
         damage = damage * (100 - CombatStats.defenseToDamageCut(this.owner.stats.getStat(5) - hit.pierce)) / 100;
      }

      if(UiManager.chance(hit.critRate)) {
         this.critical = true;
         damage <<= 1;
      }

      damage = this.owner.modifyDamage(damage, hit);
      this.owner.recordDamage(damage);
      return damage;
   }
}
