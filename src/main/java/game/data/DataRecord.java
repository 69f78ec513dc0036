/*
 * Common base. Each record parses its own bytes and supplies blank copies for DataLoader.
 */
package game.data;

import java.io.DataInputStream;

public abstract class DataRecord {
   public int id;


   public DataRecord() {
   }

   public abstract void readFrom(DataInputStream stream) throws Exception;

   public abstract DataRecord newInstance();
}
