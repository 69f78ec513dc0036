package game.data;

import java.io.DataInputStream;
import java.util.Vector;
import game.item.UiManager;

public class PackageData extends DataRecord {
   public short[] itemIds;
   public byte[] chances;
   private byte maxCount;

   public PackageData() {
   }

   public void readFrom(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      // This cap on picks is stored before the entry count and is separate from it.
      this.maxCount = stream.readByte();
      byte count = stream.readByte();
      this.itemIds = new short[count];
      this.chances = new byte[count];

      for(int i = 0; i < count; ++i) {
         this.itemIds[i] = stream.readShort();
         this.chances[i] = stream.readByte();
      }

   }

   // Collects the ids whose chance roll succeeds, stopping once maxCount have been picked.
   public int[] getValidIds() {
      int picked = 0;
      Vector ids = new Vector();

      for(int i = 0; i < this.itemIds.length; ++i) {
         // Each entry gets its own roll, with its chance byte as the odds. Entries are tried in file
         // order, so earlier ones win once the cap is hit.
         if (UiManager.chance(this.chances[i])) {
            ++picked;
            this.addId(this.itemIds[i], ids);
            // This is checked only after a pick, so a maxCount of zero or less still allows one
            // id.
            if (picked >= this.maxCount) {
               break;
            }
         }
      }

      // Returns an empty array, not null, when no roll succeeds.
      return this.toIntArray(ids);
   }

   private void addId(int itemId, Vector ids) {
      ids.addElement(new Integer(itemId));
   }

   private int[] toIntArray(Vector ids) {
      int[] result = new int[ids.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (Integer)ids.elementAt(i);
      }

      return result;
   }

   public DataRecord newInstance() {
      return new PackageData();
   }
}
