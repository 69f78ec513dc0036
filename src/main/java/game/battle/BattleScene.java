/*
 * Runs the player's battle actor as a single shared instance. Each frame update reads keys and
 * moves through idle, walk, a four-step attack chain, guard, hurt, dying and three skill states,
 * and onStateChange maps each state to a sprite action. Outgoing hits go through performAttack
 * against the stage sprites and overlays and count combos. Incoming damage arrives in recordDamage
 * and is quartered by modifyDamage while guarding. The hp, energy and gold bars are loaded from
 * SaveManager.playerData and written back to it. createComponents must run before onStart, and
 * initSkills and initOverlay must run before skills are used.
 */
package game.battle;

import game.GameController;
import game.HitFeedback;
import game.Level;
import game.SaveManager;
import game.SpriteCache;
import game.action.RegionData;
import game.battle.combat.ActionHandler;
import game.combat.CombatStats;
import game.combat.Formation;
import game.combat.HitInfo;
import game.combat.LevelTracker;
import game.combat.Modifier;
import game.combat.Unit;
import game.data.ChangeArmData;
import game.data.DataLoader;
import game.data.PlayerType;
import game.battle2.Command;
import game.state.AttackState;
import game.state.BaseState;
import game.popup.SpritePool;
import app.canvas.BaseCanvas;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.input.KeyRegistry;
import app.util.ArrayUtil;
import app.util.ExpBar;
import score.ScoreUpload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScene extends Actor {
   /**
    * Sprite action indices passed to sprite.setAction. They are a separate numbering from the
    * actor state numbers used in the switches below, and they are static but not final.
    */
   private static byte ACTION_IDLE = 0;
   private static byte ACTION_IDLE_ALT = 9;
   private static byte ACTION_HURT = 2;
   private static byte ACTION_DYING = 4;
   private static byte ACTION_DEAD = 3;
   private static byte ACTION_WALK = 1;
   private static byte ACTION_ATTACK1 = 10;
   private static byte ACTION_ATTACK2 = 11;
   private static byte ACTION_ATTACK3 = 12;
   private static byte ACTION_ATTACK4 = 13;
   private static byte ACTION_GUARD = 21;
   private static byte ACTION_GUARD_HIT = 20;
   /**
    * Set when fire is pressed at any point during an attack step. clearFlags resets it on entry to
    * each of states 3 to 6, so it decides whether that one step chains on.
    */
   private boolean chainKeyPressed;
   private boolean attackHit;
   /**
    * Bit masks tested against BaseCanvas.keyState. They stay zero until initKeyMasks copies them
    * from KeyRegistry.
    */
   public static long leftKeyMask;
   public static long rightKeyMask;
   public static long upKeyMask;
   public static long downKeyMask;
   public static long fireKeyMask;
   public static long skill3KeyMask;
   public static long skillKeyMask;
   public static long lootKeyMask;
   public static long itemKeyMask;
   public static long catchKeyMask;
   public static long counterKeyMask;
   public static long skill2KeyMask;
   public static long skill1KeyMask;
   /**
    * Built by createRects from playerData.rangeWidth and rangeHeight. It is relative to the
    * actor's origin.
    */
   private Rect rangeRect;
   private Rect hitRect;
   public PlayerType playerData;
   /**
    * Created lazily by getInstance, and no other code here replaces it.
    */
   private static BattleScene instance;
   /**
    * Loaded in onStart and drawn last in draw, so draw needs onStart to have run first.
    * releaseResources clears it.
    */
   private AnimatedSprite topLayer;
   public static int startScore;
   /**
    * Sheet and column key of the loaded body sprite. onTouch compares them with the current arm
    * data so it reloads only on a change. releaseResources sets them to zero.
    */
   private int spriteSheet;
   private int spriteCol;
   /**
    * Same kind of key as spriteSheet and spriteCol, but for battleView, which onTouch builds from
    * formation slot 0.
    */
   private int viewSheet;
   private int viewCol;
   /**
    * Length of the current run of successful hits. advanceCombo raises it, and setCombo(0) on
    * damage clears it.
    */
   private int comboCount;
   public int maxCombo;
   /**
    * Region index that startBattle uses when it is passed -1. readDefaultIndex fills it from a
    * stream.
    */
   private int defaultIndex;
   public ExpBar energyBar;
   public ExpBar goldBar;
   private AnimatedSprite battleView;
   private MenuController menuController;
   /**
    * Replaced by a new bar in createComponents, so this first instance only lasts until that call.
    */
   public ExpBar hpBar = new ExpBar();
   /**
    * Shared by all instances and created by initSkills with three entries. Skill id n is stored at
    * index n - 1.
    */
   public static Unit[] skills;
   /**
    * Row i holds the two frame indices that initSkills passes to setSprite for skill i.
    */
   static final int[][] SKILL_SLOTS = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}};
   /**
    * True from startSkill until the skill's animation or overlay finishes. While it is set,
    * canBeTargeted and isInputAllowed refuse and cooldowns do not tick. It is cleared only in
    * states 71 and 73 and in updateOverlay.
    */
   public boolean busy;
   /**
    * Set by startSkill. tryAttackTargetAll and tryAttackTarget call its nextModifier, so a skill
    * must have started before either is used.
    */
   private Unit currentSkill;
   public LevelTracker levelTracker;
   /**
    * AttackState for the third skill, built by initOverlay. tryUseSkill and startSkill call it
    * without a null check.
    */
   private BaseState sceneOverlay;

   /**
    * tryUseSkill tests key7Bit and key9Bit directly, which are the same bits stored here in
    * skill1KeyMask and skill2KeyMask.
    */
   public static void initKeyMasks() {
      leftKeyMask = KeyRegistry.key4OrLeftBit;
      rightKeyMask = KeyRegistry.key6OrRightBit;
      upKeyMask = KeyRegistry.key2OrUpBit;
      downKeyMask = KeyRegistry.key8OrDownBit;
      fireKeyMask = KeyRegistry.gameFireBit | KeyRegistry.key5Bit;
      // itemKeyMask and upKeyMask share the same key bit.
      itemKeyMask = KeyRegistry.key2OrUpBit;
      skillKeyMask = KeyRegistry.key1Bit;
      lootKeyMask = KeyRegistry.key3Bit;
      catchKeyMask = KeyRegistry.starKeyBit;
      skill3KeyMask = KeyRegistry.key0Bit;
      skill1KeyMask = KeyRegistry.key7Bit;
      skill2KeyMask = KeyRegistry.key9Bit;
      counterKeyMask = KeyRegistry.poundKeyBit;
   }

   /**
    * Reads one signed byte, so stored indices above 127 come back negative.
    */
   public void readDefaultIndex(DataInputStream in) throws Exception {
      this.defaultIndex = in.readByte();
   }

   /**
    * Private so that getInstance is the only way to construct it. The action handler and menu
    * controller both keep a reference to this actor.
    */
   private BattleScene() {
      this.spriteSpec.flag = 1;
      this.resolver = new ActionHandler(this);
      this.menuController = new MenuController(this);
   }

   /**
    * Not synchronized. The first caller creates the instance, and later callers get that same
    * object.
    */
   public static BattleScene getInstance() {
      if (instance == null) {
         instance = new BattleScene();
      }

      return instance;
   }

   /**
    * Records the score at entry so a later difference can be measured against it. It then rebuilds
    * the sprite, rects and flags. If the controller has no battle, it places the actor at the
    * default region. Modifiers are rebuilt before combo counters reset.
    */
   public void onStart() {
      startScore = SaveManager.score;
      this.busy = false;
      this.resetBattleState();
      if (GameController.getInstance().battle == null) {
         this.startBattle(-1);
      }

      this.stats.rebuildModifiers();
      this.comboCount = 0;
      this.maxCombo = 0;
      this.topLayer = SpriteCache.loadImage(1100011);
   }

   /**
    * Every bar, the formation, the stats (from growth table 1) and the player type (type 1) are
    * created here. onStart, createRects and loadBattleData all read these objects, so this must
    * run first. The experience curve takes the player type's quadratic, linear and base
    * coefficients, and level is capped at 99.
    */
   public void createComponents() {
      this.hpBar = new ExpBar();
      this.energyBar = new ExpBar();
      this.goldBar = new ExpBar();
      this.formation = new Formation(this);
      this.stats = new CombatStats(this, DataLoader.getGrowthTable(1));
      this.playerData = (PlayerType)DataLoader.playerTypeCache.get(1);
      this.stats.level = 1;
      this.levelTracker = new LevelTracker(this.stats);
      this.levelTracker.setLevelCap(99);
      this.levelTracker.setExpCurve(this.playerData.expQuadCoef, this.playerData.expLinearCoef, this.playerData.expBase);
   }

   /**
    * initSprite runs before createRects. createRects reads playerData, which only exists after
    * createComponents.
    */
   private void resetBattleState() {
      this.initSprite();
      this.setActive(false);
      this.stopFlash();
      this.createRects();
   }

   /**
    * Reloads the body sprite from the arm data of formation slot 1 and the view sprite from slot
    * 0. Each arm entry's cost and rate act as sheet and column. For example, if slot 1 gives cost
    * 5 and rate 2 while spriteSheet is already 5 and spriteCol is 2, the body is kept. The body
    * also reloads whenever sprite is null.
    */
   public void onTouch() {
      ChangeArmData armData = DataLoader.getChangeArmData(this.formation.getSlot(1).data.id);
      boolean bodyChanged = false;
      if (this.sprite == null || this.spriteSheet != armData.cost || this.spriteCol != armData.rate) {
         bodyChanged = true;
         // The old key is released before the fields are overwritten, so the previous cache entry
         // can still be found.
         SpriteCache.releaseKey(this.spriteSheet, this.spriteCol);
         this.sprite = null;
         this.spriteSheet = armData.cost;
         this.spriteCol = armData.rate;
         int[] columns = new int[]{this.spriteCol};
         // Both layers of the same column are loaded before loadLayer combines them into the body
         // sprite.
         SpriteCache.loadSprites("/r6", this.spriteSheet, columns, (byte)1, false);
         SpriteCache.loadSprites("/r6", this.spriteSheet, columns, (byte)2, false);
         this.sprite = SpriteCache.loadLayer(this.spriteSheet, this.spriteCol);
      }

      armData = DataLoader.getChangeArmData(this.formation.getSlot(0).data.id);
      if (this.viewSheet != armData.cost || this.viewCol != armData.rate) {
         SpriteCache.releaseKey(this.viewSheet, this.viewCol);
         this.battleView = null;
         this.viewSheet = armData.cost;
         this.viewCol = armData.rate;
         int[] columns = new int[]{this.viewCol};
         SpriteCache.loadSprites("/r18", this.viewSheet, columns, (byte)1, false);
         // The second layer of the view always comes from the fixed sheet 102001, whatever viewSheet
         // is.
         SpriteCache.loadSprites("/r18", 102001, columns, (byte)2, false);
         this.battleView = new AnimatedSprite(SpriteCache.loadImageFrame(this.viewSheet, this.viewCol), SpriteCache.loadSprite(102001));
      }

      // Only a new body sprite needs the current state reapplied so it shows the right action.
      // draw takes the view's action and frame from the body sprite each frame.
      if (bodyChanged) {
         this.applyStates(this.getLastState(), this.getState());
         this.setPosition(this.getX(), this.getY());
      }

   }

   /**
    * Hp and energy maxima come from stats 8 and 9 and their values from the save. The gold bar
    * gets only a value here, with no max set.
    */
   public void syncStateFromData() {
      ProgressData progress = SaveManager.playerData;
      this.hpBar.setMax(this.stats.getStat(8));
      this.hpBar.setValue(progress.hp);
      // A stored hp of zero or less is replaced by a reset bar instead of starting the
      // battle with no hp.
      if (this.hpBar.getValue() <= 0) {
         this.hpBar.reset();
      }

      this.energyBar.setMax(this.stats.getStat(9));
      this.setEnergy(progress.energy);
      this.goldBar.setValue(progress.gold);
   }

   /**
    * A zero step returns false without moving. Otherwise the step is clamped between the tile
    * map's minimum and maximum x.
    */
   public boolean moveXInMap(int dx) {
      return dx != 0 ? this.moveXClamped(dx, Actor.tileMap.getMinX(), Actor.tileMap.getMaxX()) : false;
   }

   /**
    * Zeroing the four keys makes the next onTouch compare the arm data against 0. sprite becomes
    * null, so the body reload condition holds.
    */
   public void releaseResources() {
      this.topLayer = null;
      this.sprite = null;
      this.battleView = null;
      this.spriteSheet = 0;
      this.spriteCol = 0;
      this.viewSheet = 0;
      this.viewCol = 0;
      this.sceneOverlay = null;
   }

   // Picks the sprite animation that belongs to the new state.
   protected void onStateChange(byte action, byte argument) {
      // Until onTouch has loaded a body sprite, state changes update neither the animation,
      // updateEffect nor applyFrame.
      if (this.sprite == null) {
         return;
      }

      switch(action) {
      case 1:
         this.sprite.setAction(ACTION_IDLE);
         break;
      case 2:
         this.sprite.setAction(ACTION_WALK);
         break;
      case 3:
         // Each attack step starts with cleared chain flags. The fire press that carries the chain
         // on has to come during that step.
         this.clearFlags();
         this.sprite.setAction(ACTION_ATTACK1);
         break;
      case 4:
         this.clearFlags();
         this.sprite.setAction(ACTION_ATTACK2);
         break;
      case 5:
         this.clearFlags();
         this.sprite.setAction(ACTION_ATTACK3);
         break;
      case 6:
         this.clearFlags();
         this.sprite.setAction(ACTION_ATTACK4);
         break;
      case 24:
         this.sprite.setAction(ACTION_HURT);
         break;
      case 25:
         this.sprite.setAction(ACTION_DYING);
         this.stopFlash();
         break;
      case 27:
         this.sprite.setAction(ACTION_DEAD);
         // Entering state 27 with no hp left confirms the score upload using the current score.
         if (!this.canAct()) {
            ScoreUpload.confirmUpload(SaveManager.score);
         }
         break;
      case 33:
         this.sprite.setAction(ACTION_IDLE_ALT);
         break;
      case 34:
         this.sprite.setAction(ACTION_GUARD);
         break;
      case 35:
         this.sprite.setAction(ACTION_IDLE);
         break;
      case 36:
         this.sprite.setAction(ACTION_GUARD_HIT);
         break;
      case 61:
         // States 61 and 62 share sprite action 5, and states 70 and 72 share action 19.
         this.sprite.setAction(5);
         break;
      case 62:
         this.sprite.setAction(5);
         break;
      case 70:
         this.sprite.setAction(19);
         break;
      case 71:
         this.sprite.setAction(14);
         break;
      case 72:
         this.sprite.setAction(19);
         break;
      case 73:
         this.sprite.setAction(15);
         break;
      case 74:
         this.sprite.setAction(16);
         break;
      case 75:
         this.sprite.setAction(17);
         break;
      case 120:
         this.sprite.setAction(ACTION_IDLE);
         break;
      case 121:
         this.sprite.setAction(ACTION_IDLE);
      }

      // These two calls run for every action value, including ones with no case above.
      this.updateEffect(action);
      this.applyFrame(argument);
   }

   /**
    * Runs only when a body sprite exists and the actor is not active. The order is: clear the
    * changed flag, handle the last state, apply mode physics, update the flash, tick cooldowns,
    * then advance the sprite. The sprite advances only if isChanged reports no change since the
    * flag was cleared at the start of the frame.
    */
   public void update() {
      if (this.sprite != null) {
         if (!this.isActive()) {
            byte state = this.getLastState();
            this.setChanged(false);
            switch(state) {
            case 1:
            case 33:
               this.updateIdle();
               break;
            case 2:
               this.updateWalk();
               break;
            case 3:
               // Attack steps 3 and 6 move by a step of 1 and step 4 by 2, each scaled by
               // scaleForDir with the current state. Step 5 does not move.
               this.moveXChecked(Actor.scaleForDir(1, this.getState()), 1);
               this.performAttackSequence();
               this.tryGuard();
               this.tryUseSkill();
               break;
            case 4:
               this.moveXChecked(Actor.scaleForDir(2, this.getState()), 1);
               this.performAttackSequence();
               this.tryGuard();
               this.tryUseSkill();
               break;
            case 5:
               this.performAttackSequence();
               this.tryGuard();
               this.tryUseSkill();
               break;
            case 6:
               this.moveXChecked(Actor.scaleForDir(1, this.getState()), 1);
               this.performAttackSequence();
               this.tryGuard();
               this.tryUseSkill();
               break;
            case 24:
               // Leaves the hurt state through setStateByMode with 1 and 25 as its arguments.
               this.setStateByMode((byte)1, (byte)25);
               break;
            case 25:
               this.updateDying();
               break;
            case 27:
               // Marks the actor active and ends the player's turn. The early return skips flash,
               // cooldowns and sprite updates, and later update calls do nothing while isActive
               // holds.
               this.setActive(true);
               GameController.getInstance().playerTurnEnd();
               return;
            case 32:
               this.setStateIfDone((byte)35);
               break;
            case 34:
               // Stays in 34 only while a down press is registered. Otherwise it returns to idle.
               if (!BaseCanvas.keyState.isPressed(downKeyMask)) {
                  this.setStateFromKey((byte)1);
               }
               break;
            case 35:
               this.setStateIfDone((byte)1);
               break;
            case 36:
               this.decelerate();
               // Forced to 34 first, then dropped to idle at once unless the down key was pressed
               // this frame.
               this.setStateIfDone((byte)34);
               if (!BaseCanvas.keyState.isPressed(downKeyMask)) {
                  this.setStateFromKey((byte)1);
               }
               break;
            case 71:
               // Skill 1's timeline is keyed to sprite frames: a sound on frame 1, a menu-state
               // change on frame 5, and a sound with a screen shake on frame 10. The hit check
               // runs every frame and only lands while the sprite has a hit box.
               if (this.sprite.getFrame() == 1) {
                  GameController.playSfx("1.wav", 1);
               }

               if (this.sprite.getFrame() == 5) {
                  GameController.getInstance().enterMenuState();
               }

               if (this.sprite.getFrame() == 10) {
                  GameController.playSfx("3.wav", 1);
                  GameController.getInstance().shakeScreen(1, false);
               }

               this.tryAttackTargetAll();
               if (this.sprite.isFinished()) {
                  this.setStateFromKey((byte)1);
                  this.busy = false;
               }
               break;
            case 72:
               // State 72 only waits for its animation. It then moves into skill 2's state 73 and
               // enters the menu state.
               if (this.sprite.isFinished()) {
                  this.setStateFromKey((byte)73);
                  GameController.getInstance().enterMenuState();
               }
               break;
            case 73:
               // Skill 2's sounds are tied to fixed animation frames. Frames not listed play
               // nothing.
               switch(this.sprite.getFrame()) {
               case 1:
               case 12:
                  GameController.playSfx("1.wav", 1);
                  break;
               case 18:
               case 28:
               case 38:
                  GameController.playSfx("2.wav", 1);
                  break;
               case 48:
               case 57:
                  GameController.playSfx("3.wav", 1);
               }

               this.tryAttackTargetAll();
               if (this.sprite.getFrame() == 15) {
                  GameController.getInstance().enterMenuState();
               }

               if (this.sprite.isFinished()) {
                  this.setStateFromKey((byte)1);
                  this.busy = false;
               }
               break;
            case 89:
               this.setStateIfDone((byte)1);
               break;
            case 120:
            case 121:
               this.setStateIfDone((byte)1);
               break;
            default:
               break;
            }

            // Modes 1 and 13 check map hazards, and mode 2 runs the falling and landing physics.
            // Other modes add nothing.
            switch(this.getMode()) {
            case 1:
            case 13:
               this.checkMapHazards();
               break;
            case 2:
               this.updateAirborne();
            }

            this.updateFlash(true);
            // Each skill's cooldown ticks once per updated frame, but not while a skill is
            // running.
            if (!this.isBusy()) {
               for(int i = 0; i < skills.length; ++i) {
                  skills[i].tickCooldown();
               }
            }

            if (!this.isChanged()) {
               this.sprite.update();
            }
         }
      }
   }

   /**
    * A single down press switches to the guard state 34 and returns true so callers stop their own
    * input handling for the frame.
    */
   private boolean tryGuard() {
      if (!BaseCanvas.keyState.isPressed(downKeyMask)) {
         return false;
      } else {
         this.setStateFromKey((byte)34);
         return true;
      }
   }

   /**
    * Applies the running skill's next modifier as an effect and attacks every stage target with
    * zero push and no shake. It returns true whenever a hit box exists, even if nothing was hit.
    * performAttack still advances the combo only on a real hit.
    */
   public boolean tryAttackTargetAll() {
      if (this.sprite.getHitRect(0) != null) {
         Vector effects = new Vector();
         Modifier modifier = this.currentSkill.nextModifier();
         if (modifier != null) {
            effects.addElement(modifier);
         }

         this.performAttack(0, 0, false, effects);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Hits only the given target, at that target's bounds, with zero push. It skips the combo and
    * formation updates that performAttack does.
    */
   public boolean tryAttackTarget(Actor target, boolean needsHitBox) {
      // When needsHitBox is false the attack goes ahead even without an active hit box.
      if (this.sprite.getHitRect(0) == null && needsHitBox) {
         return false;
      } else {
         Vector effects = new Vector();
         Modifier modifier = this.currentSkill.nextModifier();
         if (modifier != null) {
            effects.addElement(modifier);
         }

         this.attackOne(target, target.getBounds(), this.createHitInfo(0, 0), effects);
         return true;
      }
   }

   /**
    * Amounts of zero or less change nothing at all: no hp loss, no combo reset and no vibration. A
    * positive amount also activates a random formation member. Guarding only matters here through
    * the state chosen, because any reduction is applied earlier by modifyDamage.
    */
   public void recordDamage(int amount) {
      if (amount > 0) {
         this.hpBar.decrease(amount);
         this.formation.activateRandom();
         // Damage that leaves hp above zero restarts the action. In states 34
         // and 36 it goes to 36, otherwise through 24 with hit feedback.
         if (this.hpBar.getValue() > 0) {
            if (this.isGuarding()) {
               this.setStateFromKey((byte)36);
            } else {
               this.setStateFromKey((byte)24);
               this.startFlash(BaseCanvas.framesPerSecond);
               HitFeedback.getInstance().play();
            }

            // Integer percentage of hp, so getMax() must be non-zero. For example, 25
            // of 50 gives 50 and opens the item dialog.
            if (this.hpBar.getValue() * 100 / this.hpBar.getMax() <= 50) {
               GameController.getInstance().onHealthLow();
            }
         } else {
            // With no hp left after the damage, it goes straight to
            // state 25, which isBlocked treats as blocked.
            this.setStateFromKey((byte)25);
         }

         // Every positive hit breaks the combo, including hits taken while guarding.
         this.setCombo(0);
         GameController.vibrate(500);
      }
   }

   /**
    * Input priority is skill, then guard, then fire, then left, then right. Once the idle
    * animation finishes, the next loop is picked randomly. A roll above 90 switches to the
    * alternate idle 33, but never from 33 itself, so that loop cannot repeat back to back.
    */
   private void updateIdle() {
      if (this.tryUseSkill()) {
         return;
      }

      if (this.tryGuard()) {
         return;
      }

      if (BaseCanvas.keyState.isPressed(fireKeyMask)) {
         this.queueAttack();
      } else if (BaseCanvas.keyState.isPressed(leftKeyMask)) {
         this.setStates((byte)2, (byte)3);
         // From idle the first walk frame moves a fixed 3. updateWalk then uses
         // playerData.stepSpeed.
         this.moveXChecked(-3, 1);
      } else if (BaseCanvas.keyState.isPressed(rightKeyMask)) {
         this.setStates((byte)2, (byte)4);
         this.moveXChecked(3, 1);
      }

      if (this.sprite.isFinished()) {
         if (ArrayUtil.random(100) > 90 && this.getLastState() != 33) {
            this.setStateFromKey((byte)33);
         } else {
            this.setStateFromKey((byte)1);
         }
      }

   }

   private void queueAttack() {
      this.setStateFromKey((byte)3);
   }

   /**
    * Same priority as updateIdle, but a held down key also enters guard. Releasing every direction
    * key returns to idle at once.
    */
   private void updateWalk() {
      if (this.tryUseSkill()) {
         return;
      }

      if (this.tryGuard()) {
         return;
      }

      if (BaseCanvas.keyState.isPressed(fireKeyMask)) {
         this.queueAttack();
      } else if (BaseCanvas.keyState.isHeld(downKeyMask)) {
         this.setStateFromKey((byte)34);
      } else if (BaseCanvas.keyState.isPressed(leftKeyMask)) {
         // setStates is only called when the direction changes, so holding a direction does not
         // restart the walk animation each frame.
         if (this.getState() != 3) {
            this.setStates((byte)2, (byte)3);
         }

         this.moveXChecked(-this.identity(this.playerData.stepSpeed), 1);
      } else if (BaseCanvas.keyState.isPressed(rightKeyMask)) {
         if (this.getState() != 4) {
            this.setStates((byte)2, (byte)4);
         }

         this.moveXChecked(this.identity(this.playerData.stepSpeed), 1);
      } else {
         this.setStateFromKey((byte)1);
      }

   }

   // Starts the first skill whose key or shortcut is active and that may be used now.
   private boolean tryUseSkill() {
      // Skill 1 starts from key 7 or touch button 0, skill 2 from key 9 or button 1, skill 3 from
      // the skill3 mask or button 2. If a skill is refused, checking moves on to the next one. A
      // failed overlay prepare for skill 3 returns false and starts nothing.
      if (BaseCanvas.keyState.isHeld(KeyRegistry.key7Bit) || GameController.getInstance().isSkillButtonTouched(0)) {
         if (this.checkSkillUsable((byte)1)) {
            this.startSkill((byte)1);
            return true;
         }
      }

      if (BaseCanvas.keyState.isHeld(KeyRegistry.key9Bit) || GameController.getInstance().isSkillButtonTouched(1)) {
         if (this.checkSkillUsable((byte)2)) {
            this.startSkill((byte)2);
            return true;
         }
      }

      if (BaseCanvas.keyState.isHeld(skill3KeyMask) || GameController.getInstance().isSkillButtonTouched(2)) {
         if (this.checkSkillUsable((byte)3)) {
            if (!this.sceneOverlay.prepare()) {
               return false;
            } else {
               this.startSkill((byte)3);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Three checks run in order, and the first failure shows floating text above the actor's head
    * and refuses. A skill counts as learned when isDead() is true, which kill() sets in
    * loadBattleData and unlockSkills. For example, a power of 30 against energy 20 is refused
    * before cooldown is looked at.
    */
   private boolean checkSkillUsable(byte id) {
      Unit skill = this.getSkill(id);
      if (!skill.isDead()) {
         SpritePool.getInstance().showText("技能未学习", this.getX(), this.getY() - this.getBounds().height, 16776960, 0, 2);
         return false;
      } else if (skill.getPower() > this.energyBar.getValue()) {
         SpritePool.getInstance().showText("体力不足", this.getX(), this.getY() - this.getBounds().height, 16776960, 0, 2);
         return false;
      } else if (!skill.isReady()) {
         SpritePool.getInstance().showText("技能冷却中", this.getX(), this.getY() - this.getBounds().height, 16776960, 0, 2);
         return false;
      } else {
         return true;
      }
   }

   public boolean isBusy() {
      return this.busy;
   }

   private void clearFlags() {
      this.chainKeyPressed = false;
      this.attackHit = false;
   }

   /**
    * Attack steps 3 to 6 take their push values from index 0 to 3 of playerData.pushXList and
    * pushYList. Step 5 has no sound. Only step 6 passes ticksRollers, which shakes the screen. A
    * sound plays only when performAttack reports a hit.
    */
   private void performAttackSequence() {
      short pushX = 0;
      short pushY = 0;
      boolean ticksRollers = false;
      byte state = this.getLastState();
      String sound = null;
      switch(state) {
      case 3:
         pushX = this.playerData.pushXList[0];
         pushY = this.playerData.pushYList[0];
         sound = "2.wav";
         break;
      case 4:
         pushX = this.playerData.pushXList[1];
         pushY = this.playerData.pushYList[1];
         sound = "2.wav";
         break;
      case 5:
         pushX = this.playerData.pushXList[2];
         pushY = this.playerData.pushYList[2];
         break;
      case 6:
         pushX = this.playerData.pushXList[3];
         pushY = this.playerData.pushYList[3];
         sound = "3.wav";
         ticksRollers = true;
      }

      if (this.performAttack(pushX, pushY, ticksRollers, null)) {
         this.attackHit = true;
         if (sound != null) {
            GameController.playSfx(sound, 1);
         }
      }

      if (BaseCanvas.keyState.isPressed(fireKeyMask)) {
         this.chainKeyPressed = true;
      }

      // attackHit is set to true here whether or not the attack hit, so at the end of the
      // animation the chain step depends only on whether the fire key was pressed during this
      // step.
      this.attackHit = true;
      if (this.sprite.isFinished()) {
         if (!this.attackHit || !this.chainKeyPressed) {
            this.setStateFromKey((byte)1);
            return;
         }

         // The chain runs 3 → 4 → 5 → 6 → 1. Each link needs its own guard press, because entering
         // states 3 to 6 clears chainKeyPressed in onStateChange.
         if (state == 3) {
            this.setStateFromKey((byte)4);
            return;
         }

         if (state == 4) {
            this.setStateFromKey((byte)5);
            return;
         }

         if (state == 5) {
            this.setStateFromKey((byte)6);
            return;
         }

         this.setStateFromKey((byte)1);
      }

   }

   /**
    * Returns false without a hit box. Otherwise one HitInfo is shared by both target lists,
    * sprites first and then overlays. The shake happens even on a miss. The combo advances once
    * per call when either list was hit, however many targets were struck.
    */
   private boolean performAttack(int pushX, int pushY, boolean ticksRollers, Vector effects) {
      Rect box = this.sprite.getHitRect(0);
      if (box == null) {
         return false;
      } else {
         HitInfo hit = this.createHitInfo(pushX, pushY);
         boolean hitSprites = this.attackAll(GameController.stageData.sprites, box, hit, effects, false);
         boolean hitOverlays = this.attackAll(GameController.stageData.overlays, box, hit, effects, false);
         if (ticksRollers) {
            GameController.getInstance().shakeScreen(1, false);
         }

         if (!hitSprites && !hitOverlays) {
            return false;
         } else {
            this.advanceCombo();
            this.formation.activateFront();
            return true;
         }
      }
   }

   /**
    * The effect appears at the other actor's x and vertical centre and is oriented by this actor's
    * current state.
    */
   public void onCollide(Actor other) {
      int centerY = other.getCenterY();
      GameController.stageData.spawnEffect(1002003, 0, this.getState(), other.getX(), centerY);
   }

   /**
    * Refuses in this order: no hp or flashing, last state 92, a running skill, then the dying and
    * dead states checked by isBlocked.
    */
   public boolean canBeTargeted(HitInfo hit) {
      // The non-short-circuit | evaluates both operands. Either no hp or flashing
      // refuses the action.
      if (!this.canAct() | this.flashing) {
         return false;
      } else if (this.getLastState() == 92) {
         return false;
      } else if (this.busy) {
         return false;
      } else {
         return !this.isBlocked();
      }
   }

   /**
    * Same refusals as canBeTargeted, plus any guarding state.
    */
   public boolean acceptsSpecial(HitInfo hit) {
      if (!this.canBeTargeted(null)) {
         return false;
      } else {
         return !this.isGuarding();
      }
   }

   private boolean isGuarding() {
      return this.getLastState() == 34 || this.getLastState() == 36;
   }

   /**
    * After the dying animation finishes, state 27 is set. The next update then ends the turn.
    */
   private void updateDying() {
      if (this.sprite.isFinished()) {
         this.setStateFromKey((byte)27);
         GameController.getInstance().flushStateSilently();
      }

   }

   /**
    * Whatever state is passed, the frame is shrunk to playerData.startIndex.
    */
   private void updateEffect(byte state) {
      this.shrinkFrame(this.playerData.startIndex);
   }

   /**
    * hitRect starts as an empty Rect.
    */
   public void createRects() {
      this.hitRect = new Rect();
      // The range box is centred horizontally and extends upward from the origin. For example,
      // rangeWidth 40 and rangeHeight 30 give x -20, y -30, width 40, height 30.
      this.rangeRect = new Rect(-(this.playerData.rangeWidth >> 1), -this.playerData.rangeHeight, this.playerData.rangeWidth, this.playerData.rangeHeight);
   }

   /**
    * Gravity is applied with a capped fall speed. Landing leads to dying state 25 when hp is gone,
    * otherwise to 32. From 32 update waits for the animation to reach 35 and then 1.
    */
   private void updateAirborne() {
      this.setVelocityLimit(Actor.gravity, Actor.maxFallSpeed);
      this.updateStep();
      if (!this.canAct()) {
         this.handleCollision((byte)61, (byte)62, (byte)25);
      } else {
         this.handleCollision((byte)61, (byte)62, (byte)32);
      }

   }

   /**
    * A horizontal push larger than 5 either way, such as -6, switches to state 61. Pushes of 5 or
    * less only move the actor.
    */
   protected void pushBy(int dx, int dy) {
      super.pushBy(dx, dy);
      if (Math.abs(dx) > 5) {
         this.setStateFromKey((byte)61);
      }

   }

   protected boolean isBlocked() {
      byte state = this.getLastState();
      return state == 25 || state == 27;
   }

   /**
    * setEnergy and setSp both write the same energy bar.
    */
   public void setEnergy(int value) {
      this.energyBar.setValue(value);
   }

   public void setSp(int value) {
      this.energyBar.setValue(value);
   }

   public int getMaxEnergy() {
      return this.energyBar.getMax();
   }

   /**
    * For example, comboCount 3 with maxCombo 3 becomes 4 and raises maxCombo to 4, and the display
    * shows 4.
    */
   public void advanceCombo() {
      // maxCombo keeps the highest run reached. setCombo(0) in recordDamage resets the current
      // run but not the maximum.
      ++this.comboCount;
      if (this.comboCount > this.maxCombo) {
         this.maxCombo = this.comboCount;
      }

      this.setCombo(this.comboCount);
   }

   /**
    * The on-screen combo digits are updated together with the count.
    */
   public void setCombo(int count) {
      this.comboCount = count;
      GameController.getInstance().setComboDigits(count);
   }

   /**
    * Starts a scripted command. isCommandComplete is then polled for it, and types with no case
    * here are ignored.
    */
   public void dispatchCommand(Command command) {
      switch(command.type) {
      case 100:
      case 109:
         this.handleStep(command);
         break;
      case 110:
         this.setStateFromEvent(command);
         break;
      case 112:
         this.startSkillFromEvent(command);
         break;
      case 119:
         this.handleMove(command);
         break;
      case 130:
         this.setStateFromCommand(command);
         break;
      case 132:
         this.setVelocityCommand(command);
         break;
      default:
         break;
      }

   }

   /**
    * Polled until it returns true. Types without a case, including 100 and 119, count as done on
    * the first poll. applyResult receives the same result that is returned.
    */
   public boolean isCommandComplete(Command command) {
      this.setChanged(false);
      boolean done;
      switch(command.type) {
      case 109:
         done = this.handleCombatEvent(command);
         break;
      case 110:
         done = this.handleSkillEvent(command);
         break;
      case 112:
         done = this.handleNoopEvent(command);
         break;
      case 130:
         done = this.isTimedDone(command);
         break;
      case 132:
         done = this.moveYCommand(command);
         break;
      default:
         done = true;
      }

      this.applyResult(done);
      return done;
   }

   protected void handleMove(Command command) {
      this.moveTo(command.args[0], command.args[1]);
   }

   /**
    * Acts only in mode 1. It faces the actor toward the target x, so x 100 with target 150 picks
    * state 4, and x 200 picks state 3.
    */
   protected void handleStep(Command command) {
      if (this.getMode() == 1) {
         int x = this.getX();
         int y = this.getY();
         int state = x <= command.args[0] ? 4 : 3;
         this.setPosition(x, y);
         this.setStates((byte)2, (byte)state);
      }

   }

   /**
    * On the ground it walks toward args[0] at speed args[1], no, at speed args[2], and snaps to
    * the exact target when it arrives. In the air it falls until landing, then faces the target,
    * and is not done on that frame.
    */
   protected boolean handleCombatEvent(Command command) {
      boolean arrived = false;
      switch(this.getMode()) {
      case 1:
      case 13:
         int targetX = command.args[0];
         int targetY = command.args[1];
         arrived = this.checkRange(targetX, targetY, command.args[2]);
         if (arrived) {
            this.setStateFromKey((byte)1);
            this.setPosition(targetX, targetY);
         }

         this.checkMapHazards();
         break;
      case 2:
         this.updateAirborneToIdle();
         if (this.getMode() == 1) {
            this.handleStep(command);
         }
      }

      this.endTurnIfActive();
      return arrived;
   }

   private void endTurnIfActive() {
      if (this.canAct()) {
         this.updateFlash(true);
         this.tickCountdown();
      }

   }

   private void updateAirborneToIdle() {
      this.setVelocityLimit(Actor.gravity, Actor.maxFallSpeed);
      this.updateStep();
      this.handleCollision((byte)61, (byte)62, (byte)1);
   }

   /**
    * The move happens first and arrival is checked afterwards, so an overshoot still counts. For
    * example, in state 4 an x of 102 against target 100 has arrived. Any state other than 3 or 4
    * never arrives.
    */
   private boolean checkRange(int targetX, int targetY, int speed) {
      boolean arrived = false;
      byte state = this.getState();
      this.moveXChecked(Actor.scaleForDir(speed, state), 1);
      int x = this.getX();
      if (state == 4) {
         if (x >= targetX) {
            arrived = true;
         }
      } else if (state == 3 && x <= targetX) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * Builds a type 110 command in group 1. args[0] is the state to enter when dispatched.
    */
   public Command buildEvent(byte state, boolean checkHazards) {
      Command command = new Command();
      command.type = 110;
      command.args = new int[2];
      command.args[0] = state;
      // args[1] of 1 makes handleSkillEvent also check map hazards while the skill runs.
      command.args[1] = !checkHazards ? 0 : 1;
      command.group = 1;
      return command;
   }

   private void setStateFromEvent(Command command) {
      this.setStateFromKey((byte)command.args[0]);
   }

   /**
    * On the ground it attacks each frame that has a hit box and finishes when the animation ends.
    * In mode 2 it only falls and is never done on that frame.
    */
   private boolean handleSkillEvent(Command command) {
      boolean done = false;
      switch(this.getMode()) {
      case 1:
         this.performAttack(0, 0, false, null);
         if (this.sprite.isFinished()) {
            this.setStateFromKey((byte)1);
            done = true;
         }

         // Only commands built with the flag set by buildEvent check map hazards during the skill.
         if (command.args[1] == 1) {
            this.checkMapHazards();
         }
         break;
      case 2:
         this.updateAirborneToIdle();
      }

      this.endTurnIfActive();
      return done;
   }

   private void startSkillFromEvent(Command command) {
      this.startSkill((byte)command.args[0]);
   }

   /**
    * Completes on the first poll.
    */
   private boolean handleNoopEvent(Command command) {
      return true;
   }

   private int identity(int value) {
      return value;
   }

   /**
    * Nothing is drawn while the actor is active, disabled or has no body sprite. battleView and
    * topLayer must already be loaded by onTouch and onStart. playerData.unlocked is indexed by
    * sprite action, so it must cover every action value used.
    */
   public void draw(Graphics g) {
      if (!this.isActive()) {
         if (this.enabled) {
            if (this.sprite != null) {
               int x = this.getScreenX();
               int y = this.getScreenY();
               int action = this.sprite.getAction();
               int frame = this.sprite.getFrame();
               // Per-sequence ordering: when unlocked[sequence] is true, battleView is drawn under
               // the body sprite, otherwise over it. topLayer is always drawn last, so it
               // sits on top of both.
               if (this.playerData.unlocked[action]) {
                  this.battleView.drawFrame(g, action, frame, x, y);
                  this.sprite.draw(g, x, y);
               } else {
                  this.sprite.draw(g, x, y);
                  this.battleView.drawFrame(g, action, frame, x, y);
               }

               this.topLayer.drawFrame(g, action, frame, x, y);
            }

         }
      }
   }

   /**
    * Places the actor at the region's position, sets states 1 and region.flag, switches to ground
    * mode 1 and then runs the region's entry script.
    */
   public void startBattle(int regionIndex) {
      if (regionIndex == -1) {
         regionIndex = this.defaultIndex;
      }

      RegionData region = GameController.stageData.getRegion(regionIndex);
      this.placeAt(region.x, region.y);
      this.setStates((byte)1, region.flag);
      this.setMode((byte)1);
      GameController.stageData.runEntry(region.entryId);
   }

   public void setupBattle() {
      this.loadBattleData();
   }

   /**
    * Replaces the save with a reset ProgressData and puts four items into the formation. Calling
    * initSkills replaces the shared skills, and killing the first marks it learned for
    * checkSkillUsable. Modifiers are rebuilt before stats 8 and 9 are read.
    */
   public void loadBattleData() {
      SaveManager.playerData = new ProgressData();
      SaveManager.playerData.reset();
      ProgressData progress = SaveManager.playerData;
      this.formation.replaceSlot(Level.createItem(1));
      this.formation.replaceSlot(Level.createItem(201));
      this.formation.replaceSlot(Level.createItem(301));
      this.formation.replaceSlot(Level.createItem(401));
      initSkills();
      skills[0].kill();
      this.stats.level = 1;
      this.stats.rebuildModifiers();
      // Starts a fresh save with full bars: hp takes stat 8 (the hp max) and energy
      // takes stat 9 (the energy max).
      progress.hp = this.stats.getStat(8);
      progress.chapter = 1;
      progress.level = 1;
      progress.energy = this.stats.getStat(9);
      progress.gold = 0;
   }

   public void saveBattleData() {
      ProgressData progress = SaveManager.playerData;
      // Mirrors syncStateFromData: the hp, energy and gold of the bars are stored.
      progress.hp = this.hpBar.getValue();
      progress.energy = this.energyBar.getValue();
      progress.gold = this.goldBar.getValue();
   }

   public MenuController getMenuController() {
      return this.menuController;
   }

   /**
    * Always refuses physical hits.
    */
   public boolean acceptsPhysical(HitInfo hit) {
      return false;
   }

   public void setHp(int value) {
      this.hpBar.setValue(value);
   }

   public int getHp() {
      return this.hpBar.getValue();
   }

   public int getMaxHp() {
      return this.hpBar.getMax();
   }

   public boolean canAct() {
      return this.hpBar.getValue() > 0;
   }

   /**
    * A guarding actor takes a quarter, rounded down by the shift, so 10 becomes 2 and 3 becomes 0.
    */
   public int modifyDamage(int damage, HitInfo hit) {
      return this.isGuarding() ? damage >> 2 : damage;
   }

   /**
    * Skill ids run from 1 to 3, and all three draw from the same loaded sheet.
    */
   public static void initSkills() {
      skills = new Unit[3];
      AnimatedSprite sheet = SpriteCache.loadImage(5004013);

      for(int i = 0; i < skills.length; ++i) {
         skills[i] = new Unit(i + 1);
         skills[i].setSprite(sheet, SKILL_SLOTS[i][0], SKILL_SLOTS[i][1]);
      }

   }

   /**
    * Skill 2 becomes learned once skill 1 reaches level 3, and skill 3 once skill 2 does. The
    * check runs after every skill start.
    */
   private void unlockSkills() {
      if (skills[0].level >= 3 && !skills[1].isDead()) {
         skills[1].kill();
      }

      if (skills[1].level >= 3 && !skills[2].isDead()) {
         skills[2].kill();
      }

   }

   /**
    * Writes every skill in index order. readSkills reads them back in the same order and count, so
    * both need initSkills first.
    */
   public void writeSkills(DataOutputStream out) throws Exception {
      for(int i = 0; i < skills.length; ++i) {
         skills[i].save(out);
      }

   }

   public void readSkills(DataInputStream in) throws Exception {
      for(int i = 0; i < skills.length; ++i) {
         skills[i].load(in);
      }

   }

   /**
    * Ids are 1-based, so 0 or anything above 3 throws ArrayIndexOutOfBoundsException.
    */
   public Unit getSkill(byte id) {
      return skills[id - 1];
   }

   /**
    * Skills 1 and 2 set controller state 21 and play an actor animation. Skill 3 sets state 22 and
    * enters the overlay. An unknown id returns before any cost is applied. Then the skill gains
    * experience, starts its cooldown and spends its power from energy. An energy max of 80 with 40
    * left gives 50 percent and triggers onEnergyLow, and the max must be non-zero.
    */
   public void startSkill(byte id) {
      switch(id) {
      case 1:
         GameController.getInstance().setState((byte)21);
         this.setStateFromKey((byte)71);
         break;
      case 2:
         GameController.getInstance().setState((byte)21);
         this.setStateFromKey((byte)73);
         break;
      case 3:
         GameController.getInstance().setState((byte)22);
         this.sceneOverlay.enter();
         break;
      default:
         return;
      }

      this.busy = true;
      this.currentSkill = skills[id - 1];
      this.currentSkill.progress.gainExperience(1, -1);
      this.currentSkill.startCooldown();
      this.energyBar.decrease(this.currentSkill.getPower());
      if (this.energyBar.getValue() * 100 / this.energyBar.getMax() <= 50) {
         GameController.getInstance().onEnergyLow();
      }

      this.unlockSkills();
   }

   /**
    * Input is refused while a skill runs, while the controller is not waiting for input, or during
    * the landing states 32 and 35.
    */
   public boolean isInputAllowed() {
      if (this.busy) {
         return false;
      } else if (!GameController.getInstance().isWaitingInput()) {
         return false;
      } else {
         byte state = this.getLastState();
         return state != 32 && state != 35;
      }
   }

   /**
    * Spawns an effect above the stage's root item. The maxima are refreshed from stats 8 and 9
    * before both bars are reset.
    */
   public void onEnd() {
      Actor target = GameController.stageData.rootItem;
      GameController.stageData.spawnEffect(1000010, 0, (byte)3, target.getX(), target.getY() - target.getBounds().height);
      this.hpBar.setMax(this.stats.getStat(8));
      this.energyBar.setMax(this.stats.getStat(9));
      this.energyBar.reset();
      this.hpBar.reset();
      GameController.playSfx("4.wav", 1);
   }

   /**
    * Refreshes only the maxima and leaves the current values unchanged.
    */
   public void onLayout() {
      this.hpBar.setMax(this.stats.getStat(8));
      this.energyBar.setMax(this.stats.getStat(9));
   }

   /**
    * Loads the overlay resource, then builds the overlay tied to the third skill. skills must
    * exist, so initSkills has to run first.
    */
   public void initOverlay() {
      SpriteCache.loadSpriteSingle("/r10", 1100011, null, false);
      this.sceneOverlay = new AttackState(this, skills[2]);
      this.sceneOverlay.init();
      this.sceneOverlay.setFrames(new int[]{0, 16, 17, 18});
   }

   /**
    * The overlay's readiness is the only point that ends skill 3: it returns to the menu state and
    * clears busy.
    */
   public void updateOverlay() {
      this.sceneOverlay.update();
      if (this.sceneOverlay.isReady()) {
         GameController.getInstance().enterMenuState();
         this.busy = false;
      }

   }

   public void drawOverlay(Graphics g) {
      this.sceneOverlay.paint(g);
   }
}
