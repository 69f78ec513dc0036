#!/usr/bin/env python3
"""Writes the /r15 tables DataLoader.loadAll reads, in the byte layout of their readFrom readers
(DataInputStream, big-endian): each table is a short record count, then the records back to back.
Run from this folder: python3 tables.py

Sprite keys the records name (the packs that load them are in brackets):
  items       icon sheet 5004030 (PropType.price), action = icon index (PropType.targetX)
  player      map body 2500001 [/r25] (ChangeArmData.armId of the body armour),
              battle body 600001 [/r6] (ChangeArmData.cost of the body armour),
              weapon image 1800001 [/r18] (ChangeArmData.cost of the weapon; sprite 102001)
  enemies     700001, 700002 [/r7] (EnemyData.imageKey = image, EnemyData.spriteKey = sprite)
  bosses      800001, 800002 [/r8] (BossType.imageKey = image, BossType.spriteKey = sprite)
Palette keys are 0 (plain image) throughout.
"""
import struct


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def table(name, records):
    with open(name, 'wb') as f:
        f.write(struct.pack('>h', len(records)))
        for r in records:
            f.write(r)


# ---- system.std (DataLoader.loadSystem) ----
# A skipped short; four bytes of Actor defaults (defaultPriority, defaultSpeed, defaultMode,
# defaultLimit); then expPerLevel, expBase (exp per enemy level), goldPerLevel, goldBase (gold per
# enemy level), eliteExpFactor (elite exp factor), bossExpFactor (boss exp factor), eliteGoldFactor (elite gold
# factor), bossGoldFactor (boss gold factor), enemyHpPercent (enemy hp bar, percent of stat 8).
with open('system.std', 'wb') as f:
    f.write(struct.pack('>h', 0))
    f.write(struct.pack('>bbbb', 2, 1, 0, 1))
    f.write(struct.pack('>9h', 5, 5, 3, 5, 2, 10, 2, 10, 100))

# ---- ObjGrowUpExpressions.std (GrowthTable): id, 14 (base, growth) short pairs ----
# Stats: 0 strength, 1 agility, 2 vitality, 3 max attack, 4 min attack (3 must stay >= 4),
# 5 defence, 6 evade %, 7 critical %, 8 hp, 9 energy, 10 gold %, 11 exp %, 12 piercing,
# 13 double-hit %.
GROWTH = {
    1: [(5, 1), (5, 1), (5, 1), (12, 2), (6, 1), (5, 1), (2, 0), (5, 0), (100, 10), (50, 5),
        (0, 0), (0, 0), (0, 0), (5, 0)],                          # player
    2: [(2, 1), (2, 0), (1, 0), (6, 2), (3, 1), (2, 1), (0, 0), (2, 0), (40, 10), (0, 0),
        (0, 0), (0, 0), (0, 0), (0, 0)],                          # enemy 1
    3: [(4, 1), (3, 1), (2, 0), (9, 2), (5, 1), (4, 1), (2, 0), (3, 0), (60, 15), (0, 0),
        (0, 0), (0, 0), (0, 0), (0, 0)],                          # enemy 2
    4: [(6, 1), (4, 1), (5, 1), (14, 2), (8, 1), (6, 1), (3, 0), (5, 0), (300, 40), (0, 0),
        (0, 0), (0, 0), (0, 0), (0, 0)],                          # boss 1
    5: [(8, 1), (5, 1), (6, 1), (18, 3), (10, 1), (8, 1), (4, 0), (6, 0), (400, 50), (0, 0),
        (0, 0), (0, 0), (0, 0), (0, 0)],                          # boss 2
}
table('ObjGrowUpExpressions.std',
      [struct.pack('>h', i) + b''.join(struct.pack('>hh', b, g) for b, g in p)
       for i, p in GROWTH.items()])

# ---- ArmData.std: id, kind byte (1..5 -> slot 4, 0, 1, 2, 3), 14 int stats ----
def arm(i, kind, **st):
    s = [0] * 14
    for k, v in st.items():
        s[int(k[1:])] = v
    return struct.pack('>hb', i, kind) + struct.pack('>14i', *s)


