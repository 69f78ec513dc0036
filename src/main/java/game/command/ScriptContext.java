package game.command;

/**
 * Carries one script call into CommandDispatcher: the call's arguments, read by position with
 * getInt / getString, and the int result a function leaves with setResult (0 when it sets none).
 */
public class ScriptContext {
    private CommandDispatcher dispatcher;
    private Object[] args = new Object[0];
    private int result;

    public void setDispatcher(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setResult(int value) {
        result = value;
    }

    /**
     * Argument i as an int; a string argument is parsed, and a missing one reads as 0.
     */
    public int getInt(int i) {
        if (i >= args.length) {
            return 0;
        }
        Object arg = args[i];
        if (arg instanceof Integer) {
            return ((Integer) arg).intValue();
        }
        return Integer.parseInt((String) arg);
    }

    /**
     * Argument i as text; a missing one reads as "".
     */
    public String getString(int i) {
        if (i >= args.length) {
            return "";
        }
        return args[i].toString();
    }

    /**
     * Runs function id with the given arguments (Integer or String) and returns its result.
     */
    public int call(int id, Object[] callArgs) {
        args = callArgs;
        result = 0;
        dispatcher.execute(0, id);
        return result;
    }
}
