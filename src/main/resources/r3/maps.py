#!/usr/bin/env python3
"""Writes the maps of pack /r3 in the byte layout of their readers (DataInputStream,
big-endian). Run from this folder: python3 maps.py

A map is named by (mode, subMode) = (stage, map) and is two entries N.lvl and N.map with
N = mode * 1000 + subMode (map (1, 1) is 1001). GameController.enterStage(mode, subMode, entry)
loads it with the player at RegionData entry (0: the map's own start). A door (WaitAction) enters
map (1, value); a walk-in zone (MapViewAction) and MainGameCanvas.changeMap name the full code N.
The battle stage is its own pair, battle.lvl / battle.map (GameController.startBattleWith).

  N.lvl  Level.load: ActionEntry, Condition, RegionData and Requirement records (each section a
         short count, then the records), the sprite ids (short count, ints; loaded from /r9 by
         Level.loadIdSprites), then ten object sections (short count, then per object a short type code
         and the object's readFrom fields): floors (9 WaitAction), walls (12 MapViewAction),
         doors (14 SpeechAction), chests, traps, switches, pickups, backdrops, props, one spare.
  N.map  read after it from one stream: Level.readRoot (boolean hasRoot [then BattleScene's
         default region, a byte], boolean hasExtra [then PlayerUnit.readExtra: byte start
         region]), Level.readBlocks (short count, Npc.load each), Level.readBlockRefs (short count,
         EncounterActor.load each), CameraFollower.loadBounds (three shorts: x, then 320 minus the
         target's distance from the view top, twice) and TileMapView.readTiles (short columns,
         short rows, a byte per cell, row by row). Tile types: 0 floor, 1 wall (map walkers pass
         types 0, 3 and 4; battle actors are stopped by 1, 2 and 7, and by 5 when falling).

Positions are world pixels (16-pixel tiles); an actor's point is its feet. Sprite keys: door
900001 [/r9]; NPCs 2500002 and wandering enemy 2500003 [/r25, image and sprite key alike]. An
NPC of kind 1 runs script <scriptId> (/r5/<scriptId>.txt) when talked to; the enemy fights enemy
group groupId. Region ids: 1 is each map's start; 1002 also has 2 (the world map's arrival).
"""
import struct

TILE = 16


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def section(records):
    return struct.pack('>h', len(records)) + b''.join(records)


def region(rid, entry, x, y, facing):
    # RegionData: id, ActionEntry run on arrival (0 none), x, y, facing (Actor.loadRegion)
    return struct.pack('>4hb', rid, entry, x, y, facing)


def condition(index):
    # Condition: index, checkWest (off: any overlap trips it), four edge flags, inverted
    return struct.pack('>h6?', index, False, True, True, True, True, False)


def base(oid, sprite, x, y, shown, layer):
    # ActionBase.readFrom: id, sprite key, startIndex, endIndex + 1 (0: none), visible, layer,
    # speed, x, y
    return struct.pack('>hihh?bhhh', oid, sprite, 1, 0, shown, layer, 0, x, y)


def door(oid, x, y, target):
    # type 9 WaitAction: base, waiting, value (the map entered)
    return struct.pack('>h', 9) + base(oid, 900001, x, y, True, 2) + struct.pack('>?i', False, target)


def zone(oid, x, y, x2, y2, target, cond):
    # type 12 MapViewAction: base, the area's other corner, the map loaded, its Condition index
    return struct.pack('>h', 12) + base(oid, 900001, x, y, False, 0) + struct.pack('>4h', x2, y2, target, cond)


def event_area(oid, x, y, cond, script, text):
    # type 14 SpeechAction: base, mode, subMode, entry, its Condition index, the script run on
    # entering (nextStage), text (its minimap label)
    return struct.pack('>h', 14) + base(oid, 900001, x, y, False, 0) + \
        struct.pack('>bbhhh', 0, 0, 0, cond, script) + utf(text)


