package game;

import game.battle.Actor;
import game.battle.Actor2;
import game.battle.BattleScene;
import game.battle.BattleScene2;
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

	public Actor rootItem;

	/** The map's player, read by readRoot when the stage has one; null on a battle stage. */
	public PlayerUnit player;

	/** The actor a checkpoint made current (CheckpointData.apply). */
	public Actor activeActor;

	public boolean hasRoot;

	public boolean hasExtra;

	public Vector sprites = new Vector();

	public Vector effects = new Vector();

	public Vector priorityEffects = new Vector();

	public Vector effectPool = new Vector();

	private int[] ids;

	private IntHashtable itemTable = new IntHashtable();

	private IntHashtable variantTable = new IntHashtable();

	private IntHashtable tileTable = new IntHashtable();

	private IntHashtable recordTable = new IntHashtable();

	public Vector floors = new Vector();

	public Vector walls = new Vector();

	public Vector doors = new Vector();

	public Vector chests = new Vector();

	public Vector switches = new Vector();

	public Vector traps = new Vector();

	public Vector pickups = new Vector();

	public Vector backdrops = new Vector();

	public Vector props = new Vector();

	public Vector npcs = new Vector();

	public Vector encounters = new Vector();

	public Vector placedBlocks = new Vector();

	public Vector overlays = new Vector();

	private Vector interactives = new Vector();

	public Vector registry = new Vector();

	private Vector tickers = new Vector();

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
				// Only the first overlay is ever returned for this kind.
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
			result = GameController.getInstance().ingameMenu.getNpc(index);
		}

		return result;
	}

	public void readRoot(DataInputStream dis) throws Exception {
		this.hasRoot = dis.readBoolean();
		BattleScene root = BattleScene.getInstance();
		if (this.hasRoot) {
			root.readDefaultIndex(dis);
			this.rootItem = root;
		}
		this.hasExtra = dis.readBoolean();
		PlayerUnit player = new PlayerUnit();
		// When both flags are set, the player replaces the scene as rootItem.
		if (this.hasExtra) {
			player.readExtra(dis);
			this.registry.addElement(player);
			this.rootItem = player;
			this.player = player;
		}
	}

	private Vector[] collectGroups(IntHashtable table) {
		Vector hpList = new Vector();
		Vector expList = new Vector();
		EncounterActor bd = GameController.getInstance().battle;
		// With no current battle, both returned lists are empty.
		if (bd != null) {
			EnemyGroup group = DataLoader.getEnemyGroup(bd.rank2);
			this.collectInto(hpList, expList, table, group);
		}
		Vector[] result = new Vector[] { hpList, expList };
		return result;
	}

	private void collectInto(Vector hpList, Vector expList, IntHashtable table, EnemyGroup group) {
		if (group != null) {
			for (int i = 0; i < group.enemyIds.length; ++i) {
				EnemyData monster = DataLoader.getEnemyData(group.enemyIds[i]);
				ArrayUtil.addUnique(hpList, monster.hp);
				ArrayUtil.addUnique(expList, monster.exp);
				this.indexTile(table, monster);
			}
		}
	}

	// Groups the enemy's attack ids under its hp key.
	private void indexTile(IntHashtable table, EnemyData monster) {
		int tid = monster.hp;
		short event = monster.attack;
		// Attacks of 0 or less are skipped. Keying the inner table by the attack id drops repeats.
		if (event > 0) {
			IntHashtable bctList = (IntHashtable) table.get(tid);
			if (bctList == null) {
				bctList = new IntHashtable();
				bctList.put(event, new Integer(event));
				table.put(tid, bctList);
			} else {
				bctList.put(event, new Integer(event));
			}
		}
	}

	public Hero addSprite(int type, int gid) {
		Hero hero = new Hero();
		hero.loadUnit(type);
		hero.initSprite();
		// The group id is set after initSprite and before onStart and onDefeat run.
		hero.animator.variant = (short) gid;
		hero.onStart();
		hero.onDefeat();
		this.sprites.addElement(hero);
		return hero;
	}

	public void saveRoutes() {
		IntHashtable tidTable = new IntHashtable();
		Vector[] tmp = this.collectGroups(tidTable);
		Vector hpList = tmp[0];
		Vector expList = tmp[1];
		int[] hpIds = ArrayUtil.toIntArray(hpList);
		int[][] npcIds = new int[hpIds.length][];
		for (int i = 0; i < hpIds.length; ++i) {
			int tid = hpIds[i];
			IntHashtable bctList = (IntHashtable) tidTable.get(tid);
			if (bctList != null) {
				// Example: enemies (hp 5, attack 3), (hp 5, attack 7) and (hp 8, attack 0) give
				// hpIds [5, 8] and npcIds [{3, 7}, null]. The inner order follows the table's key
				// order, and an hp id with no attack keeps a null row.
				npcIds[i] = new int[bctList.size()];
				Enumeration keys = bctList.keys();
				int j = 0;
				while (keys.hasMoreElements()) {
					Integer ki = (Integer) keys.nextElement();
					npcIds[i][j++] = ki.intValue();
				}
			}
		}
		SpriteCache.loadSpriteBatch("/r7", hpIds, npcIds, (byte) 1, false);
		SpriteCache.loadSpriteBatch("/r7", ArrayUtil.toIntArray(expList), (int[][]) null, (byte) 2, false);
	}

	public void refreshSprites() {
		int i = 0;
		for (int n = this.sprites.size(); i < n; ++i) {
			// Unlike addSprite, this path does not call onDefeat.
			Hero hero = (Hero) this.sprites.elementAt(i);
			hero.initSprite();
			hero.onStart();
		}
	}

	public Actor findById(Vector list, int id) {
		int i = 0;
		for (int n = list.size(); i < n; ++i) {
			Actor item = (Actor) list.elementAt(i);
			if (item.animator.variant == id) {
				return item;
			}
		}
		return null;
	}

	public Vector selectMatching(Rect rect) {
		Vector result = new Vector();
		// Sprites are collected before overlays, so result order follows that.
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

	public void initEffectPool() {
		for (int i = 0; i < 9; ++i) {
			Actor2 sp = TimedSprite.create(1002003, 0, (byte) 3, 0, 0);
			sp.setActive(true);
			this.effectPool.addElement(sp);
		}
	}

	// Reuses a finished pooled sprite, or the first one if none is finished.
	private TimedSprite acquirePooled(byte kind, int gid, int facing) {
		for (int i = 0; i < this.effectPool.size(); ++i) {
			TimedSprite sp = (TimedSprite) this.effectPool.elementAt(i);
			if (sp.isFinished()) {
				sp.restart(kind, gid, facing);
				return sp;
			}
		}
		// With no finished sprite, element 0 is restarted and its running effect is cut short.
		// initEffectPool must run first, or elementAt(0) throws on the empty pool.
		TimedSprite sp = (TimedSprite) this.effectPool.elementAt(0);
		sp.restart(kind, gid, facing);
		return sp;
	}

	public TimedSprite spawnEffect(int unitData, int stageData, byte kind, int groupLevel, int slot) {
		// A unitData of 0 means no effect, and null is returned.
		if (unitData == 0) {
			return null;
		}
		// This effect is served from the pool.
		if (unitData == 1002003) {
			return this.acquirePooled(kind, groupLevel, slot);
		}
		TimedSprite sp = TimedSprite.create(unitData, stageData, kind, groupLevel, slot);
		sp.updateState();
		// usesPriority always returns false, so every effect created here ends up in effects and
		// never in priorityEffects.
		if (this.usesPriority(unitData)) {
			this.priorityEffects.addElement(sp);
		} else {
			this.effects.addElement(sp);
		}
		return sp;
	}

	public TimedSprite spawnEffectOn(int gid, int facing, byte kind, Actor anchor) {
		if (gid == 0) {
			return null;
		}
		TimedSprite sp = TimedSprite.create(gid, facing, kind, anchor);
		sp.updateState();
		if (this.usesPriority(gid)) {
			this.priorityEffects.addElement(sp);
		} else {
			this.effects.addElement(sp);
		}
		return sp;
	}

	private boolean usesPriority(int groupLevel) {
		return false;
	}

	public void releaseAll() {
		Actor.updateAll(this.priorityEffects);
		Actor.updateAll(this.effects);
		// Pooled sprites are reset rather than released, so they can be reused.
		Actor.updateAllKeep(this.effectPool);
	}

	public void drawPriority(Graphics g) {
		Actor.drawAll(g, this.priorityEffects);
	}

	public void drawEffects(Graphics g) {
		// Pooled effects are drawn under regular effects. Priority effects are drawn only through
		// drawPriority.
		Actor.drawAll(g, this.effectPool);
		Actor.drawAll(g, this.effects);
	}

	/** Draws the battle units: the enemy sprites, then the overlays (bosses). */
	public void drawUnits(Graphics g) {
		Actor.drawAll(g, this.sprites);
		Actor.drawAll(g, this.overlays);
	}

	/** One battle frame for the effects: each steps, and finished ones leave their lists. */
	public void reset() {
		Actor.updateAll(this.priorityEffects);
		Actor.updateAll(this.effects);
		// Pooled sprites stay in the pool when finished, ready for acquirePooled.
		Actor.updateAllKeep(this.effectPool);
	}

	/** Works out again which battle units are near the view, as draw and target checks read it. */
	public void refresh() {
		for (int i = 0; i < this.sprites.size(); ++i) {
			((Actor) this.sprites.elementAt(i)).updateState();
		}
		for (int i = 0; i < this.overlays.size(); ++i) {
			((Actor) this.overlays.elementAt(i)).updateState();
		}
	}

	public static Upgrade createTile(int bctId) {
		Upgrade tile = new Upgrade(bctId);
		tile.initSprite();
		tile.setMode((byte) 2);
		return tile;
	}

	public static Upgrade[] createTiles(int sceneId) {
		PackageData room = DataLoader.getPackageData(sceneId);
		// An unknown scene id returns null, not an empty array.
		if (room != null) {
			int[] bctIds = room.getValidIds();
			int n = bctIds.length;
			Upgrade[] tiles = new Upgrade[n];
			for (int i = 0; i < n; ++i) {
				tiles[i] = createTile(bctIds[i]);
			}
			return tiles;
		}
		return null;
	}

	public void load(String res_name) {
		try {
			ResourceLoader rl = new ResourceLoader("/r3");
			Resource res = rl.load(res_name);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(res.getBytes()));
			// The reads must stay in this order because the resource is one sequential stream. Any
			// exception stops the load and the stage with it.
			this.readItems(dis);
			this.readVariants(dis);
			this.readTiles(dis);
			this.readRecords(dis);
			this.readIds(dis);
			this.readAll(dis);
			dis.close();
			dis = null;
		} catch (Exception e) {
			throw new RuntimeException("level " + res_name + ": " + e);
		}
	}

	private void readRecords(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Requirement br = new Requirement();
			br.readFrom(dis);
			this.recordTable.put(br.flagA, br);
		}
	}

	private void readItems(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			ActionEntry ig = new ActionEntry();
			ig.readFrom(dis);
			this.itemTable.put(ig.id, ig);
		}
	}

	private void readVariants(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Condition vr = new Condition();
			vr.readFrom(dis);
			this.variantTable.put(vr.index, vr);
		}
	}

	private void readTiles(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			RegionData rb = new RegionData();
			rb.readFrom(dis);
			this.tileTable.put(rb.x, rb);
		}
	}

	private void readIds(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		this.ids = new int[n];
		for (int i = 0; i < n; ++i) {
			this.ids[i] = dis.readInt();
		}
	}

	private void readObjects(DataInputStream dis, Vector target) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			short jenis = dis.readShort();
			// Only type codes 9, 12, 14, 17, 22 and 45 build an object. findByType looks objects
			// up with the same codes.
			ActionBase obj = createObject(jenis);
			obj.readFrom(dis);
			target.addElement(obj);
			// Each object stays in its section list and may also join one draw list: layer 1
			// interactives, 2 registry, 3 tickers. drawLayers draws them in that order.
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

	private static ActionBase createObject(short jenis) {
		ActionBase object = null;
		switch (jenis) {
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

	private void readAll(DataInputStream dis) throws Exception {
		this.readObjects(dis, this.floors);
		this.readObjects(dis, this.walls);
		this.readObjects(dis, this.doors);
		this.readGroups(dis, this.chests, this.traps, this.switches);
		this.readObjects(dis, this.pickups);
		// The third section of this group goes into a throwaway list only so the stream stays
		// aligned; its objects are still added to the draw lists by layer in readObjects.
		this.readGroups(dis, this.backdrops, this.props, new Vector());
	}

	private void readGroups(DataInputStream dis, Vector v1, Vector v2, Vector v3) throws Exception {
		this.readObjects(dis, v1);
		this.readObjects(dis, v2);
		this.readObjects(dis, v3);
	}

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
			Npc eb = (Npc) this.npcs.elementAt(i);
			// readBlocks does not register blocks, so they join the registry here. A second call
			// would register them twice.
			this.registry.addElement(eb);
		}
		this.saveGroups(this.npcs, "/r25");
		this.saveGroups(this.encounters, "/r25");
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
		return (RegionData) this.tileTable.get(id);
	}

	public Condition findCondition(int id) {
		return (Condition) this.variantTable.get(id);
	}

	public Requirement getRequirement(int id) {
		return (Requirement) this.recordTable.get(id);
	}

	public Condition getVariantOrNew(int id) {
		Object vr = null;
		Condition vr2;
		// Id 0 always gives a fresh Condition. Any other id returns the stored one, or null if it
		// is absent.
		if (id == 0) {
			vr2 = new Condition();
		} else {
			vr2 = this.findCondition(id);
		}
		return vr2;
	}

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
			// Chests are searched before traps, so a chest wins on a shared id.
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

	public boolean consumeRegion(int index) {
		ActionEntry ig = (ActionEntry) this.itemTable.get(index);
		// An index with no entry counts as not flagged.
		if (ig != null) {
			return ig.run();
		}
		return false;
	}

	/** Works out again whether each ActionEntry may run, once the flags and tasks it needs change. */
	public void refreshState() {
		Enumeration keys = this.itemTable.keys();
		while (keys.hasMoreElements()) {
			int id = ((Integer) keys.nextElement()).intValue();
			((ActionEntry) this.itemTable.get(id)).refresh();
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
		Vector[] sections = { this.floors, this.walls, this.doors, this.chests, this.switches,
				this.traps, this.pickups, this.backdrops, this.props, this.npcs, this.encounters };
		for (int i = 0; i < sections.length; ++i) {
			Actor.updateAllKeep(sections[i]);
		}
		if (this.rootItem != null) {
			this.rootItem.update();
		}
	}

	public void saveIds() {
		SpriteCache.loadSpriteSheet("/r9", this.ids, (int[][]) null, false);
	}

	public void readBlocks(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			Npc eb = new Npc();
			eb.load(dis);
			this.npcs.addElement(eb);
		}
	}

	public void readBlockRefs(DataInputStream dis) throws Exception {
		int n = dis.readShort();
		for (int i = 0; i < n; ++i) {
			EncounterActor eb = new EncounterActor();
			// Block refs register themselves as they are read, while plain blocks wait for
			// relinkAll.
			eb.load(dis);
			this.registry.addElement(eb);
			this.encounters.addElement(eb);
		}
	}

	private void saveGroups(Vector bctList, String rom) {
		Vector bodies = new Vector();
		Vector effects = new Vector();
		int i = 0;
		for (int n = bctList.size(); i < n; ++i) {
			Npc eb = (Npc) bctList.elementAt(i);
			ArrayUtil.addUnique(bodies, eb.animator.getCol());
			ArrayUtil.addUnique(effects, eb.animator.getRow());
		}
		SpriteCache.loadSpriteBatch(rom, ArrayUtil.toIntArray(bodies), (int[][]) null, (byte) 1, false);
		SpriteCache.loadSpriteBatch(rom, ArrayUtil.toIntArray(effects), (int[][]) null, (byte) 2, false);
		i = 0;
		for (int m = bctList.size(); i < m; ++i) {
			Npc eb = (Npc) bctList.elementAt(i);
			// onStart runs only after both sprite batches for the list are loaded.
			eb.onStart();
		}
	}

	public Npc addBlock(int handle, int unitData, int col, int row) {
		Npc eb = new Npc();
		// The sheet is loaded only when no image is cached for this unit.
		if (SpriteCache.loadImage(unitData) == null) {
			SpriteCache.loadSpriteSheet("/r25", new int[] { unitData }, (int[][]) null, false);
		}
		eb.animator.variant = (short) handle;
		eb.animator.setCol(unitData);
		eb.setSlot(col, row);
		eb.onStart();
		this.npcs.addElement(eb);
		this.registry.addElement(eb);
		// placedBlocks keeps only blocks added at run time, not blocks read from the stream.
		this.placedBlocks.addElement(eb);
		return eb;
	}

	public void removeBlock(int handle) {
		int i = this.npcs.size();
		// The search runs from the end and stops at the first match, so only the most recently
		// added block with this handle is removed. placedBlocks is left unchanged.
		while (--i >= 0) {
			Npc eb = (Npc) this.npcs.elementAt(i);
			if (handle == eb.animator.variant) {
				this.npcs.removeElement(eb);
				this.registry.removeElement(eb);
				break;
			}
		}
	}

	public Npc findNearbyActor(Actor sprite, int groupLevel) {
		int i = 0;
		for (int n = this.npcs.size(); i < n; ++i) {
			Npc eb = (Npc) this.npcs.elementAt(i);
			if (eb.isNear(sprite, groupLevel)) {
				return eb;
			}
		}
		return null;
	}

	public BattleScene2 createOverlay(int kind, int groupLevel) {
		BattleScene2 wg = null;
		switch (kind) {
		case 1:
			wg = new Stage2();
			break;

		case 2:
			wg = new Stage1();
			break;

		default:
			wg = null;
			break;
		}
		if (wg == null) {
			return null;
		}
		wg.init(kind, groupLevel);
		SpriteCache.loadSpriteBatch("/r8", wg.unitData.bodyIds, null, (byte) 1, false);
		SpriteCache.loadSpriteBatch("/r8", wg.unitData.effectIds, null, (byte) 2, false);
		wg.onStart();
		this.overlays.addElement(wg);
		return wg;
	}

	public void drawLayers(Graphics g) {
		this.drawGroup(g, this.interactives, GameController.messageBox);
		this.drawGroup(g, this.registry, GameController.messageBox);
		this.drawGroup(g, this.tickers, GameController.messageBox);
		this.drawEffects(g);
	}

	// Draws the group ordered by each item's y.
	private void drawGroup(Graphics g, Vector v, MessageBox superidx) {
		int i = 0;
		if (v.size() <= 0) {
			return;
		}
		int[][] order = new int[v.size()][2];
		i = 0;
		for (int n = order.length; i < n; ++i) {
			Actor item = (Actor) v.elementAt(i);
			order[i][0] = i;
			order[i][1] = item.getY();
		}
		// Rows are sorted by y ascending, so items lower on screen are drawn later and cover the
		// ones above.
		ArrayUtil.sortRows(order, 1, true);
		i = 0;
		for (int n = order.length; i < n; ++i) {
			Actor item = (Actor) v.elementAt(order[i][0]);
			// updateState runs for every item, active or not. Only active items get the message
			// box and are drawn.
			item.updateState();
			if (item.isActive2()) {
				item.messageBox = superidx;
				item.draw(g);
			}
		}
	}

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

	public void updateAll() {
		this.updateGroup(this.npcs);
		this.updateGroup(this.encounters);
		// rootItem is null unless readRoot saw at least one flag set.
		this.rootItem.onUpdate();
	}

	private void updateGroup(Vector target) {
		// size() is read on every pass, so an item appended during an update is still updated in
		// the same call.
		for (int i = 0; i < target.size(); ++i) {
			Actor item = (Actor) target.elementAt(i);
			item.onUpdate();
		}
	}
}
