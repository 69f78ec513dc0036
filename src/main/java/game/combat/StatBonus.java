package game.combat;

public class StatBonus implements Modifier {

   private byte attackBonus;
   private byte defenseBonus;
   private short scale;

   public StatBonus() {
      this.attackBonus = 0;
      this.defenseBonus = 0;
      this.scale = 100;
   }

   public void setBonuses(int attack, int defense) {
      // Bonuses are stored as bytes, so values outside -128 to 127 wrap when cast.
      this.attackBonus = (byte)attack;
      this.defenseBonus = (byte)defense;
   }

   // scale is a percentage
   public void setScale(int percent) {
      this.scale = (short)percent;
   }

   public int addAttackBonus(int value) {
      return value + this.attackBonus;
   }

   public int addDefenseBonus(int value) {
      return value + this.defenseBonus;
   }

   public int scaleAmount(int value) {
      // Integer division truncates: value 7 at scale 150 gives 10.
      return value * this.scale / 100;
   }

   public int scaleRate(int value) {
      return value * this.scale / 100;
   }
}
