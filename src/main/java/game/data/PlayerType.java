/*
 * Parses one player type record: base stats, a list of entry triples, three exp coefficients, a
 * few single values and a short-counted array of unlock flags. Each read starts where the previous
 * one ended, so the order here must match the file byte for byte.
 */
package game.data;

import java.io.DataInputStream;

public class PlayerType extends DataRecord {
   public short startIndex;
   public short rangeWidth;
   public short rangeHeight;
   public short attack;
   public short defense;
   public short agility;
   public short luck;
   public short growth;
   public int entryCount;
   public short[] idList;
   public short[] pushXList;
   public short[] pushYList;
   public short skill;
   public short item;
   public short stepSpeed;
   public short weapon;
   public short expQuadCoef;
   public short expLinearCoef;
   public short expBase;
   public boolean[] unlocked;

   public PlayerType() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      // The stored value is one lower than the file value, as with spriteId in EnemyData, so a
      // file 1 gives 0.
      this.startIndex = (short)(stream.readShort() - 1);
      this.rangeWidth = stream.readShort();
      this.rangeHeight = stream.readShort();
      this.attack = stream.readShort();
      this.defense = stream.readShort();
      this.agility = stream.readShort();
      this.luck = stream.readShort();
      this.growth = stream.readShort();
      // Read as a short but kept as an int. The three lists that follow are parallel (id, push x,
      // push y) short triples of this length.
      this.entryCount = stream.readShort();
      this.idList = new short[this.entryCount];
      this.pushXList = new short[this.entryCount];
      this.pushYList = new short[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         this.idList[i] = stream.readShort();
         this.pushXList[i] = stream.readShort();
         this.pushYList[i] = stream.readShort();
      }

      this.skill = stream.readShort();
      this.item = stream.readShort();
      this.stepSpeed = stream.readShort();
      this.weapon = stream.readShort();
      // These three coefficients are read in the same order as SkillData's three exp fields.
      this.expQuadCoef = stream.readShort();
      this.expLinearCoef = stream.readShort();
      this.expBase = stream.readShort();
      // The flag count is separate from entryCount. Each flag takes one byte, and any nonzero byte
      // is true. A negative count throws NegativeArraySizeException.
      this.unlocked = new boolean[stream.readShort()];

      for(int i = 0; i < this.unlocked.length; ++i) {
         this.unlocked[i] = stream.readBoolean();
      }

   }

   public DataRecord newInstance() {
      return new PlayerType();
   }
}
