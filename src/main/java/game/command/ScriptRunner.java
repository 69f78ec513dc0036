package game.command;

import app.resource.ResourceLoader;

import game.MainGameCanvas;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The script engine. A script is the text entry "&lt;id&gt;.txt" of pack /r5, run from its first
 * line to its last at once; the commands it queues through CommandBuffer then play over the
 * following frames. One statement a line, words split by blanks, '#' starts a comment:
 * <pre>
 * name arg ...          calls a CommandDispatcher function (any case); an arg is an int
 *                       (12, -3, 0xFF00FF), a "quoted string" or a $variable
 * $v = name arg ...     keeps the call's result in $v ($v = 5 keeps a value)
 * if name arg ... [op value]   runs the lines up to else / end when the call's result (or a
 * else                  value) compares true with op (== != &lt; &gt; &lt;= &gt;=), or is
 * end                   nonzero when there is no op; if blocks nest
 * </pre>
 */
public class ScriptRunner {
    public static final String PACK = "/r5";

    private static ScriptRunner instance;

    private final ScriptContext context = new ScriptContext();
    private final CommandDispatcher dispatcher;
    private final Hashtable vars = new Hashtable();

    /** One parsed line: its words and which of them were quoted strings. */
    private static class Line {
        String[] words;
        boolean[] quoted;
        int number;
    }

    public static ScriptRunner getInstance() {
        if (instance == null) {
            instance = new ScriptRunner();
        }
        return instance;
    }

    private ScriptRunner() {
        dispatcher = new CommandDispatcher(context);
    }

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs script id; false when the pack has no such script.
     */
    public boolean run(int id) {
        String text;
        try {
            text = new String(new ResourceLoader(PACK).load(id + ".txt").getBytes(), "UTF-8");
        } catch (Exception e) {
            System.out.println("script " + id + ": " + e.getMessage());
            return false;
        }
        if (dispatcher.view == null) {
            dispatcher.view = MainGameCanvas.getInstance();
        }
        runText(text);
        return true;
    }

    public void runText(String text) {
        Vector lines = parse(text);
        int count = lines.size();
        int pc = 0;
        while (pc < count) {
            Line line = (Line) lines.elementAt(pc);
            String head = line.words[0];
            if (head.equals("if")) {
                if (!test(line)) {
                    pc = skip(lines, pc, true);
                }
            } else if (head.equals("else")) {
                // The true branch has run: go on after the matching end.
                pc = skip(lines, pc, false);
            } else if (head.equals("end")) {
                // Closes an if; nothing to do.
            } else if (line.words.length > 2 && head.startsWith("$") && line.words[1].equals("=")) {
                vars.put(head, new Integer(eval(line, 2, line.words.length)));
            } else {
                eval(line, 0, line.words.length);
            }
            pc++;
        }
    }

    /**
     * From the if (or else) at pc, the index of the line where running resumes after skipping:
     * the matching else (only when stopAtElse) or the matching end.
     */
    private int skip(Vector lines, int pc, boolean stopAtElse) {
        int depth = 0;
        for (int i = pc + 1; i < lines.size(); i++) {
            String head = ((Line) lines.elementAt(i)).words[0];
            if (head.equals("if")) {
                depth++;
            } else if (head.equals("end")) {
                if (depth == 0) {
                    return i;
                }
                depth--;
            } else if (head.equals("else") && depth == 0 && stopAtElse) {
                return i;
            }
        }
        return lines.size();
    }

    private boolean test(Line line) {
        int end = line.words.length;
        for (int i = 1; i < end; i++) {
            if (!line.quoted[i] && isOperator(line.words[i])) {
                int left = eval(line, 1, i);
                int right = eval(line, i + 1, end);
                String op = line.words[i];
                if (op.equals("==")) {
                    return left == right;
                } else if (op.equals("!=")) {
                    return left != right;
                } else if (op.equals("<")) {
                    return left < right;
                } else if (op.equals(">")) {
                    return left > right;
                } else if (op.equals("<=")) {
                    return left <= right;
                }
                return left >= right;
            }
        }
        return eval(line, 1, end) != 0;
    }

    private static boolean isOperator(String w) {
        return w.equals("==") || w.equals("!=") || w.equals("<") || w.equals(">")
                || w.equals("<=") || w.equals(">=");
    }

    /**
     * Words from..to as one value: a single int or $variable, else a function call whose result
     * is returned.
     */
    private int eval(Line line, int from, int to) {
        if (from >= to) {
            return 0;
        }
        String first = line.words[from];
        if (to - from == 1 && !line.quoted[from] && !isName(first)) {
            return ((Integer) toArg(line, from)).intValue();
        }
        int id = dispatcher.getId(first.toUpperCase());
        if (id < 0) {
            System.out.println("script line " + line.number + ": unknown function " + first);
            return 0;
        }
        Object[] args = new Object[to - from - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = toArg(line, from + 1 + i);
        }
        return context.call(id, args);
    }

    private static boolean isName(String w) {
        char c = w.charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
    }

    /** A word as an argument: Integer for numbers and variables, String otherwise. */
    private Object toArg(Line line, int i) {
        String w = line.words[i];
        if (line.quoted[i]) {
            return w;
        }
        if (w.startsWith("$")) {
            Integer v = (Integer) vars.get(w);
            return v == null ? new Integer(0) : v;
        }
        try {
            if (w.startsWith("0x") || w.startsWith("0X")) {
                return new Integer(Integer.parseInt(w.substring(2), 16));
            }
            return new Integer(Integer.parseInt(w));
        } catch (NumberFormatException e) {
            return w;
        }
    }

    private static Vector parse(String text) {
        Vector lines = new Vector();
        int number = 0;
        int start = 0;
        int len = text.length();
        while (start <= len) {
            int stop = text.indexOf('\n', start);
            if (stop < 0) {
                stop = len;
            }
            number++;
            Line line = split(text.substring(start, stop));
            if (line != null) {
                line.number = number;
                lines.addElement(line);
            }
            start = stop + 1;
        }
        return lines;
    }

    /** Splits one line into words; null for a blank or comment line. */
    private static Line split(String s) {
        Vector words = new Vector();
        Vector quoted = new Vector();
        int i = 0;
        int len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r') {
                i++;
            } else if (c == '#') {
                break;
            } else if (c == '"') {
                int close = s.indexOf('"', i + 1);
                if (close < 0) {
                    close = len;
                }
                words.addElement(s.substring(i + 1, close));
                quoted.addElement(Boolean.TRUE);
                i = close + 1;
            } else {
                int j = i;
                while (j < len && " \t\r#\"".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                words.addElement(s.substring(i, j));
                quoted.addElement(Boolean.FALSE);
                i = j;
            }
        }
        if (words.size() == 0) {
            return null;
        }
        Line line = new Line();
        line.words = new String[words.size()];
        line.quoted = new boolean[words.size()];
        for (int k = 0; k < line.words.length; k++) {
            line.words[k] = (String) words.elementAt(k);
            line.quoted[k] = ((Boolean) quoted.elementAt(k)).booleanValue();
        }
        return line;
    }
}
