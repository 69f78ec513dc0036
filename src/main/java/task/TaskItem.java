package task;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of the TaskManager's choice panel: type 1 is a message line, type 2 a button that
 * can be chosen.
 */
public abstract class TaskItem {
    String label;
    byte type;

    /** Draws the entry centred on (x, y). */
    abstract void draw(Graphics g, int x, int y);

    /** Called when the player chooses the entry. */
    abstract void run();
}
