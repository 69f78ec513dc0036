package task;

import game.GameController;
import game.Level;
import ui.ItemActionManager;
import ui.ItemCell;

import java.util.Vector;

/**
 * The player's state in one task: 0 not offered, 1 offered, 2 accepted, 3 objectives met, 4 done;
 * with the kills counted and the items carried for each objective.
 */
public class TaskProgress {
    public static final byte NEW = 0;
    public static final byte OFFERED = 1;
    public static final byte ACCEPTED = 2;
    public static final byte READY = 3;
    public static final byte DONE = 4;

    public TaskData data;
    public short[] killProgress;
    public short[] itemProgress;
    private byte state;

    public TaskProgress(TaskData data) {
        this.data = data;
        reset();
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Back to not offered with nothing counted. */
    public void reset() {
        state = NEW;
        killProgress = new short[data.killIds.length];
        itemProgress = new short[data.collectIds.length];
    }

    public void accept() {
        state = ACCEPTED;
        update();
    }

    /**
     * Takes the collected items, gives gold, experience and the reward items, and marks the task
     * done.
     */
    public void complete() {
        ItemActionManager bag = ItemActionManager.getInstance();
        for (int i = 0; i < data.collectIds.length; i++) {
            int left = data.collectCounts[i];
            Vector cells = bag.findItems(data.collectIds[i]);
            for (int j = 0; j < cells.size() && left > 0; j++) {
                ItemCell cell = (ItemCell) cells.elementAt(j);
                int n = Math.min(left, cell.getCount());
                cell.consume(n);
                left -= n;
            }
        }
        GameController.addGold(data.rewardGold);
        GameController.addExp(data.rewardExp);
        ItemCell[] rewards = new ItemCell[data.itemIds.length];
        for (int i = 0; i < rewards.length; i++) {
            rewards[i] = ItemActionManager.newEntry(Level.createItem(data.itemIds[i]), data.itemCounts[i]);
        }
        state = DONE;
        bag.insertItems(rewards);
    }

    /** Counts a defeated actor of the given type against the kill objectives. */
    public void onKill(int typeId) {
        if (state != ACCEPTED) {
            return;
        }
        for (int i = 0; i < data.killIds.length; i++) {
            if (data.killIds[i] == typeId && killProgress[i] < data.killCounts[i]) {
                killProgress[i]++;
            }
        }
        update();
    }

    /**
     * Recounts the carried items and moves an accepted task between 2 and 3 as its objectives are
     * met or no longer met.
     */
    public void update() {
        if (state != ACCEPTED && state != READY) {
            return;
        }
        boolean met = true;
        for (int i = 0; i < data.killIds.length; i++) {
            if (killProgress[i] < data.killCounts[i]) {
                met = false;
            }
        }
        for (int i = 0; i < data.collectIds.length; i++) {
            int held = ItemActionManager.getInstance().sumItems(data.collectIds[i]);
            itemProgress[i] = (short) Math.min(held, data.collectCounts[i]);
            if (held < data.collectCounts[i]) {
                met = false;
            }
        }
        state = met ? READY : ACCEPTED;
    }
}
