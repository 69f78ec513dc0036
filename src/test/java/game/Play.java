package game;

import app.Emulator;
import game.actor.Npc;
import game.actor.PlayerUnit;
import ui.ItemInfoPanel;

import java.lang.reflect.Field;

/** Steps a player takes in many tests: start a new game, look at the player and the state. */
final class Play {
    static final byte MAP = 2;
    static final byte BATTLE = 20;

    /** Starts the MIDlet, answers the sound prompt and picks "new game" on the title menu. */
    static void newGame() {
        Emulator.startGame();
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.sleep(2000);
        Emulator.press(Emulator.FIRE);
        waitForState(MAP);
    }

    static GameController game() {
        return GameController.getInstance();
    }

    static PlayerUnit player() {
        return GameController.stageData.player;
    }

    /** From map (1,1), walks up to the door in its top wall and through it to map (1,2). */
    static void throughTheTopDoor() {
        Emulator.hold(Emulator.UP, 3000);
        while (player().getX() > 150) {
            Emulator.press(Emulator.LEFT);
        }
        Emulator.press(Emulator.FIRE);
        waitForMap(2);
    }

    /** Waits until the map of the current stage with this number is the one played. */
    static void waitForMap(final int subMode) {
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return game().subMode == subMode && MainGameCanvas.getInstance().state == 10 && game().state == MAP;
            }
        }, 5000);
    }

    /** True while the item info panel holds an item, which the menus draw over their own panel. */
    static boolean itemInfoShown() throws Exception {
        Field item = ItemInfoPanel.class.getDeclaredField("hasItem");
        item.setAccessible(true);
        return item.getBoolean(ItemInfoPanel.getInstance());
    }

    /** True while the map's first wandering enemy rests (state 4), as after a fight. */
    static boolean enemyRests() {
        try {
            Field state = Npc.class.getDeclaredField("aiState");
            state.setAccessible(true);
            return state.getByte(GameController.stageData.encounters.elementAt(0)) == 4;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitForState(final byte state) {
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return MainGameCanvas.getInstance().state == 10 && game().state == state;
            }
        }, 8000);
    }
}
