/*
 * Advances every published command list each tick. processAll steps each list through processOne,
 * which sends commands to a subsystem chosen by the hundreds digit of their type. Blocking
 * commands are dispatched and passed over at once, while a non-blocking one is dispatched and
 * polled for completion; while the list's mode is nonzero, a call only polls the current command.
 * Each command's index names the slot to jump to next, and a negative or out-of-range index
 * finishes the list, which processAll then removes.
 */
package game.command;

import game.GameController;
import game.ScreenEffect;
import game.battle2.Command;
import game.battle2.CommandList;
import motion.TutorialController;

import java.util.Vector;

/**
 * Holds pending CommandList batches and runs them step-by-step.
 * Multiple lists can be queued; each processAll() tick advances every queued list.
 * Dispatches each command to the appropriate sub-system based on its type range.
 */
public final class CommandQueue {
    private static CommandQueue instance;
    private Vector pending = new Vector();

    private CommandQueue() {
    }

    public static CommandQueue getInstance() {
        if (instance == null) {
            instance = new CommandQueue();
        }
        return instance;
    }

    public void clear() {
        pending.removeAllElements();
    }

    /**
     * Walks from the last list to the first, so removing a finished one does not shift an
     * unvisited entry; returns true once no lists remain.
     */
    public boolean processAll() {
        int i = pending.size();
        while (--i >= 0) {
            CommandList list = (CommandList) pending.elementAt(i);
            processOne(list);
            if (list.isFinished()) {
                pending.removeElement(list);
            }
        }
        return isEmpty();
    }

    public boolean isEmpty() {
        return pending.size() == 0;
    }

    /**
     * Trace with A blocking, B non-blocking and C blocking, indices 1, 2, -1: one call dispatches
     * A, jumps to 1, dispatches B and polls it at once. If B reports done, the call jumps to 2 and
     * returns, and C's -1 finishes the list once C is dispatched.
     */
    private boolean processOne(CommandList list) {
        if (list == null) {
            return true;
        }
        boolean done = false;
        byte mode = list.mode();
        Command cmd;
        while (true) {
            cmd = list.current();
            if (mode != 0) {
                break;
            }
            dispatch(cmd);
            list.advance();
            if (!cmd.blocking) {
                mode = 1;
                break;
            }
            int target = cmd.index;
            if (target < 0 || target >= list.size()) {
                list.finish();
                return true;
            }
            list.jumpTo(target);
        }
        if (mode == 1) {
            done = dispatchWithResult(cmd, done);
        }
        if (done) {
            int target = cmd.index;
            if (target < 0 || target >= list.size()) {
                list.finish();
                return true;
            }
            list.jumpTo(target);
        }
        return false;
    }

    private void dispatch(Command cmd) {
        // Hundreds digit 0 goes to the controller, 1 to 5 to the entity found by group, unit and
        // target, 6 to the tutorial controller, 8 to screen effects and 9 to the live auction; any
        // other value runs nothing.
        switch (cmd.type / 100) {
            case 0:
                GameController.getInstance().runEvent(cmd);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                GameController.stageData.findEntity(cmd.group, cmd.unit, cmd.target).dispatchCommand(cmd);
                break;
            case 6:
                TutorialController.getInstance().handleEvent(cmd);
                break;
            case 8:
                ScreenEffect.getInstance().handleCommand(cmd);
                break;
            case 9:
                GameController.getInstance().liveAuction.onEvent(cmd);
                break;
        }
    }

    /**
     * Uses the same ranges as dispatch; a type matching no case returns the passed value
     * unchanged.
     */
    private boolean dispatchWithResult(Command cmd, boolean done) {
        switch (cmd.type / 100) {
            case 0:
                done = GameController.getInstance().checkEvent(cmd);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                done = GameController.stageData.findEntity(cmd.group, cmd.unit, cmd.target).isCommandComplete(cmd);
                break;
            case 6:
                done = TutorialController.getInstance().isEventDone(cmd);
                break;
            case 8:
                done = ScreenEffect.getInstance().isCommandDone(cmd);
                break;
            case 9:
                done = GameController.getInstance().liveAuction.checkEvent(cmd);
                break;
        }
        return done;
    }

    public void add(CommandList list) {
        pending.addElement(list);
    }
}
