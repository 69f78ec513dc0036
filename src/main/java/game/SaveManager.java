package game;

import app.util.ArrayUtil;
import app.util.IntHashtable;
import game.actor.EncounterActor;
import game.actor.Npc;
import game.battle.BattleScene;
import game.battle.ProgressData;
import task.TaskRegistry;
import ui.ItemActionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Persistence manager for player progress and game state.
 *
 * <p>It manages multiple record stores for different data categories:</p>
 *
 * <ul>
 *   <li>{@code playerData}   — player progress</li>
 *   <li>{@code bag}          — inventory items</li>
 *   <li>{@code stageData}    — per-map encounter state tables</li>
 *   <li>{@code scriptNpc}    — script-controlled NPC state</li>
 *   <li>{@code hasRecord}    — whether a save exists</li>
 *   <li>{@code ah}           — auction house data</li>
 *   <li>{@code option}       — global application settings</li>
 * </ul>
 *
 * <p>All operations catch exceptions internally and log them via
 * {@code printStackTrace()}.</p>
 */
public class SaveManager
{
	// ---- option flags ----
	/**
	 * Volume, defaults to 60.
	 */
	public static byte volume;

	/**
	 * Vibration on, defaults to true.
	 */
	public static boolean vibrationOn;

	// ---- player progress ----
	/**
	 * In-memory representation of the player's current progress state.
	 */
	public static ProgressData playerData;

	/**
	 * Whether a save record exists.
	 */
	private static boolean hasRecord;

	/**
	 * Score, stored at the start of the player data record.
	 */
	public static int score;

	// ---- map state cache (persisted to RMS keyed by stage*10000+map) ----
	/**
	 * Persisted map state cache. Each entry maps a composite key
	 * ({@code stageIndex * 10000 + mapIndex}) to a byte array
	 * containing the serialized encounter states for that map.
	 */
	public static IntHashtable stageStore;
	
	static
	{
		// After class load, playerData and stageStore are never null.
		playerData = new ProgressData();
		stageStore = new IntHashtable();
	}

	private SaveManager() {}

	// ---- option persistence ----