table('ArmData.std', [
    arm(1, 2, s3=6, s4=3),                 # weapons (slot 0)
    arm(2, 2, s3=12, s4=6, s7=2),
    arm(101, 1, s7=3, s10=5),              # charms (slot 4)
    arm(102, 1, s7=5, s11=5),
    arm(201, 3, s5=3, s8=20),              # body armour (slot 1)
    arm(202, 3, s5=6, s8=40),
    arm(301, 4, s5=2, s9=10),              # headgear (slot 2)
    arm(302, 4, s5=4, s9=20),
    arm(401, 5, s1=2, s6=1),               # boots (slot 3)
    arm(402, 5, s1=4, s6=2),
])

# ---- propType.std (PropType) ----
# id, name, typeId, minLevel, int price (icon sheet key), targetX + 1 (icon action),
# targetY + 1, maxStack, descriptions, int duration (effect amount), int value (buy price),
# int power (sell price), armId (0 = none), byte rarity (1..4), iconId (durability, 0 = none).
ICONS = 5004030
PROPS = [
    # id, name, type, minLevel, maxStack, description, duration, buy, sell, arm, rarity, durability
    (1, '木剑', 1, 1, 1, '普通的木剑。', 0, 100, 20, 1, 1, 30),
    (2, '铁剑', 1, 3, 1, '锋利的铁剑。', 0, 600, 120, 2, 2, 40),
    (101, '玉佩', 1, 1, 1, '带来好运的玉佩。', 0, 200, 40, 101, 1, 30),
    (102, '护身符', 1, 3, 1, '驱邪的护身符。', 0, 700, 140, 102, 3, 40),
    (201, '布衣', 1, 1, 1, '粗布做的衣服。', 0, 100, 20, 201, 1, 30),
    (202, '皮甲', 1, 3, 1, '结实的皮甲。', 0, 600, 120, 202, 2, 40),
    (301, '布帽', 1, 1, 1, '粗布做的帽子。', 0, 80, 16, 301, 1, 30),
    (302, '皮盔', 1, 3, 1, '结实的皮盔。', 0, 500, 100, 302, 2, 40),
    (401, '布鞋', 1, 1, 1, '粗布做的鞋子。', 0, 80, 16, 401, 1, 30),
    (402, '皮靴', 1, 3, 1, '轻便的皮靴。', 0, 500, 100, 402, 4, 40),
    (501, '金疮药', 3, 1, 20, '恢复百分之三十的生命值。', 30, 50, 10, 0, 1, 0),
    (502, '回气丹', 5, 1, 20, '恢复百分之三十的体力值。', 30, 50, 10, 0, 1, 0),
    (512, '鸿蒙缘石', 2, 1, 20, '用来升级装备，有一定的成功率。', 60, 200, 40, 0, 2, 0),
    (513, '天工宝玉', 2, 1, 20, '把完全损坏的装备复原。', 0, 300, 60, 0, 2, 0),
    (701, '红包', 13, 1, 10, '拍卖会上送给对手的红包。', 0, 100, 20, 0, 1, 0),
    (702, '美酒', 13, 1, 10, '拍卖会上送给对手的美酒。', 0, 100, 20, 0, 1, 0),
    (703, '密函', 13, 1, 10, '拍卖会上送给对手的密函。', 0, 100, 20, 0, 1, 0),
]
table('propType.std', [
    struct.pack('>h', p[0]) + utf(p[1]) + struct.pack('>hhihhh', p[2], p[3], ICONS, n + 1, 0, p[4])
    + struct.pack('>h', 1) + utf(p[5])
    + struct.pack('>iiihbh', p[6], p[7], p[8], p[9], p[10], p[11])
    for n, p in enumerate(PROPS)])

# ---- ChangeArmData.std: id (prop id), int armId (map body key), armLevel (its palette),
# int cost (battle image key), rate (its palette); for the weapons and the body armours ----
table('ChangeArmData.std', [struct.pack('>hihih', i, 2500001, 0, c, 0)
                            for i, c in ((1, 1800001), (2, 1800001),
                                         (201, 600001), (202, 600001))])

