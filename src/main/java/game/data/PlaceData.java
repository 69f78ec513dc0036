/*
 * Parses a place record: id, width, height, then a byte-counted list of tile ids.
 */
package game.data;

import java.io.DataInputStream;

public class PlaceData extends DataRecord {
   public short width;
   public short height;
   public short[] tileIds;

   public PlaceData() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.width = stream.readShort();
      this.height = stream.readShort();
      // The count is a signed byte, so at most 127 tile ids fit. A byte above 127 reads as
      // negative, and the allocation throws.
      byte count = stream.readByte();
      this.tileIds = new short[count];

      for(int i = 0; i < count; ++i) {
         this.tileIds[i] = stream.readShort();
      }

   }

   public DataRecord newInstance() {
      return new PlaceData();
   }
}
