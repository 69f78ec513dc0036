/*
 * Acts as one bidder in a SalesroomScene auction. Each call to decide reads the scene's current
 * price and buyer name. It then drops out, places a high or cheap offer through the scene, or
 * passes. Each state byte picks a speech-bubble animation, and update returns the bidding state 2
 * to idle state 1 once that animation ends. reset must run before bidding, because the constructor
 * leaves limit and mood at 0, so any positive price would make the villager drop out at once.
 */
package game.actor2;

import app.graphics.AnimatedSprite;

import game.SpriteCache;

import game.actor.BaseActor;

import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

public class Villager extends BaseActor {
    MonsterData data;
    byte mood;
    byte threshold;
    int limit;
    private AnimatedSprite bubble;
    boolean finished = false;
    private SalesroomScene scene;

    public Villager(int x, int y, MonsterData data, SalesroomScene scene) {
        this.scene = scene;
        this.sprite = new AnimatedSprite(SpriteCache.loadFrame(data.imageId), SpriteCache.loadSprite(data.spriteId));
        placeAt(x, y);
        this.data = data;
        this.bubble = SpriteCache.loadImage(2201004);
        setStateFromKey((byte) 1);
    }

    public void reset() {
        // Restores the per-auction values from the data record, gives mood its full value of 100
        // and clears finished so that decide will act again.
        this.limit = this.data.priceLimit;
        this.mood = 100;
        this.finished = false;
        this.threshold = this.data.threshold;
        setStateFromKey((byte) 1);
    }

    /**
     * Maps the state to a bubble action: state 1 uses action 1, state 2 uses action 0 and state 3
     * uses action 3. Any other state leaves the bubble as it is.
     */
    public void setStateFromKey(byte newState) {
        super.setStateFromKey(newState);
        switch (newState) {
            case 1:
                this.bubble.setAction(1);
                return;
            case 2:
                this.bubble.setAction(0);
                return;
            case 3:
                this.bubble.setAction(3);
                return;
            default:
                return;
        }
    }

    public void decide() {
        int price = this.scene.getPrice();
        if (!this.finished) {
            // Does nothing when this villager's label matches the current buyer's name, so it
            // never bids against its own leading offer.
            if (this.scene.getBuyerName() == null || !this.scene.getBuyerName().equals(this.data.label)) {
                // The limit itself is still allowed: with limit 500, a price of 500 can still be
                // bid, while 501 drops out.
                if (price > this.limit) {
                    // price is over this villager's limit: drop out
                    this.finished = true;
                    setStateFromKey((byte) 3);
                    this.scene.sendAction(false, this, (byte) 10, SalesroomScene.pickRandom(this.data.dropOutLines), false);
                } else if (UiManager.chance(this.mood)) {
                    setStateFromKey((byte) 2);
                    // A mood of 50 or more allows either offer, using a threshold roll to choose
                    // between expensive (4) and cheap (1). Below 50, only the grudging cheap offer
                    // (12) is made.
                    if (this.mood >= 50) {
                        if (UiManager.chance(this.threshold)) {
                            this.scene.offerExpensive(false, this, (byte) 4, SalesroomScene.pickRandom(this.data.highBidLines));
                        } else {
                            this.scene.offerCheap(false, this, (byte) 1, SalesroomScene.pickRandom(this.data.lowBidLines));
                        }
                    } else {
                        this.scene.offerCheap(false, this, (byte) 12, SalesroomScene.pickRandom(this.data.grudgingBidLines));
                    }
                } else {
                    // A failed mood roll ends bidding for this auction, so later calls to decide
                    // return early until reset.
                    setStateFromKey((byte) 3);
                    this.scene.sendAction(false, this, (byte) 16, SalesroomScene.pickRandom(this.data.passLines), false);
                    this.finished = true;
                }
            }
        }
    }

    public void update() {
        updateBase();
        this.bubble.update();
        switch (getState()) {
            case 2:
                // The bidding state lasts exactly as long as the bubble animation.
                if (this.bubble.isFinished()) {
                    setStateFromKey((byte) 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void onStateChange(byte oldState, byte newState) {
    }

    public void draw(Graphics g) {
        super.draw(g);
        // The bubble is drawn 40 pixels above the actor's screen position.
        this.bubble.draw(g, getScreenX(), getScreenY() - 40);
    }
}