def npc_fields(nid, key, kind, script, rank, slots, label, step):
    # Npc.load: id, image key, sprite key, tier (sprite action), kind, scriptId, rank (patrol: 1
    # back and forth), slots (x, y, wait ticks), label, enabled, speed, step (patrol pixels a tick)
    out = struct.pack('>hiibbhbb', nid, key, key, 0, kind, script, rank, len(slots))
    for s in slots:
        out += struct.pack('>3h', *s)
    return out + utf(label) + struct.pack('>?hb', True, 0, step)


def encounter(nid, key, slots, group, boss=0):
    # EncounterActor.load: the Npc fields, then level, groupId (enemy group), range (pixels to start
    # the battle), speed, canCharge, cooldown, tileRange (tiles to start a chase), facing, mode,
    # bossTypeId (boss type: 1 Stage2, 2 Stage1; 0 none), delay, itemId (0: no extra sprite). A boss
    # stands still (no chase).
    return npc_fields(nid, key, 0, 0, 1, slots, '', 1) + \
        struct.pack('>4h?hbbbbhi', 0, group, 12, 0, not boss, 60, 3, 2, 0, boss, 0, 0)


def tiles(cols, rows, walls):
    grid = [[1 if c in (0, cols - 1) or r in (0, rows - 1) else 0 for c in range(cols)]
            for r in range(rows)]
    for c, r in walls:
        grid[r][c] = 1
    return struct.pack('>hh', cols, rows) + b''.join(bytes(row) for row in grid)


def write(name, lvl, mp):
    with open('%s.lvl' % name, 'wb') as f:
        f.write(lvl)
    with open('%s.map' % name, 'wb') as f:
        f.write(mp)


def level(conditions, regions, objects_by_section, sprite_ids=(900001,)):
    out = section([]) + section(conditions) + section(regions) + section([])
    out += struct.pack('>h', len(sprite_ids)) + b''.join(struct.pack('>i', i) for i in sprite_ids)
    for s in range(10):
        out += section(objects_by_section.get(s, []))
    return out


def root(start):
    # no battle root; the map's player, starting at region start
    return struct.pack('>??b', False, True, start)


def npc(nid, x, y, script, label):
    # a standing NPC (one slot) that runs script when talked to (kind 1; 0: none)
    return npc_fields(nid, 2500002, 1 if script else 0, script, 1, [(x, y, 20)], label, 1)


CAMERA = struct.pack('>3h', 120, 160, 160)

# Map 1001 (field): 16 x 24 tiles, a wall stub in row 10; door to map 1002 in the top wall, the
# player starts three tiles below it (region 1); the old man (NPC 1, script 1) walks along row 7,
# the hunter who gives the task (NPC 3, script 5) stands to the east, an enemy (group 1) wanders
# in column 11; stepping on the event area near the bottom-left corner runs script 2.
write(1001,
      level([condition(1)], [region(1, 0, 8 * TILE + 8, 4 * TILE, 2)],
            {0: [door(1, 8 * TILE + 8, TILE, 2)],
             2: [event_area(3, 3 * TILE, 19 * TILE, 1, 2, '')]}),
      root(1)
      + section([npc_fields(1, 2500002, 1, 1, 1, [(56, 120, 20), (104, 120, 20)], '老人', 1),
                 npc(3, 200, 120, 5, '猎户')])
      + section([encounter(2, 2500003, [(184, 264, 30), (184, 328, 30)], 1)])
      + CAMERA
      + tiles(16, 24, [(c, 10) for c in range(3, 9)]))

