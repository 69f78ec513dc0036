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
    private static CommandBuffer instance;
    private CommandList queue;
    private int count;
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
     * Starts a new batch and drops any unpublished one. Must come before enqueue, and capacity
     * must cover every command added before commit.
     */
    public void begin(int capacity) {
        queue = new CommandList(capacity);
        count = 0;
    }

    /**
     * Appends cmd to the open batch. In CommandQueue a blocking command is dispatched and the list
     * moves straight on to the next one in the same call; a non-blocking one stops there and is
     * checked for completion.
     */
    public void enqueue(Command cmd) {
        // Each command's index is set to the slot after its own, which is where CommandQueue jumps
        // once it finishes; the first command sits at 0 with index 1.
        queue.add(count, cmd);
        ++count;
        cmd.index = (short) count;
    }

    public void commit() {
        // An index of -1 makes CommandQueue finish the list after the last command instead of
        // jumping past the end. At least one command must have been enqueued.
        queue.get(count - 1).index = -1;
        CommandQueue.getInstance().add(queue);
        GameController.getInstance().setActionState((byte) 2);
        // Cleared so that enqueue after commit fails until begin is called again.
        queue = null;
    }

    /**
     * Type 109 falls in the entity range of CommandQueue; the mapped tile coordinates go in args,
     * not in x and y.
     */
    public void playerMoveTo(int fromX, int fromY, int code) {
        int tx = Actor.tileMap.tileColToPixel(fromX);
        int ty = Actor.tileMap.tileRowToPixel(fromY);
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
     * Type 133 is routed to the entity found by kind, x and y. immediate == 0 marks it blocking,
     * so the queue moves past it in the same call; otherwise it is checked for completion.
     */
    public void moveActor(int kind, int x, int y, int a, int b, int c, int immediate) {
        Command cmd = new Command(133);
        cmd.args = new int[3];
        cmd.args[0] = a;
        cmd.args[1] = b;
        cmd.args[2] = c;
        cmd.group = kind;
        cmd.unit = x;
        cmd.target = y;
        cmd.blocking = (immediate == 0);
        enqueue(cmd);
    }

    public void enterFight(int v) {
        enqueue(GameController.getInstance().makeEventLevel(v));
    }

    public void showDialog(int p0) {
        Command cmd = new Command(77);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        enqueue(cmd);
    }

    public void objSetState(int p0, int p1, int p2, int p3, int p4, int p5) {
        Command cmd = Actor.makeCommand(130, p0, p1, p2, p3, p4, p5);
        // Only a zero last argument forces blocking; otherwise the flag stays as makeCommand set
        // it.
        if (p5 == 0) {
            cmd.blocking = true;
        }
        enqueue(cmd);
    }

    public void setActorState(int p0, int p1, int p2, int p3, int p4) {
        Command cmd = Actor.makeCommand6(135, p0, p1, p2, p3, p4);
        if (p4 == 0) {
            cmd.blocking = true;
        }
        enqueue(cmd);
    }

    public void objSetXY(int p0, int p1, int p2, int p3, int p4) {
        Command cmd = Actor.makeCommand5(p0, p1, p2, p3, p4);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void overTask(int id) {
        enqueue(GameController.getInstance().makeEventById(id));
    }

    public void systemText(int p0) {
        Command cmd = new Command(37);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        enqueue(cmd);
    }

    public void transport(int p0) {
        Command cmd = new Command(38);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void addProp(int p0, int p1) {
        Command cmd = new Command(39);
        cmd.args = new int[2];
        cmd.args[0] = p0;
        cmd.args[1] = p1;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void deleteNpc(int p0) {
        Command cmd = new Command(40);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void overEvent(int p0) {
        Command cmd = new Command(41);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void setGameState(int p0) {
        Command cmd = new Command(28);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void createNpc(int p0, int p1, int p2, int p3) {
        Command cmd = new Command(30);
        cmd.args = new int[4];
        cmd.args[0] = p0;
        cmd.args[1] = p1;
        cmd.args[2] = p2;
        cmd.args[3] = p3;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void trig(int timer) {
        Command cmd = new Command(31);
        cmd.args = new int[1];
        cmd.args[0] = timer;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void screenDisappear(int r, int g) {
        enqueue(ScreenEffect.getInstance().fadeOutCommand(r, g));
    }

    public void screenAppear(int r, int g) {
        enqueue(ScreenEffect.getInstance().fadeInCommand(r, g));
    }

    public void focusToObj(int speed, int targetX, int targetY, int duration) {
        enqueue(GameController.getInstance().makeEventMove(speed, targetX, targetY, duration));
    }

    public void focusToPoint(int jumpScale, int targetX, int targetY) {
        enqueue(GameController.getInstance().makeEventAnim(jumpScale, targetX, targetY));
    }

    public void stopActor(int param1, int param2, int param3) {
        enqueue(GameController.getInstance().makeEventUnit(param1, param2, param3));
    }

    /**
     * Type 134 is also an entity command located by kind, x and y; the radius is its only
     * argument.
     */
    public void objSetDir(int kind, int x, int y, int radius) {
        Command cmd = new Command(134);
        cmd.args = new int[1];
        cmd.args[0] = radius;
        cmd.group = kind;
        cmd.unit = x;
        cmd.target = y;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void setObjUsable(int p0, int p1, int p2, int p3) {
        Command cmd = new Command(32);
        cmd.args = new int[4];
        cmd.args[0] = p0;
        cmd.args[1] = p1;
        cmd.args[2] = p2;
        cmd.args[3] = p3;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void focusAtObj(int p0, int p1, int p2) {
        Command cmd = new Command(33);
        cmd.args = new int[3];
        cmd.args[0] = p0;
        cmd.args[1] = p1;
        cmd.args[2] = p2;
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void addExp(int kind) {
        enqueue(GameController.getInstance().makeEventAdd(kind));
    }

    public void loadScript(int p0) {
        Command cmd = new Command(78);
        cmd.blocking = true;
        cmd.args = new int[1];
        cmd.args[0] = p0;
        enqueue(cmd);
    }

    public void screenEffect(int a, int b) {
        enqueue(ScreenEffect.getInstance().wobbleCommand(a, b));
    }

    public void shake() {
        enqueue(new Command(35));
    }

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

    public void startActor(int p0, int p1, int p2, int p3) {
        Command cmd = Actor.makeCommand4(p0, p1, p2, p3);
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

    public void endScript(int v) {
        Command cmd = GameController.getInstance().makeEventTimer(v);
        cmd.blocking = true;
        enqueue(cmd);
    }

    public void beginTask(int p0) {
        Command cmd = new Command(36);
        cmd.args = new int[1];
        cmd.args[0] = p0;
        enqueue(cmd);
    }

    public void movieInitViewport(int x, int y, int w, int h, int stripId, int poolId) {
        enqueue(TutorialController.getInstance().newViewportEvent(x, y, w, h, stripId, poolId));
    }

    public void movieSetVieportSize(int p0, int p1, int p2, int p3, int p4) {
        enqueue(TutorialController.getInstance().newLayoutEvent(p0, p1, p2, p3, p4));
    }

    public void movieMoveViewportInScreen(int a, int b, int c, int d, boolean flag) {
        enqueue(TutorialController.getInstance().newPointEvent(a, b, c, d, flag));
    }

    public void movieMoveViewportInWorld(int x, int y, int w, int h) {
        enqueue(TutorialController.getInstance().newRectEvent(x, y, w, h));
    }

    public void movieSetJianBian(boolean bus0, int p0, int p1) {
        enqueue(TutorialController.getInstance().newDialogEvent(bus0, p0, p1));
    }

    public void movieSetSpxIsShow(int a, boolean bus0, boolean ok) {
        enqueue(TutorialController.getInstance().newWidgetEvent(a, bus0, ok));
    }

    public void pause(int a) {
        enqueue(TutorialController.getInstance().newWaitEvent(a));
    }

    public void movieLevelToGame(int a, int b) {
        enqueue(TutorialController.getInstance().newResetEvent(a, b));
    }

    public void movieText(int a) {
        enqueue(TutorialController.getInstance().newLoadTextEvent(a));
    }

    public void movieSetSpxAction(int a, int b) {
        enqueue(TutorialController.getInstance().newSetWidgetValueEvent(a, b));
    }

    public void movieSetSpxXY(int a, int b, int c) {
        enqueue(TutorialController.getInstance().newMoveWidgetEvent(a, b, c));
    }

    public void movieSetBgColor(int a) {
        enqueue(TutorialController.getInstance().newStepEvent(a));
    }

    /**
     * Consumes every argument gathered by putStack, so those must be added just before this
     * call; with none gathered it receives an empty array.
     */
    public void movieLoad() {
        enqueue(TutorialController.getInstance().newLoadWidgetsEvent(takePendingArgs()));
    }

    public void movieShake(int a) {
        enqueue(TutorialController.getInstance().newMessageBoxEvent(a));
    }

    /**
     * 614 and 615 fall in the 600 range and are handled by TutorialController.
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
     * Arguments collect across calls until takePendingArgs empties them.
     */
    public void putStack(int val) {
        pending.addElement(new Integer(val));
    }

    /**
     * Copies in insertion order and clears the buffer, so each set of arguments is used once.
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
     * 901 and 902 go to the in-game menu; neither sets blocking here, so the queue checks each one
     * for completion after dispatch.
     */
    public void nextProp() {
        enqueue(new Command(902));
    }

    public void kaiChang() {
        enqueue(new Command(901));
    }
}
