package game.battle;

import app.geom.Rect;
import app.util.ExpBar;

import game.GameController;
import game.SaveManager;
import game.combat.CombatStats;
import game.combat.HitInfo;
import game.combat.HitResolver;
import game.data.DataLoader;
import game.data.EnemyData;

import task.TaskRegistry;

/**
 * Enemy unit built from EnemyData. hpBar holds its hp, and it is defeated when the
 * bar runs out.
 */
public class Hero extends Actor {
  public EnemyData unitData;

  private byte facing;

  private short cooldown;

  private boolean pendingAttack;

  private short hitCount;

  private ExpBar hpBar = new ExpBar();

  /**
   * getHp returns the same value this test checks.
   */
  public boolean canAct() { return this.hpBar.getValue() > 0; }

  public void setHp(int hp) { this.hpBar.setValue(hp); }

  public int getHp() { return this.hpBar.getValue(); }

  public int getMaxHp() { return this.hpBar.getMax(); }

  public Hero() { super();
    this.spriteSpec.flag = (byte) 2;
    this.setActive(true);
    this.resolver = new HitResolver(this);
  }

  /**
   * Must be called before onStart, which reads unitData and stats. Image key, sprite key and layer come from
   * the unit data fields as they stand.
   */
  public void loadUnit(int unitId) {
    this.unitData = DataLoader.getEnemyData((short) unitId);
    this.stats = new CombatStats(this, DataLoader.getGrowthTable(this.unitData.growthId));
    this.stats.rebuildModifiers();
    this.spriteSpec.setImageKey(this.unitData.imageKey);
    this.spriteSpec.setSpriteKey(this.unitData.spriteKey);
    this.spriteSpec.setLayer(this.unitData.paletteId);
  }

  public void onStart() {
    this.setActive(false);
    this.stats.rebuildModifiers();
    this.spriteSpec.typeId = (short) this.unitData.id;
    // Stat 8 is scaled by enemyHpPercent percent, truncating. For example, 33 with enemyHpPercent 10
    // gives 3.
    this.hpBar.setMax(this.stats.getStat(8) * DataLoader.enemyHpPercent / 100);
    this.hpBar.reset();
    this.shrinkFrame(this.unitData.spriteId);
    this.setStates((byte) 1, this.facing);
    this.setMode((byte) 1);
    this.unlockMove();
  }

  protected void onStateChange(byte action, byte argument) {
    // Actions not listed keep the current frame but still store the argument. Actions 61 and 62
    // share frame 9.
    switch (action) {
      case 1:
        this.sprite.setAction(0);
        break;
      case 2:
        this.sprite.setAction(1);
        break;
      case 3:
        this.sprite.setAction(5);
        break;
      case 24:
        this.sprite.setAction(2);
        break;
      case 25:
        this.sprite.setAction(3);
        break;
      case 27:
        this.sprite.setAction(4);
        break;
      case 32:
        this.sprite.setAction(6);
        break;
      case 35:
        this.sprite.setAction(8);
        break;
      case 61:
        this.sprite.setAction(9);
        break;
      case 62:
        this.sprite.setAction(9);
        break;
      case 116:
        this.sprite.setAction(0);
    }

    this.applyFrameAlt(argument);
  }

  public void update() {
    // Hidden units skip everything, including the cooldown tick.
    if (this.isActive()) { return; }

    // Cleared so that a state change during this tick can suppress the sprite advance at the end.
    this.setChanged(false);
    this.decelerate();

    switch (this.getLastState()) {
      case 1:
      case 2:
        this.attackOrMove();
        break;
      case 3:
      case 4:
        this.updateAttack((byte)1);
        break;
      case 24:
        this.setStateByMode((byte)1, (byte)25);
        break;
      case 25:
        // --- dying: wait for the sprite animation to finish -----------
        if (this.sprite.isFinished()) {
          // Adds 10 to score, then grants the rewards through grantRewards.
          SaveManager.score += 10;
          this.setActive(true);
          this.grantRewards();
        }
        this.updateBase();
        return; // skip the cooldown and mode handling below
      case 71:
        this.castSkill(5, 12);
        this.setStateIfDone((byte)1);
        break;
      case 116:
        this.setStateIfDone((byte)2);
        break;
    }

    // --- tick the attack cooldown ---------------------------------------
    this.tickCooldown();

    switch (this.getMode()) {
      case 1:
        // A queued attack is resolved only while the unit can still act and is visible.
        if (this.canAct() && !this.isActive()) {
          this.resolvePending();
          this.tickCountdown();
        }
        break;
      case 2:
        this.updateAirborne();
        break;
    }

    // The sprite advances only when nothing changed the state this tick.
    if (!this.isChanged()) {
      this.sprite.update();
    }
  }

  protected void pushBy(int dx, int dy) {
    super.pushBy(dx, dy);
    // Horizontal knockback above 5 selects action 61, and smaller knockback selects 24.
    if (Math.abs(dx) > 5) {
      this.setStateFromKey((byte)61);
    } else {
      this.setStateFromKey((byte)24);
    }
  }

  private void attackOrMove() {
    Actor target = GameController.stageData.rootItem;
    // A target that cannot act or cannot be targeted leaves the unit idling in action 1.
    if (!target.canAct() || !target.isSelectable()) {
      this.setStateFromKey((byte)1);
      return;
    }
    this.faceTarget(target);
    this.pendingAttack = false;
    boolean forced = false;
    // In range, the unit queues an attack and stands still. Out of range, it moves through
    // tryWalk.
    if (this.checkEnemyRange()) {
      this.pendingAttack = true;
    }
    if (this.pendingAttack || forced) {
      this.setStateFromKey((byte)1);
    } else {
      this.tryWalk((byte)2);
    }
  }