	/**
	 * Load global option settings from the {@code option} record store.
	 * Applies defaults when no record exists.
	 */
	public static void loadOptions()
	{
		try
		{
			byte[] record = ArrayUtil.readRecord("option");
			// Defaults apply only when the record is missing. A failed read keeps whatever values
			// were already set.
			if (record == null)
			{
				// no record — apply defaults
				volume = 60;
				vibrationOn = true;
				return;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(record);
			DataInputStream ds = new DataInputStream(in);
			// Field order, a byte then a boolean, must match saveOptions.
			volume = ds.readByte();
			vibrationOn = ds.readBoolean();
			ds.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Serialize and persist current option settings.
	 */
	public static void saveOptions()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			ds.writeByte(volume);
			ds.writeBoolean(vibrationOn);
			// DataOutputStream writes straight through to the byte array, so the bytes are
			// complete before close.
			ArrayUtil.writeRecord("option", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- player data persistence ----

	/**
	 * Load the full player state from the {@code playerData} record store,
	 * in the order written by {@link #savePlayer()}.
	 *
	 * <p>If the record does not exist, the battle scene is initialized
	 * via {@link BattleScene#setupBattle()}.</p>
	 */
	public static void loadPlayer()
	{
		try
		{
			byte[] bytes = ArrayUtil.readRecord("playerData");
			if (bytes == null)
			{
				// new game — initialize everything from scratch
				BattleScene.getInstance().setupBattle();
				playerData.width = -1;
				playerData.height = 0;
				return;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			// Reads score, progress, slots, tasks, skills, counter and menu. This order must mirror
			// savePlayer field for field.
			score = ds.readShort();
			playerData.read(ds);
			BattleScene.getInstance().formation.load(ds);
			TaskRegistry.getInstance().restore(ds);
			BattleScene.getInstance().readSkills(ds);
			BattleScene.getInstance().stats.level = ds.readShort();
			BattleScene.getInstance().levelTracker.load(ds);
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Reached after a successful load and after a read that failed partway, so these two
		// values never come from the record.
		playerData.width = -1;
		playerData.height = 0;
	}

	/**
	 * Serialize and persist the full player state to the {@code playerData}
	 * record store.
	 *
	 * <p>Must match the exact read order in {@link #loadPlayer()}.</p>
	 */
	public static void savePlayer()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			// Stored as a short, so score values outside -32768..32767 come back truncated.
			ds.writeShort(score);
			playerData.write(ds);
			BattleScene.getInstance().formation.save(ds);
			TaskRegistry.getInstance().save(ds);
			BattleScene.getInstance().writeSkills(ds);
			// The counter is also stored as a short and truncated the same way.
			ds.writeShort(BattleScene.getInstance().stats.level);
			BattleScene.getInstance().levelTracker.save(ds);
			ArrayUtil.writeRecord("playerData", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- record flag persistence ----

	/**
	 * Load the "has save" flag from the {@code hasRecord} record store.
	 */
	public static void loadHasRecord()
	{
		try
		{
			byte[] bytes = ArrayUtil.readRecord("hasRecord");
			if (bytes == null)
			{
				// A missing record means no save. A record that fails to parse leaves hasRecord
				// unchanged.
				hasRecord = false;
				return;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			hasRecord = ds.readBoolean();
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Serialize and persist the "has save" boolean flag.
	 */
	public static void saveHasRecord()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			ds.writeBoolean(hasRecord);
			ArrayUtil.writeRecord("hasRecord", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Mark whether a save record exists in storage.
	 *
	 * @param exists existence flag
	 */
	public static void setHasRecord(boolean exists)
	{
		// Changes memory only. saveHasRecord must be called to persist it.
		hasRecord = exists;
	}

	/**
	 * Check whether a save record exists.
	 *
	 * @return true if a save record has been detected
	 */
	public static boolean getHasRecord()
	{
		return hasRecord;
	}

	// ---- inventory persistence ----

	/**
	 * Load inventory data from the {@code bag} record store.
	 */
	public static void loadBag()
	{
		try
		{
			byte[] bytes = ArrayUtil.readRecord("bag");
			// With no bag record, the inventory is left as it is.
			if (bytes == null) return;
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			ItemActionManager.getInstance().loadSlots(ds);
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Serialize and persist inventory data to the {@code bag} record store.
	 */
	public static void saveBag()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			ItemActionManager.getInstance().saveSlots(ds);
			ArrayUtil.writeRecord("bag", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- stage / map data persistence ----

	/**
	 * Load previously saved map state caches from the {@code stageData}
	 * record store. Each entry is stored as {@code key(int) + length(int) + data(bytes)}.
	 */
	public static void loadStages()
	{
		try
		{
			byte[] bytes = ArrayUtil.readRecord("stageData");
			if (bytes == null) return;
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			// The entry count is a short, matching the writeShort in saveStages.
			short count = ds.readShort();
			for(int i = 0; i < count; i++)
			{
				int key = ds.readInt();
				byte[] data = new byte[ds.readInt()];
				ds.read(data);
				// Entries are added to stageStore without clearing it first.
				stageStore.put(key, data);
			}
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Persist all cached map states to the {@code stageData} record store.
	 * Each entry is written as {@code key(int) + length(int) + data(bytes)}.
	 */
	public static void saveStages()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			// Order does not matter, because each entry carries its own key.
			Enumeration keys = stageStore.keys();
			ds.writeShort(stageStore.size());
			while(keys.hasMoreElements())
			{
				Integer key = (Integer)keys.nextElement();
				ds.writeInt(key.intValue());
				byte[] data = (byte[])stageStore.get(key);
				// Each entry takes 8 bytes plus its data. For example, key 20003 with 12 data
				// bytes uses 20 bytes after the 2-byte count.
				ds.writeInt(data.length);
				ds.write(data);
			}
			ArrayUtil.writeRecord("stageData", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- summary storage ----

	/**
	 * Load the auction house data from the {@code ah} record store.
	 */
	public static void loadAh()
	{
		try
		{
			byte[] bytes = ArrayUtil.readRecord("ah");
			if (bytes == null)
			{
				// With no record, the auction house is reset rather than left as it was.
				GameController.getInstance().auctionHouse.resetSlots();
				return;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			GameController.getInstance().auctionHouse.read(ds);
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Persist the auction house data to the {@code ah} record store.
	 */
	public static void saveAh()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			GameController.getInstance().auctionHouse.write(ds);
			ArrayUtil.writeRecord("ah", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Load script-controlled NPC states from the {@code scriptNpc} record
	 * store. Does nothing while a stage is playing, and only restores the
	 * NPCs if the current mode and sub-mode match the saved ones.
	 */
	public static void loadScriptNpc()
	{
		// Skipped while a stage is playing. saveScriptNpc has the same guard, so the record only
		// ever reflects state outside a stage.
		if (GameController.getInstance().isPlayingStage) return;
		try
		{
			byte[] bytes = ArrayUtil.readRecord("scriptNpc");
			if (bytes == null) return;
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream ds = new DataInputStream(in);
			short mode = ds.readShort();
			short subMode = ds.readShort();
			// only restore if we're in the same mode
			if (mode == GameController.getInstance().mode &&
				subMode == GameController.getInstance().subMode)
			{
				short nNpc = ds.readShort();
				for(int i = 0; i < nNpc; i++)
				{
					// Each entry is a short, an int and two shorts, followed by the NPC's
					// settings. This must match what Npc.save emits in saveScriptNpc.
					short id = ds.readShort();
					int col = ds.readInt();
					short x = ds.readShort();
					short y = ds.readShort();
					GameController.stageData.lookup(id, col, x, y).loadSettings(ds);
				}
			}
			ds.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Persist script-controlled NPC states to RMS. Does nothing while a
	 * stage is playing.
	 */
	public static void saveScriptNpc()
	{
		if (GameController.getInstance().isPlayingStage) return;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			ds.writeShort(GameController.getInstance().mode);
			ds.writeShort(GameController.getInstance().subMode);
			int len = GameController.stageData.npcs.size();
			ds.writeShort(len);
			for(int i = 0; i < len; i++)
			{
				Npc npc = (Npc)GameController.stageData.npcs.elementAt(i);
				npc.save(ds);
			}
			ArrayUtil.writeRecord("scriptNpc", out.toByteArray());
			ds.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- per-map state cache (kept in stageStore) ----

	/**
	 * Save encounter state for a specific map.
	 * Cached in {@link #stageStore} keyed by {@code stageIndex * 10000 + mapIndex}.
	 *
	 * @param stage the stage index
	 * @param map   the map index within that stage
	 */
	 public static void saveMapState(int stage, int map)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(out);
			// No count is written. loadMapState reads one block per encounter in list order, so
			// the list must have the same length and order when restored.
			Vector encounters = GameController.stageData.encounters;
			for(int i = 0; i < encounters.size(); i++)
			{
				EncounterActor encounter = (EncounterActor)encounters.elementAt(i);
				encounter.save(ds);
			}
			byte[] bytes = out.toByteArray();
			int key = mapKey(stage, map);
			// Cached in memory only. It reaches storage through saveStages.
			stageStore.put(key,bytes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restore encounter state for a specific map from the cache written by
	 * {@link #saveMapState}.
	 *
	 * @param stage the stage index
	 * @param map   the map index within that stage
	 */
	 public static void loadMapState(int stage, int map)
	{
		try
		{
			int key = mapKey(stage, map);
			Object entry = stageStore.get(key);
			// With no cached entry for this map, the encounters keep their current state.
			if (entry != null)
			{
				byte[] bytes = (byte[])entry;
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				DataInputStream ds = new DataInputStream(in);
				Vector encounters = GameController.stageData.encounters;
				for(int i = 0; i < encounters.size(); i++)
				{
					EncounterActor encounter = (EncounterActor)encounters.elementAt(i);
					encounter.loadSettings(ds);
					// Started once more, the encounter takes the state just read.
					encounter.onStart();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Compute an integer key for the stage store hashtable from stage and
	 * map indices. Formula: {@code stageIndex * 10000 + mapIndex}.
	 *
	 * @param stage the stage index
	 * @param map   the map index
	 * @return the composite hash key
	 */
	public static int mapKey(int stage, int map)
	{
		// For example, stage 2 and map 3 give 20003. Keys stay distinct only while map is
		// below 10000.
		return (stage * 10000 + map);
	}

	/** Deletes a record store; one that does not exist is already gone. */
	private static void deleteStore(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Delete the persisted progress record stores and reset the in-memory
	 * state to defaults.
	 */
	public static void deleteAllRecords()
	{
		try
		{
			// The option and ah stores are not deleted, so settings and summary data survive.
			deleteStore("bag");
			deleteStore("playerData");
			deleteStore("hasRecord");
			deleteStore("scriptNpc");
			deleteStore("stageData");
			hasRecord = false;
			stageStore.clear();

			// reinitialize in-memory state to fresh-game defaults
			playerData = new ProgressData();
			ItemActionManager.getInstance().init();
			TaskRegistry.getInstance().refresh();
			// Components are created before setupBattle runs on them.
			BattleScene.getInstance().createComponents();
			BattleScene.getInstance().setupBattle();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
