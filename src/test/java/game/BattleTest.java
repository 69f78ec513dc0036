/*
 * Plays one new game for the whole class; the tests then run in name order and share its state, so
 * each later test starts where the one before left the player. The a and b tests check the hit and
 * reward rules off the map. j13 walks from the start into the wandering enemy and wins with fire.
 * The j23 tests go through the top door to map (1, 2): one beats a boss and reads the score SMS
 * printed to System.out, and the next loses to the other boss.
 */
package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.battle.Entity;
import game.battle.BattleScene;
import game.battle.BossUnit;
import game.battle.Hero;
import game.battle.Stage1;
import game.popup.SpritePool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import score.Dialog;

/**
 * The hit and reward rules, J13 a fight against the wandering enemy, J23 a boss's score upload and
 * the score dialog after a lost fight.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass
    public static void start() {
        // One game for every test; reordering or skipping a test changes where the next one
        // starts.
        Play.newGame();
    }

    private static BattleScene fighter() {
        // The scene singleton holds the player's bars, stats and level tracker even while no fight
        // runs.
        return BattleScene.getInstance();
    }

    /**
     * The condition is checked before each press, so nothing is pressed once it already holds.
     * Each press takes about 450 ms, which sets how often the deadline is checked.
     */
    private static void pressFireUntil(Emulator.Condition done, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Emulator.press(Emulator.FIRE);
        }
    }

    private static Emulator.Condition inState(final byte state) {
        return new Emulator.Condition() {
            public boolean holds() {
                return Play.game().state == state;
            }
        };
    }

    @Test
    public void aHitThroughHitResolverLowersTheTargetsBar() {
        // Set-up: enemy 1's sprite, as a battle stage loads it.
        SpriteCache.loadSpriteBatch("/r7", new int[] {700001}, null, (byte) 1, false);
        SpriteCache.loadSpriteBatch("/r7", new int[] {700001}, null, (byte) 2, false);
        // The unit is loaded, given its sprite from the cache filled above and started before any
        // hit is resolved against it.
        Hero enemy = new Hero();
        enemy.loadUnit(1);
        enemy.initSprite();
        enemy.onStart();
        enemy.resolver.resolveHit(fighter().createHitInfo(0, 0));
        assertTrue(enemy.getHp() < enemy.getMaxHp());
    }

    @Test
    public void bRewardsAddGoldAndExpAndLevelUp() throws Exception {
        int gold = fighter().goldBar.getValue();
        int level = fighter().stats.level;
        int score = SaveManager.score;
        GameController.addGold(7);
        assertEquals(gold + 7, fighter().goldBar.getValue());
        // Adding exactly the missing exp (needed minus gained) gives exactly one level. With 100
        // needed and 30 gained, 70 is added, so gained returns to 0 and the score rises by 2.
        GameController.addExp(fighter().levelTracker.getExpNeeded() - fighter().levelTracker.getExpGained());
        assertEquals(level + 1, fighter().stats.level);
        assertEquals("a level-up scores 2", score + 2, SaveManager.score);
        assertEquals(0, fighter().levelTracker.getExpGained());
        // outside a fight no reward text is queued for the next one
        Field texts = SpritePool.class.getDeclaredField("texts");
        // The private texts array is read by reflection, and each pooled entry must report
        // isActive after rewards given on the map.
        texts.setAccessible(true);
        for (Entity text : (Entity[]) texts.get(SpritePool.getInstance())) {
            assertTrue(text.isActive());
        }
    }

    @Test
    public void j13WalkingIntoTheEnemyStartsAFightThatTheComboWins() {
        int gold = fighter().goldBar.getValue();
        int score = SaveManager.score;
        // Fixed hold times from the new game's start position walk the player into the enemy, so
        // the walk depends on that start.
        Emulator.hold(Emulator.RIGHT, 450);
        Emulator.hold(Emulator.DOWN, 2500);
        assertEquals(Play.BATTLE, Play.game().state);
        assertEquals(2, GameController.stageData.sprites.size());
        pressFireUntil(inState(Play.MAP), 25000);
        assertTrue(fighter().goldBar.getValue() > gold);
        assertTrue(fighter().levelTracker.getExpGained() > 0);
        // 20 is two enemies at 10 each.
        assertEquals("each enemy scores 10", score + 20, SaveManager.score);
        assertEquals(1, Play.game().subMode);
        assertNull(Play.game().battle);
    }

    @Test
    public void j23ABossEndsWithTheScoreUploadedBySms() {
        // Starts on map (1, 1), where j13 left the player, and the door leads to map (1, 2).
        Play.throughTheTopDoor();
        Emulator.hold(Emulator.LEFT, 480);
        Emulator.hold(Emulator.UP, 2200);
        assertEquals(Play.BATTLE, Play.game().state);
        BossUnit boss = (BossUnit) GameController.stageData.overlays.elementAt(0);
        // Set-up: the boss is left one point so a single blow ends the fight.
        boss.setHp(1);
        int score = SaveManager.score;
        pressFireUntil(new Emulator.Condition() {
            public boolean holds() {
                return Dialog.isVisible();
            }
        }, 10000);
        // System.out is swapped for an autoflushing stream so the printed SMS can be polled, and
        // it is restored in finally even when the wait times out.
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Emulator.press(Emulator.FIRE);
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() {
                    return printed.toString().length() > 0;
                }
            }, 5000);
        } finally {
            System.setOut(out);
        }
        // The expected line carries the score read before the fight plus 100; trim drops the line
        // ending.
        assertEquals("a boss scores 100", "SMS to 5550100000: #player#" + (score + 100) + "#",
                printed.toString().trim());
        pressFireUntil(inState(Play.MAP), 5000);
    }

    @Test
    public void j23LosingToTheOtherBossAlsoEndsWithTheScoreDialog() {
        // Waits until the player can act again on the map after the previous fight.
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.player().canInteract();
            }
        }, 5000);
        // Set-up: below the boss of type 2, up and right of the stub; the player walks into it.
        Play.player().placeAt(232, 180);
        Emulator.hold(Emulator.UP, 1000);
        assertEquals(Play.BATTLE, Play.game().state);
        // The first overlay must be a Stage1 rather than a BossUnit, which shows this is the other
        // boss.
        assertTrue(GameController.stageData.overlays.elementAt(0) instanceof Stage1);
        // Set-up: a blow from half health, which opens the walking prompt, then a few blows from
        // the end; the player does not fight back.
        fighter().hpBar.setValue(fighter().hpBar.getMax() / 2 + 1);
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().dialoguePanel.isRunning();
            }
        }, 8000);
        // 60 points leave a few blows before the fight is lost, within the 15 s wait for the score
        // dialog.
        fighter().hpBar.setValue(60);
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Dialog.isVisible();
            }
        }, 15000);
        assertEquals(0, fighter().hpBar.getValue());
        assertFalse("the prompt ended with the fight", Play.game().dialoguePanel.isRunning());
    }
}
