package game.battle2;

/**
 * One step of a script or action list. type selects what runs it (CommandQueue routes by
 * hundreds); group, unit and target name the entity it is sent to; args hold the step's values.
 * index is the list slot to go to once the step is done (-1 ends the list). A blocking step is
 * dispatched and left at once, without waiting for it to finish.
 */
public class Command {
    public int type;
    public int group;
    public int unit;
    public int target;
    public short index;
    public int[] args;
    public boolean blocking;

    public Command() {
    }

    public Command(int type) {
        this.type = type;
    }

    /** 1 for true, 0 for false, as args hold flags. */
    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /** Any nonzero arg counts as true. */
    public static boolean toBool(int value) {
        return value != 0;
    }
}
