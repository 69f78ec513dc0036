/*
 * Parses one equipment record (a short id, a kind byte, then exactly 14 int stats) and maps its
 * kind to a slot index.
 */
package game.data;

import java.io.DataInputStream;

public class ArmData extends DataRecord {
   public int[] stats;
   public byte kind;

   public ArmData() {
   }

   public DataRecord newInstance() {
      return new ArmData();
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.kind = stream.readByte();
      this.stats = new int[14];

      for(int i = 0; i < 14; ++i) {
         this.stats[i] = stream.readInt();
      }

   }

   /**
    * Kinds 2 to 5 map to slots 0 to 3 and kind 1 to slot 4. Any other kind, including 0, returns
    * -1.
    */
   public int getSlot() {
      switch(this.kind) {
      case 1:
         return 4;
      case 2:
         return 0;
      case 3:
         return 1;
      case 4:
         return 2;
      case 5:
         return 3;
      default:
         return -1;
      }
   }
}
