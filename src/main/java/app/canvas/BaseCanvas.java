package app.canvas;

import app.input.KeyRegistry;

import javax.microedition.lcdui.Canvas;

/**
 * Full-screen canvas that runs the game loop on its own thread: each frame takes the keys pressed
 * since the last one, runs tick, and paints. The MIDlet pauses it with pause() and ends it with
 * stop().
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /** Frame length in milliseconds. */
    public static final int FRAME_TIME = 66;

    public static final KeyState keyState = new KeyState();

    /** Frames in a second: the length of an actor's blink after a hit (Actor.startFlash). */
    public static final int framesPerSecond = 1000 / FRAME_TIME;

    private volatile boolean running;
    private volatile boolean paused;

    protected BaseCanvas() {
        setFullScreenMode(true);
        ScreenSize.setSize(getWidth(), getHeight());
    }

    /** One frame of the game. */
    protected abstract void tick();

    public void startThread() {
        running = true;
        new Thread(this).start();
    }

    /** Pauses the loop until the canvas is shown again. */
    public void pause() {
        paused = true;
    }

    /** Ends the loop. */
    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused && isShown()) {
                keyState.nextFrame();
                tick();
                if (!running) {
                    // the frame ended the MIDlet: its display takes no more repaints
                    return;
                }
                repaint();
                serviceRepaints();
            }
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void showNotify() {
        paused = false;
    }

    protected void keyPressed(int keyCode) {
        keyState.press(KeyRegistry.bitOf(keyCode, gameActionOf(keyCode)));
    }

    /** A held key repeats: each repeat is a new press. */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyState.release(KeyRegistry.bitOf(keyCode, gameActionOf(keyCode)));
    }

    private int gameActionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Keys as KeyRegistry bits. isHeld tests the level (held now); isPressed the edge (pressed
     * since the previous frame), true for one frame per press.
     */
    public static final class KeyState {
        private long held;
        private long pending;
        private long pressed;

        synchronized void press(long bit) {
            held |= bit;
            pending |= bit;
        }

        synchronized void release(long bit) {
            held &= ~bit;
        }

        synchronized void nextFrame() {
            pressed = pending;
            pending = 0;
        }

        public boolean isHeld(long mask) {
            return (held & mask) != 0;
        }

        public boolean isPressed(long mask) {
            return (pressed & mask) != 0;
        }

        /** Forgets the presses of the given keys, so no later test this frame sees them. */
        public synchronized void clearKey(long mask) {
            held &= ~mask;
            pending &= ~mask;
            pressed &= ~mask;
        }

        public void clear() {
            clearKey(-1L);
        }
    }
}
