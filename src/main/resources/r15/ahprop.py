#!/usr/bin/env python3
"""Writes AHPropData.std, the auction house's offers (read by AuctionScreen.load through
DataLoader.loadList and ItemRecord.readFrom): a short count, then per record short id,
short prop id (ItemRecord.propId), short count (ItemRecord.count), int base bid
(ItemRecord.basePrice), int duration, short slot. Run from this folder."""
import struct

# id, prop id, count, base bid, duration, slot
RECORDS = [
    (1, 512, 1, 100, 0, 0),   # upgrade stone
    (2, 513, 1, 150, 0, 0),   # refine jade
    (3, 1, 1, 300, 0, 0),     # the starting weapon
]

with open('AHPropData.std', 'wb') as f:
    f.write(struct.pack('>h', len(RECORDS)))
    for r in RECORDS:
        f.write(struct.pack('>hhhiih', *r))
