/*
 * Loads each game data file from binary resources into static id-keyed tables and offers typed
 * lookups on them. loadAll passes each file to loadTable with a prototype whose newInstance
 * supplies a fresh record per entry. Each record's readFrom consumes exactly its own bytes, so a
 * file's layout must match its class. loadAll has to run before any getter is used, because the
 * static block only creates the tables and nothing fills them until then. loadSystem then sets
 * Actor's physics statics and the factors used by goldReward and expReward.
 */
package game.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import game.battle.Actor;
import game.combat.GrowthTable;

public class DataLoader {
   /**
    * Reward and scaling factors are set by loadSystem. Until then they are 0, except
    * enemyHpPercent, which starts at 100.
    */
   public static int expPerLevel;
   public static int expBase;
   public static int goldPerLevel;
   public static int goldBase;
   public static int eliteExpFactor;
   public static int eliteGoldFactor;
   public static int bossExpFactor;
   public static int bossGoldFactor;
   public static int enemyHpPercent = 100;
   private static IntHashtable armTable;
   private static IntHashtable packageTable;
   /**
    * These two tables are public, so other code can read them directly. The other tables are
    * private and reached only through the typed getters.
    */
   public static IntHashtable playerTypeCache;
   public static IntHashtable propTypeCache;
   private static IntHashtable skillTable;
   private static IntHashtable enemyDataTable;
   private static IntHashtable growthTable;
   private static IntHashtable changeArmTable;
   private static IntHashtable bossTypeTable;
   private static IntHashtable placeTable;
   private static IntHashtable shopTable;
   private static IntHashtable enemyGroupTable;

   public DataLoader() {
   }

   // Reads a count-prefixed list of records and stores each one under its id.
   public static void loadTable(String path, String name, IntHashtable table, DataRecord prototype) {
      // Any failure is caught and printed, and loading moves on to the next file. Failures include
      // a missing resource or data that ends early. Records stored before the failure stay in the
      // table.
      try {
         ResourceLoader loader = new ResourceLoader(path);
         Resource resource = loader.load(name);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getBytes()));
         // The count is a signed short. A negative value makes the loop run zero times.
         short count = stream.readShort();

         for(int i = 0; i < count; ++i) {
            // A fresh instance is needed for each entry because the table keeps the object itself.
            // Reusing the prototype would make every id refer to the same record.
            DataRecord record = prototype.newInstance();
            record.readFrom(stream);
            table.put(record.id, record);
         }

         // close sits inside the try, so it is skipped when a read throws.
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Reads a count-prefixed list of records and appends them in file order.
   public static void loadList(String path, String name, Vector list, DataRecord prototype) {
      // Works like loadTable but appends to a Vector, which keeps every record in file order,
      // including repeated ids.
      try {
         ResourceLoader loader = new ResourceLoader(path);
         Resource resource = loader.load(name);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getBytes()));
         short count = stream.readShort();

