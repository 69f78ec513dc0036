#!/usr/bin/env python3
"""Writes the live auction's tables (read by game.actor2.SalesroomScene) into this folder:
SalesroomNpcData.std (bidders, MonsterData.readFrom), SalesroomPropData.std (lots,
ItemRecord.readFrom), Salesroom.std (one skipped short, then eleven short arrays) and
SalesroomDialog.std (the dialogue they name, in StageScreen.loadDialogues' record layout).
Run: python3 salesroom.py (from any folder)."""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))


def s16(v):
    return struct.pack('>h', v)


def i32(v):
    return struct.pack('>i', v)


def utf(text):
    b = text.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def shorts(values):
    return s16(len(values)) + b''.join(s16(v) for v in values)


def write(name, data):
    with open(os.path.join(HERE, name), 'wb') as f:
        f.write(data)


dialog = {}  # id -> (speaker, [lines])


def say(did, speaker, *lines):
    dialog[did] = (speaker, list(lines))
    return did


A = '拍卖师'
# Lines the auctioneer says; {jg} price, {mz} buyer, {wp} lot name (UiManager.addPair).
say(9001, A, '{mz}出价{jg}两！还有更高的吗？')
GREETING = [say(9101, A, '欢迎各位光临商业街拍卖会！')]
LEAVE = [say(9102, A, '这位客官慢走。')]
OFFER = [say(9103, A, '请出价。')]
CLOSING = [say(9111, A, '成交！{wp}由{mz}以{jg}两拍得！'),
           say(9112, A, '一锤定音！{wp}归{mz}了，成交价{jg}两。')]
FAREWELL = [say(9121, A, '今天的拍卖会到此结束，感谢各位光临！')]
LOT1 = [say(9131, A, '第一件拍卖品：{wp}，起拍价{jg}两！')]
LOT2 = [say(9132, A, '第二件拍卖品：{wp}，起拍价{jg}两！')]
LOT3 = [say(9133, A, '最后一件拍卖品：{wp}，起拍价{jg}两！')]

# Lots: id, item (PropType id), count, start price, duration, dialogue id.
LOTS = [
    (1, 101, 1, 100, 0, say(9141, A, '{wp}，难得一见的珍品。')),
    (2, 302, 1, 120, 0, say(9142, A, '{wp}，做工精细，价值不菲。')),
    (3, 402, 1, 300, 0, say(9143, A, '{wp}，识货的客官可别错过。')),
]

# Bidders: id, name, image key, sprite key, price limit, difficulty, threshold (odds %).
BIDDERS = [
    (1, '王掌柜', 2501018, 2501018, 150, 5, 30),
    (2, '李员外', 2501019, 2501019, 180, 5, 40),
    (3, '赵夫人', 2501020, 2501020, 220, 5, 50),
    (4, '钱老板', 2501021, 2501021, 260, 5, 60),
]

npc = s16(len(BIDDERS))
for bid, name, img, spr, limit, diff, thr in BIDDERS:
    base = 9200 + bid * 10
    frames = [
        [say(base + 1, name, '{jg}两！这件我要定了！')],   # expensive raise
        [say(base + 2, name, '我出{jg}两。')],             # cheap raise
        [say(base + 3, name, '唉……{jg}两，不能再多了。')],  # cheap raise, low mood
        [say(base + 4, name, '算了，我不跟了。')],          # mood roll failed
        [say(base + 5, name, '太贵了，我放弃。')],          # over the price limit
    ]
    npc += s16(bid) + utf(name) + i32(img) + i32(spr) + i32(limit)
    npc += struct.pack('>bb', diff, thr) + b''.join(shorts(f) for f in frames)
write('SalesroomNpcData.std', npc)

prop = s16(len(LOTS))
for lid, item, count, price, duration, did in LOTS:
    prop += s16(lid) + s16(item) + s16(count) + i32(price) + i32(duration) + s16(did)
write('SalesroomPropData.std', prop)

ITEMS = [701, 702, 703]
ITEM_PRICES = [50, 80, 120]
SOUNDS = [1]
room = s16(0)
for arr in (GREETING, LEAVE, OFFER, CLOSING, FAREWELL, LOT1, LOT2, LOT3,
            ITEMS, ITEM_PRICES, SOUNDS):
    room += shorts(arr)
write('Salesroom.std', room)

talk = s16(len(dialog))
for did in sorted(dialog):
    speaker, lines = dialog[did]
    talk += s16(did) + utf(speaker) + s16(len(lines)) + b''.join(utf(l) for l in lines)
    talk += i32(0) + utf('left') + struct.pack('>?b', False, 0)
write('SalesroomDialog.std', talk)
