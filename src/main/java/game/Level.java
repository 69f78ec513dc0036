/*
 * Holds one stage's contents and the operations over them. load reads a "/r3" resource as one
 * stream in a fixed order: action entries, conditions, regions, requirements, sprite ids, then
 * object sections. Each object goes into its section list and, by layer, into one of three draw
 * groups. readRoot, readBlocks and readBlockRefs read the root or player, the NPCs and the
 * encounters from a caller's stream, and relinkAll then starts the objects and loads NPC and
 * encounter sprites. In battle, enemy sprites, overlays and timed effects live in their own lists,
 * which the draw and update methods walk, and lookups match actors by spriteSpec.variant.
 */
package game;

import game.battle.Actor;
import game.battle.Entity;
import game.battle.BattleScene;
import game.battle.BossUnit;
import game.battle.Hero;
import game.battle.Stage1;
import game.battle.Stage2;
import game.battle.TimedSprite;
import game.battle.Upgrade;
import game.actor.EncounterActor;
import game.actor.Npc;
import game.actor.PlayerUnit;
import game.action.ActionBase;
import game.action.ActionEntry;
import game.action.CameraAction;
import game.action.Condition;
import game.action.ItemAction;
import game.action.MapAction;
import game.action.MapViewAction;
import game.action.RegionData;
import game.action.Requirement;
import game.action.SpeechAction;
import game.action.WaitAction;
import game.data.DataLoader;
import game.data.EnemyData;
import game.data.EnemyGroup;
import game.data.PackageData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.util.ArrayUtil;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.geom.Rect;
import engine.core.view.MessageBox;

public class Level {

	/**
	 * Set by readRoot to the battle scene, then replaced by the player when the stream carries
	 * one. findEntity kind 1 returns it, and updateObjects and updateAll step it.
	 */
	public Actor rootItem;

	/** The map's player, read by readRoot when the stage has one; null on a battle stage. */
	public PlayerUnit player;

	/** The actor a checkpoint made current (CheckpointData.apply). */
	public Actor activeActor;

	/**
	 * First boolean readRoot reads; when true the battle scene reads its default index and becomes
	 * rootItem.
	 */
	public boolean hasRoot;

	/**
	 * Second boolean readRoot reads; when true a PlayerUnit reads its data and takes over
	 * rootItem.
	 */
	public boolean hasExtra;

	/**
	 * Battle Heroes added by addSprite, matched by their group id in spriteSpec.variant.
	 */
	public Vector sprites = new Vector();

	/**
	 * Fresh timed sprites from spawnEffect and spawnEffectOn.
	 */
	public Vector effects = new Vector();

	/**
	 * Drawn by drawPriority, apart from the other effects.
	 */
	public Vector priorityEffects = new Vector();

	/**
	 * Filled by initEffectPool; acquirePooled falls back to element 0, so the pool must be filled
	 * before the pooled id is spawned.
	 */
	public Vector effectPool = new Vector();

	/**
	 * Sprite ids from readIds, handed to loadIdSprites, so load must run first.
	 */
	private int[] ids;

	/**
	 * ActionEntry records by id, read by readEntries and used by runEntry and refreshState.
	 */
	private IntHashtable entryTable = new IntHashtable();

	/**
	 * Condition records keyed by their index field, not an id.
	 */
	private IntHashtable conditionTable = new IntHashtable();

	private IntHashtable regionTable = new IntHashtable();

	private IntHashtable requirementTable = new IntHashtable();

	/**
	 * Object sections filled by readAll in stream order; each object's class comes from its type
	 * code in createObject, not from the section.
	 */
	public Vector floors = new Vector();

	public Vector walls = new Vector();

	public Vector doors = new Vector();

	public Vector chests = new Vector();

	public Vector switches = new Vector();

	public Vector traps = new Vector();

	public Vector pickups = new Vector();

	public Vector backdrops = new Vector();

	public Vector props = new Vector();

	/**
	 * NPCs from readBlocks and from addNpc at run time.
	 */
	public Vector npcs = new Vector();

