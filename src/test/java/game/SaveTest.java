/*
 * Saves a game with known state, changes that state, then checks that continuing from the title
 * restores the save and that a new game afterwards clears it. Gold, a potion stack, a formation
 * weapon, experience, an accepted task and a resting encounter are set up through the game's own
 * calls before the save. Afterwards the player walks and loses gold, so each continue check passes
 * only if the saved values are reloaded. The new game runs last, so it has saved state to clear.
 */
package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.actor.EncounterActor;
import game.battle.BattleScene;

import org.junit.Test;

import ui.ItemActionManager;

/** J22: a saved game continues from the title menu; a new game after it starts clean. */
public class SaveTest {
    /**
     * Opens the title menu, presses right the given number of times, confirms, and blocks until
     * the game reaches the map state.
     */
    private static void pickFromTitle(int rightPresses) {
        MainGameCanvas.getInstance().showMainMenu();
        for (int i = 0; i < rightPresses; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Play.waitForState(Play.MAP);
    }

    @Test
    public void savedGameContinuesAndNewGameStartsClean() {
        Play.newGame();
        // Walking before the save means the restored position is the walked-to spot, not the
        // start.
        Emulator.hold(Emulator.DOWN, 600);
        // Set up gold, a potion, a weapon, a level, a task and a resting enemy by the program's
        // own means, then save as an upgrade does.
        GameController.addGold(50);
        ItemActionManager.getInstance().addItem(Level.createItem(501), 2);
        BattleScene.getInstance().formation.replaceSlot(Level.createItem(2));
        GameController.addExp(500);
        task.TaskRegistry.getInstance().get(1).accept();
        ((EncounterActor) GameController.stageData.encounters.elementAt(0)).startRecovery();
        int level = BattleScene.getInstance().stats.level;
        Play.game().saveProgress(false);
        // Keeps the bytes stored under key 10001 at save time so they can be compared after the
        // continue.
        byte[] savedMap = (byte[]) SaveManager.stageStore.get(10001);
        int x = Play.player().getX();
        int y = Play.player().getY();

        // Walking and losing the 50 gold after the save make the live state differ from the saved
        // one.
        Emulator.hold(Emulator.DOWN, 600);
        BattleScene.getInstance().goldBar.decrease(50);
        // Zero presses confirms the first title item, which the assertion messages treat as
        // continue.
        pickFromTitle(0);
        assertEquals("continue is offered first", x, Play.player().getX());
        assertEquals(y, Play.player().getY());
        assertEquals(50, BattleScene.getInstance().goldBar.getValue());
        assertEquals(2, ItemActionManager.getInstance().sumItems(501));
        // The 500 experience must have raised the level, or the level check below would prove
        // nothing.
        assertTrue(level > 1);
        assertEquals(level, BattleScene.getInstance().stats.level);
        assertEquals(2, BattleScene.getInstance().formation.getSlot(0).data.id);
        assertEquals(task.TaskProgress.ACCEPTED, task.TaskRegistry.getInstance().get(1).getState());
        assertTrue("the enemy still rests", Play.enemyRests());
        assertArrayEquals("the map as saved, not as left", savedMap, (byte[]) SaveManager.stageStore.get(10001));

        // Five presses pick the item whose checks below expect a fresh start: an empty stage
        // store, no gold or potions, Y at 64, level 1 and the task back to NEW.
        pickFromTitle(5);
        assertEquals("no map state of the last game is kept", 0, SaveManager.stageStore.size());
        assertEquals(0, BattleScene.getInstance().goldBar.getValue());
        assertEquals(0, ItemActionManager.getInstance().sumItems(501));
        assertEquals(64, Play.player().getY());
        assertEquals(1, BattleScene.getInstance().stats.level);
        assertEquals(task.TaskProgress.NEW, task.TaskRegistry.getInstance().get(1).getState());
    }
}
