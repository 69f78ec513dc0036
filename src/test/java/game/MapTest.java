package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.battle.Actor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J7 new game, J8 walking the map, J11 a door to the second map and back and the zone to the
 * town, J22 the map entered after an upgrade's save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void start() {
        Play.newGame();
    }

    @Test
    public void m1J07NewGamePutsThePlayerOnTheFirstMap() {
        assertEquals(1, Play.game().mode);
        assertEquals(1, Play.game().subMode);
        assertEquals(136, Play.player().getX());
        assertEquals(64, Play.player().getY());
    }

    @Test
    public void m2J08PlayerWalksAndWallsStopHimWhileNpcsPatrol() {
        Actor npc = (Actor) GameController.stageData.npcs.elementAt(0);
        int npcX = npc.getX();
        Emulator.hold(Emulator.RIGHT, 500);
        assertTrue(Play.player().getX() > 136);
        Emulator.hold(Emulator.UP, 1500);
        assertEquals("the top wall stops the player", 22, Play.player().getY());
        assertTrue("the NPC patrols", npc.getX() != npcX);
    }

    @Test
    public void m3J11DoorLeadsToTheSecondMapAndBack() {
        Play.throughTheTopDoor();
        Emulator.hold(Emulator.DOWN, 1000);
        Emulator.press(Emulator.FIRE);
        Play.waitForMap(1);
    }

    @Test
    public void m4J11WalkInZoneLeadsToTheTown() {
        Play.throughTheTopDoor();
        // the zone spans x 32 to 80 in the top-left corner; frames per second vary, so the player
        // walks left until he stands below it
        for (int i = 0; i < 40 && Play.player().getX() > 72; i++) {
            Emulator.hold(Emulator.LEFT, 100);
        }
        Emulator.hold(Emulator.UP, 3000);
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().mode == 2;
            }
        }, 5000);
    }

    @Test
    public void m5J22AfterAnUpgradesSaveTheNextMapStillStartsAtItsEntry() {
        // the save an upgrade makes (the Equip tab's and the bag's call), in the town
        Play.game().saveProgress(false);
        // the town's walk-in zone, in its bottom-left corner, leads to map (1, 2) at its entry
        for (int i = 0; i < 40 && Play.game().mode != 1; i++) {
            Emulator.hold(Emulator.LEFT, 100);
        }
        Play.waitForMap(2);
        assertEquals(336, Play.player().getY());
        assertTrue(Math.abs(Play.player().getX() - 136) <= 8);
    }
}