	/**
	 * Encounters from readBlockRefs; they are also put in registry.
	 */
	public Vector encounters = new Vector();

	public Vector placedNpcs = new Vector();

	/**
	 * BossUnits from createOverlay; findEntity kind 3 returns the first one.
	 */
	public Vector overlays = new Vector();

	/**
	 * Stream objects with layer 1; drawLayers draws this group first.
	 */
	private Vector interactives = new Vector();

	/**
	 * Layer 2 objects plus the player, encounters and NPCs (added by relinkAll or addNpc); drawn
	 * second.
	 */
	public Vector registry = new Vector();

	/**
	 * Layer 3 objects; drawn third, before the effects.
	 */
	private Vector tickers = new Vector();

	/**
	 * The kind picks the source: 1 the root, 2 a battle sprite, 3 the first overlay (index
	 * ignored), 12 an NPC, 13 an encounter, 6 a stream object whose type code is arg, 14 an NPC of
	 * the live auction. Any other kind gives null. Example: (6, 17, 4) looks for variant 4 among
	 * the chests, then the traps.
	 */
	public Actor findEntity(int kind, int arg, int index) {
		Actor result = null;
		switch (kind) {
		case 1:
			result = this.rootItem;
			break;

		case 2:
			result = this.findById(this.sprites, index);
			break;

		case 3:
			if (this.overlays.size() > 0) {
				result = (Actor) this.overlays.elementAt(0);
			}
			break;

		case 12:
			result = this.findById(this.npcs, index);
			break;

		case 13:
			result = this.findById(this.encounters, index);
			break;

		case 6:
			result = this.findByType(arg, index);
			break;

		case 14:
			result = GameController.getInstance().liveAuction.getNpc(index);
		}

		return result;
	}

	/**
	 * A PlayerUnit is built even when hasExtra is false and is then dropped. With both flags true,
	 * rootItem ends as the player.
	 */
	public void readRoot(DataInputStream dis) throws Exception {
		this.hasRoot = dis.readBoolean();
		BattleScene root = BattleScene.getInstance();
		if (this.hasRoot) {
			root.readDefaultIndex(dis);
			this.rootItem = root;
		}
		this.hasExtra = dis.readBoolean();
		PlayerUnit player = new PlayerUnit();
		if (this.hasExtra) {
			player.readExtra(dis);
			this.registry.addElement(player);
			this.rootItem = player;
			this.player = player;
		}
	}

	/**
	 * Only the current battle's enemy group is read; with no battle both lists come back empty.
	 * The palette table is filled as a side effect for loadEnemySprites.
	 */
	private Vector[] collectGroups(IntHashtable table) {
		Vector imageKeyList = new Vector();
		Vector spriteKeyList = new Vector();
		EncounterActor encounter = GameController.getInstance().battle;
		if (encounter != null) {
			EnemyGroup group = DataLoader.getEnemyGroup(encounter.groupId);
			this.collectInto(imageKeyList, spriteKeyList, table, group);
		}
		return new Vector[] { imageKeyList, spriteKeyList };
	}

	/**
	 * Each enemy of the group adds its image key and sprite key to the lists and its palette to
	 * the table; a null group adds nothing.
	 */
	private void collectInto(Vector imageKeyList, Vector spriteKeyList, IntHashtable table, EnemyGroup group) {
		if (group != null) {
			for (int i = 0; i < group.enemyIds.length; ++i) {
				EnemyData monster = DataLoader.getEnemyData(group.enemyIds[i]);
				ArrayUtil.addUnique(imageKeyList, monster.imageKey);
				ArrayUtil.addUnique(spriteKeyList, monster.spriteKey);
				this.indexPalettes(table, monster);
			}
		}
	}

