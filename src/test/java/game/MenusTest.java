package game;

import static org.junit.Assert.*;

import app.Emulator;
import app.util.ExpBar;
import game.battle.BattleScene;
import game.battle.Upgrade;
import game.item.UiManager;
import ui.EquipMenu;
import ui.ItemActionManager;
import ui.ItemCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J15 character menu, J16 inventory, J17 shop, J18 blacksmith, J19 auction house, in the town. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    private static final int OK = Emulator.SOFT_LEFT;
    private static final int BACK = Emulator.SOFT_RIGHT;

    @BeforeClass
    public static void start() {
        Play.newGame();
        // Set-up: straight to the town (2001); the walk there through the door and the zone is
        // MapTest's path. Its teleport circle shows a first-visit notice, closed with fire.
        Play.game().enterStage(2, 1, 0, 0, 0);
        waitForInput(false);
        Emulator.press(Emulator.FIRE);
        waitForInput(true);
    }

    private static void waitForInput(final boolean free) {
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Play.game().mode == 2 && Play.game().isWaitingInput() == free;
            }
        }, 5000);
    }

    private static ItemActionManager bag() {
        return ItemActionManager.getInstance();
    }

    private static BattleScene hero() {
        return BattleScene.getInstance();
    }

    /** Quick taps: a key pressed between two frames is kept for the next frame. */
    private static void keys(int... codes) {
        for (int code : codes) {
            Emulator.hold(code, 0);
            Emulator.sleep(100);
        }
    }

    /** Set-up: stands at (x, y) next to an NPC of the town (the walk is MapTest's); talks. */
    private static void talkAt(int x, int y) {
        Play.player().placeAt(x, y);
        Emulator.sleep(200);
        Emulator.press(Emulator.FIRE);
    }

    /** The message the menus show in their box. */
    private static String message() throws Exception {
        Field box = UiManager.class.getDeclaredField("textBox");
        box.setAccessible(true);
        return ((app.text.TextBlock) box.get(UiManager.getInstance())).getText();
    }

    @Test
    public void j15CharacterMenuUpgradesAndRefinesEquipmentAndSaves() {
        // Set-up: a stone and a jade as a script's reward gives them (command 39), and a helmet
        // worn out as hits in a fight wear it.
        bag().addItem(Level.createItem(512), 1);
        bag().addItem(Level.createItem(513), 1);
        Upgrade helmet = hero().formation.getSlot(2);
        helmet.hpCounter.setValue(0);
        // Status, Equip (its bag row, then the slots, on the helmet), action menu, upgrade
        keys(OK, Emulator.RIGHT, Emulator.DOWN, Emulator.UP, OK, Emulator.DOWN, OK);
        assertEquals(5, EquipMenu.getInstance().state);
        keys(OK);
        assertEquals("the stone is spent", 0, bag().sumItems(512));
        assertTrue("upgrading saves the game", SaveManager.getHasRecord());
        // back on the slot: refine the worn helmet with the jade
        keys(BACK, OK, Emulator.DOWN, Emulator.DOWN, OK);
        assertEquals(9, EquipMenu.getInstance().state);
        keys(OK);
        assertEquals(0, bag().sumItems(513));
        assertTrue(helmet.hpCounter.isFull());
        // Skills and Tasks, then out of the menu
        keys(BACK, BACK, Emulator.RIGHT, Emulator.RIGHT, BACK);
        Play.waitForState(Play.MAP);
    }

    @Test
    public void j16BagEquipsUsesMovesDiscardsAndPutsPotionsOnKeyOne() {
        // Set-up: a charm, potions and a jade as a script's reward gives them, wounds from a fight.
        bag().addItem(Level.createItem(101), 1);
        bag().addItem(Level.createItem(501), 2);
        bag().addItem(Level.createItem(513), 1);
        hero().setHp(50);
        int luck = hero().stats.getStat(10);
        // Equip tab, bag row, the arms bag, the charm, its menu: equip, yes
        keys(OK, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN, OK, Emulator.DOWN, Emulator.DOWN,
                OK, OK);
        assertEquals(101, hero().formation.getSlot(4).data.id);
        assertEquals(luck + 5, hero().stats.getStat(10));
        // the next bag, the potions: use one (30 % of 190 back)
        keys(Emulator.UP, Emulator.RIGHT, Emulator.DOWN, OK, Emulator.DOWN, OK, OK);
        assertEquals(50 + 57, hero().hpBar.getValue());
        // the jade beside them: discard it; then move the potions into its place
        keys(Emulator.RIGHT, OK, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, OK, OK);
        assertEquals(0, bag().sumItems(513));
        ItemCell potions = (ItemCell) bag().findItems(501).elementAt(0);
        int x = potions.getX();
        keys(Emulator.LEFT, OK, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, OK, Emulator.RIGHT, OK);
        potions = (ItemCell) bag().findItems(501).elementAt(0);
        assertEquals(x + 23, potions.getX());
        // make them the shortcut of key 1, back on the map, where key 1 drinks one
        keys(OK, Emulator.DOWN, Emulator.DOWN, OK, BACK, BACK);
        Play.waitForState(Play.MAP);
        hero().setHp(10);
        keys('1');
        assertEquals(10 + 57, hero().hpBar.getValue());
        assertEquals(0, bag().sumItems(501));
    }

    @Test
    public void j17ShopRefusesTooLittleGoldOrAFullBagBuysAStackAndSells() throws Exception {
        ExpBar gold = hero().goldBar;
        assertEquals("a new game has no gold", 0, gold.getValue());
        int potions = bag().sumItems(501);
        // the shopkeeper's line, then his shop
        talkAt(40, 96);
        keys(Emulator.FIRE);
        Play.waitForState((byte) 4);
        keys(OK, Emulator.DOWN, OK);
        assertEquals("您的金钱不足！", message());
        assertEquals(potions, bag().sumItems(501));
        // Set-up: gold as a fight pays it.
        GameController.addGold(1000);
        // dismiss, buy two potions (one stack), then a bag full: as many as the gold pays for
        keys(OK, OK, Emulator.DOWN, OK, Emulator.RIGHT, OK);
        assertEquals(potions + 2, bag().sumItems(501));
        assertEquals(900, gold.getValue());
        GameController.addGold(50 * 500 - 900);
        keys(OK, Emulator.DOWN, OK, Emulator.LEFT, OK);
        assertEquals("您的背包已经满了！", message());
        assertEquals(50 * 500, gold.getValue());
        // the bag below the stock: the potions' bag, sell one
        keys(OK, Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT, Emulator.DOWN, OK, Emulator.DOWN,
                OK, OK, OK);
        assertEquals(potions + 1, bag().sumItems(501));
        assertEquals(50 * 500 + 10, gold.getValue());
        keys(BACK);
        Play.waitForState(Play.MAP);
    }

    @Test
    public void j18BlacksmithRepairsAnEquippedItemForGold() {
        // Set-up: a worn helmet, as a fight leaves it.
        Upgrade helmet = hero().formation.getSlot(2);
        helmet.hpCounter.setValue(10);
        int cost = helmet.getRepairCost();
        int gold = hero().goldBar.getValue();
        talkAt(280, 96);
        Play.waitForState((byte) 5);
        // from the bag row up to the slots (on the helmet), its menu: repair, yes
        keys(Emulator.UP, OK, Emulator.DOWN, OK, OK);
        assertTrue(cost > 0);
        assertEquals(gold - cost, hero().goldBar.getValue());
        assertTrue(helmet.hpCounter.isFull());
        keys(BACK);
        Play.waitForState(Play.MAP);
    }

    /** Set-up: the auction house's offers as its save (RMS "ah") holds them. */
    private static void loadOffers(int ticksLeft, boolean bidPlaced) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 20; i++) {
            out.writeShort(1); // offer record 1: an upgrade stone
            out.writeShort(6000);
            out.writeShort(ticksLeft);
            out.writeInt(100);
            out.writeBoolean(bidPlaced);
        }
        Play.game().auctionHouse.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void j19AuctionHouseTakesBidsRefundsOutbidOnesAndHandsOverWins() throws Exception {
        final ExpBar gold = hero().goldBar;
        int before = gold.getValue();
        final int stones = bag().sumItems(512);
        talkAt(280, 352);
        Play.waitForState((byte) 6);
        loadOffers(50, false);
        // the first offer's menu: info, x1, x2, x3; bid x3 (twice the price)
        keys(OK, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, OK);
        assertEquals(before - 200, gold.getValue());
        // the offer runs out while the house is open: the stone is the player's
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return bag().sumItems(512) == stones + 1;
            }
        }, 6000);
        // every thousandth tick an offer may be outbid (20 %): the held bid comes back
        for (int i = 0; i < 10 && gold.getValue() == before - 200; i++) {
            loadOffers(1001, true);
            Emulator.sleep(300);
        }
        assertTrue(gold.getValue() >= before - 100);
        keys(OK, BACK);
        Play.waitForState(Play.MAP);
    }
}
