/*
 * Parses a short id and a short-counted list of enemy ids. A count of zero gives an empty array,
 * and a negative count throws.
 */
package game.data;

import java.io.DataInputStream;

public class EnemyGroup extends DataRecord {
   public short[] enemyIds;

   public EnemyGroup() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      short count = stream.readShort();
      this.enemyIds = new short[count];

      for(int i = 0; i < count; ++i) {
         this.enemyIds[i] = stream.readShort();
      }

   }

   public DataRecord newInstance() {
      return new EnemyGroup();
   }
}
