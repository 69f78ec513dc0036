/*
 * Parses one enemy record from a fixed-width binary layout into public fields that other code
 * reads directly.
 */
package game.data;

import java.io.DataInputStream;

public class EnemyData extends DataRecord {
   public int imageKey;
   public int spriteKey;
   public short spriteId;
   public short paletteId;
   public short defense;
   public short growthId;
   public short magic;
   public short agility;
   public short attackReach;
   public short attackCooldown;
   public boolean elite;
   public short bodyHeight;

   public EnemyData() {
   }

   /**
    * Fields are read in file order, not declaration order. The record ends with a one-byte boolean
    * and then the body height.
    */
   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.imageKey = stream.readInt();
      this.spriteKey = stream.readInt();
      // The stored value is one less than the file value, so a file 1 becomes 0 and a file 0
      // becomes -1. The subtraction happens in int, and the result is cast back to short.
      this.spriteId = (short)(stream.readShort() - 1);
      this.paletteId = stream.readShort();
      this.defense = stream.readShort();
      this.growthId = stream.readShort();
      this.magic = stream.readShort();
      this.agility = stream.readShort();
      this.attackReach = stream.readShort();
      this.attackCooldown = stream.readShort();
      // Any nonzero byte reads as true.
      this.elite = stream.readBoolean();
      this.bodyHeight = stream.readShort();
   }

   public DataRecord newInstance() {
      return new EnemyData();
   }
}