	// Groups the enemy's palette ids under its image key.
	private void indexPalettes(IntHashtable table, EnemyData monster) {
		int imageKey = monster.imageKey;
		short paletteId = monster.paletteId;
		// Palette ids of 0 or less are skipped. Keying the inner table by the palette id drops repeats.
		if (paletteId > 0) {
			IntHashtable palettes = (IntHashtable) table.get(imageKey);
			if (palettes == null) {
				palettes = new IntHashtable();
				palettes.put(paletteId, new Integer(paletteId));
				table.put(imageKey, palettes);
			} else {
				palettes.put(paletteId, new Integer(paletteId));
			}
		}
	}

	/**
	 * Steps run in order: loadUnit, initSprite, group id, onStart, onDefeat. The gid is cast to
	 * short, so it must fit in 16 bits to be matched later by findById.
	 */
	public Hero addSprite(int type, int gid) {
		Hero hero = new Hero();
		hero.loadUnit(type);
		hero.initSprite();
		// The group id is set after initSprite and before onStart and onDefeat run.
		hero.spriteSpec.variant = (short) gid;
		hero.onStart();
		hero.onDefeat();
		this.sprites.addElement(hero);
		return hero;
	}

	/**
	 * Image keys load with their palette rows as kind 1, sprite keys without palettes as kind 2.
	 * GameController's battle must be set beforehand, or nothing is loaded.
	 */
	public void loadEnemySprites() {
		IntHashtable paletteTable = new IntHashtable();
		Vector[] lists = this.collectGroups(paletteTable);
		Vector imageKeyList = lists[0];
		Vector spriteKeyList = lists[1];
		int[] imageKeys = ArrayUtil.toIntArray(imageKeyList);
		int[][] paletteGroups = new int[imageKeys.length][];
		for (int i = 0; i < imageKeys.length; ++i) {
			int imageKey = imageKeys[i];
			IntHashtable palettes = (IntHashtable) paletteTable.get(imageKey);
			if (palettes != null) {
				// Example: enemies (image 5, palette 3), (image 5, palette 7) and (image 8, palette 0) give
				// imageKeys [5, 8] and paletteGroups [{3, 7}, null]. The inner order follows the table's key
				// order, and an image key with no palette keeps a null row.
				paletteGroups[i] = new int[palettes.size()];
				Enumeration keys = palettes.keys();
				int j = 0;
				while (keys.hasMoreElements()) {
					Integer key = (Integer) keys.nextElement();
					paletteGroups[i][j++] = key.intValue();
				}
			}
		}
		SpriteCache.loadSpriteBatch("/r7", imageKeys, paletteGroups, (byte) 1, false);
		SpriteCache.loadSpriteBatch("/r7", ArrayUtil.toIntArray(spriteKeyList), null, (byte) 2, false);
	}

	/**
	 * Re-runs initSprite and onStart on each sprite but not onDefeat, and leaves the group id as
	 * it was.
	 */
	public void refreshSprites() {
		int i = 0;
		for (int n = this.sprites.size(); i < n; ++i) {
			Hero hero = (Hero) this.sprites.elementAt(i);
			hero.initSprite();
			hero.onStart();
		}
	}

