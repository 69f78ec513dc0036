/*
 * Drives the real game with key presses from its first screen through the title menu and each
 * screen it opens, checking the canvas state after each step. The tests run in name order because
 * j1 must answer the sound prompt from state 0, and each later test starts from the title menu the
 * previous one returned to. waitForState polls the canvas until the expected state shows, and the
 * last test ends the game loop, so nothing can follow it.
 */
package game;

import static org.junit.Assert.*;

import app.Emulator;
import app.canvas.BaseCanvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J1-J6: the sound prompt, the title menu and its screens, driven with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest {
    /**
     * Canvas state values the tests wait for; options, help and about all show under state 2.
     */
    private static final byte TITLE = 1;
    private static final byte OPTIONS = 2;
    private static final byte EXIT = 3;

    @BeforeClass
    public static void startGame() {
        // Starts the game once for the whole class, so every test shares one running instance.
        Emulator.startGame();
    }

    private static MainGameCanvas canvas() {
        return MainGameCanvas.getInstance();
    }

    /**
     * Polls the canvas state for up to 5000 ms until it equals the given value.
     */
    private static void waitForState(final byte state) {
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return canvas().state == state;
            }
        }, 5000);
    }

    /** From the title menu, moves right `index` times and runs that item. */
    private static void pickTitleItem(int index) {
        // Reopens the title menu first so the right presses are counted from there.
        canvas().showMainMenu();
        for (int i = 0; i < index; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void j1SoundPromptAnswerOpensTheTitleMenu() {
        // State 0 is the sound prompt; answering it with the right soft key leaves the music off.
        assertEquals(0, canvas().state);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForState(TITLE);
        assertFalse(GameController.isMusicPlaying());
        Emulator.sleep(2000);
    }

    @Test
    public void j2TitleMenuRunsThePickedItem() {
        pickTitleItem(2);
        waitForState(OPTIONS);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForState(TITLE);
    }

    @Test
    public void j3OptionsAreSavedAndReadBack() {
        pickTitleItem(2);
        waitForState(OPTIONS);
        // Right, down and right change two options; after leaving, vibration is off and the volume
        // is 64.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForState(TITLE);
        assertFalse(SaveManager.vibrationOn);
        assertEquals(64, SaveManager.volume);
        // Overwriting the fields before loadOptions shows that the values come back from storage,
        // not just from memory.
        SaveManager.vibrationOn = true;
        SaveManager.volume = 0;
        SaveManager.loadOptions();
        assertFalse(SaveManager.vibrationOn);
        assertEquals(64, SaveManager.volume);
    }

    @Test
    public void j4HelpPagesAndGoesBack() {
        pickTitleItem(3);
        waitForState(OPTIONS);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForState(TITLE);
    }

    @Test
    public void j5AboutGoesBack() {
        pickTitleItem(4);
        waitForState(OPTIONS);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForState(TITLE);
    }

    @Test
    public void j6ExitPromptNoStaysAndYesEndsTheMidlet() {
        pickTitleItem(5);
        waitForState(EXIT);
        // The left soft key answers no and returns to the title menu.
        Emulator.press(Emulator.SOFT_LEFT);
        waitForState(TITLE);
        pickTitleItem(5);
        waitForState(EXIT);
        assertTrue(gameLoopRuns());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        // After the yes answer, the game loop must stop within 2000 ms.
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return !gameLoopRuns();
            }
        }, 2000);
    }

    /** True while some thread is in the game loop (BaseCanvas.run). */
    private static boolean gameLoopRuns() {
        // Scans every live thread's stack and returns true at the first frame in BaseCanvas.run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(BaseCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
