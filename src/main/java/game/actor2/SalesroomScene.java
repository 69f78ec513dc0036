/*
 * Runs an auction scene in which four bidders, drawn at random from a loaded NPC table, compete
 * with the player for three lots drawn from a prop table. Setup must run initQueues, then initUi,
 * then enterScene: enterScene draws from the queues, and the HUD and menus need the loaded
 * sprites. The auction is driven by scripted commands. onEvent reacts to command types 901 to 906,
 * and checkEvent tells the script runner when a waiting command may finish, so nextProp, the
 * bidding timer and endTurn pass control back and forth through CommandBuffer batches. update and
 * paint share the byte state set by setState, plus the active and noFunds flags, to decide which
 * menu or panel takes input and is drawn.
 */
package game.actor2;

import app.util.ArrayUtil;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.graphics.AnimatedSprite;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

import game.battle.BattleScene;
import game.battle.Upgrade;

import game.command.CommandBuffer;

import game.GameController;
import game.Level;
import game.MainGameCanvas;
import game.SpriteCache;
import game.battle2.Command;
import game.data.DataLoader;
import game.item.AnimatedButton;
import game.item.ButtonSet;
import game.item.UiManager;

import ui.ItemActionManager;
import ui.ItemCell;
import ui.ItemInfoPanel;
import ui.SceneManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *商业街拍卖会，场景管家
 */
public class SalesroomScene {
    /**
     * Maps integer keys to MonsterData records filled in initQueues; pickNpc reads it through the
     * keys left in npcQueue.
     */
    private IntHashtable npcTable = new IntHashtable();
    /**
     * Maps integer keys to ItemRecord lots filled in initQueues; pickProp reads it through the
     * keys left in propQueue.
     */
    private IntHashtable propTable = new IntHashtable();
    /**
     * Passed to MainGameCanvas.changeMap by openMap.
     */
    private int mapId = 2001;
    /**
     * These eleven arrays are filled by loadTables in declaration order from one stream, so their
     * order must match the file; the greeting, closing, farewell and three lot-intro arrays are
     * dialog-id pools read through pickRandom.
     */
    private short[] greetingIds;
    private short[] leaveIds;
    private short[] offerIds;
    private short[] closingIds;
    private short[] farewellIds;
    private short[] firstLotIds;
    private short[] secondLotIds;
    private short[] lastLotIds;
    public short[] itemIds;
    public short[] itemPriceTable;
    public short[] soundIds;
    /**
     * Holds Integer keys of npcTable; each pickNpc removes the key it draws, so no bidder repeats
     * and at least four keys are needed before createNpcs.
     */
    private Vector npcQueue; //角色队列

    /**
     * Holds Integer keys of propTable; each pickProp removes its key, so the three lots differ and
     * at least three keys are needed.
     */
    private Vector propQueue;

    /**
     * Four bidders whose index is their spot in npcSpots; the same index selects face overlays,
     * the decide order in tickTimer and the target in state 4.
     */
    private Villager[] npcs;
    private ItemRecord[] props; //3次拍卖道具
    /**
     * Each row is an x, y pair forming a 2x2 grid: index 0 is at (104,250) and 1 at (104,330) on
     * the left, 2 and 3 at x 264 on the right; state 4 cursor moves rely on this layout.
     */
    private static final short[][] npcSpots = new short[][]{
        {104, 250},
        {104, 330},
        {264, 250},
        {264, 330},
    }; //npc站位，生成顺序依此

    /**
     * Its target is set by command 905 to the current lot, cleared by 906 and by finishDeal, and
     * read by state 5 for the info panel.
     */
    private CursorSprite dealPanel; //选择框
    /**
     * Countdown in calls to tickTimer; resetTimer sets it to 60 each round.
     */
    private int timer;

    /**
     * Null means nobody has bid on the current lot; the player's name literal marks the player as
     * the leader.
     */
    private String buyerName;//买家
    private int price; //价格
    /**
     * Starts at -1 so the first nextProp call moves to lot 0.
     */
    private int propIndex = -1;//拍卖品id
    /**
     * True only while the player holds input, from command 903 until endTurn or a quit; checkEvent
     * keeps 903 waiting until it is false again.
     */
    private boolean active; //场景激活标记
    private OptionSelector openMenu;
    private OptionSelector itemMenu;
    private OptionSelector raiseMenu;
    private byte state; //状态
    private AnimatedSprite titleFrame;
    private AnimatedSprite priceFrame;
    private AnimatedButton infoButton;
    /**
     * Set for every message overlay, not only for missing gold: item-use refusals set it too;
     * while true, update blocks all menu input.
     */
    private boolean noFunds;
    /**
     * The last menu choice; state 4 reads it to know which of items 9, 10 or 11 to apply.
     */
    private byte selectedItem;
    /**
     * Bidder index 0 to 3 targeted in state 4; setState(4) resets it to 0.
     */
    private byte selectedIndex;
    private boolean itemUsed; //是否使用过买家提示道具