         for(int i = 0; i < count; ++i) {
            DataRecord record = prototype.newInstance();
            record.readFrom(stream);
            list.addElement(record);
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static final void loadAll() {
      loadTable("/r15", "ArmData.std", armTable, new ArmData());
      loadTable("/r15", "package.std", packageTable, new PackageData());
      loadTable("/r15", "playerType.std", playerTypeCache, new PlayerType());
      // PropType.readFrom calls getArmData while parsing, so ArmData.std must already be loaded at
      // this point. If it were loaded later, every PropType's arm link would be unresolved.
      loadTable("/r15", "propType.std", propTypeCache, new PropType());
      loadTable("/r15", "enemyData.std", enemyDataTable, new EnemyData());
      loadTable("/r15", "ObjGrowUpExpressions.std", growthTable, new GrowthTable());
      loadTable("/r15", "PlaceData.std", placeTable, new PlaceData());
      loadTable("/r15", "bossType.std", bossTypeTable, new BossType());
      loadTable("/r15", "ChangeArmData.std", changeArmTable, new ChangeArmData());
      loadTable("/r15", "SkillData.std", skillTable, new SkillData());
      loadTable("/r15", "ShopData.std", shopTable, new ShopData());
      loadTable("/r15", "enemyGroup.std", enemyGroupTable, new EnemyGroup());
      // loadSystem runs last and reads its own file, independent of the tables.
      loadSystem();
   }

   public static BossType getBossType(int id) {
      return (BossType)bossTypeTable.get(id);
   }

   public static ShopData getShopData(int id) {
      return (ShopData)shopTable.get(id);
   }

   public static SkillData getSkillData(int id) {
      return (SkillData)skillTable.get(id);
   }

   public static ChangeArmData getChangeArmData(int id) {
      return (ChangeArmData)changeArmTable.get(id);
   }

   public static PropType getPropType(int id) {
      return (PropType)propTypeCache.get(id);
   }

   public static ArmData getArmData(int id) {
      return (ArmData)armTable.get(id);
   }

   public static EnemyGroup getEnemyGroup(int id) {
      return (EnemyGroup)enemyGroupTable.get(id);
   }

   public static PackageData getPackageData(int id) {
      return (PackageData)packageTable.get(id);
   }

   public static EnemyData getEnemyData(int id) {
      return (EnemyData)enemyDataTable.get(id);
   }

   public static GrowthTable getGrowthTable(int id) {
      return (GrowthTable)growthTable.get(id);
   }

   public static PlaceData getPlaceData(int id) {
      return (PlaceData)placeTable.get(id);
   }

   private static void loadSystem() {
      try {
         ResourceLoader loader = new ResourceLoader("/r15");
         Resource resource = loader.load("system.std");
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getBytes()));
         // This leading short is read and discarded. Unlike loadTable, this file has no record
         // loop.
         stream.readShort();
         // Four signed bytes set Actor's physics statics, in file order.
         Actor.gravity = stream.readByte();
         Actor.slideDelta = stream.readByte();
         Actor.maxFallSpeed = stream.readByte();
         Actor.slideFriction = stream.readByte();
         expPerLevel = stream.readShort();
         expBase = stream.readShort();
         goldPerLevel = stream.readShort();
         goldBase = stream.readShort();
         // The file order is elite exp, boss exp, elite gold, then boss gold, which differs from
         // the field declaration order.
         eliteExpFactor = stream.readShort();
         bossExpFactor = stream.readShort();
         eliteGoldFactor = stream.readShort();
         bossGoldFactor = stream.readShort();
         enemyHpPercent = stream.readShort();
         stream.close();
      } catch (Exception e) {
         // If reading stops early, fields read before the failure keep their new values and the
         // rest keep their old ones. For example, enemyHpPercent stays 100.
         e.printStackTrace();
      }

   }

   /**
    * Reads a short length and then that many shorts. For example, the bytes 00 02 00 05 FF FF give
    * {5, -1}. A negative length throws NegativeArraySizeException.
    */
   public static final short[] readShortArray(DataInputStream stream) throws Exception {
      short[] values = new short[stream.readShort()];

      for(int i = 0; i < values.length; ++i) {
         values[i] = stream.readShort();
      }

      return values;
   }

   /**
    * Computes (value * goldPerLevel + goldBase) * multiplier. For example, with mul 2 and add 3, a
    * value of 5 and a multiplier of 4 give (10 + 3) * 4 = 52. Int arithmetic wraps on overflow.
    */
   public static final int goldReward(int value, int multiplier) {
      return (value * goldPerLevel + goldBase) * multiplier;
   }

   /**
    * Same form as above but using expPerLevel and expBase. The result is 0 before loadSystem has
    * run.
    */
   public static final int expReward(int value, int multiplier) {
      return (value * expPerLevel + expBase) * multiplier;
   }

   static {
      // The tables are created when the class loads so that loadTable can fill them in place. No
      // code here ever replaces these references.
      armTable = new IntHashtable();
      packageTable = new IntHashtable();
      playerTypeCache = new IntHashtable();
      propTypeCache = new IntHashtable();
      skillTable = new IntHashtable();
      enemyDataTable = new IntHashtable();
      growthTable = new IntHashtable();
      changeArmTable = new IntHashtable();
      bossTypeTable = new IntHashtable();
      placeTable = new IntHashtable();
      shopTable = new IntHashtable();
      enemyGroupTable = new IntHashtable();
   }
}
