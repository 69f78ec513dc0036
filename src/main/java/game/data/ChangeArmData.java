/*
 * Parses one record as short id, int armId, short armLevel, int cost and short rate. Each read
 * width must match the file, or every later record is misread.
 */
package game.data;

import java.io.DataInputStream;

public class ChangeArmData extends DataRecord {
   public int armId;
   public short armLevel;
   public int cost;
   public short rate;

   public ChangeArmData() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.armId = stream.readInt();
      this.armLevel = stream.readShort();
      this.cost = stream.readInt();
      this.rate = stream.readShort();
   }

   public DataRecord newInstance() {
      return new ChangeArmData();
   }
}