    /**
     * Reads the table resource into the eleven arrays; if any read throws, the trace is printed
     * and the arrays not yet reached keep their previous value, null on a first load.
     */
    private void loadTables() {
        try {
            Resource res = new ResourceLoader("/r15").load("Salesroom.std");
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(res.getBytes()));
            // The leading short is read and discarded so the array reads start at the first array.
            dis.readShort();
            greetingIds = DataLoader.readShortArray(dis);
            leaveIds = DataLoader.readShortArray(dis);
            offerIds = DataLoader.readShortArray(dis);
            closingIds = DataLoader.readShortArray(dis);
            farewellIds = DataLoader.readShortArray(dis);
            firstLotIds = DataLoader.readShortArray(dis);
            secondLotIds = DataLoader.readShortArray(dis);
            lastLotIds = DataLoader.readShortArray(dis);
            itemIds = DataLoader.readShortArray(dis);
            itemPriceTable = DataLoader.readShortArray(dis);
            soundIds = DataLoader.readShortArray(dis);
            dis.close();
            res = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化角色队列，道具队列
     */
    public void initQueues() {
        // Both tables must be filled before their keys are copied below; the queues follow the
        // hashtable's enumeration order, and randomness comes only later from pickNpc and
        // pickProp.
        DataLoader.loadTable("/r15", "SalesroomNpcData.std", npcTable, new MonsterData());
        DataLoader.loadTable("/r15", "SalesroomPropData.std", propTable, new ItemRecord());
        loadTables();//加载表
        npcQueue = new Vector();
        Enumeration keys = npcTable.keys();
        while (keys.hasMoreElements()) {
            npcQueue.addElement(keys.nextElement());
        }
        propQueue = new Vector();
        keys = propTable.keys();
        while (keys.hasMoreElements()) {
            propQueue.addElement(keys.nextElement());
        }
    }

    /**
     * Loads the sprite sheets before loadImage pulls frames from them; paintHud uses priceFrame
     * and infoButton, so this must run before the first paint. infoButton answers the soft right
     * key at halfWidth + 73, 12.
     */
    public void initUi() {
        SpriteCache.loadSpriteSheet("/r25", new int[]{
            2501018, 2501019
            , 2501020
            , 2501021
            , 2501022
            , 2501023
            , 2501024
        }, null, false);
        SpriteCache.loadSpriteSheet("/r22", new int[]{
            2201001
            , 2201002
            , 2201003
            , 2201004
            , 2201005
            , 2201006
        }, null, false);
        SpriteCache.loadSpriteSingle("/r10", 1100010, null, false); // CursorSprite's marker
        this.titleFrame = SpriteCache.loadImage(2201002);
        this.priceFrame = SpriteCache.loadImage(2201005);
        infoButton = new AnimatedButton(SpriteCache.loadImage(2201006),
                                       0, 0, false);
        infoButton.setTouchId(KeyRegistry.softRightBit);
        infoButton.setPosition(ScreenSize.halfWidth + 73, 12);
    }

    /**
     * Valid only after enterScene has filled npcs, with index 0 to 3.
     */
    public Villager getNpc(int index) {
        return npcs[index];
    }

    /**
     * Needs initQueues first, because createNpcs and createProps draw from the queues; createMenus
     * runs last and must come before command 903 calls setState(1).
     */
    public void enterScene() {
        createNpcs();
        createProps();//产生3次拍卖的道具
        dealPanel = new CursorSprite();
        dealPanel.setPosition(184, 170);
        GameController.stageData.registry.addElement(dealPanel);
        createMenus();
    }

    /**
     * Fills the four spots in npcSpots order, each with a bidder drawn by pickNpc, and registers
     * each with the stage registry.
     */
    private void createNpcs() {
        npcs = new Villager[4];
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new Villager(npcSpots[i][0], npcSpots[i][1],
                                   pickNpc(), this); //创建角色
            GameController.stageData.registry.addElement(npcs[i]);
        }
    }

