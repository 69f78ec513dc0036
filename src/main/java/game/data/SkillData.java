package game.data;

import java.io.DataInputStream;

public class SkillData extends DataRecord {
   public short[] effectIds;
   public byte[] effectTypes;
   public byte[] effectValues;
   public short baseCost;
   public short maxLevel;
   public short castRange;
   public short cooldown;
   public short animationId;
   public short soundId;
   public short iconId;

   public SkillData() {
   }

   /**
    * Layout: short id, a short count of (short id, byte type, byte value) entries, then seven
    * shorts. A negative count makes the allocation throw.
    */
   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      short count = stream.readShort();
      this.effectIds = new short[count];
      this.effectTypes = new byte[count];
      this.effectValues = new byte[count];

      // The three arrays are parallel, so index i of each describes the same effect.
      for(int i = 0; i < count; ++i) {
         this.effectIds[i] = stream.readShort();
         this.effectTypes[i] = stream.readByte();
         this.effectValues[i] = stream.readByte();
      }

      this.baseCost = stream.readShort();
      this.maxLevel = stream.readShort();
      this.castRange = stream.readShort();
      this.cooldown = stream.readShort();
      this.animationId = stream.readShort();
      this.soundId = stream.readShort();
      this.iconId = stream.readShort();
   }

   public DataRecord newInstance() {
      return new SkillData();
   }
}
