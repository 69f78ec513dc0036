/*
 * Data record that gives each of 14 stats a base value and a per-level growth, read as interleaved
 * pairs after the id.
 */
package game.combat;

import game.data.DataRecord;

import java.io.DataInputStream;

public class GrowthTable extends DataRecord {

   private short[] baseValues = new short[14];
   private short[] growthValues = new short[14];


   public void readFrom(DataInputStream in) throws Exception {
      this.id = in.readShort();

      for(int i = 0; i < this.baseValues.length; ++i) {
         this.baseValues[i] = in.readShort();
         this.growthValues[i] = in.readShort();
      }

   }

   int valueAt(int level, int index) {
      // Example: base 10, growth 4 and level 3 give 22.
      return this.baseValues[index] + this.growthValues[index] * level;
   }


   public DataRecord newInstance() {
      return new GrowthTable();
   }
}
