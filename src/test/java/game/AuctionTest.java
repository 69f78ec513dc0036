package game;

import static org.junit.Assert.*;

import app.Emulator;
import game.actor2.CursorSprite;
import game.actor2.OptionSelector;
import game.actor2.SalesroomScene;
import game.actor2.Villager;
import game.battle.BattleScene;
import ui.ItemActionManager;

import java.lang.reflect.Field;

import org.junit.Test;

/** J20: the live auction in the town, from the auctioneer's talk back to the map. */
public class AuctionTest {
    private static final byte LIVE_AUCTION = 37;

    @Test
    public void j20AuctionRunsThreeLotsThePlayerBuysTwoAndPassesTheOneNoBidderCanPay() throws Exception {
        Play.newGame();
        // Set-up: the town (2, 1) directly (a player walks: door of (1, 1), then the walk-in zone
        // of (1, 2)) and gold by the game's own call; the rest is played with keys.
        Play.game().enterStage(2, 1, 0, 0, 0);
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().mode == 2;
            }
        }, 8000);
        Emulator.sleep(500); // the map loads, then its arrival script runs
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().isWaitingInput();
            }
        }, 8000);
        GameController.addGold(5000);
        int gold = BattleScene.getInstance().goldBar.getValue();
        Emulator.hold(Emulator.UP, 2500); // up the aisle to the auctioneer's desk
        for (int i = 0; i < 20 && Play.game().state != LIVE_AUCTION; i++) {
            Emulator.press(Emulator.FIRE); // talk, then his line
        }
        assertEquals("the auction opens", LIVE_AUCTION, Play.game().state);
        // Soft left answers every line and takes the menus' first choices: raise, by a tenth. The
        // lot 402 starts at 300, above every bidder's limit: up, then soft left, passes it. Once
        // the bidders dropped it, one is put back in: passing then warns that he would win, and
        // soft right cancels.
        boolean biddersRaised = false;
        boolean lotShown = false;
        boolean warned = false;
        int bobHeight = 0;
        Field turn = SalesroomScene.class.getDeclaredField("active");
        turn.setAccessible(true);
        Field menu = SalesroomScene.class.getDeclaredField("openMenu");
        menu.setAccessible(true);
        Field phase = OptionSelector.class.getDeclaredField("phase");
        phase.setAccessible(true);
        Field state = SalesroomScene.class.getDeclaredField("state");
        state.setAccessible(true);
        Field out = Villager.class.getDeclaredField("finished");
        out.setAccessible(true);
        Field lot = SalesroomScene.class.getDeclaredField("dealPanel");
        lot.setAccessible(true);
        Field bob = CursorSprite.class.getDeclaredField("bobOffset");
        bob.setAccessible(true);
        for (int i = 0; i < 400 && Play.game().state == LIVE_AUCTION; i++) {
            SalesroomScene scene = Play.game().liveAuction;
            String buyer = scene != null ? scene.getBuyerName() : null;
            biddersRaised |= buyer != null && !buyer.equals("洛啸杰");
            if (scene != null && lot.get(scene) != null) {
                bobHeight = Math.max(bobHeight, bob.getByte(lot.get(scene)));
            }
            if (!lotShown && scene != null && turn.getBoolean(scene)) {
                Emulator.press(Emulator.SOFT_RIGHT); // once, the lot's info; soft left closes it
                lotShown = Play.itemInfoShown();
            }
            if (buyer == null && scene != null && scene.getPrice() == 300 && turn.getBoolean(scene)) {
                for (int t = 0; t < 60 && phase.getByte(menu.get(scene)) != 2; t++) {
                    Emulator.sleep(50); // the menu takes keys once it has opened
                }
                if (!warned && state.getByte(scene) == 1 && out.getBoolean(scene.getNpc(3))) {
                    warned = true;
                    out.setBoolean(scene.getNpc(3), false);
                    Emulator.press(Emulator.UP);
                    Emulator.press(Emulator.SOFT_LEFT);
                    assertEquals("the warning", 6, state.getByte(scene));
                    assertTrue("the lot waits", turn.getBoolean(scene));
                    Emulator.press(Emulator.SOFT_RIGHT);
                    assertEquals("back to the menu", 1, state.getByte(scene));
                    assertTrue(turn.getBoolean(scene));
                }
                Emulator.press(Emulator.UP);
            }
            Emulator.press(Emulator.SOFT_LEFT);
        }
        Play.waitForState(Play.MAP);
        assertEquals(2001, Play.game().mode * 1000 + Play.game().subMode);
        assertTrue("the bidders raised", biddersRaised);
        assertTrue("the lot's info was shown", lotShown);
        assertTrue("the passed lot was warned of", warned);
        assertTrue("the lot on show bobs up and down", bobHeight > 1);
        assertTrue("the lots were paid", BattleScene.getInstance().goldBar.getValue() < gold);
        for (int id : new int[] {101, 302}) {
            assertEquals("lot " + id + " in the bag", 1, ItemActionManager.getInstance().findItems(id).size());
        }
        assertEquals("the passed lot went unsold", 0, ItemActionManager.getInstance().findItems(402).size());
        // the character menu's Equip tab shows the bag, not the last lot's info
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, Play.game().state);
        assertFalse(Play.itemInfoShown());
    }
}
