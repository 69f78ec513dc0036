/*
 * Parses an item type record, including UTF strings and an arm record resolved while loading, and
 * answers questions about it. The arm link comes from DataLoader.getArmData, so ArmData.std has to
 * be loaded first. isSpecialArm, isNormalArm and hasArm all depend on that link. isUnlocked
 * compares minLevel against the battle scene's current stats.
 */
package game.data;

import java.io.DataInputStream;
import game.battle.BattleScene;

public class PropType extends DataRecord {
   public short typeId;
   public int duration;
   public short targetX;
   public short targetY;
   public int price;
   public short maxStack;
   public String name;
   public String[] descriptions;
   public int value;
   public int power;
   public short minLevel;
   public ArmData armData;
   public byte rarity;
   public short iconId;

   public PropType() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      // readUTF reads a two-byte length followed by that many bytes of modified UTF-8.
      this.name = stream.readUTF();
      this.typeId = stream.readShort();
      this.minLevel = stream.readShort();
      this.price = stream.readInt();
      // Both coordinates are stored one below the file value, so a file 0 gives -1.
      this.targetX = (short)(stream.readShort() - 1);
      this.targetY = (short)(stream.readShort() - 1);
      this.maxStack = stream.readShort();
      short count = stream.readShort();
      this.descriptions = new String[count];

      for(int i = 0; i < count; ++i) {
         this.descriptions[i] = stream.readUTF();
      }

      this.duration = stream.readInt();
      this.value = stream.readInt();
      this.power = stream.readInt();
      // The arm id is read as a short and looked up at once. Only the looked-up record is kept,
      // not the id.
      this.armData = DataLoader.getArmData(stream.readShort());
      this.rarity = stream.readByte();
      this.iconId = stream.readShort();
   }

   /**
    * Multiplies by three in int arithmetic, so large inputs wrap.
    */
   public static int tripleValue(int base) {
      return base * 3;
   }

   public boolean hasArmData() {
      return this.armData != null;
   }

   public boolean isSpecialArm() {
      if (!this.hasArmData()) {
         return false;
      } else {
         // Only kind 2 counts as special. Any other kind, including ones getSlot maps to -1,
         // counts as normal.
         return this.armData.kind == 2;
      }
   }

   public boolean isNormalArm() {
      if (!this.hasArmData()) {
         return false;
      } else {
         return !this.isSpecialArm();
      }
   }

   public int getValue() {
      return this.value;
   }

   public boolean isUnlocked() {
      // Types 13, 2 and 4 are never unlocked, whatever the level. For other types, a level equal
      // to minLevel is enough.
      if (this.typeId != 13 && this.typeId != 2 && this.typeId != 4) {
         return BattleScene.getInstance().stats.level >= this.minLevel;
      }
      return false;
   }

   public boolean hasArm() {
      return this.hasArmData();
   }

   public DataRecord newInstance() {
      return new PropType();
   }
}
