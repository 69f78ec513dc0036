/*
 * Builds one scripted sequence of commands at a time and hands it to the shared CommandQueue to
 * run. A caller runs begin, then any number of the helpers, each of which fills a Command with a
 * type code and arguments and passes it to enqueue, then commit. enqueue chains each command to
 * the slot after it. commit cuts the chain after the last command, publishes the list and sets the
 * controller's action state to 2. The hundreds digit of each type code decides which subsystem
 * CommandQueue sends the command to, and a separate pending vector gathers ints for movieLoad
 * across calls.
 */
package game.command;

import app.geom.Rect;
import game.GameController;
import game.ScreenEffect;
import game.battle.Actor;
import game.battle2.BattleHud;
import game.battle2.Command;
import game.battle2.CommandList;
import motion.TutorialController;

import java.util.Vector;

/**
 * Staging area for building scripted event sequences.
 * Use begin() to start a new batch, enqueue() to add commands
 * (convenience helpers for each command type), then commit() to publish.
 */
public class CommandBuffer {
    /**
     * Lazily created singleton, so every caller shares the same batch in progress, the same
     * counter and the same pending arguments.
     */
    private static CommandBuffer instance;
    /**
     * Batch under construction; null before the first begin and again after each commit, so
     * enqueue or commit without a fresh begin fails on it.
     */
    private CommandList queue;
    /**
     * Number of commands added since begin, which is also the slot the next command goes into.
     */
    private int count;
    /**
     * Integers gathered by putStack for the next movieLoad; begin and commit leave it alone, so
     * leftovers carry into the next batch.
     */
    private Vector pending = new Vector();

    public static CommandBuffer getInstance() {
        if (instance == null) {
            instance = new CommandBuffer();
        }
        return instance;
    }

    private CommandBuffer() {
    }

    /**
     * Starts a new batch and replaces any batch not yet committed, which is then dropped.
     */
    public void begin(int capacity) {
        queue = new CommandList(capacity);
        count = 0;
    }

    /**
     * Stores the command at slot count and sets its index to count + 1, the slot of the command
     * that follows, which is where CommandQueue jumps once this one is done; the first three
     * commands get indices 1, 2 and 3. The cast to short turns indices negative past 32767
     * commands.
     */
    public void enqueue(Command cmd) {
        queue.add(count, cmd);
        ++count;
        cmd.index = (short) count;
    }

    /**
     * Expects at least one enqueued command. The last command's index still points past the end,
     * so it is overwritten with -1, which CommandQueue reads as the end of the list; three
     * commands end up with indices 1, 2, -1.
     */
    public void commit() {
        queue.get(count - 1).index = -1;
        CommandQueue.getInstance().add(queue);
        GameController.getInstance().setActionState((byte) 2);
        // After this a new begin is needed before any further helper call.
        queue = null;
    }

    /**
     * Converts the tile column and row to pixels through the actor tile map. Type 109 falls in the
     * 100s, so CommandQueue sends it to the entity found by group 1, with unit and target as the
     * new Command leaves them.
     */
    public void playerMoveTo(int col, int row, int code) {
        int tx = Actor.tileMap.tileColToPixel(col);
        int ty = Actor.tileMap.tileRowToPixel(row);
        Command cmd = new Command();
        cmd.type = 109;
        cmd.args = new int[3];
        cmd.args[0] = tx;
        cmd.args[1] = ty;
        cmd.args[2] = code;
        cmd.group = 1;
        enqueue(cmd);
    }

    /**
     * Type 133 is routed to the entity found by kind, unit and target. immediate == 0 marks it blocking,
     * so the queue moves past it in the same call; otherwise it is checked for completion.
     */
    public void moveActor(int kind, int unit, int target, int x, int y, int step, int immediate) {
        Command cmd = new Command(133);
        cmd.args = new int[3];
        cmd.args[0] = x;
        cmd.args[1] = y;
        cmd.args[2] = step;
        cmd.group = kind;
        cmd.unit = unit;
        cmd.target = target;
        cmd.blocking = (immediate == 0);
        enqueue(cmd);
    }

    public void enterFight(int groupId) {
        enqueue(GameController.getInstance().makeEventBattle(groupId));
    }

    /**
     * Type 77 is below 100, so the controller handles it; blocking is not set here.
     */
    public void showDialog(int dialogId) {
        Command cmd = new Command(77);
        cmd.args = new int[1];
        cmd.args[0] = dialogId;
        enqueue(cmd);
    }

    /**
     * A zero delay forces blocking, so the queue carries on in the same tick; any other delay
     * keeps the flag as makeCommand returns it.
     */
    public void objSetState(int kind, int unit, int target, int state, int dir, int delay) {
        Command cmd = Actor.makeCommand(130, kind, unit, target, state, dir, delay);
        if (delay == 0) {
            cmd.blocking = true;
        }
        enqueue(cmd);
    }

