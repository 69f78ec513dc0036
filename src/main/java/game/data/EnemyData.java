package game.data;

import java.io.DataInputStream;

public class EnemyData extends DataRecord {
   public int hp;
   public int exp;
   public short spriteId;
   public short attack;
   public short defense;
   public short speed;
   public short magic;
   public short agility;
   public short luck;
   public short resist;
   public boolean flying;
   public short dropId;

   public EnemyData() {
   }

   /**
    * Fields are read in file order, not declaration order. The record ends with a one-byte boolean
    * and then the drop id.
    */
   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.hp = stream.readInt();
      this.exp = stream.readInt();
      // The file stores this one-based. Subtracting 1 makes it zero-based, so a stored 0 becomes
      // -1.
      this.spriteId = (short)(stream.readShort() - 1);
      this.attack = stream.readShort();
      this.defense = stream.readShort();
      this.speed = stream.readShort();
      this.magic = stream.readShort();
      this.agility = stream.readShort();
      this.luck = stream.readShort();
      this.resist = stream.readShort();
      this.flying = stream.readBoolean();
      this.dropId = stream.readShort();
   }

   public DataRecord newInstance() {
      return new EnemyData();
   }
}
