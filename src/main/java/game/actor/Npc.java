/*
 * Loads a map NPC from a stream, then in onStart builds its sprite, marker, optional badge and a
 * PatrolRoute over its slots. Each update runs the behaviour picked by aiState (patrol, chase,
 * return or recovery), then stops a finished move and calls updateBase. Commands 133 and 137 apply
 * a move event or pick a chase target, and talk runs a script and reports to the task registry.
 * save writes a shorter record than load reads, and loadSettings reads that record back. load or
 * setSlot must fill slots before onStart, and onStart must run before update, draw or
 * paintOverlay, which use the objects it creates.
 */
package game.actor;

import app.graphics.AnimatedSprite;

import game.GameController;
import game.MainGameCanvas;
import game.MapView;
import game.SpriteCache;
import game.battle.Actor;
import game.battle2.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import task.TaskRegistry;

/**
 * Map NPC read from a stream. It patrols between its slots, can chase a looked-up target, and
 * runs script scriptId when talked to.
 */
public class Npc extends BaseActor {
    /**
     * Set in onStart only for variants 91, 92 and 93; otherwise it stays null, which draw checks.
     */
    private AnimatedSprite badge;
    protected byte spriteAction;
    public int kind;
    public short scriptId;
    public PatrolRoute patrol;
    /**
     * One row of three shorts per slot; the first two are the x and y used for the start position
     * and written by save, and every row goes to the patrol route.
     */
    private short[][] slots;
    /**
     * Index of the starting slot for position and route; the shown code only reads it, so it stays
     * 0.
     */
    private byte slotIndex;
    protected byte patrolMode;
    /**
     * Read by update: 1 patrols, 2 chases target, and 3 and 4 call updateReturn and
     * updateRecovery; state 2 also fixes the step size at 8.
     */
    protected byte aiState;
    protected int recoveryTicks;
    protected Actor target;
    private AnimatedSprite marker;

    /**
     * With no slots yet, makes a single slot; otherwise overwrites slot 0's x and y and keeps any
     * other slots and slot 0's third value.
     */
    public void setSlot(int x, int y) {
        if (slots == null) {
            this.slots = new short[1][3];
        }
        this.slots[0][0] = (short) x;
        this.slots[0][1] = (short) y;
    }

    protected void setState(byte value) {
        // Only stores the value, since the switch holds nothing but a default that returns.
        aiState = value;
        switch (value) {
            default:
                return;
        }
    }

    public Npc() {
        super();
        this.spriteSpec.flag = (byte) 12;
    }

