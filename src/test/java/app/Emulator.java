package app;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless host once per test run, so lcdui images and fonts and the
 * record store work in tests.
 */
public final class Emulator {
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320"});
            started = true;
        }
    }
}
