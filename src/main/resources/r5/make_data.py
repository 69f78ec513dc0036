#!/usr/bin/env python3
"""Writes the script engine's tables into this folder (pack /r5):
dialog.std (the dialogue records StageScreen.loadDialogues reads: short count, then per record
short id, UTF speaker, short n and n UTF texts, int face sprite, UTF "left"/"right", boolean,
byte) and task.std (the task table TaskRegistry reads: short count, then TaskData.read records).
The scripts themselves are the text files <id>.txt beside it (format: game.command.ScriptRunner).
Run: python3 make_data.py (from any folder)."""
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


def write(name, data):
    with open(os.path.join(HERE, name), 'wb') as f:
        f.write(data)


# ---- dialog.std: id -> (speaker, pages); a written \n breaks a line ----
DIALOG = {
    # battle skill tutorial (BattleHud.showSkillMenu: title 10, prompts 1-5)
    10: ('提示', ['战斗教学：跟着提示按键。']),
    1: ('提示', ['按6键向右移动。']),
    2: ('提示', ['按4键向左移动。']),
    3: ('提示', ['按5键攻击。']),
    4: ('提示', ['按8键防御。']),
    5: ('提示', ['按5键结束教学。']),
    # movement tutorial (BattleHud.showItemMenu: title 226, prompts 221-224, closing 225)
    226: ('提示', ['行走教学：跟着提示按方向键。']),
    221: ('提示', ['按2键向上走。']),
    222: ('提示', ['按8键向下走。']),
    223: ('提示', ['按4键向左走。']),
    224: ('提示', ['按6键向右走。']),
    225: ('提示', ['行走教学完成！']),
    # NPC talk (script 1)
    1001: ('村长', ['年轻人，欢迎来到新手村。\\n这里的人都很和善。', '村外有妖怪出没，出门要小心。']),
    # map event (script 2)
    1002: ('旁白', ['这里已经恢复了平静。']),
    1003: ('旁白', ['你决定继续前进。']),
    1004: ('旁白', ['你决定留下来看看。']),
    # task giver (script 5) once both tasks are done
    1005: ('猎户', ['多谢你除掉了那只妖怪，还帮我备好了药！']),
    # shop (script 8) and auction (script 9) openers
    1007: ('掌柜', ['客官要买点什么？']),
    1008: ('伙计', ['拍卖会马上开始，请进！']),
    # movie (script 6)
    1101: ('旁白', ['很久很久以前，\\n这片土地上妖怪横行。', '一位少年踏上了旅途……']),
    # system text of the map event (script 2)
    1201: ('系统', ['获得经验10点，金疮药1个。']),
    # the town's teleport circle, first visit (script 13)
    1202: ('系统', ['城镇传送阵已激活。']),
    # the world map's transport banner (TeleportMap: SpeechAction 10001, showBannerText)
    10001: ('系统', ['传送中……']),
}

talk = s16(len(DIALOG))
for did in sorted(DIALOG):
    speaker, pages = DIALOG[did]
    talk += s16(did) + utf(speaker) + s16(len(pages)) + b''.join(utf(p) for p in pages)
    talk += i32(0) + utf('left') + struct.pack('>?b', False, 0)
write('dialog.std', talk)

# ---- task.std (TaskData.read) ----
# id, title, description, offer text, hand-in text, other text, type (2 = has objectives),
# kills (actor type id, name, count), carried items (prop id, count), rewards (prop id, count),
# gold, exp.
TASKS = [
    (1, '除妖', '村外的妖怪伤了猎户的猎犬，去把它除掉。',
     '村外有只妖怪伤了我的猎犬，你能帮我除掉它吗？',
     '你除掉妖怪了？太好了，这是给你的谢礼。',
     '妖怪还在村外游荡，小心行事。',
     2, [(1, '妖怪', 1)], [], [(501, 2)], 100, 50),
    (2, '备药', '猎户要进山打猎，给他带三颗回气丹。',
     '我要进山打猎，你能帮我弄三颗回气丹吗？城里的掌柜有卖。',
     '回气丹带来了？太好了，这是给你的谢礼。',
     '回气丹在城里的掌柜那里有卖。',
     2, [], [(502, 3)], [(512, 1)], 50, 30),
]

task = s16(len(TASKS))
for (tid, title, desc, offer, hint, other, ttype, kills, carry, rewards, gold, exp) in TASKS:
    task += s16(tid) + utf(title) + utf(desc) + utf(offer) + utf(hint) + utf(other)
    task += struct.pack('>b', ttype)
    task += s16(len(kills)) + b''.join(s16(k) + utf(n) + s16(c) for k, n, c in kills)
    task += s16(len(carry)) + b''.join(s16(p) + s16(c) for p, c in carry)
    task += s16(len(rewards)) + b''.join(s16(p) + s16(c) for p, c in rewards)
    task += i32(gold) + i32(exp)
write('task.std', task)
