/*
 * Parses one skill record: per-hit scales and push bonuses held in parallel arrays, followed by
 * exp coefficients, scale growth, cooldown and energy cost values for other code to read.
 */
package game.data;

import java.io.DataInputStream;

public class SkillData extends DataRecord {
   public short[] hitScales;
   public byte[] pushXBonuses;
   public byte[] pushYBonuses;
   public short expQuadCoef;
   public short expLinearCoef;
   public short expBase;
   public short scaleGrowth;
   public short cooldown;
   public short energyCost;
   public short energyCostGrowth;

   public SkillData() {
   }

   /**
    * Layout: short id, a short count of (short scale, byte push x, byte push y) entries, then seven
    * shorts. A negative count makes the allocation throw.
    */
   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      short count = stream.readShort();
      // The three arrays share one length and one index, so entry i is hitScales[i] together with
      // pushXBonuses[i] and pushYBonuses[i].
      this.hitScales = new short[count];
      this.pushXBonuses = new byte[count];
      this.pushYBonuses = new byte[count];

      for(int i = 0; i < count; ++i) {
         this.hitScales[i] = stream.readShort();
         // Push bonuses are signed bytes, ranging from -128 to 127.
         this.pushXBonuses[i] = stream.readByte();
         this.pushYBonuses[i] = stream.readByte();
      }

      // These shorts follow the last entry directly. A count that did not match the entries would
      // shift them.
      this.expQuadCoef = stream.readShort();
      this.expLinearCoef = stream.readShort();
      this.expBase = stream.readShort();
      this.scaleGrowth = stream.readShort();
      this.cooldown = stream.readShort();
      this.energyCost = stream.readShort();
      this.energyCostGrowth = stream.readShort();
   }

   public DataRecord newInstance() {
      return new SkillData();
   }
}
