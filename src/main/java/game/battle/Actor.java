package game.battle;

import game.GameController;
import game.MapView;
import game.TileMapView;
import game.combat.CombatStats;
import game.combat.Formation;
import game.combat.HitInfo;
import game.combat.HitResolver;
import game.battle2.Command;
import game.battle2.CommandList;
import game.battle2.Modifiers;
import game.action.RegionData;
import game.action.Requirement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.engine.core.math.BitUtil;
import app.graphics.AnimatedSprite;
import engine.core.view.MessageBox;

public abstract class Actor extends Entity {
    public static AnimatedSprite spriteSheet;
    public byte state;

    public static TileMapView tileMap;
    public static byte gravity;
    public static byte slideDelta;
    public static byte maxFallSpeed;
    public static byte slideFriction;

    /* Keeps the clamped moves from clamping while cleared. */
    protected boolean lockMove = false;
    /* Whether the X coordinate has changed. */
    public boolean xChanged;
    /* Whether the Y coordinate has changed. */
    public boolean yChanged;

    protected Modifiers modifiers = new Modifiers();
    private Rect bounds = new Rect();
    private byte mode;

    /* Set whenever new states are applied. */
    private boolean changed;
    /* Results of the last movement step on each axis. */
    protected boolean hitX;
    protected boolean hitY;
    /* Per-step speed changes. */
    private short accelX;
    private short accelY;
    /* Upper limit for the vertical speed. */
    private short limitY;
    /* Vertical speed and its value before the last change. */
    private short speedY;
    protected short prevSpeedY;
    /* Horizontal speed. */
    private short speedX;

    /* Previous coordinates. */
    private short prevX;
    private short prevY;

    /* Adds its offset to the screen position while shown. */
    public MessageBox messageBox;
    /* Whether this sprite is within screen range. */
    private boolean inView;
    public static Rect scratchRect = new Rect();

    /* Whether the actor is drawn. */
    protected boolean enabled = true;
    public CombatStats stats;
    public Formation formation;
    public HitResolver resolver;

    /* Requirement that decides whether the actor is drawn. */
    protected short requirementId;

    private int countdown;
    /* Steps counted by the current command. */
    protected short stepCount;
    private byte lastState = -1;
    /* Whether this actor is in flashing mode. */
    protected boolean flashing;
    /* Number of remaining flash frames. */
    protected int flashCount;

    protected abstract void onStateChange(byte stateLast, byte state);

    /**
     * Returns the value of the collision body.
     * @return The collision body's value.
     */
    public int modifierValue() {
        return modifiers.getMode();
    }

    /**
     * Steps the current loaded sprite animation.
     */
    protected void updateBase() {
        if (sprite != null) {
            sprite.update();
        }
    }

    /**
     * Sets the last state, keeping the current state.
     * @param state The new last state.
     */
    public void setStateFromKey(byte state) {
        setStates(state, this.state);
    }

    /**
     * Sets the current state without clearing last state.
     * @param state The new state.
     */
    public void setStateOnly(byte state) {
        setStates(lastState, state);
    }

    /**
     * Sets the current and last state if they're different.
     * @param lastState The new last state.
     * @param state The new state.
     */
    public void setStates(byte lastState, byte state) {
        /* Avoid overwritting of identical state values. */
        if ((this.lastState != lastState) || (this.state != state)) {
            /* Set the requested states. */
            applyStates(lastState, state);
        }
    }

    protected void applyStates(byte lastState, byte state) {
        // The hook runs before the fields change, so getState() and getLastState() still return
        // the old values inside onStateChange.
        onStateChange(lastState, state);
        /* Set the changed flag. */
        setChanged(true);
        this.state = state;
        this.lastState = lastState;
    }

    /**
     * Sets the changed flag.
     * @param value The new value for the changed flag.
     */
    protected void setChanged(boolean value) {
        this.changed = value;
    }

    /**
     * Returns the changed flag.
     * @return Whether the states were applied.
     */
    protected boolean isChanged() {
        return changed;
    }

    /**
     * Sets the horizontal and the vertical speed.
     * @param speedX The horizontal speed.
     * @param speedY The vertical speed.
     */
    public void setSpeeds(int speedX, int speedY) {
        setSpeedX(speedX);
        setSpeedY(speedY);
    }

    public void setSpeedX(int speedX) {
        this.speedX = (short) speedX;
    }

    /**
     * Every call, including setMode(1) and the stop in handleCollision, shifts the old speed into
     * prevSpeedY, which handleCollision reads.
     */
    public void setSpeedY(int speedY) {
        /* Move the current speedY to the prevSpeedY buffer and set the new. */
        prevSpeedY = this.speedY;
        this.speedY = (short) speedY;
    }

    public final int getSpeedX() {
        return speedX;
    }

    public final int getSpeedY() {
        return speedY;
    }

    /**
     * Sets the per-step change of the horizontal speed.
     * @param deltaX The new change.
     */
    public void setAccelX(int deltaX) {
        accelX = (short) deltaX;
    }

    /**
     * Sets the per-step change of the vertical speed.
     * @param deltaY The new change.
     */
    public void setAccelY(int deltaY) {
        accelY = (short) deltaY;
    }

    public final int getAccelX() {
        return accelX;
    }

    public final int getAccelY() {
        return accelY;
    }

