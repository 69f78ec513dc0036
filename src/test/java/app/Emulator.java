package app;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless host once per test JVM: bare (images, fonts and the record
 * store work) or with the game's MIDlet running, which the tests then drive with keys.
 */
public final class Emulator {
    /** Key codes of MicroEmulator's device. */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    private static boolean started;

    public static synchronized void start() {
        launch(null);
    }

    /** Starts game.MainMidlet and waits until its canvas is shown. */
    public static synchronized void startGame() {
        launch("game.MainMidlet");
        waitUntil(new Condition() {
            public boolean holds() {
                return display() != null && display().getCurrent() instanceof game.MainGameCanvas;
            }
        }, 10000);
    }

    private static void launch(String midlet) {
        if (!started) {
            Headless.main(midlet == null
                    ? new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320"}
                    : new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", midlet});
            started = true;
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases a key, a few frames each, as a player would. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(300);
    }

    /** Holds a key for ms milliseconds; the device repeats it meanwhile. */
    public static void hold(int keyCode, int ms) {
        display().keyPressed(keyCode);
        for (int t = 0; t < ms; t += 50) {
            sleep(50);
            display().keyRepeated(keyCode);
        }
        display().keyReleased(keyCode);
        sleep(150);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits until condition holds; fails the test after ms milliseconds. */
    public static void waitUntil(Condition condition, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(50);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
