package game.battle2;

/**
 * A fixed number of command slots run one at a time. The current slot is in mode 0 until it has
 * been dispatched (advance), then in mode 1 while it is polled for completion. jumpTo moves to
 * another slot in mode 0; finish ends the list until the next jumpTo.
 */
public class CommandList {
    private Command[] commands;
    private int current;
    private byte mode;
    private boolean finished;

    public CommandList(int capacity) {
        commands = new Command[capacity];
    }

    public void add(int slot, Command command) {
        commands[slot] = command;
    }

    public Command get(int slot) {
        return commands[slot];
    }

    public Command current() {
        return commands[current];
    }

    /** The current command has been dispatched: from now on it is polled. */
    public void advance() {
        mode = 1;
    }

    public byte mode() {
        return mode;
    }

    public int size() {
        return commands.length;
    }

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Makes slot the current command, to be dispatched afresh; a finished list runs again. */
    public void jumpTo(int slot) {
        current = slot;
        mode = 0;
        finished = false;
    }
}