    /**
     * Sets the movement mode with some preperations
     * Mode 1 clears both speeds and both speed changes.
     * Mode 2 clears the horizontal speed change.
     * @param mode The new movement mode.
     */
    public void setMode(byte mode) {
        // Modes other than 1 and 2 are only stored; speeds stay as they are.
        switch (mode) {
            case 1:
                /* Set the speeds and their changes to idle. */
                setSpeeds(0, 0);
                accelX = 0;
                accelY = 0;
            break;
            case 2:
                accelX = 0;
            break;
        }
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isFinished() {
        return isActive();
    }

    /**
     * Switches to mode 2 with the given horizontal speed and a negated vertical speed.
     * @param deltaX The horizontal speed.
     * @param speed The vertical speed to negate.
     */
    protected void pushBy(int deltaX, int speed) {
        // Negating turns a positive speed into an upward one, e.g. pushBy(3, 6) gives horizontal 3
        // and vertical -6.
        moveTo(deltaX, -speed);
    }

    /**
     * Starts a horizontal slide that slows down against its own direction.
     */
    private void startBounce(byte direction, int value, int friction) {
        // Only positive magnitudes start a slide; the change takes the sign opposite to the scaled
        // speed so the slide slows down.
        if (value > 0) {
            value = scaleForDir(value, direction);
            startSlide(value, value > 0 ? -friction : friction);
        }
    }

    protected void startFall() {
        setY(getY() + 1);
        moveTo(0, 0);
    }

    /**
     * Reacts to the results of the last movement step.
     * @param riseState State to leave while the actor rises.
     * @param fallState State set when falling starts or a horizontal stop occurs.
     * @param landState State set when the actor lands.
     */
    protected void handleCollision(byte riseState, byte fallState, byte landState) {
        // Call after updateStep so hitX, hitY and prevSpeedY describe that step. While rising,
        // horizontal hits are ignored and the method returns early; the last state moves from
        // riseState to fallState once the speed is zero or downward.
        byte last = getLastState();
        /* The actor was moving upwards. */
        if (prevSpeedY < 0) {
            if (hitY) {
                /* Stop the vertical speed. */
                setSpeedY(0);
            }
            if (getSpeedY() >= 0 && last == riseState) {
                setStateFromKey(fallState);
            }
            return;
        }
        if (hitX) {
            /* Stop the horizontal speed. */
            setSpeedX(0);
            if (!isBlocked()) {
                if (last != fallState) {
                    setStateFromKey(fallState);
                }
            }
        }
        if (hitY) {
            setMode((byte) 1);
            if (!isBlocked()) {
                setStateFromKey(landState);
            }
            fallUnlessGrounded();
        }
    }

    /**
     * Returns quietly while isBlockedByMod finds a value at the actor; otherwise finishAnim moves
     * it one pixel down, restarts mode 2 with zero speeds and sets last state 12 unless blocked.
     */
    protected void fallUnlessGrounded() {
        if (isGrounded()) {
            return;
        }
        finishAnim();
    }

    /**
     * When overridden, keeps the collision handling from changing states.
     * @return Whether state changes are blocked.
     */
    protected boolean isBlocked() {
        return false;
    }

    /**
     * Sets the vertical speed change and the vertical speed limit.
     * @param accelY The vertical speed change.
     * @param limitY The vertical speed limit.
     */
    protected void setVelocityLimit(int accelY, int limitY) {
        this.accelY = (short) accelY;
        this.limitY = (short) limitY;
    }

    /**
     * Switches to mode 2 and sets both speeds.
     * @param speedX The horizontal speed.
     * @param speedY The vertical speed.
     */
    protected void moveTo(int speedX, int speedY) {
        setMode((byte) 2);
        setSpeeds(speedX, speedY);
    }

    /**
     * Updates the actor parameters for the current animation step.
     */
    protected void updateStep() {
        int speedY = getSpeedY();
        int speedX = getSpeedX();
        // The vertical speed grows by accelY each step and is capped at limitY; while isFrozen
        // returns true it changes by accelY - slideDelta with no cap.
        if (isFrozen()) {
            setSpeedY(getSpeedY() + (accelY - slideDelta));
        } else {
            int next = speedY + accelY;
            /* Keep the vertical speed within its limit. */
            if (next > limitY) {
                next = limitY;
            }
            setSpeedY(next);
        }
        // moveXChecked applies the horizontal speed and moveYChecked the vertical one; handleCollision
        // reads hitX and hitY after this call.
        hitX = moveXChecked(speedX, 1);
        hitY = moveYChecked(getSpeedY(), 1);
    }

    protected boolean isFrozen() {
        return false;
    }

    /**
     * Moves on the X axis by the specified value.
     * @param deltaX The value to apply for the X axis.
     * @param move The kind of collision check.
     * @param lockFlag Whether to nudge the actor past corners when blocked.
     * @return Whether the move was shortened.
     */
    protected boolean moveXWithSnap(int deltaX, int move, boolean lockFlag) {
        if (deltaX == 0) {
            return false;
        }
        // resolveDelta returns 0 for move types other than 1 and 2, so the actor stays put and any
        // non-zero request counts as collided.
        int resolved = resolveDelta(move, deltaX);
        // moveXBy always returns false, so the result depends only on whether the delta was
        // shortened.
        boolean fellOffside = moveXBy(resolved);
        boolean collided = resolved != deltaX;
        if (collided & lockFlag) {
            /* Get the actor's bounds. */
            Rect bounds = getBounds();
            int top = bounds.y;
            int bottom = bounds.y + bounds.height;
            Rect tmp = new Rect();
            boolean topOpen;
            boolean bottomOpen;
            // Two one-pixel probes sit just beyond the leading edge, one level with the top and
            // one with the bottom; a probe is open when Modifiers.check returns 0.
            if (deltaX > 0) {
                /* Check right collider. */
                tmp.set(bounds.x + bounds.width + 1, top, 1, 1);
                topOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;

                /* Check bottom right collider. */
                tmp.y = bottom;
                bottomOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;
            } else {
                /* Check left collider. */
                tmp.set(bounds.x - 1, top, 1, 1);
                topOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;

                /* Check bottom left collider. */
                tmp.y = bottom;
                bottomOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;
            }
            // An open bottom probe nudges the actor 5 pixels down, otherwise an open top probe
            // nudges it 5 up; the nudge passes lockFlag false, so it never nudges again.
            if (bottomOpen) {
                moveYWithSnap(5, 1, false);
            } else if (topOpen) {
                moveYWithSnap(-5, 1, false);
            }
        }
        return collided || fellOffside;
    }

    /**
     * Moves on the X axis without nudging.
     * @param deltaX The value to apply for the X axis.
     * @param flag The kind of collision check.
     * @return Whether the move was shortened.
     */
    public boolean moveXChecked(int deltaX, int flag) {
        return moveXWithSnap(deltaX, flag, false);
    }

    /**
     * Moves on the Y axis by the specified value.
     * @param deltaY The value to apply for the Y axis.
     * @param flag The kind of collision check.
     * @param lockFlag Whether to nudge the actor past corners when blocked.
     * @return Whether the move was shortened.
     */
    protected boolean moveYWithSnap(int deltaY, int flag, boolean lockFlag) {
        // A zero delta returns true here, while moveXWithSnap returns false for zero, so callers
        // such as updateStep and moveYToward treat a zero vertical move as blocked.
        if (deltaY == 0) {
            return true;
        }
        int resolved = resolveDeltaY(flag, deltaY);
        moveYBy(resolved);
        boolean collided = resolved != deltaY;
        if (collided & lockFlag) {
            /* Get the actor's bounds. */
            Rect bounds = getBounds();
            int left = bounds.x;
            int right = bounds.x + bounds.width;
            Rect tmp = new Rect();
            boolean leftOpen;
            boolean rightOpen;
            // The probes sit one pixel beyond the leading edge, at the left and at the right end.
            if (deltaY > 0) {
                /* Check bottom left collider. */
                tmp.set(left, bounds.y + bounds.height + 1, 1, 1);
                leftOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;

                /* Check bottom right collider. */
                tmp.x = right;
                rightOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;
            } else {
                /* Check top left collider. */
                tmp.set(left, bounds.y - 1, 1, 1);
                leftOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;

                /* Check top right collider. */
                tmp.x = right;
                rightOpen = Modifiers.check(tmp, tileMap, baseValue()) == 0;
            }
            // An open right probe nudges the actor 5 pixels right, otherwise an open left probe
            // nudges it 5 left, without further nudging.
            if (rightOpen) {
                moveXWithSnap(5, 1, false);
            } else if (leftOpen) {
                moveXWithSnap(-5, 1, false);
            }
        }
        return collided;
    }

    /**
     * The first argument is the vertical delta and the second the check kind passed to
     * resolveDeltaY; nudging is off.
     */
    protected boolean moveYChecked(int deltaY, int flag) {
        return moveYWithSnap(deltaY, flag, false);
    }

    private int resolveDelta(int moveType, int deltaX) {
        int resolved = 0;
        switch (moveType) {
            case 1:
                resolved = statDelta(deltaX);
                break;
            case 2:
                resolved = pathDelta(deltaX);
                break;
        }
        return resolved;
    }

    /**
     * Move types 1 to 3 select the check; any other type yields 0, so the actor does not move.
     */
    private int resolveDeltaY(int moveType, int deltaY) {
        int resolved = 0;
        switch (moveType) {
            case 1:
                resolved = evadeDelta(deltaY);
                break;
            case 2:
                resolved = rangeDelta(deltaY);
                break;
            case 3:
                resolved = armorDelta(deltaY);
                break;
        }
        return resolved;
    }

    /**
     * A positive delta is checked with rawValue and a negative one with adjustedValue; zero is
     * returned unchanged without consulting the map.
     */
    protected int applyModifier(int delta, int adjustedValue, int rawValue) {
        int result = delta;
        if (delta > 0) {
            result = modifiers.stepRight(delta, tileMap, rawValue);
        } else if (delta < 0) {
            result = modifiers.stepLeft(delta, tileMap, adjustedValue);
        }
        return result;
    }

    protected int applyModifierRaw(int delta, int value, int rawValue) {
        int result = delta;
        if (delta > 0) {
            result = modifiers.stepDown(delta, tileMap, rawValue);
        } else if (delta < 0) {
            result = modifiers.stepUp(delta, tileMap, value);
        }
        return result;
    }

    protected int statDelta(int delta) {
        int base = baseValue();
        return applyModifier(delta, base, base);
    }

    protected int pathDelta(int delta) {
        return applyModifier(delta, 6, 6);
    }

    protected int rangeDelta(int delta) {
        return applyModifierRaw(delta, 6, 6);
    }

    protected int evadeDelta(int delta) {
        // Positive moves use baseValue() with bit 32 set, e.g. 70 | 32 = 102 for the default base;
        // negative moves use the plain base.
        return applyModifierRaw(delta, baseValue(), baseValue() | 32);
    }

    protected int armorDelta(int delta) {
        int base = baseValue();
        return applyModifierRaw(delta, base, base);
    }

    protected boolean isBlockedByMod() {
        return modifiers.blockAt(tileMap, baseValue() | 32) != 0;
    }

    protected int baseValue() {
        return 70;
    }

    /**
     * Sets the horizontal speed and its per-step change.
     * @param speed The horizontal speed.
     * @param accel The per-step change.
     */
    protected void startSlide(int speed, int accel) {
        setSpeedX(speed);
        accelX = (short) accel;
    }

    /**
     * Applies the horizontal speed while the speed change works against it,
     * until the speed would change sign.
     */
    protected void decelerate() {
        boolean spinBack = accelX > 0 && speedX < 0;
        boolean spinForward = accelX < 0 && speedX > 0;
        if (spinBack || spinForward) {
            moveXChecked(speedX, 1);
            // Only runs while accelX and speedX have opposite signs. E.g. speed 5 with change -2
            // moves 5, 3 and 1 pixels on three calls; the next speed would be -1, so both values
            // are cleared.
            int delta = speedX + accelX;
            if ((spinBack && delta < 0) || (spinForward && delta > 0)) {
                setSpeedX(delta);
            } else {
                clearVelocity();
            }
        }
    }

    /**
     * Resets the horizontal speed and its change.
     */
    protected void clearVelocity() {
        accelX = 0;
        setSpeedX(0);
    }

    /**
     * Direction 3 flips the sign after scaling; every other direction keeps it.
     */
    public static int scaleForDir(int value, byte direction) {
        value = BitUtil.abs(value);
        if (direction == 3) {
            value = -value;
        }
        return value;
    }

    /**
     * Sets the current X coordinate if it's different.
     * @param x The new X coordinate.
     */
    public void setX(int x) {
        if (getX() != x) {
            applyX(x);
            xChanged = true;
        }
    }

    /**
     * Sets the current Y coordinate if it's different.
     * @param y The new Y coordinate.
     */
    public void setY(int y) {
        if (getY() != y) {
            applyY(y);
            yChanged = true;
        }
    }

    /**
     * Sets the current X coordinate.
     * @param x The new X coordinate.
     */
    protected void applyX(int x) {
        // prevX records the old X only when the value changes, since setX skips equal values;
        // sprite and collision region follow the new X.
        prevX = (short) getX();
        this.x = (short) x;
        if (sprite != null) {
            /* Set the X coordinate. */
            sprite.setX(x);
        }
        modifiers.setX(x);
    }

    /**
     * Sets the current Y coordinate.
     * @param y The new Y coordinate.
     */
    protected void applyY(int y) {
        prevY = (short) getY();
        this.y = (short) y;
        if (sprite != null) {
            /* Set the Y coordinate. */
            sprite.setY(y);
        }
        /* Set the position for the actor's collision field. */
        modifiers.setY(y);
    }

    protected void applyPosition(int x, int y) {
        applyX(x);
        applyY(y);
    }

    /**
     * Sets the new state from the specified status number if the current animation is finished.
     */
    public void setStateIfDone(byte state) {
        // Requires a loaded sprite.
        if (sprite.isFinished()) {
            /* Set the new state. */
            setStateFromKey(state);
        }
    }

    public void placeAt(int x, int y) {
        applyPosition(x, y);
    }

    public final short getPrevX() {
        return prevX;
    }

    public final short getPrevY() {
        return prevY;
    }

    /**
     * Initializes the common scratch rect for screen aligning calculations.
     */
    public static final void expandRect(Rect viewRect) {
        /* Copy the bounds of the specified field. */
        scratchRect.copyFrom(viewRect);
        // Grows the rect by 32 on each side horizontally and 16 vertically, e.g. (100, 50, 240,
        // 160) becomes (68, 34, 304, 192). Call before updateInView, which tests against it.
        scratchRect.x -= 32;
        scratchRect.width += 64;
        scratchRect.y -= 16;
        scratchRect.height += 32;
    }

    /**
     * inView is true while the bounds touch scratchRect, so expandRect must have run for the
     * current view first; isInView returns it.
     */
    public void updateInView() {
        /* Whether this sprite is within screen range. */
        inView = refreshBounds().intersects(scratchRect);
    }

    public boolean isInView() {
        return inView;
    }

    public int getScreenX() {
        if (messageBox != null && messageBox.isShown()) {
            /* Add the box offset. */
            return tileMap.getTileMap().toScreenX(getX()) + messageBox.getOffsetX();
        }
        return tileMap.getTileMap().toScreenX(getX());
    }

    public int getScreenY() {
        if (messageBox != null && messageBox.isShown()) {
            /* Add the box offset. */
            return tileMap.getTileMap().toScreenY(getY()) + messageBox.getOffsetY();
        }
        return tileMap.getTileMap().toScreenY(getY());
    }

    public int getTileX() {
        return tileMap.toTileX(getX());
    }

    public int getTileY() {
        return tileMap.toTileY(getY());
    }

    /**
     * Adds the specified value to the current X coordinate if it's not zero.
     * @param x The value to add to the current X coordinate.
     * @return Always false.
     */
    public boolean moveXBy(int x) {
        if (x != 0) {
            setX(getX() + x);
        }
        return false;
    }

    /**
     * Adds the specified value to the current Y coordinate if it's not zero.
     * @param y The value to add to the current Y coordinate.
     */
    public void moveYBy(int y) {
        if (y != 0) {
            setY(getY() + y);
        }
    }

    public byte getLastState() {
        return lastState;
    }

    public byte getState() {
        return state;
    }

    /**
     * Sets the state from the X position of another sprite.
     * @param another The sprite to compare the X coordinate with.
     */
    public void faceTarget(Entity another) {
        /* Select direction from X coordinates. */
        setStateOnly(getX() >= another.getX() ? (byte) 3 : (byte) 4);
    }

    /**
     * Compares states between sprites.
     * @param another The sprite to compare the status.
     * @return Whether both sprites face each other.
     */
    public boolean facesEachOther(Actor another) {
        // Equal X takes this branch, so this actor must face 4 and the other 3.
        if (getX() <= another.getX()) {
            return (getState() == 4 && another.getState() == 3);
        }
        return (getState() == 3 && another.getState() == 4);
    }

    public static byte oppositeDir(byte state) {
        // Swaps 3 with 4 and 1 with 2; any other state gives 0.
        byte opposite = 0;
        if (state == 3) {
            opposite = 4;
        } else if (state == 4) {
            opposite = 3;
        } else if (state == 1) {
            opposite = 2;
        } else if (state == 2) {
            opposite = 1;
        }
        return opposite;
    }

    /**
     * Returns the collision field of this sprite.
     * @return The collision field of this sprite.
     */
    public Rect getBounds() {
        // Returns the shared bounds Rect, overwritten by each call to getBounds or refreshBounds;
        // copy it to keep it.
        bounds.copyFrom(modifiers.getRegion());
        return bounds;
    }

    /**
     * Returns the collision field of this sprite.
     * @return The collision field of this sprite.
     */
    public Rect refreshBounds() {
        bounds.copyFrom(modifiers.getRegion());
        return bounds;
    }

    /**
     * Checks whether this and the specified sprite fields are colliding.
     * @param another The field to check for collision.
     */
    protected boolean collidesWith(Actor another) {
        return modifiers.collidesWith(another.modifiers);
    }

    /**
     * Adjusts the specified value using the current map info.
     * @param mask The value to adjust.
     */
    protected int adjustFor(int mask) {
        return modifiers.adjust(tileMap, mask);
    }

    protected void applyFrame(byte state) {
        /* Set the animation based in the new state. */
        int animation = 0;
        // States 3 and 5 select mode 2 (mirrored), all others 0; applyFrameAlt uses 4 and 6
        // instead. The collision body is mirrored with the sprite.
        if (state == 3 || state == 5) {
            /* Set secondary animation state. */
            animation = 2;
        }
        sprite.setMode(animation);
        modifiers.setMode(animation);
    }

    protected void applyFrameAlt(byte state) {
        /* Set the animation based in the new state. */
        int animation = 0;
        if (state == 4 || state == 6) {
            /* Set secondary animation state. */
            animation = 2;
        }
        sprite.setMode(animation);
        modifiers.setMode(animation);
    }

    /**
     * Draws the actor resource's image at the actor's current position.
     * @param g The game's graphics object.
     */
    public void draw(Graphics g) {
        // Nothing is drawn while isActive() is true or the actor is disabled.
        if (isActive() || (!enabled)) {
            return;
        }
        if (sprite != null) {
            int x = getScreenX();
            int y = getScreenY();
            sprite.draw(g, x, y);
        }
    }

    /**
     * Draws the actor resource's image at the specified coordinates.
     * @param g The graphics.
     * @param x The screen X coordinate to draw the actor.
     * @param y The screen Y coordinate to draw the actor.
     */
    public void drawAt(Graphics g, int x, int y) {
        if (sprite != null) {
            sprite.draw(g, x, y);
        }
    }

    /**
     * Checks if this actor overlaps the specified rect.
     * @param dstRect The Rect to check for collision.
     * @return Whether this actor overlaps the specified rect.
     */
    public boolean overlaps(Rect dstRect) {
        return dstRect.intersects(modifiers.getRegion());
    }

    protected void shrinkFrame(int frame) {
        // -1 means the current frame; the region is one pixel shorter than the frame's hit box.
        if (frame == -1) {
            frame = sprite.currentFrame();
        }
        Rect newRect = sprite.frames.getHitBox(frame, 0);
        newRect.height--;
        modifiers.setRegion(newRect);
    }

    protected void applyFrameRect() {
        int frame = sprite.currentFrame();
        Rect frameRect = sprite.frames.getRect(frame);
        modifiers.setRegion(frameRect);
    }

    public void onCollide(Actor another) {}

    public boolean showsDamage(HitInfo info) {
        return true;
    }

    public void onHit(int power) {}

    /**
     * Counts down and sets state 28 while counting, state 1 when done.
     */
    protected void tickCountdown() {
        // Below 0 the countdown is idle. From n above 0 the last state is 28 while it stays above
        // 0, 1 on reaching 0, then -1 ends it. E.g. 3 gives 28, 28, 1.
        if (countdown >= 0) {
            countdown--;
            if (countdown <= 0) {
                if (countdown == 0) {
                    setStateFromKey((byte) 1);
                }
            } else {
                setStateFromKey((byte) 28);
            }
        }
    }

    public boolean canBeTargeted(HitInfo info) {
        return false;
    }

    /**
     * Turns the actor against the direction and pushes it.
     * @param move The horizontal push.
     * @param speed The vertical push; zero starts a horizontal slide.
     * @param direction The direction of the push.
     */
    public void applyMove(int move, int speed, byte direction) {
        // The actor turns to face the opposite of the push direction.
        setStateOnly(oppositeDir(direction));
        // The pushing path scales here; the sliding path passes the raw move to startBounce, which
        // scales it itself.
        int scaled = scaleForDir(move, direction);
        if (speed != 0) {
            pushBy(scaled, speed);
            return;
        }
        if (move != 0) {
            startBounce(direction, move, slideFriction);
        }
    }

    public boolean acceptsSpecial(HitInfo info) {
        return true;
    }

    public boolean acceptsPhysical(HitInfo info) {
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static void updateAll(Vector actors) {
        int i = actors.size();
        // Iterating from the end keeps removeElementAt from skipping the next actor. Actors whose
        // isActive() is true after the update are removed.
        while (--i >= 0) {
            Actor actor = (Actor) actors.elementAt(i);
            actor.updateInView();
            actor.update();
            if (actor.isActive()) {
                actors.removeElementAt(i);
            }
        }
    }

    public static void updateAllKeep(Vector actors) {
        int i = actors.size();
        while (--i >= 0) {
            Actor actor = (Actor) actors.elementAt(i);
            actor.updateInView();
            actor.update();
        }
    }

    public static void updateAllActive(Vector actors) {
        int i = actors.size();
        while (--i >= 0) {
            Actor actor = (Actor) actors.elementAt(i);
            // Every actor gets updateInView and the removal check, but only those near the view are
            // animated.
            actor.updateInView();
            if (actor.isInView()) {
                actor.update();
            }
            if (actor.isActive()) {
                actors.removeElementAt(i);
            }
        }
    }

    public static void drawAll(Graphics g, Vector actors) {
        drawEach(g, actors, null);
    }

    public static void drawActive(Graphics g, Vector actors) {
        drawActive(g, actors, null);
    }

    public static void drawEach(Graphics g, Vector actors, MessageBox box) {
        int i = actors.size();
        for (int j = 0; j < i; j++) {
            Actor actor = (Actor) actors.elementAt(j);
            // Every actor gets the box, including null, so offsets from an earlier call never
            // linger.
            actor.messageBox = box;
            actor.draw(g);
        }
    }

    public static void drawActive(Graphics g, Vector actors, MessageBox box) {
        int i = actors.size();
        for (int j = 0; j < i; j++) {
            Actor actor = (Actor) actors.elementAt(j);
            if (actor.isInView()) {
                actor.messageBox = box;
                actor.draw(g);
            }
        }
    }

    protected boolean processCommands(CommandList list) {
        boolean finished = false;
        Command first = list.current();
        // A code of 0 or below ends the list and reports finished.
        if (first.type <= 0) {
            return true;
        }

        // Kinds other than 0 and 1 do nothing and return false.
        byte mode = list.mode();
        boolean complete = false;
        // Kind 0 runs the command once and advances at once; its completion is never polled here.
        if (mode == 0) {
            dispatchCommand(first);
            list.advance();
        }

        if (mode == 1) {
            // Kind 1 polls the same command on each call; with no advance, next is still first, so
            // a completed command is popped.
            complete = isCommandComplete(first);
        }
        Command next = list.current();
        if (first.type == next.type && complete) {
            list.finish();

            // The jump target is read from the command just popped; an index outside the list ends
            // processing.
            short target = first.index;
            if (target >= 0 && target < list.size()) { 
                /* Jump to target index. */
                list.jumpTo(target);
            } else {
                finished = true;
            }
        }
        return finished;
    }

    protected void applyResult(boolean wasChanged) {
        // Steps only when no state was applied since the flag was last cleared and the caller's
        // flag is also false.
        if (!isChanged() && !wasChanged && (sprite != null)) {
            sprite.update();
        }
    }

    public static Command makeCommand(int code, int group, int unit, int target, int arg0, int arg1, int arg2) {
        Command c = new Command(code);
        c.group = group;
        c.unit = unit;
        c.target = target;
        // Three entries are enough for code 130, but codes 131 and 132 read up to args[5].
        c.args = new int[3];
        c.args[0] = arg0;
        c.args[1] = arg1;
        c.args[2] = arg2;
        return c;
    }

    /**
     * args[0] of 0 keeps the last state; args[1] of -1 keeps the current state and -2 takes its
     * opposite, which is 0 for states outside 1 to 4.
     */
    protected void setStateFromCommand(Command command) {
        byte prevState = (byte) command.args[0];
        byte lastState = getLastState();
        if (prevState == 0) {
            prevState = lastState;
        }
        byte state = (byte) command.args[1];
        byte currentState = getState();
        if (state == -1) {
            state = currentState;
        } else {
            /* Opposite direction. */
            if (state == -2) {
                state = oppositeDir(currentState);
            }
        }
        /* Set the new state. */
        setStates(prevState, state);
        stepCount = 0;
    }

    /**
     * args[2] of -1 waits for the animation to end, 0 completes at once, and n above 0 completes
     * on the n-th poll, e.g. the third poll for 3. Any other negative value completes on the first
     * poll. stepCount is reset by setStateFromCommand.
     */
    protected boolean isTimedDone(Command command) {
        int delay = command.args[2];
        if (delay == -1) {
            if (sprite.isFinished()) {
                /* Animation is finished, event is completed. */
                return true;
            }
        } else {
            if (delay == 0) {
                /* Command is completed. */
                return true;
            }
            /* Increase the current step count. */
            stepCount++;
            if (stepCount >= delay) {
                /* Counter reached the command limit: command is completed. */
                return true;
            }
        }
        return false;
    }

    public static Command makeCommand6(int code, int group, int unit, int target, int arg0, int arg1) {
        Command c = new Command(code);
        c.group = group;
        c.unit = unit;
        c.target = target;
        c.args = new int[2];
        c.args[0] = arg0;
        c.args[1] = arg1;
        return c;
    }

    protected void setFrameFromCommand(Command command) {
        sprite.setAction(command.args[0]);
        stepCount = 0;
    }

    /**
     * Same rule as isTimedDone, reading the delay from args[1]; setFrameFromCommand resets
     * stepCount.
     */
    protected boolean isDelayDone(Command command) {
        int delay = command.args[1];
        if (delay == -1) {
            if (sprite.isFinished()) {
                /* Animation is finished, event is completed. */
                return true;
            }
        } else {
            if (delay == 0) {
                /* Command is completed. */
                return true;
            }
            /* Increase the current step count. */
            stepCount++;
            if (stepCount >= delay) {
                /* Counter reached the command limit: command is completed. */
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a code 136 command, which dispatchCommand treats as placement at args[0], args[1].
     */
    public static Command makePlaceCommand(int group, int unit, int target, int arg0, int arg1) {
        Command c = new Command(136);
        c.group = group;
        c.unit = unit;
        c.target = target;
        c.args = new int[2];
        c.args[0] = arg0;
        c.args[1] = arg1;
        return c;
    }

    protected void setPositionFromCommand(Command command) {
        applyPosition(command.args[0], command.args[1]);
    }

    protected void setDirFromCommand(Command command) {
        byte state = (byte) command.args[0];
        applyStates(getLastState(), state);
    }

    /**
     * args needs at least six entries: [0] target X, [1] speed, [2] change, [3] scale flag, [4]
     * read by moveXCommand, and [5] written here as whether the target lies at or beyond the
     * current X.
     */
    protected void setDeltaCommand(Command command) {
        int x = getX();
        boolean targetAhead = (command.args[0] >= x);
        command.args[5] = Command.toInt(targetAhead);
        int speed = command.args[1];
        int accel = command.args[2];
        boolean scaled = Command.toBool(command.args[3]);
        // Without the scale flag the speed and change are used as given, with no sign flip.
        if (scaled) {
            speed = BitUtil.abs(speed);
            accel = BitUtil.abs(accel);
            /* Compute revesed speed and accel if needed. */
            if (!targetAhead) {
                speed = -speed;
                accel = -accel;
            }
        }
        setSpeedX(speed);
        setAccelX(accel);
    }

    protected boolean moveXCommand(Command command) {
        return moveXToward(
                command.args[0],
                Command.toBool(command.args[4]),
                Command.toBool(command.args[5]));
    }

    /**
     * Moves by the current speed, then adds accel to it. With fromBelow true it finishes once X
     * reaches or passes targetX from below, otherwise from above, snapping to it. E.g. X 10,
     * target 20, speed 4: 14, 18, then 22 snaps to 20 and true is returned. A target already
     * passed finishes on the first call.
     */
    protected boolean moveXToward(int targetX, boolean checked, boolean fromBelow) {
        int speed = getSpeedX();
        int accel = getAccelX();
        if (checked) {
            moveXChecked(speed, 1);
        } else {
            moveXBy(speed);
        }
        int nextSpeed = speed + accel;
        int nextX = getX();
        boolean done = false;
        if (fromBelow) {
            if (nextX >= targetX) {
                nextX = targetX;
                done = true;
            }
        } else {
            if (nextX <= targetX) {
                nextX = targetX;
                done = true;
            }
        }
        setX(nextX);
        setSpeedX(nextSpeed);
        return done;
    }

    protected void setVelocityCommand(Command command) {
        int y = getY();
        boolean targetAhead = (command.args[0] >= y);
        command.args[5] = Command.toInt(targetAhead);
        int speed = command.args[1];
        int accel = command.args[2];
        boolean scaled = Command.toBool(command.args[3]);
        if (scaled) {
            speed = BitUtil.abs(speed);
            accel = BitUtil.abs(accel);
            if (!targetAhead) {
                speed = -speed;
                accel = -accel;
            }
        }
        setSpeedY(speed);
        setAccelY(accel);
    }

    protected boolean moveYCommand(Command command) {
        return moveYToward(
                command.args[0],
                Command.toBool(command.args[4]),
                Command.toBool(command.args[5]));
    }

    protected boolean moveYToward(int targetY, boolean checked, boolean fromBelow) {
        int speed = getSpeedY();
        int accel = getAccelY();
        if (checked) {
            // A blocked move, including a zero speed, finishes the command before the target is
            // reached and leaves the speed unchanged.
            if (moveYChecked(speed, 1)) {
                /* Movement was blocked. */
                return true;
            }
        } else {
            moveYBy(speed);
        }
        int nextSpeed = speed + accel;
        int nextY = getY();
        boolean done = false;
        if (fromBelow) {
            if (nextY >= targetY) {
                nextY = targetY;
                done = true;
            }
        } else {
            if (nextY <= targetY) {
                nextY = targetY;
                done = true;
            }
        }
        setY(nextY);
        setSpeedY(nextSpeed);
        return done;
    }

    public static Command makeFaceCommand(int kind, int unit, int target, int spriteId) {
        Command c = new Command(20);
        c.args = new int[4];
        c.args[0] = kind;
        c.args[1] = unit;
        c.args[2] = target;
        c.args[3] = spriteId;
        return c;
    }

    public Command createModeCommand(short code, byte mode, int sourceX, int distance) {
        // args follows the layout setModeCommand reads: mode, source X, distance.
        Command c = new Command(code);
        c.args = new int[3];
        c.args[0] = mode;
        c.args[1] = sourceX;
        c.args[2] = distance;
        c.group = spriteSpec.flag;
        c.unit = spriteSpec.typeId;
        c.target = spriteSpec.variant;
        return c;
    }

    protected void setModeCommand(Command command) {
        byte mode = (byte) command.args[0];
        int posX = getX();
        int sourceX = command.args[1];
        int speed = command.args[2];
        // Direction 4 when sourceX is at or beyond the actor, else 3; args[0] becomes the last
        // state and the distance a signed constant speed, since the change is zeroed.
        int dir = posX <= sourceX ? 4 : 3;
        speed = scaleForDir(speed, (byte) dir);
        setStates(mode, (byte) dir);
        setSpeedX(speed);
        setAccelX(0);
    }

    protected boolean moveXStep(Command command) {
        // Finishes at args[1], the source X; facing 4 means approaching from smaller X.
        return moveXToward(command.args[1], true, getState() == 4);
    }

    public void onStart() {}

    public void loadRegion(int regionSlot) {
        RegionData region = GameController.stageData.getRegion(regionSlot);
        if (region != null) {
            // The region's x and y are used as the X and Y position and its flag as the
            // current state; an unknown slot changes nothing.
            placeAt(region.x, region.y);
            setStateOnly(region.flag);
            // Mode 1 clears any speed left from before.
            setMode((byte) 1);
            /* After region set-up, release the region structure from register. */
            GameController.stageData.runEntry(region.entryId);
        }
    }

    public void dispatchCommand(Command command) {
        // Unknown codes are ignored.
        switch (command.type) {
            case 130:
                setStateFromCommand(command);
                break;
            case 131:
                setDeltaCommand(command);
                break;
            case 132:
                setVelocityCommand(command);
                break;
            case 134:
                setDirFromCommand(command);
                break;
            case 135:
                setFrameFromCommand(command);
                break;
            case 136:
                setPositionFromCommand(command);
                break;
        }
    }

    public boolean isCommandComplete(Command command) {
        // Codes without a polling rule, such as 134 and 136, count as complete at once.
        boolean done = true;
        switch (command.type) {
            case 130:
                done = isTimedDone(command);
                break;
            case 131:
                done = moveXCommand(command);
                break;
            case 132:
                done = moveYCommand(command);
                break;
            case 135:
                done = isDelayDone(command);
                break;
        }
        return done;
    }

    public boolean isSelectable() {
        return true;
    }

    public void unlockMove() {
        lockMove = false;
    }

    /**
     * Updates the current X coordinate with centered border offset.
     * @param deltaX The value to apply to the current X coordinate.
     * @param leftBorder The left border value.
     * @param rightBorder The right border value.
     * @return Whether the actor has reached a border.
     */
    protected boolean moveXClamped(int deltaX, int leftBorder, int rightBorder) {
        boolean clamped = false;
        int halfWidth = getBounds().width >> 1;
        leftBorder += halfWidth;
        rightBorder -= halfWidth;
        int prevX = getX();
        int x = prevX + deltaX;
        // Clamping applies only while the previous X already lies inside the inset range and
        // lockMove is false; from outside, the actor moves freely. E.g. borders 0 and 100 with
        // width 20 give 10 to 90, and X 85 plus 10 stops at 90.
        if (prevX >= leftBorder && prevX <= rightBorder && (!lockMove)) {
            if (x < leftBorder) {
                x = leftBorder;
                clamped = true;
            } else if (x > rightBorder) {
                x = rightBorder;
                clamped = true;
            }
        }
        /* Set the calculated X value. */
        setX(x);
        return clamped;
    }

    /**
     * Updates the current Y coordinate with center border offset.
     * @param deltaY The value to apply to the current Y coordinate.
     * @param topBorder The top border value.
     * @param bottomBorder The bottom border value.
     */
    protected void moveYClamped(int deltaY, int topBorder, int bottomBorder) {
        int halfHeight = getBounds().height >> 1;
        topBorder += halfHeight;
        bottomBorder -= halfHeight;
        int prevY = getY();
        int y = prevY + deltaY;
        // Same rule as moveXClamped, inset by half the height.
        if (prevY >= topBorder && prevY <= bottomBorder && (!lockMove)) {
            if (y < topBorder) {
                y = topBorder;
            } else if (y > bottomBorder) {
                y = bottomBorder;
            }
        }
        /* Set the calculated Y value. */
        setY(y);
    }

    public boolean isVisible() {
        return true;
    }

    protected void setStateByMode(byte aliveState, byte deadState) {
        if (checkStopped()) {
            byte mode = getMode();
            if (mode == 1 || mode == 13) {
                if (canAct()) {
                    setStateFromKey(aliveState);
                    return;
                }
                setStateFromKey(deadState);
            }
        }
    }

    protected boolean checkStopped() {
        boolean finished = false;
        byte mode = getMode();
        // Only modes 1 and 13 decelerate; the result is true once the horizontal speed is zero and
        // the animation is done.
        if (mode != 2 && (mode == 1 || mode == 13)) {
            decelerate();
            if (getSpeedX() == 0 && sprite.isFinished()) {
                finished = true;
            }
        }
        // A finished animation is cleared on every call, in any mode.
        if (sprite.isFinished()) {
            sprite.restart();
        }
        return finished;
    }

    public boolean canAct() {
        return true;
    }

    public void recordDamage(int value) {}

    public void onTimerEnd(int value) {}

    public int getHp() {
        return 0;
    }

    public int getMaxHp() {
        return 0;
    }

    protected void checkMapHazards() {
        // Reaching 24 pixels below the map bottom calls setActive(true) and skips the map check.
        if (getY() >= tileMap.getMaxY() + 24) {
            setActive(true);
            return;
        }
        if (canBeTargeted(null)) {
            switch (adjustFor(24)) {
                case 8:
                    onHit(1);
                    break;
                case 16:
                    setActive(true);
                    break;
            }
        }
    }

    protected boolean isGrounded() {
        return isBlockedByMod();
    }

    protected void finishAnim() {
        startFall();
        if (!isBlocked()) {
            setStateFromKey((byte) 12);
        }
    }

    /**
     * Enables the flash for this actor.
     * This function only set active the flag and the specified counter.
     * @param count The flash counter.
     */
    public void startFlash(int count) {
        /* Activate the flag and the specified counter. */
        flashing = true;
        flashCount = count;
    }

    /**
     * Resets the flash parameters.
     */
    public void stopFlash() {
        /* Disable the flag and reset the counter. */
        flashing = false;
        flashCount = 0;
        if (sprite != null) {
            sprite.setVisible(true);
        }
    }

    /**
     * Counts down the flash and stops it when the counter runs out.
     * @param blink Whether to toggle the visibility this step.
     */
    protected void updateFlash(boolean blink) {
        // The counter drops on every call, blink or not, and the flash stops once it goes below 0,
        // so count n lasts n + 1 calls. With blinking, even counts show the sprite: startFlash(3)
        // gives hidden, shown, hidden, shown, then stopFlash shows it.
        if (flashing) {
            if (blink) {
                /* Set the visibility of the actor. */
                boolean visible = (flashCount % 2 == 0);
                if (sprite != null) {
                    sprite.setVisible(visible);
                }
            }
            /* Decrease the flash counter. */
            flashCount--;
            if (flashCount < 0) {
                /* Stop the flash action. */
                stopFlash();
            }
        }
    }

    public HitInfo createHitInfo(int pushX, int pushY) {
        HitInfo hit = null;
        if (stats != null) {
            // Returns null when the actor has no stats.
            hit = new HitInfo(stats, pushX, pushY, getState());
        }
        return hit;
    }

    public boolean attackAll(Vector targets, Rect rect, HitInfo hit, Vector effects, boolean isBoss) {
        if (rect == null) {
            return false;
        } else {
            // Effects are applied to a new HitInfo built from hit, not to the one passed in.
            hit = new HitInfo(hit);
            hit.applyEffects(effects);
            return attackList(this, targets, rect, hit, isBoss);
        }
    }

    public boolean attackOne(Actor target, Rect atkRect, HitInfo hit, Vector effects) {
        if (atkRect == null) {
            return false;
        }
        hit = new HitInfo(hit);
        hit.applyEffects(effects);
        return attackPair(this, target, atkRect, hit);
    }

    private static boolean attackPair(Actor actor, Actor target, Rect rect, HitInfo hit) {
        boolean hasAttacked = false;
        // target.resolver must be set for any target whose bounds meet rect.
        if (rect.intersects(target.getBounds())) {
            target.resolver.resolveHit(hit);
            hasAttacked = true;
        }
        if (hasAttacked) {
            actor.onCollide(target);
        }
        return hasAttacked;
    }

    private static boolean attackList(Actor actor, Vector targets, Rect rect, HitInfo hit, boolean isBoss) {
        int size = targets.size();
        if (size == 0) {
            return false;
        }
        // A boss attack hits at most one target, others up to five, in list order; misses do not
        // count. All targets share the same HitInfo.
        int max = 1;
        if (!isBoss) {
            max = 5;
        }
        boolean hasAttacked = false;
        for (int i = 0; i < size; i++) {
            if (attackPair(actor, (Actor) targets.elementAt(i), rect, hit)) {
                hasAttacked = true;
                max--;
                if (max <= 0) {
                    break;
                }
            }
        }
        return hasAttacked;
    }

    public int modifyDamage(int damage, HitInfo hit) {
        return damage;
    }

    public void onEnd() {}

    public int getBottomY() {
        return getScreenY() - 40;
    }

    public SpriteOverlay getOverlay() {
        return null;
    }

    public void onUpdate() {}

    public void onTouch() {}

    public int getHeight() {
        return 0;
    }

    /**
     * The Y where hits on this actor show their effect: getHeight() above the actor's point.
     */
    public int getCenterY() {
        return getY() - getHeight();
    }

    /**
     * Reads the actor's fields from a stage or save stream. Actors that are stored override this,
     * save and loadSettings, keeping the three layouts in step.
     */
    public void load(DataInputStream in) throws Exception {}

    /** Reads back what save wrote. */
    public void loadSettings(DataInputStream in) throws Exception {}

    /** Writes the fields that change during play. */
    public void save(DataOutputStream out) throws Exception {}

    public void paintOverlay(Graphics g, MapView mapView, int x, int y) {}

    public void onLayout() {}

    public void applyConfig() {
        // A requirementId of 0 or less, or one without a requirement, leaves enabled unchanged.
        if (requirementId > 0) {
            Requirement requirement = GameController.stageData.getRequirement(requirementId);
            if (requirement != null) {
                enabled = requirement.isSatisfied();
            }
        }
    }
}
