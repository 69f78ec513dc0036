/*
 * Map enemy that starts a battle when the player comes within range and, if canChase is set,
 * chases the player. setState drives it: entering 2 makes the player the target and records the
 * spot, and entering 3 walks back to that spot. State 4 hides the actor and halts its updates
 * while recoveryTicks counts down after startRecovery. save writes aiState and recoveryTicks, and
 * loadSettings reads them back so that onStart can restore state 4.
 */
package game.actor;

import app.graphics.AnimatedSprite;

import game.GameController;
import game.MapView;
import game.SpriteCache;
import game.battle.Actor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class EncounterActor extends Npc {
    private AnimatedSprite icon;
    public AnimatedSprite itemSprite;
    private byte tileRange;
    public short speed;
    private boolean canChase;
    private short cooldown;

    public short range;

    private short savedX;
    private short savedY;
    public short level;
    public short groupId;

    public byte facing;
    public byte mode;
    public int itemId;
    public byte bossTypeId;

    private boolean restored;
    private byte savedState;

    public short delay;

    /**
     * Fields follow the parent's data in this exact order, so the stored data must be laid out the
     * same way.
     */
    public void load(DataInputStream in) throws Exception {
        super.load(in);
        level = in.readShort();
        groupId = in.readShort();
        range = in.readShort();
        speed = in.readShort();
        canChase = in.readBoolean();
        cooldown = in.readShort();
        tileRange = in.readByte();
        facing = in.readByte();
        mode = in.readByte();
        bossTypeId = in.readByte();
        delay = in.readShort();
        itemId = in.readInt();
        System.out.println(itemId);
    }

    /**
     * Writes only the state and the countdown, in the order loadSettings reads them.
     */
    public void save(DataOutputStream out) throws Exception {
        out.writeByte(aiState);
        out.writeShort(recoveryTicks);
    }

    /**
     * Marks the actor as restored so that onStart can resume the saved state.
     */
    public void loadSettings(DataInputStream in) throws Exception {
        restored = true;
        savedState = in.readByte();
        recoveryTicks = in.readShort();
    }

    public void onStart() {
        super.onStart();
        // Only a saved state 4 is restored; recoveryTicks was already read, so the countdown
        // resumes where it stopped.
        if (restored && savedState == 4)
            setState(savedState);
        itemSprite = SpriteCache.loadImage(itemId);
        System.out.println(itemId);
        System.out.println(itemSprite == null);
        icon = SpriteCache.loadImage(5010004);
        // Frame priority: level first, then itemId, then canChase.
        if (level > 0)
            icon.setAction(3);
        else if (itemId > 0)
            icon.setAction(7);
        else if (canChase)
            icon.setAction(4);
        else
            icon.setAction(5);
    }

    public void update() {
        if (!isEnabled())
            return;
        // A recovering actor only counts down; it neither moves nor checks the player.
        if (aiState == 4) {
            updateRecovery();
            return;
        }
        super.update();
        if (itemSprite != null)
            itemSprite.update();
        tryChase();
        tryEngage();
    }

    private void tryEngage() {
        // A battle starts at most once at a time: battleStarting is set before startBattleWith and
        // blocks every other actor, and the player is put back in state 1.
        if (!GameController.stageData.player.canInteract())
            return;
        if (GameController.battleStarting)
            return;
        if (isInSight(GameController.stageData.player)) {
            GameController.battleStarting = true;
            GameController.getInstance().startBattleWith(this);
            GameController.stageData.player.setStateFromKey((byte) 1);
        }
    }

    /** The player is close enough to start the battle: within range pixels on both axes. */
    private boolean isInSight(Actor a) {
        return isNear(a, range);
    }

    /**
     * tileRange is scaled by 16 into pixels, so a tileRange of 3 starts the chase when the player
     * is within 48 pixels on both axes; only an actor in state 1 begins a chase.
     */
    private void tryChase() {
        if (!canChase)
            return;
        if (aiState == 1
                && GameController.stageData.player.canInteract()
                && isNear(GameController.stageData.player, tileRange * 16)) {
            setState((byte) 2);
        }
    }

    /**
     * Entering state 2 records where the chase began, and state 3 walks back to that spot.
     */
    protected void setState(byte newState) {
        super.setState(newState);
        switch (newState) {
            case 2:
                target = GameController.stageData.player;
                savedX = (short) getX();
                savedY = (short) getY();
                break;
            case 3:
                walkTo(savedX, savedY);
                break;
            default:
                break;
        }
    }

    /**
     * Leash: once the actor is more than 100 pixels from where the chase began on either axis it
     * turns back, and a lost target ends the chase in state 1.
     */
    protected void chaseTarget(Actor t) {
        if (target == null)
            setState((byte) 1);
        else {
            super.chaseTarget(t);
            if (Math.abs(getX() - savedX) > 100 || Math.abs(getY() - savedY) > 100)
                setState((byte) 3);
        }
    }

    /**
     * The walk home has ended, so the actor goes back to state 1.
     */
    protected void updateReturn() {
        if (!moving)
            setState((byte) 1);
    }

    /**
     * Example: a cooldown of 3 leaves 2, then 1, then 0, and the update that reaches 0 returns the
     * actor to state 1. With a cooldown of 0 or less the guards return at once, so the actor stays
     * in state 4.
     */
    protected void updateRecovery() {
        if (cooldown < 0)
            return;
        if (recoveryTicks <= 0)
            return;
        recoveryTicks--;
        if (recoveryTicks <= 0) {
            setState((byte) 1);
        }
    }

    public void startRecovery() {
        recoveryTicks = cooldown;
        setState((byte) 4);
    }

    /**
     * The item sprite is drawn before the actor, so it sits underneath.
     */
    public void draw(Graphics g) {
        if (aiState == 4)
            return;
        if (!isEnabled())
            return;
        if (itemSprite != null)
            itemSprite.draw(g, getScreenX(), getScreenY());
        super.draw(g);
    }

    /**
     * Map marker: in half-speed view it is the icon frame picked in onStart, otherwise a 2 by 2
     * green dot; the overlay's back sprite is drawn 4 pixels higher.
     */
    public void paintOverlay(Graphics g, MapView view, int centerX, int baseY) {
        if (aiState == 4)
            return;
        if (!isEnabled())
            return;
        if (view.isHalfSpeed()) {
            icon.draw(g, centerX, baseY);
            icon.update();
        } else {
            g.setColor(0xff00);
            g.fillRect(centerX - 1, baseY - 1, 2, 2);
        }
        if (overlay.backSprite != null) {
            overlay.backSprite.draw(g, centerX, baseY - 4);
            overlay.backSprite.update();
        }
    }

    /**
     * Also drops the chase target.
     */
    public void releaseSprite() {
        super.releaseSprite();
        target = null;
    }
}
