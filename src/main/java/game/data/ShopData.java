/*
 * Parses a shop record: a short id, a short count, then that many item ids. A negative count
 * throws during allocation.
 */
package game.data;

import java.io.DataInputStream;

public class ShopData extends DataRecord {
   public short[] itemIds;

   public ShopData() {
   }

   public DataRecord newInstance() {
      return new ShopData();
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.itemIds = new short[stream.readShort()];

      for(int i = 0; i < this.itemIds.length; ++i) {
         this.itemIds[i] = stream.readShort();
      }

   }
}