    /**
     * Draws a random position from ArrayUtil.randomRange over 0 and the queue size, looks up that
     * key, then removes it so later draws cannot repeat it.
     */
    private MonsterData pickNpc() {
        int index = ArrayUtil.randomRange(0, npcQueue.size());
        Integer key = (Integer) npcQueue.elementAt(index);
        MonsterData result = (MonsterData) npcTable.get(key);
        npcQueue.removeElementAt(index);
        return result;
    }

    /**
     * Draws the three lots up front; nextProp walks them by propIndex.
     */
    private void createProps() {
        props = new ItemRecord[3];
        for (int i = 0; i < props.length; i++) {
            props[i] = pickProp();
        }
    }

    /**
     * Same draw-and-remove scheme as pickNpc, over propQueue.
     */
    private ItemRecord pickProp() {
        int index = ArrayUtil.randomRange(0, propQueue.size());
        Integer key = (Integer) propQueue.elementAt(index);
        ItemRecord result = (ItemRecord) propTable.get(key);
        propQueue.removeElementAt(index);
        return result;
    }

    /**
     * Bidders animate every frame, even when the scene is not active; input only counts while
     * active.
     */
    public void update() {
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].update();
        }
        if (active) {
            // While any message overlay is up, only the bidders animate. The menus and infoButton
            // wait until the top or bottom button dismisses it.
            if (noFunds) {
                if ((ButtonSet.buttonTop.isDone()) ||
                    (ButtonSet.buttonBottom.isDone())) {
                    // Clears the panel and the buttons so the press that closed the overlay does
                    // not count again next frame.
                    noFunds = false;
                    ItemInfoPanel.getInstance().reset();
                    ButtonSet.resetButtons();
                }
                return;
            }
            if (state != 6) { // the warning's bottom button takes the same key
                infoButton.update();
            }
            // Finishing infoButton opens the lot info (state 5). The top button there returns to
            // openMenu.
            if (infoButton.isDone()) {
                setState((byte) 5);
                ButtonSet.resetButtons();
            } else {
                // States 1 to 3 hand input to their menu, which reports back through onMenuChoice.
                switch (state) {
                    case 1:
                        openMenu.update();
                        break;
                    case 2:
                        itemMenu.update();
                        break;
                    case 3:
                        raiseMenu.update();
                        break;
                    case 4:
                        // Arrows move the cursor on the 2x2 grid, and presses past an edge do
                        // nothing; from 0, right goes to 2 and then down to 3.
                        if (BaseCanvas.keyState.isPressed(KeyRegistry.key8OrDownBit)) {
                            if (selectedIndex == 0) {
                                selectedIndex = 1;
                            } else if (selectedIndex == 2) {
                                selectedIndex = 3;
                            }
                        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key2OrUpBit)) {
                            if (selectedIndex == 1) {
                                selectedIndex = 0;
                            } else if (selectedIndex == 3) {
                                selectedIndex = 2;
                            }
                        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key4OrLeftBit)) {
                            if (selectedIndex == 2) {
                                selectedIndex = 0;
                            } else if (selectedIndex == 3) {
                                selectedIndex = 1;
                            }
                        } else if (BaseCanvas.keyState.
                                   isPressed(KeyRegistry.key6OrRightBit)) {
                            if (selectedIndex == 0) {
                                selectedIndex = 2;
                            } else if (selectedIndex == 1) {
                                selectedIndex = 3;
                            }
                        } else if (ButtonSet.buttonTop.isDone()) {
                            GameController.stageData.spawnEffect(1003002, 0,
                                    (byte) 3,
                                    npcs[selectedIndex].getX(),
                                    npcs[selectedIndex].getY());
                            itemUsed = true;
                            setState((byte) 2);
                            Vector resultList;
                            switch (selectedItem) {
                                case 9:
                                    resultList =
                                            ItemActionManager.
                                             getInstance().findItems(701);
                                    npcs[selectedIndex].
                                            threshold -= 20;
                                    break;
                                case 10:
                                    resultList =
                                            ItemActionManager.
                                             getInstance().findItems(702);
                                    npcs[selectedIndex].mood -= 30;
                                    break;
                                case 11:
                                    resultList =
                                            ItemActionManager.
                                             getInstance().findItems(703);
                                    npcs[selectedIndex].limit = 0;
                                    break;
                                default:
                                    return;
                            }
                            ((ItemCell) resultList.elementAt(0)).consume(1);
                        } else if (ButtonSet.buttonLeft.isDone()) {
                            setState((byte) 2);
                        }
                        break;
                    case 5:
                        // Closes the lot info and reopens openMenu.
                        if (ButtonSet.buttonTop.isDone()) {
                            ItemInfoPanel.getInstance().reset();
                            ItemInfoPanel.getInstance().hideInfo();
                            setState((byte) 1);
                        }
                        break;
                    case 6:
                        // Top confirms the pass through endTurn; either choice assigns state 1
                        // directly, so openMenu.start is not called again here.
                        if (ButtonSet.buttonTop.isDone()) {
                            endTurn();
                            state = 1;
                        } else if (ButtonSet.buttonBottom.isDone()) {
                            state = 1;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds one command batch. For the player, the overlay shows on actor 1 and is removed. For a
     * bidder, the overlay and dialogId show on that bidder's slot. An offer adds a closing face
     * and dialog 9001 on actor 12 slot 1.
     */
    public void sendAction(boolean isPlayer, Villager villager,
                           byte overlayId, int dialogId, boolean isOffer) {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(20);
        if (isPlayer) {
            buffer.showFace(1, 0, 0, overlayId);
            buffer.pause(3);
            buffer.pause(5);
            buffer.deleteFace(1, 0, 0);
        } else {
            // Found by identity in npcs; if the villager is not among them, slot 0 is used.
            int index = 0;
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] == villager) {
                    index = i;
                }
            }
            buffer.showFace(14, 0, index, overlayId);
            buffer.pause(3);
            buffer.showDialog(dialogId);
            buffer.deleteFace(14, 0, index);
        }
        if (isOffer) {
            buffer.pause(3);
            buffer.showFace(12, 0, 1, 1);
            buffer.showDialog(9001);
            buffer.deleteFace(12, 0, 1);
        }
        buffer.commit();
    }


    public void onEvent(Command event) {
        switch (event.type) {
            // The script runner calls this as each command starts: 901 opens a greeting, 902 moves
            // on to the next lot, 903 hands input to the player, 904 starts a round's timer, and
            // 905 and 906 show and clear the lot in dealPanel. Other types are ignored.
            case 901: //展示拍卖品，开场白
                GameController.getInstance().
                        dialoguePanel.startEntity(this.pickRandom(this.greetingIds));
                break;
            case 902: //最终结算
                nextProp();
                break;
            case 903:
                active = true;
                setState((byte) 1);
                break;
            case 904:
                resetTimer();
                break;
            case 905:
                // Needs propIndex of 0 or more, so nextProp must have run before 905 is queued.
                ItemCell cell = ItemActionManager.
                        newEntry(Level.createItem(props[this.propIndex].propId),
                                 props[this.propIndex].count);
                dealPanel.setTarget(cell);
                break;
            case 906:
                dealPanel.setTarget((ItemCell) null);
                break;
        }
    }

    public boolean checkEvent(Command event) {
        // Returns whether a waiting command may finish; types not listed finish at once.
        switch (event.type) {
            case 901:
                return !GameController.getInstance().dialoguePanel.isRunning();
            // Holds the player turn until endTurn or a quit clears active.
            case 903: // wait till active == false
                return !this.active;
            case 904:
                // When the round ends, a leading player takes the lot at once; otherwise the
                // player gets another turn through 903.
                boolean result = this.tickTimer();
                if (result) {
                    if ("洛啸杰".equals(this.buyerName)) {
                        this.finishDeal();
                    } else {
                        this.sendPlayerTurn();
                    }
                }
                return result;
        }
        return true;
    }

    /**
     * Queues 903, which onEvent turns into player input and checkEvent holds until the player's
     * turn ends.
     */
    private void sendPlayerTurn() {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(2);
        buffer.enqueue(new Command(903));
        buffer.commit();
    }

    /**
     * Queues 904, which resets the timer and then counts down through tickTimer.
     */
    private void sendNextTurn() {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(2);
        buffer.enqueue(new Command(904));
        buffer.commit();
    }

    public String getBuyerName() {
        return buyerName;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Also publishes the price under key jg through UiManager.addPair, so both must change
     * together.
     */
    private void setPrice(int value) {
        price = value;
        UiManager.addPair("jg", "" + price);
    }

    /**
     * Publishes the name under key mz, as setPrice does for the price.
     */
    private void setBuyerName(String value) {
        buyerName = value;
        UiManager.addPair("mz", value);
    }

    /**
     * Uses integer math. Types 1 and 2 both give base * 110 / 100, so 150 becomes 165 and 95
     * becomes 104 after truncation. Type 3 doubles, so 150 becomes 300. Any other type gives 0.
     */
    public static int computePrice(int base, int type) {
        switch (type) {
            case 1: //低价
                return base * 110 / 100;
            case 2: //中价
                return base * 110 / 100;
            case 3: //高价
                return base * 2;
            default:
                return 0;
        }
    }

    /**
     * Raises the price by type 1 and makes the caller the leader. Every bidder except the offerer
     * loses 10 mood, and all four do when the player bids.
     */
    public void offerCheap(boolean isPlayer, Villager villager,
                           byte overlayId, int dialogId) {
        setPrice(computePrice(this.price, 1));
        if (isPlayer) {
            setBuyerName("洛啸杰");
        } else {
            setBuyerName(villager.data.label);
        }
        sendAction(isPlayer, villager, overlayId, dialogId, true);
        for (int i = 0; i < npcs.length; i++) {
            if (isPlayer || npcs[i] != villager) {
                npcs[i].mood -= 10;
            }
        }
    }

    /**
     * Same flow as offerCheap at type 2; each other bidder loses 10 plus its data.difficulty in
     * mood, so difficulty 5 costs 15.
     */
    public void offerMid(boolean isPlayer, Villager villager,
                         byte overlayId, int dialogId) {
        setPrice(computePrice(this.price, 2));
        if (isPlayer) {
            setBuyerName("洛啸杰");
        } else {
            setBuyerName(villager.data.label);
        }
        sendAction(isPlayer, villager, overlayId, dialogId, true);
        for (int i = 0; i < npcs.length; i++) {
            if (isPlayer || npcs[i] != villager) {
                npcs[i].mood -= 10;
                npcs[i].mood -= npcs[i].data.difficulty;
            }
        }
    }

    /**
     * Commits two batches. The first pauses and shows overlay 16 over every bidder except the
     * offerer, all four for the player, then removes them. sendAction then commits its own batch.
     * The price doubles, and each other bidder loses 10 plus twice its difficulty.
     */
    public void offerExpensive(boolean isPlayer, Villager villager,
                               byte overlayId, int dialogId) {
        CommandBuffer buffer = CommandBuffer.getInstance();
        GameController.getInstance().shakeScreen(1, true);
        setPrice(computePrice(this.price, 3));
        if (isPlayer) {
            buffer.begin(20);
            buffer.pause(5);
            buffer.showFace(14, 0, 0, 16);
            buffer.showFace(14, 0, 1, 16);
            buffer.showFace(14, 0, 2, 16);
            buffer.showFace(14, 0, 3, 16);
            buffer.pause(10);
            buffer.deleteFace(14, 0, 0);
            buffer.deleteFace(14, 0, 1);
            buffer.deleteFace(14, 0, 2);
            buffer.deleteFace(14, 0, 3);
            buffer.commit();
            setBuyerName("洛啸杰");
        } else {
            buffer.begin(20);
            buffer.pause(5);
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] != villager) {
                    buffer.showFace(14, 0, i, 16);
                }
            }
            buffer.pause(10);
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] != villager) {
                    buffer.deleteFace(14, 0, i);
                }
            }
            buffer.commit();
            setBuyerName(villager.data.label);
        }

        sendAction(isPlayer, villager, overlayId, dialogId, true);
        for (int i = 0; i < npcs.length; i++) {
            if (isPlayer || npcs[i] != villager) {
                npcs[i].mood -= 10;
                npcs[i].mood -= npcs[i].data.difficulty * 2;
            }
        }
    }

    /**
     * Publishes the lot's type name under key wp and resets the shown price to the lot's base
     * price.
     */
    public void showProp(int propIndex) {
        UiManager.addPair("wp", DataLoader.getPropType(props[propIndex].propId).name);
        setPrice(props[propIndex].basePrice);
    }

    /**
     * Also restores the once-per-round item allowance checked in onMenuChoice.
     */
    private void resetTimer() {
        timer = 60;
        itemUsed = false;
    }

    /**
     * Pauses while dialogue runs. Counting down from 60, bidder 0 decides at 40, bidder 1 at 30,
     * bidder 2 at 20 and bidder 3 at 10, so each decides once per round, and true is returned from
     * 0 on.
     */
    private boolean tickTimer() {
        if (GameController.getInstance().dialoguePanel.isRunning()) { //脚本执行时，停止计时
            return false;
        }
        --timer;
        switch (timer) {
            case 10:
                npcs[3].decide();
                break;
            case 20:
                npcs[2].decide();
                break;
            case 30:
                npcs[1].decide();
                break;
            case 40:
                npcs[0].decide();
                break;
        }
        if (timer <= 0) {
            return true;
        }
        return false;
    }


    /**
     * 拍卖下一个道具
     */
    public void nextProp() {
        // Past the third lot the auction ends; otherwise the buyer and bidders are reset and the
        // lot presentation is queued.
        ++propIndex;
        if (propIndex >= props.length) {
            endSalesroom();
        } else {
            buyerName = null;
            // Assigned directly and then again by showProp through setPrice, which also publishes
            // it.
            price = props[propIndex].basePrice;
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].reset();
            }
            showProp(propIndex);
            showPropScene();
        }
    }

    /**
     * 创建拍卖品
     */
    private void showPropScene() {
        // Queues the presentation: actor moves, 905 halfway so dealPanel shows the lot, an intro
        // picked from the first, second or later pool by propIndex, the lot's own dialog, then 903
        // to start the player turn.
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(20);
        buffer.moveActor(12, 0, 2, 183, 205, 5, 1);
        buffer.setActorState(12, 0, 2, 2, 0);
        buffer.pause(10);
        buffer.enqueue(new Command(905));
        buffer.moveActor(12, 0, 2, 106, 176, 5, 1);
        buffer.setActorState(12, 0, 2, 0, 0);
        buffer.showFace(12, 0, 1, 1);
        buffer.pause(3);
        int dialogId;
        if (propIndex == 0) {
            dialogId = pickRandom(firstLotIds);
        } else if (propIndex == 1) {
            dialogId = pickRandom(secondLotIds);
        } else {
            dialogId = pickRandom(lastLotIds);
        }
        buffer.showDialog(dialogId);
        buffer.showDialog(props[propIndex].dialogId);
        buffer.pause(5);
        buffer.deleteFace(12, 0, 1);
        buffer.enqueue(new Command(903));
        buffer.commit();
    }

    public static final int pickRandom(short[] options) {
        // ArrayUtil.random(length) gives the index into options.
        return options[ArrayUtil.random(options.length)];
    }


    /**
     * 地图切换
     */
    public void openMap() {
        MainGameCanvas.changeMap(mapId);
    }

    /**
     * Runs after the third lot: a farewell dialog, then the same exit as quitSalesroom.
     */
    private void endSalesroom() {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(15);
        buffer.showFace(12, 0, 1, 1);
        buffer.pause(5);
        buffer.showDialog(this.pickRandom(farewellIds));
        buffer.pause(5);
        buffer.deleteFace(12, 0, 1);
        buffer.moveActor(1, 1, 1, 180, 355, 5, 1);
        buffer.openMap(1);
        buffer.commit();
    }

    /**
     * Leaves straight away with no dialog; choice 3 calls it after clearing active.
     */
    private void quitSalesroom() {
        CommandBuffer buffer = CommandBuffer.getInstance();
        buffer.begin(10);
        buffer.moveActor(1, 1, 1, 180, 355, 5, 1);
        buffer.openMap(1);
        buffer.commit();
    }

    /**
     * Settles the current lot. With a leader, a closing dialog is queued before 902; without one,
     * only 902 is queued, so the lot goes unsold.
     */
    private void finishDeal() {
        dealPanel.setTarget((ItemCell) null);
        if (buyerName != null) {
            CommandBuffer buffer = CommandBuffer.getInstance();
            buffer.begin(10);
            buffer.showFace(12, 0, 1, 1);
            buffer.pause(3);
            buffer.showDialog(this.pickRandom(closingIds));

            if (buyerName.equals("洛啸杰")) {
                // When the player leads, the item and gold change right away while the batch is
                // built, before the queued dialog plays.
                Upgrade item = Level.createItem(props[propIndex].
                        propId);
                ItemActionManager.getInstance().
                        addItem(item, props[propIndex].count);
                BattleScene.getInstance().goldBar.decrease(this.price);
            }

            buffer.pause(5);
            buffer.deleteFace(12, 0, 1);

            buffer.enqueue(new Command(902));
            buffer.commit();
        } else {
            CommandBuffer buffer = CommandBuffer.getInstance();
            buffer.begin(10);
            buffer.enqueue(new Command(902));
            buffer.commit();
        }
    }

    /**
     * Draws the panel for the current state, then the overlay if noFunds is set; the HUD is drawn
     * in every case.
     */
    public void paint(Graphics g) {
        if (active) {
            switch (state) {
                case 1:
                    openMenu.draw(g);
                    break;
                case 2:
                    itemMenu.draw(g);
                    break;
                case 3:
                    raiseMenu.draw(g);
                    break;
                case 4:
                    // In state 4 the title frame follows the selected bidder, 40 pixels above its
                    // screen position.
                    this.titleFrame.update();
                    this.titleFrame.draw(g, this.npcs[this.selectedIndex].getScreenX(),
                                      this.npcs[this.selectedIndex].getScreenY() - 40);
                    ButtonSet.drawButton(g, (byte) 1);
                    ButtonSet.drawButton(g, (byte) 2);
                    break;
                case 5:
                    ItemInfoPanel.getInstance().render(g, SceneManager.getInstance().baseX,
                                        SceneManager.getInstance().baseY + 10);
                    ButtonSet.drawButton(g, (byte) 1);
                    break;
                case 6:
                    UiManager.getInstance().draw(g);
                    break;
            }
            if (noFunds) {
                UiManager.getInstance().draw(g);
                ButtonSet.drawButton(g, (byte) 1);
                ButtonSet.drawButton(g, (byte) 4);
            }
        }
        paintHud(g);
    }

    /**
     * Leaves player input. If the player leads, the next turn is queued. Otherwise, once one bidder
     * or none is still unfinished, the lot is settled now (with no leader it goes unsold).
     */
    public void endTurn() {
        // Clearing active first lets checkEvent release the waiting 903 command.
        active = false;
        if (buyerName != null && buyerName.equals("洛啸杰")) {
            sendNextTurn();
        } else {
            if (countAvailable() <= 1) {
                finishDeal();
            } else {
                sendNextTurn();
            }
        }
    }

    /**
     * Counts bidders whose finished flag is false, from 0 to 4.
     */
    private int countAvailable() {
        int c = 0;
        for (int i = 0; i < npcs.length; i++) {
            if (!npcs[i].finished) {
                ++c;
            }
        }
        return c;
    }

    /**
     * The state values shared with update and paint are: 1 openMenu, 2 itemMenu, 3 raiseMenu, 4
     * target choice, 5 lot info, and 6 last-bidder confirmation. State 5 reads dealPanel.target,
     * so 905 must already have set it.
     */
    private void setState(byte value) {
        state = value;
        switch (state) {
            case 1:
                openMenu.start();
                break;
            case 2:
                itemMenu.start();
                break;
            case 3:
                raiseMenu.start();
                break;
            case 4:
                // Each time targeting starts, the cursor returns to bidder 0, the upper left spot.
                this.selectedIndex = 0;
                break;
            case 5:
                // Reads dealPanel.target and fails if 906 or finishDeal has already cleared it.
                ItemInfoPanel.getInstance().setItem(dealPanel.target.getItem(), true);
                break;
        }
    }

    /**
     * The byte values match the cases in onMenuChoice. openMenu carries 1 to 4. itemMenu carries
     * the item codes 9 to 11 and 8 to go back. raiseMenu carries the raises 5 to 7 and 8.
     */
    private void createMenus() {
        openMenu = new OptionSelector(this);
        openMenu.setValues((byte) 1, (byte) 3, (byte) 4, (byte) 2, 3);
        itemMenu = new OptionSelector(this);
        itemMenu.setValues((byte) 10, (byte) 8, (byte) 9, (byte) 11, 2);
        raiseMenu = new OptionSelector(this);
        raiseMenu.setValues((byte) 6, (byte) 8, (byte) 5, (byte) 7, 1);
    }

    public void onMenuChoice(byte choice) {
        selectedItem = choice;
        // Gold is read once and shared by the affordability checks below.
        ButtonSet.resetButtons(); // the soft key that chose also pressed buttonTop
        int gold = BattleScene.getInstance().goldBar.getValue();
        switch (choice) {
            case 1: //行贿
                setState((byte) 3);
                break;
            case 2: //出价
                setState((byte) 2);
                break;
            case 3: //放弃
                this.active = false;
                quitSalesroom();
                break;
            case 4:
                // With one bidder left, passing would make endTurn settle the lot at once, so
                // state 6 asks the player to confirm first.
                if (countAvailable() == 1) {
                    setState((byte) 6);
                    UiManager.getInstance().showMessage("\\y1只剩下一名竞拍者了，如果您跳过，他将获得这件道具！");
                }
                else {
                    endTurn();
                }
                break;

            case 5:
                // The check uses the same computePrice as the offer, so gold must cover the new
                // price; at price 200 a cheap raise needs 220.
                if (gold >= computePrice(this.price, 1)) {
                    offerCheap(true, null, (byte) 1, 1);
                    endTurn();
                } else {
                    UiManager.getInstance().showMessage("\u91d1\u94b1\u4e0d\u8db3\uff01");
                    noFunds = true;
                }
                break;
            case 6:
                if (gold >= computePrice(this.price, 2)) {
                    offerMid(true, null, (byte) 1, 1);
                    endTurn();
                } else {
                    UiManager.getInstance().showMessage("\u91d1\u94b1\u4e0d\u8db3\uff01");
                    noFunds = true;
                }
                break;
            case 7:
                if (gold >= computePrice(this.price, 3)) {
                    offerExpensive(true, null, (byte) 1, 1);
                    endTurn();
                } else {
                    UiManager.getInstance().showMessage("\u91d1\u94b1\u4e0d\u8db3\uff01");
                    noFunds = true;
                }
                break;
            case 8:
                setState((byte) 1);
                break;
            // Cases 9 to 11 share one rule: one item per round, and the item (701, 702 or 703)
            // must be owned; otherwise a message overlay is raised through noFunds.
            case 9:
                if (itemUsed) {
                    UiManager.getInstance().showMessage(
                            "每回合您只能使用一次道具！");
                    noFunds = true;
                } else if (ItemActionManager.getInstance().findItems(701).size() ==
                           0) {
                    UiManager.getInstance().showMessage(
                            "您没有此道具！可在商业街的杂货店买到！");
                    noFunds = true;
                } else {
                    setState((byte) 4);
                }
                break;
            case 10:
                if (itemUsed) {
                    UiManager.getInstance().showMessage(
                            "每回合您只能使用一次道具！");
                    noFunds = true;
                } else if (ItemActionManager.getInstance().
                           findItems(702).size() == 0) {
                    UiManager.getInstance().showMessage(
                            "您没有此道具！可在商业街的杂货店买到！");
                    noFunds = true;
                } else {
                    setState((byte) 4);
                }
                break;
            case 11:
                if (itemUsed) {
                    UiManager.getInstance().showMessage(
                            "每回合您只能使用一次道具！");
                    noFunds = true;
                } else if (ItemActionManager.getInstance().
                           findItems(703).size() == 0) {
                    UiManager.getInstance().showMessage(
                            "您没有此道具！可在商业街的杂货店买到！");
                    noFunds = true;
                } else {
                    setState((byte) 4);
                }
                break;
        }
    }

    /**
     * The HUD is drawn even when the scene is inactive. The price is hidden while it is 0. The
     * buyer name is drawn in white (0xFFFFFF) with anchor TOP|LEFT.
     */
    private void paintHud(Graphics g) {
        this.priceFrame.draw(g, ScreenSize.halfWidth, 0);
        // dealPanel draws the current lot's cell, if any, 4 pixels left of centre.
        this.dealPanel.drawAt(g, ScreenSize.halfWidth - 4, 23);
        if (this.buyerName != null) { //买家名
            GraphicsUtil.drawOutlinedText(g, this.buyerName,
                                ScreenSize.halfWidth - 81,
                                13 - GraphicsUtil.fontHeight / 2, 16777215, 0,
                                Graphics.TOP | Graphics.LEFT);
        }
        if (this.price != 0) {
            ItemActionManager.drawGoldAmount(g, ArrayUtil.toDigits(this.price),
                    ScreenSize.halfWidth + 12, 21);
        }
        infoButton.draw(g);

    }

}
