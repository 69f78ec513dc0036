/*
 * Player avatar on the map: each update either follows a path set by walkTo or, while the game
 * waits for input, moves by the direction keys. It then refreshes its bounds and lets the fire key
 * finish a nearby waiting event. Key handling depends on the last state: state 1 first tries to
 * talk to a nearby NPC and otherwise moves by 3 per press, while state 2 moves at getSpeed.
 * canInteract gates encounters through a start cooldown and the static encounterEnabled flag, and
 * onTouch swaps the sprite to match the equipment of formation slot 1.
 */
package game.actor;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.input.KeyRegistry;
import app.graphics.AnimatedSprite;

import game.GameController;
import game.MapView;
import game.SaveManager;
import game.SpriteCache;
import game.action.WaitAction;
import game.battle.BattleScene;
import game.combat.Formation;
import game.battle2.Command;
import game.data.ChangeArmData;
import game.data.DataLoader;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家移动控制，判断触发事件和进入战斗
 */
public class PlayerUnit extends BaseActor {
    /**
     * Shared by all players; when it is false, canInteract refuses and draw shows a label above
     * the player.
     */
    private static boolean encounterEnabled = true;
    /**
     * Equipment sprite currently loaded, compared against new data in onTouch.
     */
    private int armId;
    private int armLevel;

    private int startRegion;

    private AnimatedSprite marker;
    private AnimatedSprite auxSprite;

    /**
     * Updates left before canInteract allows encounters; onStart sets it to 20.
     */
    private int cooldown;

    /** How far from a door, in pixels on each axis, the player can open it. */
    private static final int TRIGGER_RANGE = 24;

    public boolean isCommandComplete(Command cmd) {
        // Bounds are refreshed before the parent's check so that the check sees the current
        // position.
        refreshBounds();
        return super.isCommandComplete(cmd);
    }

    public void onStart() {
        setStateFromKey((byte) 1);

        // 从存档信息定位位置
        if (SaveManager.playerData.mapX != Integer.MIN_VALUE && SaveManager.playerData.mapY != Integer.MIN_VALUE) {
            // Integer.MIN_VALUE on either axis means no saved position; the else branch then loads
            // the entry region, or startRegion when that is 0.
            placeAt(SaveManager.playerData.mapX, SaveManager.playerData.mapY);
            sprite.setAction(SaveManager.playerData.spriteFrame);
        } else {
            loadRegion(GameController.entryRegion == 0 ? startRegion : GameController.entryRegion);
        }

        setSpeeds(8, 8);

        shrinkFrame(0);

        cooldown = 20;

        marker = SpriteCache.loadImage(5010004);
        marker.setAction(2);
    }

    public void readExtra(DataInputStream in) throws Exception {
        startRegion = in.readByte();
    }

    public void update() {
        if (cooldown > 0)
            cooldown--;
        // While a path walk runs, holding a direction or fire key during input waiting cancels the
        // walk and hands over to key movement in the same update, which then skips the bounds and
        // event checks; without those keys the walk continues.
        if (moving) {
            if (!GameController.getInstance().isWaitingInput()
                    || (!BaseCanvas.keyState.isHeld(KeyRegistry.gameLeftBit)
                    && !BaseCanvas.keyState.isHeld(KeyRegistry.gameRightBit)
                    && !BaseCanvas.keyState.isHeld(KeyRegistry.gameUpBit)
                    && !BaseCanvas.keyState.isHeld(KeyRegistry.gameDownBit)
                    && !BaseCanvas.keyState.isHeld(KeyRegistry.key5FireSoftLeftBit))
            ) {
                stopIfArrived();
            } else {
                idleTicks = 0;
                moving = false;
                decideMove();
                return;
            }
        } else if (GameController.getInstance().isWaitingInput()) {
            decideMove();
        }

        refreshBounds();

        checkNearbyEvents();
    }

    private void checkNearbyEvents() {
        if (BaseCanvas.keyState.isHeld(BattleScene.fireKeyMask)) {
            // Only the first running event within range is finished per update.
            for (int i = 0; i < GameController.stageData.floors.size(); i++) {
                WaitAction door = (WaitAction) GameController.stageData.floors.elementAt(i);
                if (canTrigger(door) && door.isRunning()) {
                    door.finish();
                    break;
                }
            }
        }
    }

    /** A door (or other waiting event) can be worked when the player stands beside it. */
    private boolean canTrigger(WaitAction door) {
        return isNear(door, TRIGGER_RANGE);
    }

    private void decideMove() {

        switch (getLastState()) {
            case 1:
                if (BaseCanvas.keyState.isHeld(KeyRegistry.key5Bit | KeyRegistry.gameFireBit) && tryTalk())
                    break;
                moveAuto();
                break;
            case 2:
                moveByInput();
                break;
            default:
                break;
        }

    }

