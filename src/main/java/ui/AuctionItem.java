/*
 * Holds one auction offer: its item cell, a countdown ExpBar, the current bid and whether the
 * player holds that bid. AuctionScreen calls tick on each slot every update. When the countdown
 * reaches zero, the offer leaves its slot through the owner's removeSlot. Before that, at each
 * multiple of 1000 the bid may rise, and a bid the player held is refunded and reported.
 * writeState and readState store the same five fields in the same order, and readState rebuilds
 * the item through GameController's auctionHouse.
 */
package ui;

import game.GameController;
import game.battle.BattleScene;
import game.item.UiManager;

import app.util.ArrayUtil;
import app.util.ExpBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class AuctionItem {
    ItemCell item;
    ExpBar timer;
    boolean bidPlaced;
    int bidPrice;
    short itemId;
    private AuctionScreen owner;

    AuctionItem(AuctionScreen screen) {
        this.owner = screen;
        this.timer = new ExpBar();
    }

    void setItem(ItemCell cell) {
        this.item = cell;
    }

    void setTimer(int max, int value) {
        this.timer.setMax(max);
        this.timer.setValue(value);
    }

    void setBid(int price) {
        this.bidPrice = price;
    }

    void paint(Graphics graphics, int x, int y) {
        this.item.paintAt(graphics, x, y);
        if (this.item.getCount() > 0) {
            ItemActionManager.countFont.drawDigits(graphics, ArrayUtil.toDigits(this.item.getCount()), x, y - 2, 0, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    void tick() {
        // Ticking only happens while the countdown is not below zero.
        if (this.timer.getValue() >= 0) {
            this.timer.decrease(1);
            if (this.timer.getValue() <= 0) {
                // A won item waits in its slot until the bags have room for it.
                if (this.bidPlaced && !ItemActionManager.getInstance().insertItem(this.item)) {
                    return;
                }
                this.owner.removeSlot(this);
            } else if (this.timer.getValue() % 1000 == 0 && UiManager.chance(20)) {
                if (this.bidPlaced) {
                    // The player's held bid was taken from goldBar when placed, so it is given
                    // back here before the price rises past it.
                    BattleScene.getInstance().goldBar.add(this.bidPrice);
                    this.bidPlaced = false;
                    GameController.getInstance().messageLine.enqueue(new StringBuffer().append("\\y1\u60a8\u7ade\u62cd\u7684\\y3").append(this.item.getItem().data.name).append("\\y1\u51fa\u4ef7\u88ab\u8d85\u51fa\uff01").toString());
                }
                // The price rises by ten percent with integer division: 400 becomes 440, and 95
                // becomes 104.
                this.bidPrice = this.bidPrice * 110 / 100;
            }
        }
    }

    /**
     * Writes 2 + 2 + 2 + 4 + 1 = 11 bytes per offer; timer max and value are narrowed to short.
     */
    public static void writeState(DataOutputStream stream, AuctionItem auction) throws Exception {
        stream.writeShort(auction.itemId);
        stream.writeShort(auction.timer.getMax());
        stream.writeShort(auction.timer.getValue());
        stream.writeInt(auction.bidPrice);
        stream.writeBoolean(auction.bidPlaced);
    }

    /**
     * Fields are read in exactly the order writeState wrote them; the offer object comes from
     * createOffer by id, and the timer and bid are then applied on top.
     */
    public static AuctionItem readState(DataInputStream stream) throws Exception {
        short id = stream.readShort();
        AuctionItem auction = GameController.getInstance().auctionHouse.createOffer(id);
        short max = stream.readShort();
        short value = stream.readShort();
        int bid = stream.readInt();
        boolean placed = stream.readBoolean();
        auction.setTimer(max, value);
        auction.setBid(bid);
        auction.bidPlaced = placed;
        return auction;
    }
}
