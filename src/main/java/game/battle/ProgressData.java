/*
 * Holds one save slot's progress and writes or reads it as a fixed-order binary record; read
 * expects exactly the layout write produces. Unlocks are a key set in an IntHashtable, and reset
 * clears only the map position and frame.
 */
package game.battle;

import app.util.IntHashtable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

public class ProgressData {
   public byte version;
   public byte slot;
   public int hp;
   public int energy;
   public int kills;
   /**
    * The player's saved map position; MIN_VALUE means there is none yet, and reset restores it.
    */
   public int mapX = Integer.MIN_VALUE;
   public int mapY = Integer.MIN_VALUE;
   public byte spriteFrame;
   public int gold;
   public int chapter;
   public int level;
   /**
    * Only keys matter: unlock always stores Integer 1, and write saves just the keys.
    */
   public IntHashtable unlocked = new IntHashtable();
   public short width;
   public short height;
   public int[] bonusStats;

   public ProgressData() {
      // Always 14 entries; write and read each move that many ints.
      this.bonusStats = new int[14];
   }

   public void reset() {
      // Hp, energy, kills, unlocks and bonusStats are kept.
      this.spriteFrame = 0;
      this.mapX = Integer.MIN_VALUE;
      this.mapY = Integer.MIN_VALUE;
   }

   public int isUnlocked(int key) {
      Integer value = (Integer)this.unlocked.get(key);
      // Returns 1 or 0 rather than a boolean.
      return value == null ? 0 : 1;
   }

   public void unlock(int key) {
      this.unlocked.put(key, new Integer(1));
   }

   public void write(DataOutputStream stream) throws Exception {
      stream.writeByte(this.version);
      stream.writeByte(this.slot);
      stream.writeInt(this.hp);
      stream.writeInt(this.energy);
      stream.writeInt(this.kills);
      stream.writeInt(this.mapX);
      stream.writeInt(this.mapY);
      stream.writeByte(this.spriteFrame);
      stream.writeInt(this.gold);
      // The key count comes first so read knows how many ints follow. chapter, level, width and
      // height are not in the record.
      stream.writeInt(this.unlocked.size());
      Enumeration keys = this.unlocked.keys();

      while(keys.hasMoreElements()) {
         stream.writeInt((Integer)keys.nextElement());
      }

      for(int i = 0; i < this.bonusStats.length; ++i) {
         stream.writeInt(this.bonusStats[i]);
      }

   }

   /**
    * Reads the fields in the same order write emits them.
    */
   public void read(DataInputStream stream) throws Exception {
      this.version = stream.readByte();
      this.slot = stream.readByte();
      this.hp = stream.readInt();
      this.energy = stream.readInt();
      this.kills = stream.readInt();
      this.mapX = stream.readInt();
      this.mapY = stream.readInt();
      this.spriteFrame = stream.readByte();
      this.gold = stream.readInt();
      int count = stream.readInt();

      for(int i = 0; i < count; ++i) {
         // Keys are added to the existing table, and entries already present stay.
         this.unlock(stream.readInt());
      }

      for(int i = 0; i < this.bonusStats.length; ++i) {
         this.bonusStats[i] = stream.readInt();
      }

   }
}