# Map 1002: 16 x 24 tiles, a wall stub in row 12; door back to map 1001 in the bottom wall, the
# player starts two tiles above it (region 1); a walk-in zone in the top-left corner leads to the
# town (2001); the storyteller (NPC 1, script 6: a movie) and the world-map keeper (NPC 2,
# script 7) stand below the stub; the world map's node for this map lands at region 2, in front
# of the keeper. Two bosses (group 3, without escorts) stand above the stub: boss type 1
# (encounter 3) up and left of it, at (88, 140), boss type 2 (encounter 4) up and right, at
# (232, 140).
write(1002,
      level([condition(1)], [region(1, 0, 8 * TILE + 8, 21 * TILE, 1),
                             region(2, 0, 200, 296, 1)],
            {0: [door(1, 8 * TILE + 8, 24 * TILE, 1)],
             1: [zone(2, 2 * TILE, 2 * TILE, 5 * TILE, 4 * TILE, 2001, 1)]}),
      root(1)
      + section([npc(1, 56, 264, 6, '说书人'), npc(2, 200, 264, 7, '传送师')])
      + section([encounter(3, 2500003, [(88, 140, 30)], 3, 1),
                 encounter(4, 2500003, [(232, 140, 30)], 3, 2)]) + CAMERA
      + tiles(16, 24, [(c, 12) for c in range(7, 13)]))

# Map 2001 (town, the live auction's hall): 20 x 26 tiles (320 x 416). The auctioneer (NPC 1,
# script 9) stands behind a desk (wall row 10, columns 9-13), so the player talks to him from in
# front of it (from y 182); his helper (NPC 2, no script) waits at (106, 176), left of
# the desk, and carries each lot to (183, 205) (SalesroomScene.showPropScene). The four bidders
# stand at (104 | 264, 250 | 330) and the player leaves down the aisle to (180, 355): all open
# floor. The shopkeeper (NPC 3, script 8) and the blacksmith (NPC 4, script 11) stand in the top
# corners, the auction-house clerk (NPC 5, script 12) in the bottom-right one. The player starts
# at the bottom (region 1) on the teleport circle, an event area (script 13: the first visit
# lights the world map's town node, flag 29); a walk-in zone in the bottom-left corner leads back
# to 1002.
write(2001,
      level([condition(1), condition(2)], [region(1, 0, 184, 392, 1)],
            {1: [zone(1, TILE, 22 * TILE, 4 * TILE, 25 * TILE, 1002, 1)],
             2: [event_area(2, 184, 392, 2, 13, '传送阵')]}),
      root(1)
      + section([npc(1, 184, 156, 9, '拍卖师'), npc(2, 106, 176, 0, '伙计'),
                 npc(3, 40, 72, 8, '掌柜'), npc(4, 280, 72, 11, '铁匠'),
                 npc(5, 280, 376, 12, '管事')])
      + section([]) + CAMERA
      + tiles(20, 26, [(c, 10) for c in range(9, 14)]))

# The battle stage: a side-view arena of 30 x 20 tiles (480 x 320, two screens wide). Rows 13-19
# are the solid ground (its top at y 208, two thirds down the screen), columns 0 and 29 and row 0
# are walls, so nobody leaves the arena; the rest is air (type 0). readRoot: hasRoot, then the
# default region (1: the player's start, on the ground at x 96, facing right: state 4), hasExtra
# off. No NPCs or encounters; GameController places the enemies (Hero) beside the player and the
# boss (BossUnit) itself. The arena is one screen high, so the view never scrolls vertically;
# the camera settings equal the maps' (CameraFollower keeps them in statics, which a battle would
# otherwise leave changed for the map after it).
BATTLE_COLS, BATTLE_ROWS, GROUND = 30, 20, 13
battle = [[1 if c in (0, BATTLE_COLS - 1) or r == 0 or r >= GROUND else 0
           for c in range(BATTLE_COLS)] for r in range(BATTLE_ROWS)]
write('battle',
      level([], [region(1, 0, 96, GROUND * TILE, 4)], {}, ()),
      struct.pack('>?b?', True, 1, False)
      + section([]) + section([])
      + CAMERA
      + struct.pack('>hh', BATTLE_COLS, BATTLE_ROWS) + b''.join(bytes(row) for row in battle))
