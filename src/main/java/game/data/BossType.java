package game.data;

import java.io.DataInputStream;

public class BossType extends DataRecord {
   public int imageKey;
   public int spriteKey;
   public short spriteId;
   public short highHpPercent;
   public short lowHpPercent;
   public short growthId;
   public short[] skillIds;
   public short[] skillLevels;
   public short[] skillTypes;
   public short dropId;
   public short magic;
   public short agility;
   public short luck;
   /**
    * Image and sprite keys the boss draws with (imageKey picks the image, spriteKey the sprite,
    * as in TilePos), as lists for SpriteCache.loadSpriteBatch.
    */
   public int[] bodyIds;
   public int[] effectIds;

   public BossType() {
   }

   /**
    * Here growthId is read before highHpPercent and lowHpPercent, unlike in EnemyData.
    * Reordering these reads would shift every later field.
    */
   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.imageKey = stream.readInt();
      this.spriteKey = stream.readInt();
      this.bodyIds = new int[]{this.imageKey};
      this.effectIds = new int[]{this.spriteKey};
      // The file stores this one-based, so a stored 0 becomes -1.
      this.spriteId = (short)(stream.readShort() - 1);
      this.growthId = stream.readShort();
      this.highHpPercent = stream.readShort();
      this.lowHpPercent = stream.readShort();
      // Parallel skill lists of (id, level, type) shorts, six bytes per entry.
      short count = stream.readShort();
      this.skillIds = new short[count];
      this.skillLevels = new short[count];
      this.skillTypes = new short[count];

      for(int i = 0; i < count; ++i) {
         this.skillIds[i] = stream.readShort();
         this.skillLevels[i] = stream.readShort();
         this.skillTypes[i] = stream.readShort();
      }

      this.dropId = stream.readShort();
      this.agility = stream.readShort();
      this.luck = stream.readShort();
      this.magic = stream.readShort();
   }

   public DataRecord newInstance() {
      return new BossType();
   }
}