	/**
	 * Linear scan in list order; the first actor whose variant equals id wins, and an empty list
	 * or no match gives null.
	 */
	public Actor findById(Vector list, int id) {
		int i = 0;
		for (int n = list.size(); i < n; ++i) {
			Actor item = (Actor) list.elementAt(i);
			if (item.spriteSpec.variant == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Sprites are tested before overlays, so the result lists sprites first, each part in list
	 * order.
	 */
	public Vector selectMatching(Rect rect) {
		Vector result = new Vector();
		int i = 0;
		for (int n = this.sprites.size(); i < n; ++i) {
			Actor item = (Actor) this.sprites.elementAt(i);
			if (item.getBounds().intersects(rect)) {
				result.addElement(item);
			}
		}
		i = 0;
		for (int n = this.overlays.size(); i < n; ++i) {
			Actor item = (Actor) this.overlays.elementAt(i);
			if (item.getBounds().intersects(rect)) {
				result.addElement(item);
			}
		}
		return result;
	}

	/**
	 * Each call appends nine more pooled sprites of the pooled effect id.
	 */
	public void initEffectPool() {
		for (int i = 0; i < 9; ++i) {
			Entity sp = TimedSprite.create(1002003, 0, (byte) 3, 0, 0);
			sp.setActive(true);
			this.effectPool.addElement(sp);
		}
	}

	// Reuses a finished pooled sprite, or the first one if none is finished.
	private TimedSprite acquirePooled(byte kind, int x, int y) {
		for (int i = 0; i < this.effectPool.size(); ++i) {
			TimedSprite sp = (TimedSprite) this.effectPool.elementAt(i);
			if (sp.isFinished()) {
				sp.restart(kind, x, y);
				return sp;
			}
		}
		// Reached when all pooled sprites are busy: element 0 is cut short and restarted at the
		// new spot.
		TimedSprite sp = (TimedSprite) this.effectPool.elementAt(0);
		sp.restart(kind, x, y);
		return sp;
	}

	public TimedSprite spawnEffect(int id, int frame, byte kind, int x, int y) {
		// An id of 0 means no effect, and null is returned.
		if (id == 0) {
			return null;
		}
		// This effect is served from the pool.
		if (id == 1002003) {
			return this.acquirePooled(kind, x, y);
		}
		// updateInView runs before the sprite joins a list, so its first frame already knows
		// whether it is in view.
		TimedSprite sp = TimedSprite.create(id, frame, kind, x, y);
		sp.updateInView();
		if (this.usesPriority(id)) {
			this.priorityEffects.addElement(sp);
		} else {
			this.effects.addElement(sp);
		}
		return sp;
	}

	/**
	 * Unlike spawnEffect, the pooled id gets no special case here; a new sprite bound to the
	 * anchor is created.
	 */
	public TimedSprite spawnEffectOn(int id, int frame, byte kind, Actor anchor) {
		if (id == 0) {
			return null;
		}
		TimedSprite sp = TimedSprite.create(id, frame, kind, anchor);
		sp.updateInView();
		if (this.usesPriority(id)) {
			this.priorityEffects.addElement(sp);
		} else {
			this.effects.addElement(sp);
		}
		return sp;
	}

	/**
	 * Returns false for every id, so both spawn methods add to effects.
	 */
	private boolean usesPriority(int id) {
		return false;
	}

	/**
	 * Runs the same three steps as updateEffects.
	 */
	public void releaseAll() {
		Actor.updateAll(this.priorityEffects);
		Actor.updateAll(this.effects);
		Actor.updateAllKeep(this.effectPool);
	}

	public void drawPriority(Graphics g) {
		Actor.drawAll(g, this.priorityEffects);
	}

	/**
	 * The pool is drawn first, so new effects paint over pooled ones.
	 */
	public void drawEffects(Graphics g) {
		Actor.drawAll(g, this.effectPool);
		Actor.drawAll(g, this.effects);
	}

	/** Draws the battle units: the enemy sprites, then the overlays (bosses). */
	public void drawUnits(Graphics g) {
		Actor.drawAll(g, this.sprites);
		Actor.drawAll(g, this.overlays);
	}

	/** One battle frame for the effects: each steps, and finished ones leave their lists. */
	public void updateEffects() {
		Actor.updateAll(this.priorityEffects);
		Actor.updateAll(this.effects);
		// Pooled sprites stay in the pool when finished, ready for acquirePooled.
		Actor.updateAllKeep(this.effectPool);
	}

	/** Works out again which battle units are near the view, as draw and target checks read it. */
	public void refresh() {
		for (int i = 0; i < this.sprites.size(); ++i) {
			((Actor) this.sprites.elementAt(i)).updateInView();
		}
		for (int i = 0; i < this.overlays.size(); ++i) {
			((Actor) this.overlays.elementAt(i)).updateInView();
		}
	}

	/**
	 * Static, so the item is not added to any list of the level; it is set to mode 2 after
	 * initSprite.
	 */
	public static Upgrade createItem(int typeId) {
		Upgrade item = new Upgrade(typeId);
		item.initSprite();
		item.setMode((byte) 2);
		return item;
	}

	/**
	 * One Upgrade per id from getValidIds, in that order. A missing package gives null, and a
	 * package with no ids gives an empty array.
	 */
	public static Upgrade[] createItems(int sceneId) {
		PackageData room = DataLoader.getPackageData(sceneId);
		if (room != null) {
			int[] typeIds = room.getValidIds();
			int n = typeIds.length;
			Upgrade[] items = new Upgrade[n];
			for (int i = 0; i < n; ++i) {
				items[i] = createItem(typeIds[i]);
			}
			return items;
		}
		return null;
	}

	/**
	 * Any failure, reading or parsing, is rethrown as a RuntimeException naming the level and the
	 * cause.
	 */
	public void load(String name) {
		try {
			ResourceLoader loader = new ResourceLoader("/r3");
			Resource res = loader.load(name);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(res.getBytes()));
			// The reads must stay in this order because the resource is one sequential stream. Any
			// exception stops the load and the stage with it.
			this.readEntries(dis);
			this.readConditions(dis);
			this.readRegions(dis);
			this.readRequirements(dis);
			this.readIds(dis);
			this.readAll(dis);
			dis.close();
			dis = null;
		} catch (Exception e) {
			throw new RuntimeException("level " + name + ": " + e);
		}
	}

	/**
	 * The count is a signed short, and each record is keyed by its own id.
	 */
	private void readRequirements(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Requirement requirement = new Requirement();
			requirement.readFrom(dis);
			this.requirementTable.put(requirement.id, requirement);
		}
	}

	/**
	 * Same layout as the other table readers: a short count, then records that read themselves.
	 */
	private void readEntries(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			ActionEntry entry = new ActionEntry();
			entry.readFrom(dis);
			this.entryTable.put(entry.id, entry);
		}
	}

