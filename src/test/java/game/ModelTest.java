/*
 * Starts the bare emulator and loads every data table once, then looks up entries by id. It also
 * fills the command buffer, commits it and checks that the command queue processes the list to the
 * end, with each event marked unlocked.
 */
package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.command.CommandBuffer;
import game.command.CommandQueue;
import game.data.DataLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data tables load from the shipped files, and a committed command list runs and finishes. */
public class ModelTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        DataLoader.loadAll();
    }

    @Test
    public void tablesLoadFromTheShippedFiles() {
        assertNotNull(DataLoader.getPropType(501));
        assertNotNull(DataLoader.playerTypeCache.get(1));
        assertArrayEquals(new short[] {1, 2}, DataLoader.getEnemyGroup(1).enemyIds);
        assertTrue(DataLoader.getShopData(1).itemIds.length > 0);
        assertNotNull(DataLoader.getBossType(2));
    }

    @Test
    public void blockingCommandsRunBackToBackAndTheListFinishes() {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(2);
        // The two events are added between begin and commit; processAll returns true only when the
        // committed list has finished.
        buffer.overEvent(7);
        buffer.overEvent(8);
        buffer.commit();
        assertTrue("the list finished", CommandQueue.getInstance().processAll());
        assertEquals(1, SaveManager.playerData.isUnlocked(7));
        assertEquals(1, SaveManager.playerData.isUnlocked(8));
    }
}