    /**
     * Facing is set only when the direction changes, so setStates is not called again while the
     * same key stays pressed.
     */
    private void moveByInput() {
        if (BaseCanvas.keyState.isPressed(BattleScene.leftKeyMask)) {
            if (getState() != 3)
                setStates((byte) 2, (byte) 3);
            moveXWithSnap(-identity(getSpeed()), 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.rightKeyMask)) {
            if (getState() != 4)
                setStates((byte) 2, (byte) 4);
            moveXWithSnap(identity(getSpeed()), 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.upKeyMask)) {
            if (getState() != 1) {
                setStates((byte) 2, (byte) 1);
            }
            moveYWithSnap(-identity(getSpeed()), 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.downKeyMask)) {
            if (getState() != 2) {
                setStates((byte) 2, (byte) 2);
            }
            moveYWithSnap(identity(getSpeed()), 1, true);
        } else {
            setStateFromKey((byte) 1);
        }
    }

    private int identity(int x) {
        return x;
    }

    /**
     * Unlike moveByInput, this sets the state on every call and always ends with
     * setStateIfDone(1).
     */
    private void moveAuto() {
        if (BaseCanvas.keyState.isPressed(BattleScene.leftKeyMask)) {
            setStates((byte) 2, (byte) 3);
            moveXWithSnap(-3, 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.rightKeyMask)) {
            setStates((byte) 2, (byte) 4);
            moveXWithSnap(3, 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.upKeyMask)) {
            setStates((byte) 2, (byte) 1);
            moveYWithSnap(-3, 1, true);
        } else if (BaseCanvas.keyState.isPressed(BattleScene.downKeyMask)) {
            setStates((byte) 2, (byte) 2);
            moveYWithSnap(3, 1, true);
        } else if (BaseCanvas.keyState.isHeld(BattleScene.fireKeyMask)) {
        }

        setStateIfDone((byte) 1);
    }

    public boolean isInView() {
        return true;
    }

    public boolean canAct() {
        return true;
    }

    private boolean tryTalk() {
        // On a hit the NPC's talk runs, and returning true skips moveAuto for this update.
        Npc nearestActor = GameController.stageData.findNearbyActor(this, 30);
        if (nearestActor != null) {
            nearestActor.talk();
            return true;
        }
        return false;
    }

    /**
     * Both the start cooldown and the static switch must allow it; EncounterActor checks this
     * before chasing or starting a battle.
     */
    public boolean canInteract() {
        if (cooldown > 0)
            return false;
        return encounterEnabled;
    }

    public void draw(Graphics g) {
        if (isActive()) {
            return;
        }
        if (!enabled) {
            return;
        }
        spriteSheet.draw(g, getScreenX(), getScreenY());
        if (sprite != null) {
            int screenX = getScreenX();
            int screenY = getScreenY();
            sprite.draw(g, screenX, screenY);
            if (auxSprite != null) {
                // The extra layer uses the main sprite's action and frame, so the two stay in
                // step.
                auxSprite.drawFrame(g, sprite.getAction(), sprite.getFrame(), screenX, screenY);
            }
        }

        overlay.draw(g);

        // The label marks encounters as off and sits 40 pixels above the player.
        if (!encounterEnabled) {
            GraphicsUtil.drawOutlinedText(g, "不遇敌", getScreenX(), getScreenY() - 40, 0xffff00, 0, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void onTouch() {
        Formation formation = BattleScene.getInstance().formation;
        // Equipment comes from the change-arm data of the unit in formation slot 1.
        ChangeArmData data = DataLoader.getChangeArmData(formation.getSlot(1).data.id);
        // 主角换装
        if (armId != data.armId || armLevel != data.armLevel) {
            // The old sprite is released and reloaded only when the id or level changed; sets 1
            // and 2 are loaded before the layer is built.
            SpriteCache.releaseKey(armId, armLevel);
            sprite = null;
            armId = data.armId;
            armLevel = data.armLevel;
            int[] ids = new int[]{armLevel};
            SpriteCache.loadSprites("/r25", armId, ids, (byte) 1, false);
            SpriteCache.loadSprites("/r25", armId, ids, (byte) 2, false);
            sprite = SpriteCache.loadLayer(armId, armLevel);
        }
        // The current states and position are reapplied even when nothing was swapped.
        applyStates(getLastState(), getState());
        placeAt(getX(), getY());
    }

    public void paintOverlay(Graphics g, MapView view, int centerX, int baseY) {
        // The name label shows only in the high-speed view; half-speed view shows the marker,
        // otherwise a 2 by 2 red dot is drawn.
        if (view.isHighSpeed()) {
            g.setColor(0xf2da92);
            g.drawString("主角", centerX, baseY + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (view.isHalfSpeed()) {
            marker.draw(g, centerX, baseY);
            marker.update();
        } else {
            g.setColor(0xff0000);
            g.fillRect(centerX - 1, baseY - 1, 2, 2);
        }
    }

    /**
     * Path steps use the same speed as key movement.
     */
    public int getStepX() {
        return getSpeed();
    }

    public int getStepY() {
        return getSpeed();
    }

    /**
     * Action state 2 uses BaseActor's step (5 unless a move command changed it), and every other
     * state uses 7.
     */
    public int getSpeed() {
        if (GameController.getInstance().getActionState() == 2) return super.getStepX();
        return 7;
    }

}