	private void readConditions(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Condition condition = new Condition();
			condition.readFrom(dis);
			this.conditionTable.put(condition.index, condition);
		}
	}

	private void readRegions(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			RegionData region = new RegionData();
			region.readFrom(dis);
			this.regionTable.put(region.id, region);
		}
	}

	/**
	 * A short count followed by that many ints, kept in stream order.
	 */
	private void readIds(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		this.ids = new int[n];
		for (int i = 0; i < n; ++i) {
			this.ids[i] = dis.readInt();
		}
	}

	/**
	 * Each record starts with a short type code that picks the class; the object then reads its
	 * own body. Layers 1, 2 and 3 add it to interactives, registry or tickers; other layers, or no
	 * layer, leave it only in target.
	 */
	private void readObjects(DataInputStream dis, Vector target) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			short type = dis.readShort();
			ActionBase obj = createObject(type);
			obj.readFrom(dis);
			target.addElement(obj);
			if (obj.hasLayer()) {
				switch (obj.getLayer()) {
				case 1:
					this.interactives.addElement(obj);
					break;
				case 2:
					this.registry.addElement(obj);
					break;
				case 3:
					this.tickers.addElement(obj);
				}
			}
		}
	}

	/**
	 * Type codes here match the labels in findByType. Any other code gives null.
	 */
	private static ActionBase createObject(short type) {
		ActionBase object = null;
		switch (type) {
		case 9:
			object = new WaitAction();
			break;

		case 12:
			object = new MapViewAction();
			break;

		case 14:
			object = new SpeechAction();
			break;

		case 17:
			object = new ItemAction();
			break;

		case 22:
			object = new CameraAction();
			break;

		case 45:
			object = new MapAction();
		}
		return object;
	}

	/**
	 * Stream section order: floors, walls, doors, chests, traps, switches, pickups, backdrops,
	 * props, then one more section that is read and dropped. Traps come before switches here,
	 * unlike in the field list.
	 */
	private void readAll(DataInputStream dis) throws Exception {
		this.readObjects(dis, this.floors);
		this.readObjects(dis, this.walls);
		this.readObjects(dis, this.doors);
		this.readGroups(dis, this.chests, this.traps, this.switches);
		this.readObjects(dis, this.pickups);
		this.readGroups(dis, this.backdrops, this.props, new Vector());
	}

	private void readGroups(DataInputStream dis, Vector first, Vector second, Vector third) throws Exception {
		this.readObjects(dis, first);
		this.readObjects(dis, second);
		this.readObjects(dis, third);
	}

	/**
	 * Each stream object gets initSprite then onStart. It must run after readBlocks and
	 * readBlockRefs, because the NPC and encounter sprite loads use the lists those fill.
	 */
	public void relinkAll() {
		this.refreshAll(this.floors);
		this.refreshAll(this.walls);
		this.refreshAll(this.doors);
		this.refreshAll(this.chests);
		this.refreshAll(this.switches);
		this.refreshAll(this.traps);
		this.refreshAll(this.pickups);
		this.refreshAll(this.backdrops);
		this.refreshAll(this.props);
		int i = 0;
		for (int n = this.npcs.size(); i < n; ++i) {
			Npc npc = (Npc) this.npcs.elementAt(i);
			this.registry.addElement(npc);
		}
		this.loadGroupSprites(this.npcs, "/r25");
		this.loadGroupSprites(this.encounters, "/r25");
	}

	private void refreshAll(Vector target) {
		int i = 0;
		for (int n = target.size(); i < n; ++i) {
			ActionBase obj = (ActionBase) target.elementAt(i);
			obj.initSprite();
			obj.onStart();
		}
	}

	public RegionData getRegion(int id) {
		return (RegionData) this.regionTable.get(id);
	}

	public Condition findCondition(int id) {
		return (Condition) this.conditionTable.get(id);
	}

	public Requirement getRequirement(int id) {
		return (Requirement) this.requirementTable.get(id);
	}

	/**
	 * Id 0 gives a fresh Condition that is not in the table; any other id returns the table entry
	 * or null.
	 */
	public Condition getConditionOrNew(int id) {
		Condition condition;
		if (id == 0) {
			condition = new Condition();
		} else {
			condition = this.findCondition(id);
		}
		return condition;
	}

	/**
	 * Codes 17 and 45 each search two sections, and the first section wins on a shared id.
	 */
	public Actor findByType(int type, int id) {
		Actor item = null;
		switch (type) {
		case 9:
			item = this.findById(this.floors, id);
			break;

		case 12:
			item = this.findById(this.walls, id);
			break;

		case 14:
			item = this.findById(this.doors, id);
			break;

		case 17:
			item = this.findById(this.chests, id);
			if (item == null) {
				item = this.findById(this.traps, id);
			}
			break;

		case 22:
			item = this.findById(this.pickups, id);
			break;

		case 45:
			item = this.findById(this.backdrops, id);
			// Backdrops are searched before props, so a backdrop wins on a shared id.
			if (item == null) {
				item = this.findById(this.props, id);
			}
			break;
		}
		return item;
	}

	/**
	 * Floors use updateAllActive; the other listed sections use updateAll.
	 */
	public void disposeAll() {
		Actor.updateAll(this.chests);
		Actor.updateAll(this.traps);
		Actor.updateAll(this.switches);
		Actor.updateAllActive(this.floors);
		Actor.updateAll(this.walls);
		Actor.updateAll(this.doors);
		Actor.updateAll(this.backdrops);
		Actor.updateAll(this.props);
		Actor.updateAll(this.encounters);
		Actor.updateAll(this.npcs);
	}

	/**
	 * False when no entry has this index; otherwise the entry's own result.
	 */
	public boolean runEntry(int index) {
		ActionEntry entry = (ActionEntry) this.entryTable.get(index);
		if (entry != null) {
			return entry.run();
		}
		return false;
	}

	/** Works out again whether each ActionEntry may run, once the flags and tasks it needs change. */
	public void refreshState() {
		Enumeration keys = this.entryTable.keys();
		while (keys.hasMoreElements()) {
			int id = ((Integer) keys.nextElement()).intValue();
			((ActionEntry) this.entryTable.get(id)).refresh();
		}
	}

	/**
	 * Marks the zone (the Condition with this index) as entered, so an actor standing in it does
	 * not trip it until it has left once.
	 */
	public void activateZone(int id) {
		Condition zone = this.findCondition(id);
		if (zone != null) {
			zone.activate();
		}
	}

	/** The NPC that Npc.save wrote as (id, col, x, y), or null. */
	public Npc lookup(int id, int col, int x, int y) {
		// The first NPC that reports the saved values wins.
		for (int i = 0; i < this.npcs.size(); ++i) {
			Npc npc = (Npc) this.npcs.elementAt(i);
			if (npc.isSavedAs(id, col, x, y)) {
				return npc;
			}
		}
		return null;
	}

	/**
	 * One map frame: every object (doors, zones and the other sections), the NPCs, the encounters
	 * and the root actor take a step.
	 */
	public void updateObjects() {
		// updateAllKeep keeps finished items, and the root steps after every section.
		Vector[] sections = { this.floors, this.walls, this.doors, this.chests, this.switches,
				this.traps, this.pickups, this.backdrops, this.props, this.npcs, this.encounters };
		for (int i = 0; i < sections.length; ++i) {
			Actor.updateAllKeep(sections[i]);
		}
		if (this.rootItem != null) {
			this.rootItem.update();
		}
	}

	/**
	 * Uses the ids read by load from "/r3", loaded from "/r9" with no palettes.
	 */
	public void loadIdSprites() {
		SpriteCache.loadSpriteSheet("/r9", this.ids, null, false);
	}

	/**
	 * These NPCs join only npcs; relinkAll adds them to registry.
	 */
	public void readBlocks(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Npc npc = new Npc();
			npc.load(dis);
			this.npcs.addElement(npc);
		}
	}

	/**
	 * Each encounter goes to registry at once, unlike NPCs read by readBlocks.
	 */
	public void readBlockRefs(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			EncounterActor encounter = new EncounterActor();
			encounter.load(dis);
			this.registry.addElement(encounter);
			this.encounters.addElement(encounter);
		}
	}

	/**
	 * Keys are gathered over the whole list so each pack loads in two batches (bodies kind 1,
	 * effects kind 2). onStart runs only after both loads finish.
	 */
	private void loadGroupSprites(Vector list, String pack) {
		Vector bodies = new Vector();
		Vector effects = new Vector();
		int i = 0;
		for (int n = list.size(); i < n; ++i) {
			Npc npc = (Npc) list.elementAt(i);
			ArrayUtil.addUnique(bodies, npc.spriteSpec.getImageKey());
			ArrayUtil.addUnique(effects, npc.spriteSpec.getSpriteKey());
		}
		SpriteCache.loadSpriteBatch(pack, ArrayUtil.toIntArray(bodies), null, (byte) 1, false);
		SpriteCache.loadSpriteBatch(pack, ArrayUtil.toIntArray(effects), null, (byte) 2, false);
		i = 0;
		for (int m = list.size(); i < m; ++i) {
			Npc npc = (Npc) list.elementAt(i);
			npc.onStart();
		}
	}

	/**
	 * The sheet is loaded only when the image is not yet cached. The handle becomes the variant
	 * that removeNpc matches; keys and slot are set before onStart.
	 */
	public Npc addNpc(int handle, int unitData, int col, int row) {
		Npc npc = new Npc();
		if (SpriteCache.loadImage(unitData) == null) {
			SpriteCache.loadSpriteSheet("/r25", new int[] { unitData }, null, false);
		}
		npc.spriteSpec.variant = (short) handle;
		npc.spriteSpec.setKeys(unitData);
		npc.setSlot(col, row);
		npc.onStart();
		this.npcs.addElement(npc);
		this.registry.addElement(npc);
		// placedNpcs keeps only NPCs added at run time, not NPCs read from the stream.
		this.placedNpcs.addElement(npc);
		return npc;
	}

	public void removeNpc(int handle) {
		int i = this.npcs.size();
		// The search runs from the end and stops at the first match, so only the most recently
		// added NPC with this handle is removed. placedNpcs is left unchanged.
		while (--i >= 0) {
			Npc npc = (Npc) this.npcs.elementAt(i);
			if (handle == npc.spriteSpec.variant) {
				this.npcs.removeElement(npc);
				this.registry.removeElement(npc);
				break;
			}
		}
	}

	/**
	 * The first NPC in list order that is within range wins; null when none is.
	 */
	public Npc findNearbyActor(Actor sprite, int range) {
		int i = 0;
		for (int n = this.npcs.size(); i < n; ++i) {
			Npc npc = (Npc) this.npcs.elementAt(i);
			if (npc.isNear(sprite, range)) {
				return npc;
			}
		}
		return null;
	}

	/**
	 * Kind 1 builds Stage2 and kind 2 Stage1; other kinds return null with nothing loaded or
	 * added. The batch loads read unitData after init, and onStart runs once the sprites are
	 * loaded.
	 */
	public BossUnit createOverlay(int kind, int level) {
		BossUnit overlay = null;
		switch (kind) {
		case 1:
			overlay = new Stage2();
			break;

		case 2:
			overlay = new Stage1();
			break;

		default:
			overlay = null;
			break;
		}
		if (overlay == null) {
			return null;
		}
		overlay.init(kind, level);
		SpriteCache.loadSpriteBatch("/r8", overlay.unitData.bodyIds, null, (byte) 1, false);
		SpriteCache.loadSpriteBatch("/r8", overlay.unitData.effectIds, null, (byte) 2, false);
		overlay.onStart();
		this.overlays.addElement(overlay);
		return overlay;
	}

	/**
	 * The call order sets the layering: interactives, then registry, then tickers, then effects on
	 * top.
	 */
	public void drawLayers(Graphics g) {
		this.drawGroup(g, this.interactives, GameController.messageBox);
		this.drawGroup(g, this.registry, GameController.messageBox);
		this.drawGroup(g, this.tickers, GameController.messageBox);
		this.drawEffects(g);
	}

	// Draws the group ordered by each item's y.
	private void drawGroup(Graphics g, Vector v, MessageBox messageBox) {
		int i = 0;
		if (v.size() <= 0) {
			return;
		}
		// Each row holds an item's list index and its y, so the sort can reorder items without
		// touching the Vector.
		int[][] order = new int[v.size()][2];
		i = 0;
		for (int n = order.length; i < n; ++i) {
			Actor item = (Actor) v.elementAt(i);
			order[i][0] = i;
			order[i][1] = item.getY();
		}
		ArrayUtil.sortRows(order, 1, true);
		i = 0;
		for (int n = order.length; i < n; ++i) {
			Actor item = (Actor) v.elementAt(order[i][0]);
			// updateInView runs for every item, active or not. Only active items get the message
			// box and are drawn.
			item.updateInView();
			if (item.isInView()) {
				item.messageBox = messageBox;
				item.draw(g);
			}
		}
	}

	/**
	 * True only when there are no enemy sprites and no overlays.
	 */
	public boolean isIdle() {
		if (!this.hasNoSprites()) {
			return false;
		}
		if (this.overlays.size() > 0) {
			return false;
		}
		return true;
	}

	public boolean hasNoSprites() {
		return this.sprites.size() == 0;
	}

	/**
	 * rootItem is used without a null check, so readRoot must have set it first.
	 */
	public void updateAll() {
		this.updateGroup(this.npcs);
		this.updateGroup(this.encounters);
		this.rootItem.onUpdate();
	}

	/**
	 * size() is read again on each pass, so items added during onUpdate are also stepped this
	 * frame.
	 */
	private void updateGroup(Vector target) {
		for (int i = 0; i < target.size(); ++i) {
			Actor item = (Actor) target.elementAt(i);
			item.onUpdate();
		}
	}
}
