/*
 * Modifier that adds fixed push offsets and scales both damage bounds by one percentage.
 */
package game.combat;

public class StatBonus implements Modifier {

   private byte pushXBonus;
   private byte pushYBonus;
   private short scale;

   public StatBonus() {
      this.pushXBonus = 0;
      this.pushYBonus = 0;
      // The defaults leave a hit unchanged: no push and 100%.
      this.scale = 100;
   }

   public void setBonuses(int pushX, int pushY) {
      this.pushXBonus = (byte)pushX;
      this.pushYBonus = (byte)pushY;
   }

   // scale is a percentage
   public void setScale(int percent) {
      this.scale = (short)percent;
   }

   public int addPushX(int value) {
      return value + this.pushXBonus;
   }

   public int addPushY(int value) {
      return value + this.pushYBonus;
   }

   public int scaleMaxDamage(int value) {
      // Example: scale 150 turns 40 into 60. The setters narrow their inputs to byte and short.
      return value * this.scale / 100;
   }

   public int scaleMinDamage(int value) {
      return value * this.scale / 100;
   }
}