    /**
     * Same rule as objSetState: only a zero delay forces blocking. Type 135 is an entity command.
     */
    public void setActorState(int kind, int unit, int target, int action, int delay) {
        Command cmd = Actor.makeCommand6(135, kind, unit, target, action, delay);
        if (delay == 0) {
            cmd.blocking = true;
        }
        enqueue(cmd);
    }

    /**
     * Placement always passes straight through, because blocking is forced whatever
     * makePlaceCommand set.
     */
    public void objSetXY(int kind, int unit, int target, int x, int y) {
        Command cmd = Actor.makePlaceCommand(kind, unit, target, x, y);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void overTask(int id) {
        enqueue(GameController.getInstance().makeEventOverTask(id));
    }

    public void systemText(int textId) {
        Command cmd = new Command(37);
        cmd.args = new int[1];
        cmd.args[0] = textId;
        enqueue(cmd);
    }

    /**
     * Like the other controller events below 100 that set blocking, this one is run by runEvent,
     * and the queue moves on at once without a checkEvent call.
     */
    public void transport(int id) {
        Command cmd = new Command(38);
        cmd.args = new int[1];
        cmd.args[0] = id;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void addProp(int propId, int count) {
        Command cmd = new Command(39);
        cmd.args = new int[2];
        cmd.args[0] = propId;
        cmd.args[1] = count;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void deleteNpc(int handle) {
        Command cmd = new Command(40);
        cmd.args = new int[1];
        cmd.args[0] = handle;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void overEvent(int eventId) {
        Command cmd = new Command(41);
        cmd.args = new int[1];
        cmd.args[0] = eventId;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void setGameState(int state) {
        Command cmd = new Command(28);
        cmd.args = new int[1];
        cmd.args[0] = state;
        cmd.blocking = true;
        enqueue(cmd);
    }

    /**
     * The argument order handle, unit data, column, row is the layout the handler receives in
     * args.
     */
    public void createNpc(int handle, int unitData, int col, int row) {
        Command cmd = new Command(30);
        cmd.args = new int[4];
        cmd.args[0] = handle;
        cmd.args[1] = unitData;
        cmd.args[2] = col;
        cmd.args[3] = row;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void trig(int entryId) {
        Command cmd = new Command(31);
        cmd.args = new int[1];
        cmd.args[0] = entryId;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void screenDisappear(int targetOffset, int speed) {
        enqueue(ScreenEffect.getInstance().fadeOutCommand(targetOffset, speed));
    }

    public void screenAppear(int targetOffset, int speed) {
        enqueue(ScreenEffect.getInstance().fadeInCommand(targetOffset, speed));
    }

    public void focusToObj(int kind, int unit, int target, int speed) {
        enqueue(GameController.getInstance().makeEventFocusEntity(kind, unit, target, speed));
    }

    public void focusToPoint(int x, int y, int speed) {
        enqueue(GameController.getInstance().makeEventFocusPoint(x, y, speed));
    }

    public void deleteFace(int kind, int unit, int target) {
        enqueue(GameController.getInstance().makeEventUnit(kind, unit, target));
    }

    /**
     * Type 134 is also an entity command located by kind, unit and target; the direction is its
     * only argument.
     */
    public void objSetDir(int kind, int unit, int target, int dir) {
        Command cmd = new Command(134);
        cmd.args = new int[1];
        cmd.args[0] = dir;
        cmd.group = kind;
        cmd.unit = unit;
        cmd.target = target;
        cmd.blocking = true;
        enqueue(cmd);
    }

    /**
     * Unlike the 100s entity commands, types 32 and 33 are below 100 and go to the controller, so
     * kind, unit and target travel in args instead of the group, unit and target fields.
     */
    public void setObjUsable(int kind, int unit, int target, int usable) {
        Command cmd = new Command(32);
        cmd.args = new int[4];
        cmd.args[0] = kind;
        cmd.args[1] = unit;
        cmd.args[2] = target;
        cmd.args[3] = usable;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void focusAtObj(int kind, int unit, int target) {
        Command cmd = new Command(33);
        cmd.args = new int[3];
        cmd.args[0] = kind;
        cmd.args[1] = unit;
        cmd.args[2] = target;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void addExp(int amount) {
        enqueue(GameController.getInstance().makeEventAddExp(amount));
    }

    public void loadScript(int scriptId) {
        Command cmd = new Command(78);
        cmd.blocking = true;
        cmd.args = new int[1];
        cmd.args[0] = scriptId;
        enqueue(cmd);
    }

    public void screenEffect(int overlayType, int isInverse) {
        enqueue(ScreenEffect.getInstance().overlayCommand(overlayType, isInverse));
    }

    public void shake() {
        enqueue(new Command(35));
    }

    /**
     * Arguments pass unchanged to the controller's spawn command; only the blocking flag is
     * forced.
     */
    public void createStaticEffect(int a, int b, int c, int d, int e, int f) {
        Command cmd = GameController.getInstance().makeEventSpawn(a, b, c, d, e, f);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void createDynamicEffect(int cat, int idx, int tx, int ty, int tz, int sx, int sz) {
        Command cmd = GameController.getInstance().makeEventSpawnEx(cat, idx, tx, ty, tz, sx, sz);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void showFace(int kind, int unit, int target, int spriteId) {
        Command cmd = Actor.makeFaceCommand(kind, unit, target, spriteId);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void restore() {
        Command cmd = new Command(80);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void tutorial() {
        Command cmd = new Command(79);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void openMap(int v) {
        Command cmd = GameController.getInstance().makeEventOpenMap(v);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void beginTask(int taskId) {
        Command cmd = new Command(36);
        cmd.args = new int[1];
        cmd.args[0] = taskId;
        enqueue(cmd);
    }

    /**
     * The movie helpers take their commands from TutorialController and queue them as returned,
     * without touching blocking.
     */
    public void movieInitViewport(int x, int y, int tileX, int tileY, int tilesWide, int tilesHigh) {
        enqueue(TutorialController.getInstance().newViewportEvent(x, y, tileX, tileY, tilesWide, tilesHigh));
    }

    public void movieSetVieportSize(int direction, int speedX, int speedY, int tilesWide, int tilesHigh) {
        enqueue(TutorialController.getInstance().newViewportSizeEvent(direction, speedX, speedY, tilesWide, tilesHigh));
    }

    public void movieMoveViewportInScreen(int destX, int destY, int speedX, int speedY, boolean anchorLeft) {
        enqueue(TutorialController.getInstance().newScreenMoveEvent(destX, destY, speedX, speedY, anchorLeft));
    }

    public void movieMoveViewportInWorld(int tileX, int tileY, int speedX, int speedY) {
        enqueue(TutorialController.getInstance().newWorldMoveEvent(tileX, tileY, speedX, speedY));
    }

    public void movieSetJianBian(boolean onLeft, int textId, int tileX) {
        enqueue(TutorialController.getInstance().newGradientEvent(onLeft, textId, tileX));
    }

    public void movieSetSpxIsShow(int widgetIndex, boolean fadeIn, boolean finalAlpha) {
        enqueue(TutorialController.getInstance().newWidgetEvent(widgetIndex, fadeIn, finalAlpha));
    }

    public void pause(int frames) {
        enqueue(TutorialController.getInstance().newWaitEvent(frames));
    }

    public void movieLevelToGame(int levelId, int flag) {
        enqueue(TutorialController.getInstance().newResetEvent(levelId, flag));
    }

    public void movieText(int textId) {
        enqueue(TutorialController.getInstance().newLoadTextEvent(textId));
    }

    public void movieSetSpxAction(int widgetIndex, int value) {
        enqueue(TutorialController.getInstance().newWidgetActionEvent(widgetIndex, value));
    }

    public void movieSetSpxXY(int anchorIndex, int tileX, int fraction) {
        enqueue(TutorialController.getInstance().newMoveWidgetEvent(anchorIndex, tileX, fraction));
    }

    public void movieSetBgColor(int step) {
        enqueue(TutorialController.getInstance().newBackgroundColorEvent(step));
    }

    /**
     * Consumes every argument gathered by putStack, so those must be added just before this
     * call; with none gathered it receives an empty array.
     */
    public void movieLoad() {
        enqueue(TutorialController.getInstance().newLoadWidgetsEvent(takePendingArgs()));
    }

    public void movieShake(int type) {
        enqueue(TutorialController.getInstance().newShakeEvent(type));
    }

    /**
     * Types 614 and 615 fall in the 600s, so TutorialController handles them; both are forced to
     * blocking.
     */
    public void movieStart() {
        Command cmd = new Command(614);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void movieOver() {
        Command cmd = new Command(615);
        cmd.blocking = true;
        enqueue(cmd);
    }

    /**
     * Values are kept in call order: putStack(4), putStack(7) and then movieLoad pass {4, 7}.
     */
    public void putStack(int val) {
        pending.addElement(new Integer(val));
    }

    /**
     * Copies the gathered values in insertion order and then empties the vector, so each value is
     * consumed by one call only; with nothing gathered it returns a zero-length array.
     */
    public int[] takePendingArgs() {
        int[] arr = new int[pending.size()];
        for (int i = 0 ; i < arr.length ; i++) {
            arr[i] = ((Integer) pending.elementAt(i)).intValue();
        }
        pending.removeAllElements();
        return arr;
    }

    public void addOption(int action, Rect area, boolean playerTurn, int tileType, boolean critical) {
        enqueue(BattleHud.buildActionFor(action, area, playerTurn, tileType, critical));
    }

    /**
     * Types 901 and 902 are in the 900s, which CommandQueue hands to the controller's liveAuction.
     */
    public void nextProp() {
        enqueue(new Command(902));
    }

    public void kaiChang() {
        enqueue(new Command(901));
    }
}
