package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.battle.Actor;
import game.battle.BattleScene;
import game.command.CommandQueue;
import task.TaskManager;
import task.TaskProgress;
import task.TaskRegistry;
import ui.ItemActionManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Scripts run by the real script engine: J9 talk, J10 a map event, J11 the world map, J12 a movie,
 * J21 a kill task and a collect task, J14 battle prompts (last: its battle is left running).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptsTest {
    @BeforeClass
    public static void start() {
        Play.newGame();
    }

    private static void waitFor(Emulator.Condition condition) {
        Emulator.waitUntil(condition, 8000);
    }

    /** Holds key ms at a time (a tenth of a second walks a few pixels) until done holds. */
    private static void holdUntil(int key, int ms, Emulator.Condition done) {
        for (int i = 0; i < 6000 / ms && !done.holds(); i++) {
            Emulator.hold(key, ms);
        }
        assertTrue("reached", done.holds());
    }

    private static boolean talking() {
        return Play.game().dialoguePanel.isRunning();
    }

    private static boolean idle() {
        return Play.game().getActionState() == 0 && CommandQueue.getInstance().isEmpty() && !talking();
    }

    private static final Emulator.Condition IDLE = new Emulator.Condition() {
        public boolean holds() {
            return idle();
        }
    };

    /** Set-up: straight onto map (1, subMode) at its start (the doors are MapTest's path). */
    private static void enterMap(int subMode) {
        final Level old = GameController.stageData;
        Play.game().enterStage(1, subMode, 0, 0, 0);
        // loaded once the player's start cooldown has begun, settled once it has run out
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameController.stageData != old && Play.player() != null && !Play.player().canInteract();
            }
        });
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Play.player().canInteract() && idle();
            }
        });
    }

    /** Set-up: stands below NPC id (the walk is MapTest's) and talks to him. */
    private static void talkTo(int id) {
        Actor npc = GameController.stageData.findEntity(12, 0, id);
        Play.player().placeAt(npc.getX(), npc.getY() + 20);
        Emulator.sleep(150);
        Emulator.press(Emulator.FIRE);
    }

    private static TaskProgress task() {
        return TaskRegistry.getInstance().get(1);
    }

    private static final Emulator.Condition TASK_SCREEN = new Emulator.Condition() {
        public boolean holds() {
            return TaskManager.getInstance().isShowing();
        }
    };

    private static final Emulator.Condition BATTLE = new Emulator.Condition() {
        public boolean holds() {
            return Play.game().state == Play.BATTLE;
        }
    };

    private static final Emulator.Condition MAP = new Emulator.Condition() {
        public boolean holds() {
            return Play.game().state == Play.MAP;
        }
    };

    /** Set-up: just above the wandering enemy (group 1); the player walks into it. */
    private static void meetTheEnemy() {
        Actor enemy = (Actor) GameController.stageData.encounters.elementAt(0);
        Play.player().placeAt(enemy.getX(), enemy.getY() - 30);
        holdUntil(Emulator.DOWN, 100, BATTLE);
    }

    @Test
    public void s1J09NpcTalkShowsPagedDialogue() {
        talkTo(1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return talking() && Play.game().dialoguePanel.getTexts().getPage() != null;
            }
        });
        assertTrue("record 1001 has two pages", Play.game().dialoguePanel.getTexts().hasNextPage());
        Emulator.sleep(300);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(300);
        assertTrue(talking());
        assertFalse("the second page shows", Play.game().dialoguePanel.getTexts().hasNextPage());
        Emulator.press(Emulator.FIRE);
        waitFor(IDLE);
    }

    @Test
    public void s2J10MapEventPlaysItsScriptThenOffersChoices() {
        // Set-up: above the event area in the bottom-left corner; the player walks onto it.
        Play.player().placeAt(40, 264);
        holdUntil(Emulator.DOWN, 100, new Emulator.Condition() {
            public boolean holds() {
                return Play.game().getActionState() == 2;
            }
        });
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return TaskManager.getInstance().isShowing() && CommandQueue.getInstance().isEmpty();
            }
        });
        Actor stranger = GameController.stageData.findEntity(12, 0, 9);
        assertEquals("createNpc, objMoveTo", 72, stranger.getX());
        assertEquals(280, stranger.getY());
        assertEquals("addProp", 1, ItemActionManager.getInstance().sumItems(501));
        assertEquals("overEvent", 1, SaveManager.playerData.isUnlocked(1));
        // the first choice runs script 3, a dialogue
        Emulator.press(Emulator.FIRE);
        assertFalse(TaskManager.getInstance().isShowing());
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return talking();
            }
        });
        Emulator.sleep(500);
        Emulator.press(Emulator.FIRE);
        waitFor(IDLE);
    }

    @Test
    public void s3J11WorldMapTakesThePlayerToALitNode() {
        enterMap(2);
        talkTo(2);
        Play.waitForState((byte) 36);
        // from this map's node, left is the first map's node (always lit)
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().subMode == 1 && MAP.holds();
            }
        });
    }

    @Test
    public void s4J12MoviePlaysAndReturnsToTheGame() {
        enterMap(2);
        talkTo(1);
        Play.waitForState((byte) 35);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MAP.holds() && idle();
            }
        });
        assertEquals(2, Play.game().subMode);
    }

    @Test
    public void s5J21TaskIsAcceptedProgressedByAKillAndCompleted() throws Exception {
        enterMap(1);
        talkTo(3);
        waitFor(TASK_SCREEN);
        assertEquals(TaskProgress.OFFERED, task().getState());
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(TaskProgress.ACCEPTED, task().getState());
        // the task log: one F1 opens the task's detail, the next its reward's info
        waitFor(IDLE);
        // (the menu, its fourth tab, into it: the menus take down for up, then the first task)
        for (int key : new int[] {Emulator.SOFT_LEFT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT,
                Emulator.DOWN, Emulator.SOFT_LEFT}) {
            Emulator.press(key);
        }
        Emulator.sleep(1000);
        assertFalse(Play.itemInfoShown());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.sleep(1000);
        assertTrue(Play.itemInfoShown());
        holdUntil(Emulator.SOFT_RIGHT, 100, MAP);
        meetTheEnemy();
        // the player's attacks win the fight
        holdUntil(Emulator.FIRE, 600, MAP);
        assertEquals(1, task().killProgress[0]);
        assertEquals(TaskProgress.READY, task().getState());
        int gold = BattleScene.getInstance().goldBar.getValue();
        int stones = ItemActionManager.getInstance().sumItems(501);
        talkTo(3);
        waitFor(TASK_SCREEN);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(TaskProgress.DONE, task().getState());
        assertEquals(gold + 100, BattleScene.getInstance().goldBar.getValue());
        assertEquals(stones + 2, ItemActionManager.getInstance().sumItems(501));
    }

    @Test
    public void s6J21CollectTaskCountsTheCarriedItemsAndTakesThemAtTheHandIn() {
        TaskProgress collect = TaskRegistry.getInstance().get(2);
        waitFor(IDLE);
        talkTo(3);
        waitFor(TASK_SCREEN);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(TaskProgress.ACCEPTED, collect.getState());
        // Set-up: the potions reach the bag one, then two at a time, as drops or the shop bring them
        ItemActionManager bag = ItemActionManager.getInstance();
        bag.addItem(Level.createItem(502), 1);
        assertEquals(1, collect.itemProgress[0]);
        assertEquals(TaskProgress.ACCEPTED, collect.getState());
        bag.addItem(Level.createItem(502), 2);
        assertEquals(3, collect.itemProgress[0]);
        assertEquals(TaskProgress.READY, collect.getState());
        int stones = bag.sumItems(512);
        waitFor(IDLE);
        talkTo(3);
        waitFor(TASK_SCREEN);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(TaskProgress.DONE, collect.getState());
        assertEquals("the hand-in takes them", 0, bag.sumItems(502));
        assertEquals(stones + 1, bag.sumItems(512));
    }

    @Test
    public void s7J14AFightWonByTheCastThatOpensTheSkillPromptsEndsOnceTheyArePlayed() {
        enterMap(1);
        meetTheEnemy();
        // Set-up: one cast of skill 1 short of half energy, the group within its reach
        BattleScene hero = BattleScene.getInstance();
        for (int i = 0; i < GameController.stageData.sprites.size(); i++) {
            ((Actor) GameController.stageData.sprites.elementAt(i)).placeAt(hero.getX() + 40, hero.getY());
        }
        hero.energyBar.setValue(hero.energyBar.getMax() / 2 + hero.getSkill((byte) 1).getPower());
        Emulator.press('7');
        assertEquals(1, SaveManager.playerData.isUnlocked(999));
        // a hit at half health while the skill prompts run does not start the walking prompts
        Play.game().onHealthLow();
        assertEquals(0, SaveManager.playerData.isUnlocked(998));
        // the cast wipes out the group while the title shows, then the prompted keys
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameController.stageData.isIdle() || MAP.holds();
            }
        });
        int[] keys = {Emulator.FIRE, '6', '4', '5', '8'};
        for (int i = 0; !MAP.holds(); i++) {
            assertTrue("the fight ends", i < 100);
            Emulator.press(keys[i % keys.length]);
        }
        assertTrue("no prompt on the map", idle());
        int x = Play.player().getX();
        Emulator.hold(Emulator.RIGHT, 300);
        assertTrue("the player walks", Play.player().getX() > x);
        Play.game().onEnergyLow();
        assertTrue(CommandQueue.getInstance().isEmpty());
    }

    @Test
    public void s8J14HalfHealthInBattleShowsTheWalkingPromptsOnce() {
        // the enemy beaten in the last fight rests a while, on the map entered again too
        enterMap(1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !Play.enemyRests();
            }
        });
        meetTheEnemy();
        // Set-up: one hit short of half health
        BattleScene hero = BattleScene.getInstance();
        hero.hpBar.setValue(hero.hpBar.getMax() / 2 + 1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return talking();
            }
        });
        assertEquals(1, SaveManager.playerData.isUnlocked(998));
        // the title, then one prompt for each direction key
        int[] keys = {Emulator.FIRE, Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT};
        Emulator.sleep(800);
        for (int key : keys) {
            Emulator.press(key);
        }
        waitFor(IDLE);
        // flag 998 is set: the next hit at half health (its call) no longer queues the prompts
        Play.game().onHealthLow();
        assertTrue(CommandQueue.getInstance().isEmpty());
    }
}
