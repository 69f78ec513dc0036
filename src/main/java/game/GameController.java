package game;

import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.input.KeyRegistry;
import app.resource.ResourceLoader;
import app.text.TextBlock;
import app.text.TextFont;
import engine.core.map.TileCallback;
import engine.core.map.TileCanvas;
import engine.core.map.TileMap;
import engine.core.view.MessageBox;
import game.action.SpeechAction;
import game.actor.EncounterActor;
import game.actor2.SalesroomScene;
import game.battle.Actor;
import game.battle.BattleScene;
import game.battle.Hero;
import game.battle2.BattleHud;
import game.battle2.Command;
import game.command.CommandQueue;
import game.command.ScriptRunner;
import game.data.DataLoader;
import game.data.EnemyGroup;
import game.item.AnimatedButton;
import game.item.ButtonSet;
import game.item.TeleportMap;
import game.item.UiManager;
import game.popup.MessageQueue;
import game.popup.SpritePool;
import game.popup.TextBanner;
import motion.TutorialController;
import score.Dialog;
import task.TaskManager;
import ui.AuctionScreen;
import ui.ItemActionManager;
import ui.ItemCell;
import ui.MainScene;
import ui.RepairScreen;
import ui.SceneManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives the game after the title menu, one state at a time: walking the map (2) with its
 * scripts, the character menu (3), the shop (4), the blacksmith (5), the auction house (6), a
 * battle (20, with 21 while skill 1 or 2 plays and 22 for skill 3's cinematic), a movie (35), the
 * world map (36) and the live auction (37). It also plays the sound (music and effects from pack
 * /r0).
 */
public class GameController implements TileCallback {
    private static final byte MAP = 2;
    private static final byte CHARACTER_MENU = 3;
    private static final byte SHOP = 4;
    private static final byte BLACKSMITH = 5;
    private static final byte AUCTION_HOUSE = 6;
    private static final byte BATTLE = 20;
    private static final byte BATTLE_SKILL = 21;
    private static final byte BATTLE_CINEMATIC = 22;
    private static final byte MOVIE = 35;
    private static final byte WORLD_MAP = 36;
    private static final byte LIVE_AUCTION = 37;

    /** The first map of a new game. */
    private static final int FIRST_MODE = 1;
    private static final int FIRST_SUB_MODE = 1;

    private static GameController instance;

    /** The start-up prompt's answer: music and effects play only when it is true. */
    public static boolean soundOn;

    /** Volume on the options' 0-80 scale. */
    private static int volume;

    private static Player music;

    /** The stage being played: the map, or the battle stage during a fight. */
    public static Level stageData;
    public static Level world;

    /** Screen shake patterns (x, y pairs), one row per kind. */
    public static int[][] shakePatterns = {
        {0, 3, 0, -3, 0, 2, 0, -2, 0, 1, 0, -1},
        {3, 0, -3, 0, 2, 0, -2, 0, 1, 0, -1, 0}};

    public static MessageBox messageBox = new MessageBox(shakePatterns);

    /** True from the moment an encounter starts a battle until the battle stage is up. */
    public static boolean battleStarting;

    /** The region the player enters the next map at; 0 is the map's own start. */
    public static int entryRegion;

    /** The OK button of the task screens. */
    public static AnimatedButton confirmButton;

    /** The bag cells on the map's shortcut keys (1: a potion, 3: an item). */
    public static ItemCell hpShortcut;
    public static ItemCell itemShortcut;

    /** Stage and map number of the map being walked. */
    public short mode;
    public short subMode;

    public TileMapView tileView;
    public CameraFollower camera;
    /** The view over the stage. */
    public TileMap mapLayer;
    public TileMap viewArea;

    /** The encounter being fought. */
    public EncounterActor battle;

    /** The dialogue panel. */
    public StageScreen dialoguePanel;

    /** The live auction while it is open. */
    public SalesroomScene liveAuction;

    /** The auction house, whose offers run down while the game is played. */
    public AuctionScreen auctionHouse;

    /** The message line over the map (auction notices). */
    public MessageQueue messageLine = new MessageQueue();

    /** True while a scripted stage plays, when the scripted NPCs are not saved. */
    public boolean isPlayingStage;

    private final TextBanner banner;
    private MapView minimap;
    private TeleportMap teleportMap;
    byte state;
    private byte actionState;
    private final boolean[] skillPressed = new boolean[3];
    private int comboDigits;

    /** A map change asked during a frame, made at its end: mode, subMode, entry. */
    private int[] pendingStage;

    /** A fight asked during a frame, started at its end. */
    private EncounterActor pendingBattle;

    /** Frames since the last enemy fell. */
    private int wonTicks;

    /** The map to go back to after a battle. */
    private Level mapStage;
    private TileMapView mapView;
    private CameraFollower mapCamera;

    private GameController() {
        BattleScene.initKeyMasks();
        SpriteCache.loadSpriteSheet("/r1", new int[] {100004, 100005, 100006}, null, true);
        SpriteCache.loadSpriteSheet("/r50", new int[] {5010001, 5010004}, null, true);
        SpriteCache.loadSpriteSheet("/r21", new int[] {2100001}, null, true);
        Actor.spriteSheet = SpriteCache.loadImage(5010001);
        SceneManager.loadSprites();
        BattleHud.setPanel(SpriteCache.loadImage(100006));
        ScreenEffect.getInstance().initWaterEffect();
        dialoguePanel = new StageScreen();
        dialoguePanel.createBoard();
        dialoguePanel.setFont(new TextFont(UiManager.stringTable, GraphicsUtil.getFont(), 0, 2));
        dialoguePanel.setTextView(new TextBlock());
        dialoguePanel.loadDialogues("/r5", "dialog.std");
        dialoguePanel.loadDialogues("/r15", "SalesroomDialog.std");
        banner = new TextBanner();
        SpritePool.getInstance().initTexts();
        SpritePool.getInstance().initEffects();
    }

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    /** A new game: the old save is cleared and the first map entered. */
    public void newGame() {
        // The map of a game left for the title is dropped, so loadStage keeps none of its state.
        stageData = null;
        SaveManager.deleteAllRecords();
        BattleScene.getInstance().syncStateFromData();
        openMenus();
        auctionHouse.resetSlots();
        loadStage(FIRST_MODE, FIRST_SUB_MODE, 0);
    }

    /** Continues the saved game on the saved map, at the saved place. */
    public void continueGame() {
        // As for a new game: the saved map states, not the one left, are read back.
        stageData = null;
        ItemActionManager.getInstance().init();
        BattleScene.getInstance().createComponents();
        BattleScene.initSkills();
        openMenus();
        SaveManager.loadPlayer();
        BattleScene.getInstance().stats.rebuildModifiers();
        BattleScene.getInstance().syncStateFromData();
        SaveManager.loadBag();
        SaveManager.loadStages();
        SaveManager.loadAh();
        loadStage(SaveManager.playerData.version, SaveManager.playerData.slot, 0);
        SaveManager.loadScriptNpc();
    }

    /** The bag, the character menu and the auction house, for the player just set up. */
    private void openMenus() {
        ItemActionManager.getInstance().loadImages();
        SceneManager.getInstance().init();
        auctionHouse = new AuctionScreen();
        auctionHouse.load();
    }

    /**
     * Saves the game: the player and where he stands, the bag, the map states, the scripted NPCs,
     * the auction house and the flag that a save exists. Callers pass false; the flag is not used.
     */
    public void saveProgress(boolean unused) {
        SaveManager.playerData.mapX = stageData.player.getX();
        SaveManager.playerData.mapY = stageData.player.getY();
        SaveManager.playerData.spriteFrame = (byte) stageData.player.sprite.getAction();
        SaveManager.playerData.version = (byte) mode;
        SaveManager.playerData.slot = (byte) subMode;
        BattleScene.getInstance().saveBattleData();
        SaveManager.savePlayer();
        forgetSavedPlace();
        SaveManager.saveBag();
        SaveManager.saveMapState(mode, subMode);
        SaveManager.saveStages();
        SaveManager.saveScriptNpc();
        SaveManager.saveAh();
        SaveManager.setHasRecord(true);
        SaveManager.saveHasRecord();
    }

    /** A saved place is used once, by the map the game continues on; play goes on without it. */
    private static void forgetSavedPlace() {
        SaveManager.playerData.mapX = Integer.MIN_VALUE;
        SaveManager.playerData.mapY = Integer.MIN_VALUE;
    }

    /**
     * Enters map (mode, subMode) at region entry at the end of this frame. The last two values
     * are not used.
     */
    public void enterStage(int mode, int subMode, int entry, int unusedX, int unusedY) {
        pendingStage = new int[] {mode, subMode, entry};
    }

    /** Walks to the transport target with this id (a type-14 action of the stage). */
    public void transport(int id) {
        SpeechAction target = (SpeechAction) stageData.findByType(14, id);
        enterStage(target.getStageMode(), target.getSubMode(), target.getEntry(), 0, 0);
        state = MAP;
    }

    private void loadStage(int mode, int subMode, int entry) {
        if (stageData != null && stageData.player != null) {
            SaveManager.saveMapState(this.mode, this.subMode);
        }
        this.mode = (short) mode;
        this.subMode = (short) subMode;
        entryRegion = entry;
        CommandQueue.getInstance().clear();
        liveAuction = null;
        openStage(String.valueOf(mode * 1000 + subMode));
        SaveManager.loadMapState(mode, subMode);
        stageData.player.onTouch();
        stageData.player.onStart();
        forgetSavedPlace();
        camera.follow(stageData.player, true);
        minimap = new MapView(4, 4);
        minimap.setGrid(tileView);
        minimap.sizeChanged(64, 64);
        minimap.getTileMap().setDrawPosition(ScreenSize.screenWidth - 68, 4);
        actionState = 0;
        state = MAP;
    }

    /** Reads stage name of pack /r3 (name.lvl, name.map) and makes it the stage played. */
    private void openStage(String name) {
        Level level = new Level();
        stageData = world = level;
        level.load(name + ".lvl");
        level.loadIdSprites();
        try {
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(new ResourceLoader("/r3").load(name + ".map").getBytes()));
            level.readRoot(in);
            level.readBlocks(in);
            level.readBlockRefs(in);
            CameraFollower.loadBounds(in);
            tileView = new TileMapView(16, 16);
            tileView.readTiles(in);
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("stage " + name + ": " + e);
        }
        Actor.tileMap = tileView;
        tileView.setClip(0, tileView.getRows() - 1);
        tileView.setCallback(this);
        tileView.setOverlay(messageBox);
        mapLayer = viewArea = tileView.getTileMap();
        camera = new CameraFollower(tileView.getTileMap(), tileView);
        level.relinkAll();
        level.updateAll();
    }

    /** A wandering enemy touched the player: the fight against its group starts after this frame. */
    public void startBattleWith(EncounterActor encounter) {
        pendingBattle = encounter;
    }

    private void openBattle(EncounterActor encounter) {
        battle = encounter;
        mapStage = stageData;
        mapView = tileView;
        mapCamera = camera;
        openStage("battle");
        BattleScene player = BattleScene.getInstance();
        stageData.initEffectPool();
        player.initOverlay();
        player.onStart();
        player.onTouch();
        player.startBattle(-1);
        player.saveBattleData();
        player.syncStateFromData();
        stageData.loadEnemySprites();
        EnemyGroup group = DataLoader.getEnemyGroup(encounter.groupId);
        for (int i = 0; i < group.enemyIds.length; i++) {
            Hero hero = stageData.addSprite(group.enemyIds[i], encounter.level);
            hero.placeAt(player.getX() + 120 + 40 * i, player.getY());
        }
        if (encounter.bossTypeId > 0) {
            stageData.createOverlay(encounter.bossTypeId, encounter.level);
        }
        camera.follow(player, true);
        battleStarting = false;
        wonTicks = 0;
        state = BATTLE;
    }

    /** The fight is over, won or lost: back to the map, where the encounter rests a while. */
    private void endBattle() {
        BattleScene.getInstance().saveBattleData();
        stageData = world = mapStage;
        tileView = mapView;
        camera = mapCamera;
        Actor.tileMap = tileView;
        mapLayer = viewArea = tileView.getTileMap();
        battle.startRecovery();
        battle = null;
        stageData.player.setStateFromKey((byte) 1);
        state = MAP;
    }

    /** The player's fight ended in defeat (the dying animation has played). */
    public void playerTurnEnd() {
        BattleScene.getInstance().syncStateFromData();
        endBattle();
    }

    /** Drops what the fight was showing, without messages: the player is dying. */
    public void flushStateSilently() {
        CommandQueue.getInstance().clear();
        dialoguePanel.stop();
        BattleHud.hide();
    }

    public void setState(byte state) {
        switch (state) {
            case SHOP:
                requestShop();
                return;
            case BLACKSMITH:
                RepairScreen.getInstance().onEnter();
                break;
            case AUCTION_HOUSE:
                auctionHouse.setState((byte) 0);
                break;
            case WORLD_MAP:
                teleportMap = new TeleportMap();
                teleportMap.loadResources();
                teleportMap.buildMap();
                break;
            case LIVE_AUCTION:
                liveAuction = new SalesroomScene();
                liveAuction.initQueues();
                liveAuction.initUi();
                liveAuction.enterScene();
                break;
        }
        this.state = state;
    }

    /** Back to play: the fight while one is on, else the map. */
    public void enterMenuState() {
        state = battle != null ? BATTLE : MAP;
    }

    /** Opens the shop with its stock. */
    public void requestShop() {
        MainScene.getInstance().queueItems(DataLoader.getShopData(1).itemIds);
        state = SHOP;
    }

    public boolean isShopState() {
        return false;
    }

    public byte getActionState() {
        return actionState;
    }

    public void setActionState(byte actionState) {
        this.actionState = actionState;
    }

    /** True in plain play: no script, dialogue, task screen or prompt holds the keys. */
    public boolean isWaitingInput() {
        return (state == MAP || state == BATTLE || state == BATTLE_SKILL) && actionState == 0
                && !dialoguePanel.isRunning() && !TaskManager.getInstance().isShowing() && !Dialog.isVisible();
    }

    /** True while HUD skill button i was touched this frame. */
    public boolean isSkillButtonTouched(int i) {
        return skillPressed[i];
    }

    public void runScriptStep(int id) {
        ScriptRunner.getInstance().run(id);
    }

    /** Shows text record id in the banner over the map. */
    public void showBannerText(int id) {
        banner.showLines(dialoguePanel.getTexts().findEntry(id));
    }

    public static void addGold(int amount) {
        BattleScene.getInstance().goldBar.add(amount);
        showReward("+" + amount + "金", 64, 0xFFFF00);
    }

    public static void addExp(int amount) {
        BattleScene.getInstance().levelTracker.gainExperience(amount, -1);
        showReward("+" + amount + "经验", 50, 0x60FF60);
    }

    /** A reward's text rises over the player, in battle only: the map shows none. */
    private static void showReward(String text, int rise, int colour) {
        if (instance.battle != null) {
            Actor p = stageData.rootItem;
            SpritePool.getInstance().showText(text, p.getX(), p.getY() - rise, colour, 0, 2);
        }
    }

    /** Vibrates for ms while the vibration option is on. */
    public static void vibrate(int ms) {
        if (SaveManager.vibrationOn) {
            MainMidlet.getInstance().vibrate(ms);
        }
    }

    /** The enemy whose bar the HUD shows. */
    private static Actor focusUnit;

    public static void setFocusUnit(Actor unit) {
        focusUnit = unit;
    }

    /** A jolt: the screen shakes with pattern kind, and vibrates too when withVibration. */
    public void shakeScreen(int kind, boolean withVibration) {
        messageBox.setMode(kind);
        messageBox.show();
        if (withVibration) {
            vibrate(100);
        }
    }

    /** The combo counter shown in battle. */
    public void setComboDigits(int count) {
        comboDigits = count;
    }

    /** The player is at half health or less: the potion hint, once no other prompt runs. */
    public void onHealthLow() {
        if (CommandQueue.getInstance().isEmpty()) {
            BattleHud.showItemMenu();
        }
    }

    /** Energy is at half or less: the skill hint, once no other prompt runs. */
    public void onEnergyLow() {
        if (CommandQueue.getInstance().isEmpty()) {
            BattleHud.showSkillMenu();
        }
    }

    /** A reward that ends the trip: 1001 takes the player back to town. */
    public void onRewardChosen(int id) {
        MainGameCanvas.changeMap(id);
    }

    /** The per-frame upkeep of the menus and messages over the play. */
    public void updateMenus() {
        banner.update();
        messageLine.tick();
        messageBox.update();
        dialoguePanel.update();
        if (TaskManager.getInstance().isShowing()) {
            TaskManager.getInstance().update();
        }
        auctionHouse.updateSlots();
    }

    public void update() {
        if (Dialog.isVisible()) {
            Dialog.handleKeys();
            return;
        }
        switch (state) {
            case MAP:
                updateMap();
                break;
            case CHARACTER_MENU:
                SceneManager.getInstance().update();
                break;
            case SHOP:
                MainScene.getInstance().tick();
                break;
            case BLACKSMITH:
                RepairScreen.getInstance().update();
                break;
            case AUCTION_HOUSE:
                auctionHouse.updateSlots();
                auctionHouse.updateInput();
                break;
            case BATTLE:
            case BATTLE_SKILL:
                updateBattle();
                break;
            case BATTLE_CINEMATIC:
                BattleScene.getInstance().updateOverlay();
                break;
            case MOVIE:
                TutorialController.getInstance().update();
                break;
            case WORLD_MAP:
                teleportMap.update();
                break;
            case LIVE_AUCTION:
                runScripts();
                stageData.updateObjects();
                liveAuction.update();
                updateMenus();
                break;
        }
        if (pendingStage != null) {
            int[] target = pendingStage;
            pendingStage = null;
            loadStage(target[0], target[1], target[2]);
        }
        if (pendingBattle != null) {
            EncounterActor encounter = pendingBattle;
            pendingBattle = null;
            openBattle(encounter);
        }
    }

    private void runScripts() {
        if (CommandQueue.getInstance().processAll()) {
            actionState = 0;
        }
    }

    private void updateMap() {
        runScripts();
        Actor.expandRect(mapLayer.getSourceRect());
        stageData.updateObjects();
        camera.update();
        ScreenEffect.getInstance().updateOverlay();
        updateMenus();
        if (!isWaitingInput()) {
            return;
        }
        if (BaseCanvas.keyState.isPressed(KeyRegistry.softLeftBit)) {
            ButtonSet.resetButtons();
            SceneManager.getInstance().enter();
            state = CHARACTER_MENU;
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key1Bit) && hpShortcut != null) {
            ItemActionManager.getInstance().tryUse(hpShortcut);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key3Bit) && itemShortcut != null) {
            ItemActionManager.getInstance().tryUse(itemShortcut);
        }
    }

    private void updateBattle() {
        runScripts();
        for (int i = 0; i < skillPressed.length; i++) {
            skillPressed[i] = MainGameCanvas.getInstance().isTouched(skillButton(i), 0);
        }
        Actor.expandRect(mapLayer.getSourceRect());
        BattleScene player = BattleScene.getInstance();
        player.update();
        Actor.updateAll(stageData.sprites);
        Actor.updateAll(stageData.overlays);
        stageData.updateEffects();
        SpritePool.getInstance().update();
        stageData.refresh();
        ScreenEffect.getInstance().updateOverlay();
        updateMenus();
        camera.update();
        // The won fight lingers a second, while the last reward texts rise, once a running prompt
        // has been played through (its keys work with no enemy left).
        if (stageData.isIdle() && battle != null && CommandQueue.getInstance().isEmpty()
                && !dialoguePanel.isRunning() && ++wonTicks > 15) {
            endBattle();
        }
    }

    private static Rect skillButton(int i) {
        return new Rect(ScreenSize.screenWidth - 96 + 32 * i, ScreenSize.screenHeight - 32, 30, 30);
    }

    public void paint(Graphics g) {
        switch (state) {
            case MAP:
            case LIVE_AUCTION:
                drawStage(g);
                if (liveAuction != null) {
                    liveAuction.paint(g);
                }
                paintMenus(g);
                break;
            case CHARACTER_MENU:
                drawStage(g);
                SceneManager.getInstance().paint(g);
                break;
            case SHOP:
                drawStage(g);
                MainScene.getInstance().paint(g);
                break;
            case BLACKSMITH:
                drawStage(g);
                RepairScreen.getInstance().paint(g);
                break;
            case AUCTION_HOUSE:
                drawStage(g);
                auctionHouse.paint(g);
                break;
            case BATTLE:
            case BATTLE_SKILL:
                drawStage(g);
                paintBattleHud(g);
                paintMenus(g);
                break;
            case BATTLE_CINEMATIC:
                BattleScene.getInstance().drawOverlay(g);
                break;
            case MOVIE:
                TutorialController.getInstance().paint(g);
                break;
            case WORLD_MAP:
                GraphicsUtil.clearScreenBlack(g);
                teleportMap.draw(g);
                break;
        }
        if (Dialog.isVisible()) {
            Dialog.paint(g);
        }
    }

    /** The stage as it stands, without the HUD and menus. */
    public void drawStage(Graphics g) {
        GraphicsUtil.clearScreenBlack(g);
        tileView.paint(g);
        if (battle == null) {
            minimap.centerObject(stageData.player);
            minimap.paint(g);
            minimap.drawObjects(g, stageData.registry);
        }
    }

    /** The tile view's middle band: the stage's actors and effects. */
    public void drawLayer(Graphics g, TileCanvas view, int x, int y) {
        if (battle != null) {
            stageData.drawUnits(g);
            BattleScene.getInstance().draw(g);
            stageData.drawEffects(g);
            SpritePool.getInstance().paint(g);
        } else {
            stageData.drawLayers(g);
        }
    }

    public void onNotify() {
    }

    private void paintMenus(Graphics g) {
        ScreenEffect.getInstance().render(g);
        banner.paint(g, 40);
        messageLine.paint(g, 20);
        dialoguePanel.paint(g);
        BattleHud.paint(g);
        if (TaskManager.getInstance().isShowing()) {
            TaskManager.getInstance().paint(g);
        }
    }

    private void paintBattleHud(Graphics g) {
        BattleScene player = BattleScene.getInstance();
        UiManager.drawBar(g, 4, 4, 100 * player.hpBar.getValue() / player.hpBar.getMax(), 6,
                0xD02020, 60, true);
        UiManager.drawBar(g, 4, 12, 100 * player.energyBar.getValue() / player.energyBar.getMax(), 6,
                0x2060D0, 60, true);
        if (focusUnit != null && focusUnit.getMaxHp() > 0) {
            UiManager.drawBar(g, ScreenSize.screenWidth - 104, 4, 100 * focusUnit.getHp() / focusUnit.getMaxHp(),
                    6, 0xD0A020, 60, true);
        }
        g.setColor(0xFFFFFF);
        g.setFont(GraphicsUtil.getFont());
        g.drawString(player.goldBar.getValue() + "金", 4, 20, Graphics.TOP | Graphics.LEFT);
        if (comboDigits > 1) {
            g.drawString(comboDigits + "连击", ScreenSize.halfWidth, 40, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < BattleScene.skills.length; i++) {
            Rect r = skillButton(i);
            BattleScene.skills[i].draw(g, r.x + r.width / 2, r.y + r.height / 2, true, !BattleScene.skills[i].isDead());
        }
    }

    /** True while the sound is on, so the menus may start their music. */
    public static boolean isMusicPlaying() {
        return soundOn;
    }

    /** Plays a MIDI entry of /r0 in place of the music playing; loops -1 repeats it forever. */
    public static void playMusic(String name, int loops) {
        if (music != null) {
            music.close();
        }
        music = play(name, "audio/midi", loops);
    }

    /** Plays a wav entry of /r0 over the music. */
    public static void playSfx(String name, int loops) {
        play(name, "audio/x-wav", loops);
    }

    private static Player play(String name, String type, int loops) {
        if (!soundOn) {
            return null;
        }
        try {
            Player player = Manager.createPlayer(
                    new ByteArrayInputStream(new ResourceLoader("/r0").load(name).getBytes()), type);
            player.realize();
            player.setLoopCount(loops);
            applyVolume(player);
            player.start();
            return player;
        } catch (Exception e) {
            // A device without this media type plays the game silently.
            return null;
        }
    }

    /** Sets the volume, 0-80 as the options store it, and applies it to the music playing. */
    public static void setVolumeLevel(int level) {
        volume = level;
        if (music != null) {
            applyVolume(music);
        }
    }

    private static void applyVolume(Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume * 100 / 80);
        }
    }

    /** Starts a script event. */
    public void runEvent(Command cmd) {
        int[] a = cmd.args;
        switch (cmd.type) {
            case 20:
                stageData.findEntity(a[0], a[1], a[2]).getOverlay().setFrontSprite(SpriteCache.loadImage(a[3]));
                break;
            case 21: {
                EncounterActor scripted = new EncounterActor();
                scripted.groupId = (short) a[0];
                startBattleWith(scripted);
                break;
            }
            case 22:
                TaskManager.getInstance().overTask(a[0]);
                break;
            case 23: {
                Actor target = stageData.findEntity(a[0], a[1], a[2]);
                camera.moveTo(target.getX(), target.getY(), a[3], false);
                break;
            }
            case 24:
                camera.moveTo(a[0], a[1], a[2], false);
                break;
            case 25:
                stageData.findEntity(a[0], a[1], a[2]).getOverlay().setFrontSprite(null);
                break;
            case 26:
                addExp(a[0]);
                break;
            case 27:
            case 29:
                SpritePool.getInstance().showEffect(a[0], a[1], a[2], (byte) a[3]);
                break;
            case 28:
                setState((byte) a[0]);
                break;
            case 30:
                stageData.addNpc(a[0], a[1], a[2], a[3]);
                break;
            case 31:
                stageData.runEntry(a[0]);
                break;
            case 32:
                stageData.findEntity(a[0], a[1], a[2]).setEnabled(a[3] != 0);
                break;
            case 33:
                camera.follow(stageData.findEntity(a[0], a[1], a[2]), true);
                break;
            case 34:
                liveAuction.openMap();
                break;
            case 35:
                shakeScreen(0, false);
                break;
            case 36:
                TaskManager.getInstance().beginTask(a[0]);
                break;
            case 37:
                banner.showLines(dialoguePanel.getTexts().findEntry(a[0]));
                break;
            case 38:
                transport(a[0]);
                break;
            case 39:
                ItemActionManager.getInstance().addItem(Level.createItem(a[0]), a[1]);
                break;
            case 40:
                stageData.removeNpc(a[0]);
                break;
            case 41:
                SaveManager.playerData.unlock(a[0]);
                break;
            case 77:
                dialoguePanel.startEntity(a[0]);
                break;
            case 78:
                runScriptStep(a[0]);
                break;
            case 79:
                BattleHud.showItemMenu();
                break;
            case 80: {
                BattleScene player = BattleScene.getInstance();
                player.hpBar.reset();
                player.energyBar.reset();
                player.saveBattleData();
                break;
            }
            case 81:
                BattleHud.open(cmd);
                break;
        }
    }

    /** True once a script event that waits has finished. */
    public boolean checkEvent(Command cmd) {
        switch (cmd.type) {
            case 21:
                return battle == null;
            case 22:
            case 36:
                return !TaskManager.getInstance().isShowing();
            case 23:
            case 24:
                return camera.isArrived();
            case 35:
                return !messageBox.isShown();
            case 37:
                return !banner.isActive();
            case 77:
                return !dialoguePanel.isRunning();
            case 81:
                return BattleHud.isFinished(cmd);
        }
        return true;
    }

    // ---- script events (Command types 0-99, routed here by CommandQueue) ----

    public Command makeEventBattle(int group) {
        return event(21, new int[] {group});
    }

    public Command makeEventOverTask(int id) {
        return event(22, new int[] {id});
    }

    public Command makeEventFocusEntity(int kind, int arg, int index, int speed) {
        return event(23, new int[] {kind, arg, index, speed});
    }

    public Command makeEventFocusPoint(int x, int y, int speed) {
        return event(24, new int[] {x, y, speed});
    }

    public Command makeEventUnit(int kind, int arg, int index) {
        return event(25, new int[] {kind, arg, index});
    }

    public Command makeEventAddExp(int amount) {
        return event(26, new int[] {amount});
    }

    public Command makeEventSpawn(int a, int b, int c, int d, int e, int f) {
        return event(27, new int[] {a, b, c, d, e, f});
    }

    public Command makeEventSpawnEx(int a, int b, int c, int d, int e, int f, int g) {
        return event(29, new int[] {a, b, c, d, e, f, g});
    }

    public Command makeEventOpenMap(int value) {
        return event(34, new int[] {value});
    }

    private static Command event(int type, int[] args) {
        Command cmd = new Command(type);
        cmd.args = args;
        return cmd;
    }
}