    @Override
    public void load(DataInputStream stream) throws Exception {
        this.spriteSpec.variant = stream.readShort();
        int col = stream.readInt();
        int row = stream.readInt();
        this.spriteSpec.setImageKey(col);
        this.spriteSpec.setSpriteKey(row);
        this.spriteAction = stream.readByte();
        this.kind = stream.readByte();
        this.scriptId = stream.readShort();
        this.patrolMode = stream.readByte();
        byte count = stream.readByte();
        this.slots = new short[count][3];

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i][0] = stream.readShort();
            this.slots[i][1] = stream.readShort();
            this.slots[i][2] = stream.readShort();
        }

        this.label = stream.readUTF();
        this.setEnabled(stream.readBoolean());
        this.requirementId = stream.readShort();
        this.step = stream.readByte();
    }

    @Override
    public void loadSettings(DataInputStream stream) throws Exception {
        // save wrote every slot pair; the reader took the first.
        for (int i = 1; i < this.slots.length; ++i) {
            // Each int skipped spans one slot's two shorts, so with one slot nothing is skipped;
            // slots must already be set by load.
            stream.readInt();
        }
        this.spriteAction = stream.readByte();
        // The restored action goes straight to the sprite, so onStart must have built it.
        this.sprite.setAction(this.spriteAction);
        this.setEnabled(stream.readBoolean());
    }

    @Override
    public void save(DataOutputStream stream) throws Exception {
        // Writes variant, image key, the x and y of every slot, the sprite's current action and
        // the enabled flag; isSavedAs compares the leading fields.
        stream.writeShort(this.spriteSpec.variant);
        stream.writeInt(this.spriteSpec.getImageKey());
        for (int i = 0; i < this.slots.length; ++i) {
            stream.writeShort(this.slots[i][0]);
            stream.writeShort(this.slots[i][1]);
        }

        // Saves the sprite's live action, which can differ from the spriteAction read in load.
        stream.writeByte(this.sprite.getAction());
        stream.writeBoolean(this.isEnabled());
    }

    /**
     * True when save wrote this NPC's key as (id, col, x, y): its id, its image key and its first
     * slot.
     */
    public boolean isSavedAs(int id, int col, int x, int y) {
        // The length check guards the slot 0 lookup, so an NPC with no slots never matches.
        return this.spriteSpec.variant == id && this.spriteSpec.getImageKey() == col
                && this.slots.length > 0 && this.slots[0][0] == x && this.slots[0][1] == y;
    }

    @Override
    public void onStart() {
        // The sprite is built first because the following steps set its action and frame.
        this.initSprite();
        this.setStateFromKey((byte) 1);
        // A negative spriteAction keeps the sprite's current frame.
        if (this.spriteAction >= 0) {
            this.sprite.setAction(this.spriteAction);
        }

        this.shrinkFrame(0);
        // Position comes from the starting slot, so slots must hold at least slotIndex + 1 rows.
        this.setPosition(this.slots[this.slotIndex][0], this.slots[this.slotIndex][1]);
        this.setState((byte) 1);
        // paintOverlay draws this marker in half-speed views.
        this.marker = SpriteCache.loadImage(5010004);
        this.marker.setAction(1);
        this.patrol = new PatrolRoute(this);
        this.patrol.setSpeedAndMode(this.step, this.patrolMode);
        // The route gets every slot and starts from slotIndex.
        this.patrol.setRoute(this.slots, this.slotIndex, true);
        this.applyConfig();
        // All three variants share image 1003001 and differ only in action: 91 uses 2, 92 uses 1
        // and 93 uses 3.
        if (this.spriteSpec.variant == 91) {
            this.badge = SpriteCache.loadImage(1003001);
            this.badge.setAction(2);
        } else if (this.spriteSpec.variant == 92) {
            this.badge = SpriteCache.loadImage(1003001);
            this.badge.setAction(1);
        } else if (this.spriteSpec.variant == 93) {
            this.badge = SpriteCache.loadImage(1003001);
            this.badge.setAction(3);
        }

    }

    @Override
    public void dispatchCommand(Command command) {
        // The base class handles the command first; this class then adds types 133 and 137.
        super.dispatchCommand(command);
        switch (command.type) {
            case 133:
                this.applyMoveEvent(command);
                break;
            case 137:
                // Looks up the entity by the first three args and replaces any earlier target;
                // state 2 chases it.
                this.target = GameController.stageData.findEntity(command.args[0], command.args[1], command.args[2]);
                break;
            default:
                break;
        }

    }

    @Override
    public void update() {
        switch (this.aiState) {
            case 1:
                // With one slot there is nothing to patrol, so only the state is refreshed. Case 1
                // continues into default, which just breaks.
                if (this.slots.length > 1) {
                    this.patrol.update();
                    this.updateFacing((byte) 2);
                } else {
                    this.setStateIfDone((byte) 1);
                }
            default:
                break;
            case 2:
                this.chaseTarget(this.target);
                break;
            case 3:
                this.updateReturn();
                break;
            case 4:
                this.updateRecovery();
        }

        // Runs after every state, so each move is checked for arrival, and updateBase runs on
        // every tick.
        if (this.moving) {
            this.stopIfArrived();
        }

        this.updateBase();
    }

    protected void updateReturn() {
    }

    protected void updateRecovery() {
    }

    public void talk() {
        // Kinds 1 and 2 run script scriptId only when it is positive. The task is
        // told of the talk (countKill) for every kind.
        if (this.kind == 1) {
            if (this.scriptId > 0) {
                MainGameCanvas.runScript(this.scriptId);
            }
        } else if (this.kind == 2 && this.scriptId > 0) {
            MainGameCanvas.runScript(this.scriptId);
        }

        TaskRegistry.getInstance().countKill(this);
    }

    @Override
    public void draw(Graphics graphics) {
        // Nothing is drawn while isActive is true or the NPC is disabled.
        if (this.isActive()) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        // The shared sheet is drawn first so the NPC sprite and badge sit over it.
        Actor.spriteSheet.draw(graphics, this.getScreenX(), this.getScreenY());
        if (this.sprite != null) {
            int x = this.getScreenX();
            int y = this.getScreenY();
            this.sprite.draw(graphics, x, y);
            if (this.badge != null) {
                this.badge.update();
                // The badge animates only while drawn and sits 60 pixels above the sprite's
                // anchor.
                this.badge.draw(graphics, x, y - 60);
            }
        }

        // The overlay is drawn even when there is no label to show.
        this.overlay.draw(graphics);
        if (this.label == null) {
            return;
        }
        if (this.label.equals("")) {
            return;
        }
        graphics.setColor(this.alpha);
        // The anchor is HCENTER | TOP, so the text is centred under the anchor point.
        graphics.drawString(this.label, this.getScreenX(), this.getScreenY() + 3, Graphics.HCENTER | Graphics.TOP);
    }

    @Override
    public void paintOverlay(Graphics graphics, MapView view, int x, int y) {
        if (this.label == null) return;
        if (this.label.equals("")) return;
        if (view.isHighSpeed()) {
            graphics.setColor(0x00F2DA92);
            graphics.drawString(this.label, x, y + 3, Graphics.HCENTER | Graphics.TOP);
        }
        if (view.isHalfSpeed()) {
            this.marker.draw(graphics, x, y);
            this.marker.update();
        } else {
            graphics.setColor(0x0000FF00);
            graphics.fillRect(x - 1, y - 1, 2, 2);
        }
        if (this.overlay.backSprite != null) {
            this.overlay.backSprite.draw(graphics, x, y - 4);
            this.overlay.backSprite.update();
        }
    }

    public int getStepX() {
        // While chasing, the step is 8 on both axes instead of the base value.
        return this.aiState == 2 ? 8 : super.getStepX();
    }

    public int getStepY() {
        return this.aiState == 2 ? 8 : super.getStepY();
    }
}