# ---- playerType.std (PlayerType) ----
# id, startIndex + 1, rangeWidth and rangeHeight (width and height of the body box), attack,
# defense, agility, luck, growth; (id, push x, push y) of the four combo hits; skill, item,
# stepSpeed (lunge pixels), weapon, expQuadCoef, expLinearCoef, expBase (exp curve); one flag per
# sprite action (weapon layer drawn under the body).
COMBO = [(1, 4, 0), (2, 4, 0), (3, 6, 0), (4, 8, 6)]
table('playerType.std', [
    struct.pack('>9h', 1, 4, 24, 48, 0, 0, 0, 0, 0)
    + struct.pack('>h', len(COMBO)) + b''.join(struct.pack('>3h', *c) for c in COMBO)
    + struct.pack('>7h', 0, 0, 4, 0, 2, 10, 20)
    + struct.pack('>h', 64) + bytes(64)])

# ---- SkillData.std (SkillData, one per skill 1..3) ----
# id; (scale %, push x bonus, push y bonus) entries used hit by hit; exp curve quad, linear,
# base (a cast gains 1 exp: skills 1 and 2 reach level 3, which unlocks the next, in 5 casts);
# scale growth per level; cooldown frames; energy cost base, per level.
SKILLS = [
    (1, [(150, 2, 0)], 0, 1, 1, 5, 60, 10, 2),
    (2, [(120, 2, 0), (120, 2, 0), (180, 4, 4)], 0, 1, 1, 5, 90, 20, 3),
    (3, [(250, 6, 6)], 0, 2, 2, 10, 150, 40, 5),
]
table('SkillData.std', [
    struct.pack('>hh', s[0], len(s[1])) + b''.join(struct.pack('>hbb', *e) for e in s[1])
    + struct.pack('>7h', *s[2:])
    for s in SKILLS])

# ---- enemyData.std (EnemyData) ----
# id, int imageKey, int spriteKey, spriteId + 1, paletteId, defense, growthId (growth table
# id), magic (walk step), agility, attackReach, attackCooldown, elite (more gold and exp),
# bodyHeight.
table('enemyData.std', [
    struct.pack('>hiih7h?h', 1, 700001, 700001, 3, 0, 0, 2, 2, 0, 30, 40, False, 40),
    struct.pack('>hiih7h?h', 2, 700002, 700001, 3, 0, 0, 3, 2, 0, 36, 36, True, 44),
])

# ---- enemyGroup.std (EnemyGroup): id, enemy ids (group 3: a boss's, no escorts) ----
GROUPS = {1: [1, 2], 2: [2, 2], 3: []}
table('enemyGroup.std', [struct.pack('>hh', g, len(e)) + struct.pack('>%dh' % len(e), *e)
                         for g, e in GROUPS.items()])

# ---- bossType.std (BossType; id 1 is Stage2, id 2 is Stage1) ----
# id, int imageKey, int spriteKey, spriteId + 1, growthId (growth table id),
# highHpPercent and lowHpPercent (hp percent thresholds), (id, push x, push y) action hits (two
# at least), dropId (approach range), agility (jump distance), luck (walk speed), magic (pause target).
def boss(i, key, growth, hits):
    return (struct.pack('>hiihhhhh', i, key, key, 3, growth, 50, 25, len(hits))
            + b''.join(struct.pack('>3h', *h) for h in hits)
            + struct.pack('>4h', 40, 60, 3, 30))


table('bossType.std', [boss(1, 800001, 4, [(0, 4, 0), (0, 6, 4), (0, 8, 6)]),
                       boss(2, 800002, 5, [(0, 5, 0), (0, 8, 4), (0, 10, 8)])])

# ---- ShopData.std (ShopData): id, prop ids on sale ----
SHOP = [501, 502, 512, 513, 2, 102, 202, 302, 402, 101, 701, 702, 703]
table('ShopData.std', [struct.pack('>hh', 1, len(SHOP)) + struct.pack('>%dh' % len(SHOP), *SHOP)])

# ---- package.std (PackageData): id, byte maxCount, byte count, (prop id, byte chance %) ----
table('package.std', [struct.pack('>hbb', 1, 1, 2) + struct.pack('>hbhb', 501, 30, 512, 10)])

# ---- PlaceData.std (PlaceData): id, width, height, byte count, tile ids ----
table('PlaceData.std', [struct.pack('>hhhb', 1, 10, 8, 2) + struct.pack('>2h', 1, 2)])
