/*
 * Base for map actors that walk along tile paths. walkTo asks the MovementController for a path,
 * and each updateMovement call advances one step and turns the result flags into a state and
 * facing through setStates. Facing directions 1 to 4 are up, down, left and right, as the player's
 * key handling and updateFacing set them, and onStateChange maps each direction to a sprite
 * action. A move command of type 133 starts a walk and counts as complete only once moving is
 * false again.
 */
package game.actor;

import game.battle.Actor;
import game.battle.SpriteOverlay;
import game.battle2.Command;

import javax.microedition.lcdui.Graphics;

/**
 * 基本角色
 */
public abstract class BaseActor extends Actor {
    public int alpha = 255;

    public MovementController pathing;
    /**
     * Set by walkTo; in this class only stopIfArrived clears it, and move commands wait on it.
     */
    protected boolean moving = false;
    protected short idleTicks;
    protected SpriteOverlay overlay;
    /**
     * Pixels moved per tick on each axis; a move command replaces it with its third argument.
     */
    protected byte step = 5;

    /**
     * Position seen by the previous updateFacing call.
     */
    private short lastX;
    private short lastY;

    public String label;

    public BaseActor() {
        overlay = new SpriteOverlay(this);
        pathing = new MovementController(this);
    }

    /**
     * Flags are tested in a fixed order, so a finished path wins over any facing flag and a
     * horizontal turn wins over a vertical one. For example, 42 (32+2+8) matches 0x2 first and
     * faces direction 4, while a plain 32 keeps the current direction in state 2.
     */
    protected byte updateMovement() {
        byte result = pathing.stepMove();
        if ((result & 0x10) != 0) {
            setStates((byte) 1, state);
        } else if ((result & 0x1) != 0) {
            setStates((byte) 2, (byte) 3);
        } else if ((result & 0x2) != 0) {
            setStates((byte) 2, (byte) 4);
        } else if ((result & 0x4) != 0) {
            setStates((byte) 2, (byte) 1);
        } else if ((result & 0x8) != 0) {
            setStates((byte) 2, (byte) 2);
        } else if ((result & 0x20) != 0) {
            setStates((byte) 2, state);
        }
        return result;
    }

    /**
     * Direction 1, 2, 3 or 4 picks frame 2, 0, 1 or 3, and state 2 shifts it by four, so walking
     * in direction 4 gives action 7; any other direction leaves the action unchanged.
     */
    protected void onStateChange(byte state, byte dir) {
        int frame = 0;
        switch (dir) {
            default: return;
            case 1:
                frame = 2;
                break;
            case 2:
                frame = 0;
                break;
            case 3:
                frame = 1;
                break;
            case 4:
                frame = 3;
                break;
        }

        switch (state) {
            default: break;
            case 2:
                frame += 4;
                break;
        }
        sprite.setAction(frame);
    }

    /**
     * Steps once and ends the walk when the controller reports the path finished (flag 0x10).
     */
    protected void stopIfArrived() {
        byte result = updateMovement();
        if ((result & 0x10) != 0) {
            moving = false;
        }
    }

    /**
     * x and y are pixel coordinates that the controller converts to tiles; if the actor already
     * stands on that tile the previous path is kept while moving is still set.
     */
    public void walkTo(int x, int y) {
        pathing.setTargetTile(x, y);
        moving = true;
    }

    /**
     * A box test, not a circle: both axis distances must be at most range, so a gap exactly equal
     * to range still counts.
     */
    public final boolean isNear(Actor a, int range) {
        if (Math.abs(getX() - a.getX()) > range) return false;
        if (Math.abs(getY() - a.getY()) > range) return false;
        return true;
    }

    /**
     * The counter is pre-incremented, so the path to the target's current position is planned
     * again on every eleventh call; a null target only resets the count.
     */
    protected void chaseTarget(Actor t) {
        if (++idleTicks > 10) {
            idleTicks = 0;
            if (t != null)
                walkTo(t.getX(), t.getY());
        }
    }

    /**
     * Cell id 0 is treated as no cell.
     */
    public boolean canReach(int id) {
        if (id != 0) {
            return isReachable(id, tileMap.getColumns(), tileMap.getRows());
        }
        return false;
    }

    public void teleportTo(int id) {
        if (id != 0) {
            placeOnTile(id, tileMap.getRows(), tileMap.getColumns());
        }
    }

    /**
     * Whether cell id (counted from 1, row by row over a grid of the given columns and rows) is on
     * the map and can be walked on.
     */
    protected boolean isReachable(int id, int columns, int rows) {
        // Example with 20 columns: id 25 gives col 4, row 1.
        int col = (id - 1) % columns;
        int row = (id - 1) / columns;
        return id > 0 && row < rows && tileMap.isPassable(col, row);
    }

    /** Places the actor on the centre of cell id (counted as in isReachable). */
    protected void placeOnTile(int id, int rows, int columns) {
        int col = (id - 1) % columns;
        // The row is clamped to the last one, while col is already below columns; with 20 columns
        // and 10 rows, id 250 lands on col 9, row 9.
        int row = Math.min((id - 1) / columns, rows - 1);
        placeAt(tileMap.tileColToPixel(col) + tileMap.getTileWidth() / 2,
                tileMap.tileRowToPixel(row) + tileMap.getTileHeight() / 2);
    }

    public void applyMoveEvent(Command cmd) {
        walkTo(cmd.args[0], cmd.args[1]);
        step = (byte)cmd.args[2];
    }

    public boolean isIdle(Command cmd) {
        return !moving;
    }

    /**
     * The parent handles every command first; type 133 also starts a walk.
     */
    public void dispatchCommand(Command cmd) {
        super.dispatchCommand(cmd);
        switch (cmd.type) {
            default: break;
            case 133:
                applyMoveEvent(cmd);
                break;
        }
    }

    /**
     * Both the parent's check and, for type 133, the end of the walk must hold.
     */
    public boolean isCommandComplete(Command cmd) {
        boolean result = super.isCommandComplete(cmd);
        boolean extraResult = true;
        switch (cmd.type) {
            default: break;
            case 133:
                extraResult = isIdle(cmd);
                break;
        }
        return result && extraResult;
    }

    public SpriteOverlay getOverlay() {
        return overlay;
    }

    public void onUpdate() {
        // A fresh overlay replaces the one getOverlay returned before.
        overlay = new SpriteOverlay(this);
    }

    public void draw(Graphics g) {
        if (isActive()) {
            return;
        }
        if (!enabled) {
            return;
        }
        // Layers go sheet, then sprite, then overlay, so the overlay ends on top.
        spriteSheet.draw(g, getScreenX(), getScreenY());
        if (sprite != null) {
            sprite.draw(g, getScreenX(), getScreenY());
        }

        overlay.draw(g);
    }

    public int getStepX() {
        return step;
    }

    public int getStepY() {
        return step;
    }

    /**
     * Facing comes from the movement since the previous call, not from input: the larger axis wins
     * and ties go vertical, so a move of (-5, 3) faces 3. No movement sets state 1 through
     * setStateFromKey, and the first call compares against the starting 0, 0.
     */
    protected void updateFacing(byte baseState) {
        int deltaX = getX() - lastX;
        int deltaY = getY() - lastY;
        lastX = (short)getX();
        lastY = (short)getY();
        if (deltaX == 0 && deltaY == 0) {
            setStateFromKey((byte) 1);
        } else {
            int facing;
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                facing = deltaX > 0 ? 4 : 3;
            } else {
                facing = deltaY > 0 ? 2 : 1;
            }
            setStates(baseState, (byte) facing);
        }
    }

}
