package task;

import app.resource.ResourceLoader;

import game.battle.Actor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Every task of the table /r5 task.std with the player's progress in it, kept in table order and
 * saved with the player's record.
 */
public class TaskRegistry {
    private static TaskRegistry instance;
    private Vector tasks = new Vector();

    public static TaskRegistry getInstance() {
        if (instance == null) {
            instance = new TaskRegistry();
            instance.load("/r5", "task.std");
        }
        return instance;
    }

    /** Reads the task table: a short count, then that many TaskData records. */
    public void load(String pack, String name) {
        tasks.removeAllElements();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(new ResourceLoader(pack).load(name).getBytes()));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                TaskData data = new TaskData();
                data.read(in);
                tasks.addElement(new TaskProgress(data));
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The task with this id, or null. */
    public TaskProgress get(int id) {
        for (int i = 0; i < tasks.size(); i++) {
            TaskProgress p = (TaskProgress) tasks.elementAt(i);
            if (p.data.id == id) {
                return p;
            }
        }
        return null;
    }

    /** True once the task has been handed in. */
    public boolean isCompleted(int id) {
        TaskProgress p = get(id);
        return p != null && p.getState() == TaskProgress.DONE;
    }

    /** An actor was defeated (or, for an Npc, spoken to): counts it by its type id. */
    public void countKill(Actor actor) {
        for (int i = 0; i < tasks.size(); i++) {
            ((TaskProgress) tasks.elementAt(i)).onKill(actor.spriteSpec.typeId);
        }
    }

    /** The bag changed: recounts the carried items. */
    public void onItemInserted() {
        rebuild();
    }

    /** Recounts every accepted task and updates its state. */
    public void rebuild() {
        for (int i = 0; i < tasks.size(); i++) {
            ((TaskProgress) tasks.elementAt(i)).update();
        }
    }

    /** The accepted tasks (states 2 and 3), in table order, recounted first. */
    public Vector getOpenTasks() {
        rebuild();
        Vector open = new Vector();
        for (int i = 0; i < tasks.size(); i++) {
            TaskProgress p = (TaskProgress) tasks.elementAt(i);
            if (p.getState() == TaskProgress.ACCEPTED || p.getState() == TaskProgress.READY) {
                open.addElement(p);
            }
        }
        return open;
    }

    /** A new game: every task back to not offered. */
    public void refresh() {
        for (int i = 0; i < tasks.size(); i++) {
            ((TaskProgress) tasks.elementAt(i)).reset();
        }
    }

    /** Writes a short count, then per task its short id, byte state and kill counts. */
    public void save(DataOutputStream out) throws IOException {
        out.writeShort(tasks.size());
        for (int i = 0; i < tasks.size(); i++) {
            TaskProgress p = (TaskProgress) tasks.elementAt(i);
            out.writeShort(p.data.id);
            out.writeByte(p.getState());
            out.writeShort(p.killProgress.length);
            for (int k = 0; k < p.killProgress.length; k++) {
                out.writeShort(p.killProgress[k]);
            }
        }
    }

    /** Reads what save wrote; records of tasks no longer in the table are skipped. */
    public void restore(DataInputStream in) throws IOException {
        refresh();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            TaskProgress p = get(in.readShort());
            byte state = in.readByte();
            int kills = in.readShort();
            for (int k = 0; k < kills; k++) {
                short v = in.readShort();
                if (p != null && k < p.killProgress.length) {
                    p.killProgress[k] = v;
                }
            }
            if (p != null) {
                p.setState(state);
            }
        }
    }
}