  public void recordDamage(int amount) {
    // Zero or negative amounts are ignored entirely, so hitCount does not grow.
    if (amount <= 0) { return; }
    this.hitCount++;
    this.hpBar.decrease(amount);
    // In shop state the bar is refilled to 1, so the unit cannot drop to zero there.
    if (GameController.getInstance().isShopState() && this.hpBar.getValue() <= 0) {
      this.hpBar.setValue(1);
    }
    if (this.hpBar.getValue() > 0) {
      // States 34 and 70 to 73 suppress the hit reaction, but focus still moves to this unit.
      if (this.reactsToHit()) {
        this.setStateFromKey((byte)24);
      }
      GameController.setFocusUnit(this);
      return;
    }
    // An empty bar starts the dying action 25, but only in mode 1.
    if (this.getMode() == 1) {
      this.setStateFromKey((byte)25);
    }
  }

  private boolean reactsToHit() {
    byte state = this.getLastState();
    return state != 34 && state != 70 && state != 72 && state != 71 && state != 73;
  }

  private boolean checkEnemyRange() {
    // target is within the unit's horizontal range
    Actor target = GameController.stageData.rootItem;
    // Range is checked on X only and includes the edge. For example, attackReach 30 with the unit at x
    // 100 reaches a target at x 130.
    boolean inRange = Math.abs(target.getX() - this.getX()) <= this.unitData.attackReach;
    if (inRange && !this.facesEachOther(target)) {
      this.faceTarget(target);
    }
    return inRange;
  }

  private boolean isCooldownReady() {
    // attack cooldown has run out
    if (this.cooldown == 0) { return true; }
    return false;
  }

  private void tickCooldown() {
    // count the attack cooldown down once per tick
    if (this.cooldown > 0) { --this.cooldown; }
  }

  private void startCooldown() {
    // restart the cooldown from the unit data and switch to state 3
    this.cooldown = this.unitData.attackCooldown;
    this.setStateFromKey((byte)3);
  }

  private void updateAttack(byte action) {
    this.castSkill(5, 0);
    this.setStateIfDone(action);
  }

  private void castSkill(int pushX, int pushY) {
    Rect box = this.sprite.getHitRect(0);
    // A frame with no box 0 casts nothing.
    if (box == null) { return; }
    Actor target = GameController.stageData.rootItem;
    HitInfo hit = this.createHitInfo(pushX, pushY);
    this.attackOne(target, box, hit, null);
  }

  void tryWalk(byte fallback) {
    byte state = this.getState();
    int offset = Actor.scaleForDir(this.unitData.magic, state);
    // The move offset depends on the magic field and the current state. A failed move plays the
    // fallback action.
    if (this.moveXChecked(offset, 1)) {
      this.setStateFromKey((byte)1);
    } else {
      this.setStateFromKey(fallback);
    }
  }

  public boolean canBeTargeted(HitInfo hit) {
    if (!this.canAct()) { return false; }
    return true;
  }

  public void onDefeat() {
    this.setStateFromKey((byte)116);
  }

  private void updateAirborne() {
    this.setVelocityLimit(Actor.gravity, Actor.maxFallSpeed);
    this.updateStep();
    // A unit that can no longer act gets 25 as its third attack state instead of 1.
    if (!this.canAct()) {
      this.handleCollision((byte)61, (byte)62, (byte)25);
      return;
    }
    this.handleCollision((byte)61, (byte)62, (byte)1);
  }

  private void resolvePending() {
    this.flushPending();
  }

  private void flushPending() {
    // pendingAttack stays set until the cooldown reaches zero.
    if (this.pendingAttack && this.isCooldownReady()) {
      this.startCooldown();
      this.pendingAttack = false;
    }
  }

  private void grantRewards() {
    // Elite units scale gold by eliteGoldFactor and exp by eliteExpFactor, and all others scale by 1.
    GameController.addGold(DataLoader.goldReward(this.stats.level, this.unitData.elite ? DataLoader.eliteGoldFactor : 1));
    GameController.addExp(DataLoader.expReward(this.stats.level, this.unitData.elite ? DataLoader.eliteExpFactor : 1));
    TaskRegistry.getInstance().countKill(this);
  }

  public boolean acceptsSpecial(HitInfo hit) {
    // Skips null hits, every hit in mode 2, and pushY beyond ±12.
    if (hit == null) { return true; }
    if (this.getMode() == 2) { return true; }
    if (Math.abs(hit.pushY) > 12) { return true; }
    return false;
  }

  public boolean moveXInMap(int dx) {
    // A move of 0 returns false.
    if (dx == 0) { return false; }
    return this.moveXClamped(dx, Actor.tileMap.getMinX(), Actor.tileMap.getMaxX());
  }

  public boolean isBlocked(HitInfo hit) {
    return false;
  }

  public int modifyDamage(int damage, HitInfo hit) {
    // The shift quarters the damage, so 100 becomes 25 and 3 becomes 0. isBlocked here always
    // returns false.
    if (this.isBlocked(hit)) {
      damage >>= 2;
      this.setStateFromKey((byte)34);
    }
    return damage;
  }

  public int getHeight() {
    return this.unitData.bodyHeight;
  }
}
