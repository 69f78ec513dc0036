/*
 * Runs an enemy unit as a state machine over numbered actions. init loads type data and stats.
 * onStart builds the command templates, links copies of them into each action's list and selects
 * action 1. update then steps the current action's list through processCommands, with
 * dispatchCommand starting each command and isCommandComplete checking it on every step.
 * recordDamage and finishDefeat switch actions on hits and at zero hp, while subclasses supply
 * onActionReady and onDefeated. init and then onStart must run before update, because
 * currentAction and the templates stay null until then.
 */
package game.battle;

import game.GameController;
import game.data.BossType;
import game.data.DataLoader;
import app.geom.Rect;
import app.util.ArrayUtil;
import app.util.ExpBar;
import app.util.IntHashtable;

/**
 * Unit driven by a table of actions. Each action is a linked list of command copies run step by
 * step, and hp decides whether it may act.
 */
public abstract class BossUnit extends Actor {

  /**
   * Holds current and max hp. The max is set in onStart, and every hp test in this class reads
   * this bar.
   */
  protected ExpBar hpBar = new ExpBar();

  public abstract void onActionReady();

  public boolean canAct() {
    return hpBar.getValue() > 0;
  }

  public void setHp(int hp) {
    hpBar.setValue(hp);
  }

  public int getHp() {
    return hpBar.getValue();
  }

  public int getMaxHp() {
    return hpBar.getMax();
  }

  /**
   * Moves by deltaX, kept between the tile map's min and max x. A zero delta skips moveXClamped
   * entirely and returns false.
   */
  public boolean moveWithinScreen(int deltaX) {
    if (deltaX != 0) {
      return moveXClamped(deltaX, Actor.tileMap.getMinX(),
          Actor.tileMap.getMaxX());
    } else {
      return false;
    }
  }
  
  /**
   * Only a non-null hit with an absolute pushY of at least 12 counts. The unit must also have
   * hp and isActive() must be false; the current action's flag then decides.
   */
  public boolean acceptsSpecial(game.combat.HitInfo hit) {
    if (hit == null) return false;
    if (Math.abs(hit.pushY) < 12) {
      return false;
    } else if (canAct() && !isActive()) {
      return currentAction.active;
    } else {
      return false;
    }
  }

  /**
   * Sets the sprite flag and binds a hit resolver to this unit. Type data and stats come later,
   * through init.
   */
  public BossUnit() {
    spriteSpec.flag = 3;
    resolver = new game.combat.HitResolver(this);
  }

  /**
   * Looks up the type data and the growth table. The level is narrowed to short, and onStart
   * must follow before the unit is used.
   */
  public void init(int typeId, int unitLevel) {
    unitData = DataLoader.getBossType(typeId);
    spriteSpec.typeId = (short) typeId;
    // attackRange comes from the type's luck field and becomes the range argument of hitCmd and
    // moveCmd in initCommands, so init must precede onStart.
    attackRange = unitData.luck;
    game.combat.GrowthTable growthTable =
        DataLoader.getGrowthTable(unitData.growthId);
    stats = new game.combat.CombatStats(
        this, growthTable);
    stats.level = (short) unitLevel;
    // Stands on the ground a few steps right of the player, where onStart places it.
    spawnX = (short) (BattleScene.getInstance().getX() + 160);
    spawnY = (short) BattleScene.getInstance().getY();
  }

  /**
   * The order matters. The sprite is built before any state is set. initCommands runs before
   * initActions, because building an action copies each template's args and type and would fail on
   * a null template. selectAction(1) comes last because it needs the filled action table.
   */
  public void onStart() {
    spriteSpec.setImageKey(unitData.imageKey);
    spriteSpec.setSpriteKey(unitData.spriteKey);
    initSprite();
    stats.rebuildModifiers();
    // Max hp is enemyHpPercent percent of stat 8, rounded down. Stat 150 with
    // enemyHpPercent 40 gives 60.
    hpBar.setMax(
      stats.getStat(8) *
      DataLoader.enemyHpPercent / 100);
    hpBar.reset();
    initCommands();
    initActions();
    setMode((byte) 1);
    setStates((byte) 1, facing);
    shrinkFrame(unitData.spriteId);
    placeAt(spawnX, spawnY);
    unlockMove();
    selectAction(1);
  }

  /**
   * Stores the action under its id, which selectAction and getAction use as the key. A subclass
   * can add actions or override initSpecialAction to change action 6.
   */
  protected void putAction(Command cmd) {
    actionMap.put(cmd.id, cmd);
  }

  protected Command getAction(int id) {
    return (Command)actionMap.get(id);
  }

  /**
   * The id must already be in the table from initActions. jumpTo(0) restarts the list at its first
   * copy, so selecting the running action again starts it over.
   */
  protected void selectAction(int id) {
    currentAction = getAction(id);
    currentAction.target.jumpTo(0);
  }

  /**
   * Replaces the action's list with freshly linked copies of the given templates.
   */
  protected void setTargets(Command cmd,
      game.battle2.Command targets[]) {
    cmd.target = buildCommands(targets);
  }

  /**
   * skillId is narrowed to short, and damage and kind to byte, so larger values wrap.
   */
  protected void setParams(Command cmd, boolean forced,
      int skillId, int damage, int kind) {
    // isForced makes isCommandComplete call playEffect with the three stored values on every check
    // while this action is current.
    cmd.isForced = forced;
    cmd.skillId = (short) skillId;
    cmd.damage = (byte) damage;
    cmd.kind = (byte) kind;
  }

  protected void setFlag(Command cmd, boolean active) {
    cmd.active = active;
  }

  /**
   * Builds actions 1, 3, 4, 10 and 6. Inside this class only ids 1, 3 and 4 are ever selected, so
   * 10 and 6 are left for subclasses, for example from onActionReady.
   */
  protected void initActions() {
    initStrikeAction();
    initGuardAction();
    initDefeatAction();
    initWaitAction();
    initSpecialAction();  
  }

  private void initStrikeAction() {
    Command cmd = new Command(1);
    setTargets(cmd, new game.battle2.Command[] {
        strikeCmd });
    setFlag(cmd, true);
    putAction(cmd);
  }

  private void initGuardAction() {
    Command cmd = new Command(3);
    setTargets(cmd, new game.battle2.Command[] {
        guardCmd });
    setFlag(cmd, true);
    putAction(cmd);
  }

  /**
   * Action 10 runs skillCmd alone: a hold in state 101 that loops its animation until 30 checks
   * have passed.
   */
  private void initWaitAction() {
    Command cmd = new Command(10);
    setTargets(cmd, new game.battle2.Command[] {
        skillCmd});
    setFlag(cmd, true);
    putAction(cmd);
  }

  private void initDefeatAction() {
    Command cmd = new Command(4);
    setTargets(cmd, new game.battle2.Command[] {
        defeatCmd });
    // This is the only action built here whose flag is set to false. acceptsSpecial and canBeTargeted
    // report false while it is current.
    setFlag(cmd, false);
    putAction(cmd);
  }

  protected void initSpecialAction() {
    Command cmd = new Command(6);
    // faceCmd appears twice, and each occurrence gets its own copy and link. Element 0 of the
    // three skill arrays is read, so they must not be empty.
    setTargets(cmd, new game.battle2.Command[] {
        faceCmd, moveCmd, jumpCmd, faceCmd, fleeCmd });
    // Element 0 of skillLevels becomes the damage and element 0 of skillTypes the kind of the hit
    // that playEffect makes on each check while action 6 runs.
    setParams(cmd, true, unitData.skillIds[0],
        unitData.skillLevels[0], unitData.skillTypes[0]);
    putAction(cmd);
  }

  /**
   * Copies each template into its own slot and links it to the next slot. For the five templates
   * of action 6 the copies get indexes 1, 2, 3, 4 and -1. An empty array gives an empty list.
   */
  private game.battle2.CommandList buildCommands(game.battle2.Command[] commands) {
    int length = commands.length;
    game.battle2.CommandList list = new game.battle2.CommandList(length);
    for (int i = 0; i < length; i++) {
      linkCommand(list, commands[i], i, length);
    }
    return list;
  }

  private static void linkCommand(game.battle2.CommandList list,
      game.battle2.Command command, int index, int count) {
    // Only type and args are copied. The args array is shared with the template and every other
    // copy, so writes to args in performMove and startRetreat are seen by all of them.
    game.battle2.Command copy = copyCommand(command);
    // -1 marks the last copy; every other copy points at the slot after it.
    if (index == count - 1) {
      copy.index = -1;
    } else {
      copy.index = (short) (index + 1);
    }
    list.add(index, copy);
  }

  /**
   * group and index are not copied here; linkCommand sets index afterwards.
   */
  private static game.battle2.Command copyCommand(game.battle2.Command src) {
    game.battle2.Command copy = new game.battle2.Command();
    copy.args = src.args;
    copy.type = src.type;
    return copy;
  }

  /**
   * After the base push, the state is set from key 61, the same key that the mode 2 branch of
   * update passes to handleCollision.
   */
  protected void pushBy(int deltaX, int speed) {
    super.pushBy(deltaX, speed);
    setStateFromKey((byte) 61);
  }

  public void update() {
    // finishDefeat sets the active flag, so a defeated unit stops updating here.
    if (isActive()) return;
    setChanged(false);
    // Mode 2 only runs gravity and collision and never advances the action list, so a command in
    // progress waits until the unit leaves that mode.
    if (getMode() == 2) {
      setVelocityLimit(Actor.gravity, Actor.maxFallSpeed);
      updateStep();
      handleCollision(
        (byte) 61,
        (byte) 62,
        (byte) 1);
      if (!isChanged()) {
        // updateBase runs only when the collision step changed nothing this frame.
        updateBase();
      }
      return;
    } else {
      updateCount++;
      decelerate();
      boolean ok = false;
      // canContinue holds the list still while the last state is 27.
      if (currentAction.target != null &&
          canContinue()) {
        ok = processCommands(currentAction.target);
      }
      // After a completed list with hp left, the player's turn waits through onActionReady.
      // Otherwise the unit falls back to action 1.
      if (ok && canContinue()) {
        if (hpBar.getValue() > 0) {
          if (BattleScene.getInstance().canAct()) {
            onActionReady();
          } else {
            selectAction(1);
          }
          // Both flags are cleared only here, after a finished list with hp left. recordDamage
          // sets waiting again on the next hit.
          waiting = false;
          ready = false;
        }
      }
    }
  }

  protected boolean canContinue() {
    if (getLastState() == 27) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Builds the templates that initActions copies. It reads unitData and attackRange, so init must
   * run first. Each template owns an args array that all of its copies share.
   */
  protected void initCommands() {

    strikeCmd = createAnimation((byte) 1);
    jumpCmd = createAnimation((byte) 3);
    fleeCmd = createAnimation((byte) 4);
    specialCmd = createAnimation((byte) 5);
    rushCmd = createAnimation((byte) 6);
    // hitCmd moves toward the target in state 14, with dropId as speed, and stops attackRange
    // short of it.
    hitCmd = createMove(14,
        attackRange, unitData.dropId);
    // moveCmd jumps in state 2, with the type's agility as speed and the same range.
    moveCmd = createJump(2,
        attackRange, unitData.agility);
    faceCmd = createFace();
    defeatCmd = createDefeat((byte) 25);
    guardCmd = createAnimation((byte) 24);
    castCmd = createSlide((byte) 71,
        unitData.dropId);
    itemCmd = createSlide((byte) 73,
        unitData.magic);
    retreatCmd = createRetreat((byte) 14,
        unitData.dropId);
    skillCmd = createHold(
      (byte) 101,
      30,
      false);
    healCmd = createHold(
      (byte) 70,
      8,
      false);
  }

  /**
   * Event side of a command, chosen by type; unlisted types do nothing here. isCommandComplete holds the
   * matching completion checks.
   */
  public void dispatchCommand(game.battle2.Command cmd) {
    // Types 136, 134 and 307 have no case in isCommandComplete, so they count as done at once,
    // subject to the base result.
    switch (cmd.type) {
      case 132:
        setVelocityCommand(cmd);
        break;
      case 130:
        setStateFromCommand(cmd);
        break;
      case 136:
        setPositionFromCommand(cmd);
        break;
      case 134:
        setDirFromCommand(cmd);
        break;
      case 135:
        setFrameFromCommand(cmd);
        break;
      case 131:
        setDeltaCommand(cmd);
        break;
      case 501:
        startAnimation(cmd);
        break;
      case 305:
        startHold(cmd);
        break;
      case 518:
        beginSlide(cmd);
        break;
      case 512:
        endTurnFromCommand(cmd);
        break;
      case 307:
        faceMainUnit(cmd);
        break;
      case 519:
        startRetreat(cmd);
        break;
      case 506:
        startDefeat(cmd);
        break;
      case 502:
        branchOnRange(cmd);
        break;
      case 504:
        setEndState(cmd);
        break;
      case 309:
        performJump(cmd);
        break;
      case 310:
        performMove(cmd);
        break;
      case 315:
        skipCommand(cmd);
        break;
    }
  }

  /**
   * args[1] is a step limit counted in holdCounter, which only startHold resets. If the
   * animation ends first, args[2] of 0 switches to state args[0] and any other value loops;
   * createHold stores 1 for false.
   */
  private boolean countdown(game.battle2.Command cmd) {
    boolean ok = false;
    short limit = (short) (cmd.args[1]);
    // The counter rises before the test, so with limit 30 the 30th check after startHold is the
    // first to return true.
    holdCounter++;
    if (holdCounter >= limit) {
      ok = true;
    } else if (sprite.isFinished()) {
      if (cmd.args[2] == 0) {
        setStates((byte) cmd.args[0], getState());
      } else {
        sprite.restart();
      }
    }
    return ok;
  }

  private void startHold(
      game.battle2.Command cmd) {
    setStates((byte) cmd.args[0], getState());
    holdCounter = 0;
  }

  private void endTurnFromCommand(
      game.battle2.Command cmd){
    setStateFromKey((byte) cmd.args[0]);
  }

  private void beginSlide(game.battle2.Command cmd) {
    setStateFromKey((byte) cmd.args[0]);
  }

  /**
   * super.isCommandComplete always runs first and its result is ANDed in at the end, so a command
   * finishes only when both the base check and the type check agree. Types with no case count as
   * done. applyResult then receives the combined value.
   */
  public boolean isCommandComplete(game.battle2.Command cmd) {
    boolean baseResult = super.isCommandComplete(cmd);
    setChanged(false);
    boolean ok = false;
    switch (cmd.type) {
      case 518:
        ok = slideStep(cmd);
        break;
      case 305:
        ok = countdown(cmd);
        break;
      case 512:
        ok = isTurnEndDone(cmd);
        break;
      case 519:
        ok = isRetreatDone(cmd);
        break;
      case 310:
        ok = checkAndMove(cmd);
        break;
      case 315:
        ok = checkHit(cmd);
        break;
      case 502:
        ok = checkArrival(cmd);
        break;
      case 504:
        ok = isEndStateDone(cmd);
        break;
      case 501:
        ok = isAnimationDone(cmd);
        break;
      case 506:
        ok = finishDefeat(cmd);
        break;
      case 135:
        ok = isDelayDone(cmd);
        break;
      case 309:
        ok = checkJump(cmd);
        break;
      case 130:
        ok = isTimedDone(cmd);
        break;
      case 131:
        ok = moveXCommand(cmd);
        break;
      case 132:
        ok = moveYCommand(cmd);
        break;
      default:
        ok = true;
        break;
    }
    // The forced effect fires on every check while a forced action is current, not only when the
    // command finishes, so its hit rect is tested on each step.
    if (currentAction.isForced) {
      playEffect(currentAction
        .skillId, currentAction.damage,
          currentAction.kind);
    }
    ok &= baseResult;
    applyResult(ok);
    return ok;
  }

  /**
   * Strikes the root item with the current frame's first hit rect. A frame without one gives null,
   * and then nothing is hit.
   */
  protected void playEffect(int skillId, int damage, int kind) {
    Rect rect = sprite.getHitRect(0);
    if (rect != null) {
        attackOne(
          GameController.stageData.rootItem, 
          rect, 
          createHitInfo(damage, kind), 
          null);
    }
  }

  /**
   * Acts only in mode 1. It picks state 4 when x is at or left of args[1] and 3 otherwise, then
   * enters state args[0] with it. With x 100 and args[1] 200 the state becomes 4; with x 250 it
   * becomes 3. setPosition writes back the current position, which also syncs the sprite.
   */
  protected void branchOnRange(game.battle2.Command cmd) {
    if (getMode() == 1) {
      int x = getX();
      int y = getY();
      int mode =
          x <= cmd.args[1] ? 4 : 3;
      setPosition(x, y);
      setStates((byte) cmd.args[0], (byte) mode);
    }
  }

  /**
   * In mode 2 it falls one step and, on landing in mode 1, chooses the state toward args[1] again;
   * it never reports done while falling. In modes 1 and 13 it moves and tests arrival at args[1],
   * switching to state key 1 on arrival. Any other mode returns false.
   */
  protected boolean checkArrival(
      game.battle2.Command cmd) {
    boolean ok = false;
    switch (getMode()) {
      case 2:
        stepFall();
        if (getMode() == 1) {
          branchOnRange(cmd);
        }
        break;
      case 1:
      case 13:
        int limit = cmd.args[1];
        int index = cmd.args[2];
        ok = checkRange(limit, getY(), index);
        if (ok) {
          setStateFromKey((byte) 1);
        }
        fallUnlessGrounded();
        break;
    }
    return ok;
  }

  private void stepFall() {
    setVelocityLimit(Actor.gravity, Actor.maxFallSpeed);
    updateStep();
    handleCollision(
      (byte) 61,
      (byte) 62,
      (byte) 1);
  }

  /**
   * A true result from moveXChecked ends the move at once. Otherwise state 4 arrives once x
   * reaches the limit or more, and state 3 once x is at the limit or less. With state 4, limit 200
   * and x 205 the result is true; any other state never arrives here.
   */
  private boolean checkRange(int limit, int y,
      int index) {
    boolean ok = false;
    byte state = getState();
    if (moveXChecked(Actor.scaleForDir(index, state),
        1
    )) {
      return true;
    }
    int x = getX();
    if (state == 4) {
      if (x >= limit) {
        ok = true;
      }
    } else if (state == 3 && x <= limit) {
      ok = true;
    }
    return ok;
  }

  private void setEndState(
      game.battle2.Command cmd) {
    setStateFromKey((byte) cmd.args[0]);
  }

  private boolean isEndStateDone(
      game.battle2.Command cmd) {
    boolean ok = false;
    if (sprite.isFinished()) {
      return true;
    }
    return ok;
  }

  /**
   * highHpPercent and lowHpPercent are percent thresholds of max hp. With max 60,
   * highHpPercent 50 and lowHpPercent 25: 30 hp give 0, 20 give 1 and 10 give 2.
   */
  protected byte updateLevel() {
    int cur = hpBar.getValue();
    int max = hpBar.getMax();
    int newLevel;
    if (cur * 100 >= max * unitData.highHpPercent) {
      newLevel = 0;
    } else if (cur * 100 >= max * unitData.lowHpPercent) {
      newLevel = 1;
    } else {
      newLevel = 2;
    }
    // A new level is written only when it changed, through setLevel, which a subclass can
    // override.
    if (newLevel != level) {
      setLevel((byte) newLevel);
    }
    return (byte) newLevel;
  }

  public void setLevel(byte level) {
    this.level = level;
  }

  /**
   * args[0] holds the state that startDefeat enters, and finishDefeat waits for that animation to
   * end.
   */
  public game.battle2.Command createDefeat(byte kind) {
    game.battle2.Command cmd = new game.battle2.Command(506);
    cmd.args = new int[1];
    cmd.args[0] = kind;
    cmd.group = 3;
    return cmd;
  }

  private void startDefeat(
      game.battle2.Command cmd){
    setStates((byte) cmd.args[0], getState());
  }

  /**
   * When the defeat animation ends, the unit is marked active. That makes update return early and
   * makes acceptsSpecial and canBeTargeted report false. onDefeated runs before gold and exp are
   * added, both computed from the unit's level and the boss factors.
   */
  private boolean finishDefeat(game.battle2.Command cmd) {
    if (sprite.isFinished()) {
      setActive(true);
      onDefeated();
      GameController.addGold(
        DataLoader.goldReward(
        stats.level,
        DataLoader.bossGoldFactor));
      GameController.addExp(
        DataLoader.expReward(
          stats.level,
          DataLoader.bossExpFactor));
      return true;
    }
    return false;
  }

  abstract void onDefeated();

  public game.battle2.Command createAnimation(byte kind) {
    game.battle2.Command cmd = new game.battle2.Command(501);
    cmd.args = new int[2];
    cmd.args[0] = kind;
    cmd.group = 3;
    return cmd;
  }

  private void startAnimation(
      game.battle2.Command cmd){
    setStates((byte) cmd.args[0], getState());
  }

  private boolean isAnimationDone(game.battle2.Command cmd) {
    boolean ok = false;
    if (sprite.isFinished()) {
      ok = true;
    }
    return ok;
  }

  /**
   * switchAtEnd true switches state when the animation ends. False loops it until the limit.
   */
  public game.battle2.Command createHold(byte kind, int limit, boolean switchAtEnd) {
    game.battle2.Command cmd = new game.battle2.Command(305);
    cmd.args = new int[3];
    cmd.args[0] = kind;
    cmd.args[1] = limit;
    cmd.args[2] = switchAtEnd ? 0 : 1;
    cmd.group = 3;
    return cmd;
  }

  private boolean isTurnEndDone(
      game.battle2.Command cmd){
    boolean ok = false;
    if (sprite.isFinished()) {
      ok = true;
    }
    return ok;
  }

  /**
   * Takes no args. dispatchCommand turns the unit to face the root item, and with no check case
   * the command finishes at once.
   */
  public game.battle2.Command createFace() {
    game.battle2.Command cmd = new game.battle2.Command(307);
    cmd.group = 3;
    cmd.args = new int[0];
    cmd.group = 3;
    return cmd;
  }

  private void faceMainUnit(game.battle2.Command cmd) {
    faceTarget(GameController.stageData.rootItem);
  }

  /**
   * On each check the unit moves by args[1], scaled for its state and clamped to the map; the
   * command ends when the animation ends. castCmd and itemCmd use dropId and magic as that step.
   */
  public game.battle2.Command createSlide(byte kind, int step) {
    game.battle2.Command cmd = new game.battle2.Command(518);
    cmd.args = new int[2];
    cmd.args[0] = kind;
    cmd.args[1] = step;
    cmd.group = 3;
    return cmd;
  }

  private boolean slideStep(game.battle2.Command cmd) {
    moveWithinScreen(Actor.scaleForDir(cmd.args[1],
        getState()));
    return sprite.isFinished();
  }

  public game.battle2.Command createRetreat(byte kind, int step) {
    return createModeCommand((short) 519, kind, 0, step);
  }

  /**
   * Picks a fresh x each time the command starts and stores it as args[1], the limit that
   * checkArrival later tests.
   */
  private void startRetreat(game.battle2.Command cmd) {
    cmd.args[1] = pickRandomSide();
    branchOnRange(cmd);
  }

  /**
   * Keeps 20 units inside each map edge and picks from the half away from the root item. With min
   * 0 and max 400 this gives left 20, right 380 and mid 200. A root item at x 300 yields
   * randomRange(20, 200); one at 200 or less yields randomRange(200, 380).
   */
  private int pickRandomSide() {
    int left = Actor.tileMap.getMinX() + 20;
    int right = Actor.tileMap.getMaxX() - 20;
    int mid = (left + right) / 2;
    if (GameController.stageData
        .rootItem
        .getX() > mid) {
      return ArrayUtil.randomRange(left, mid);
    } else {
      return ArrayUtil.randomRange(mid, right);
    }
  }

  /**
   * Retreat arrival uses the same fall and range test as checkArrival, with the args[1] that
   * startRetreat stored.
   */
  private boolean isRetreatDone(game.battle2.Command cmd) {
    return checkArrival(cmd);
  }

  /**
   * args hold [0] speed, [1] stop x filled in by performMove, [2] state and [3] range.
   */
  public game.battle2.Command createMove(int kind, int range, int step) {
    game.battle2.Command cmd = new game.battle2.Command(310);
    cmd.args = new int[4];
    cmd.args[0] = step;
    cmd.args[1] = 0;
    cmd.args[2] = kind;
    cmd.args[3] = range;
    cmd.group = 3;
    return cmd;
  }

  /**
   * Recomputes the stop x toward the root item each time the command starts and enters state
   * args[2]. checkAndMove then walks to that x.
   */
  public void performMove(game.battle2.Command cmd) {
    cmd.args[1] = moveToward(GameController.stageData.rootItem,
        cmd.args[3], cmd.args[0]);
    setStates((byte) cmd.args[2], getState());
  }

  /**
   * Faces the unit, sets the x speed and returns the x at which to stop, range away from the unit
   * on the side the state implies. range is cut to the current distance. With state 3, unit x 100
   * and range 60, the speed is -step and the stop x is 160. With this unit at x 130, range drops
   * to 30 and the stop x is 130, where it already stands.
   */
  private int moveToward(Entity unit, int range, int step) {
    faceTarget(unit);
    int pos = unit.getX();
    int dist = Math.abs(pos - getX());
    if (dist < range) range = dist;
    int delta;
    int result;
    if (getState() == 3) {
      delta = -step;
      result = pos + range;
    } else {
      result = pos - range;
      delta = step;
    }
    setSpeedX(delta);
    return result;
  }

  /**
   * Moves toward args[1]; the last argument tells moveXToward whether the state is 4.
   */
  private boolean checkAndMove(
      game.battle2.Command cmd){
    return moveXToward(
      cmd.args[1],
      true,
      getState() == 4);
  }

  /**
   * args hold [0] speed, [1] state, [2] range and [3] 0.
   */
  private game.battle2.Command createJump(
      int kind, 
      int range, 
      int step) {
    game.battle2.Command cmd = new game.battle2.Command(309);
    cmd.args = new int[4];
    cmd.args[0] = step;
    cmd.args[1] = kind;
    cmd.args[2] = range;
    cmd.args[3] = 0;
    cmd.group = 3;
    return cmd;
  }

  /**
   * Sets facing and speed toward the root item but discards the stop x, because checkJump
   * recomputes it on every step.
   */
  private void performJump(game.battle2.Command cmd) {
    moveToward(GameController.stageData.rootItem,
        cmd.args[2], cmd.args[0]);
    setStates((byte) cmd.args[1], getState());
  }

  /**
   * Done once the absolute x distance to the root item is within args[2]. Until then each check
   * aims at a stop x computed from the root item's current x, so the jump follows a moving target.
   */
  private boolean checkJump(
      game.battle2.Command cmd){
    Actor mainUnit = GameController
      .stageData
      .rootItem;
    if (getDistance(mainUnit) <=
        cmd.args[2]) {
      return true;
    } else {
      moveXToward(
        moveToward(
          mainUnit, 
          cmd.args[2], 
          cmd.args[0]), 
        true,
        getState() == 4);
      return false;
    }
  }

  /**
   * The layout is [kind, n, n keys, n values]: keys {3, 5} with values {1, 2} give [kind, 2, 3, 5,
   * 1, 2]. values must not be longer than keys, or the write runs past the array; a shorter array
   * leaves zeros.
   */
  public game.battle2.Command createSwitch(byte kind, int[] keys, int[] values) {
    game.battle2.Command cmd = new game.battle2.Command(315);
    cmd.args = new int[2 + keys.length * 2];
    cmd.args[0] = kind;
    cmd.args[1] = keys.length;
    int i;
    for (i = 0; i < keys.length; i++) {
      cmd.args[2 + i] = keys[i];
    }
    for (i = 0; i < values.length; i++) {
      cmd.args[2 + keys.length + i] = values[i];
    }
    cmd.group = 3;
    return cmd;
  }

  private boolean checkHit(game.battle2.Command cmd) {
    // Every listed frame that matches the current one fires onPhase with its paired value, so
    // duplicates fire more than once.
    for (int i = 0; i < cmd.args[1]; i++) {
      if (sprite.getFrame() ==
          cmd.args[2 + i]) {
        onPhase(cmd.args[2 + cmd.args[1] + i]);
      }
    }
    return sprite.isFinished();
  }

  protected void onPhase(int phase) {
  }

  private int getDistance(Entity unit) {
    return Math.abs(unit.getX() -
        getX());
  }

  /**
   * Start side of type 315: it enters state args[0], and checkHit then watches the frames.
   */
  private void skipCommand(game.battle2.Command cmd) {
    setStates((byte) cmd.args[0],
        getState());
  }

  /**
   * In shop state any hit is accepted. Otherwise the unit must have hp and must not be active, and
   * the current action's flag decides.
   */
  public boolean canBeTargeted(game.combat.HitInfo hit) {
    if (GameController.getInstance()
        .isShopState()) {
      return true;
    } else if (!isActive() && canAct()) {
      return currentAction.active;
    }
    return false;
  }

  public void recordDamage(int points) {
    hpBar.decrease(points);
    // waiting stays true until update finishes an action list with hp left.
    waiting = true;
    // In shop state hp never stays at zero; it is set back to 1.
    if (GameController
          .getInstance()
          .isShopState() &&
        hpBar.getValue() <= 0) {
      hpBar.setValue(1);
    }
    // At zero hp action 4 is selected. Otherwise the unit takes focus, counts the hit, idles
    // on action 3 and updates its level.
    if (hpBar.getValue() <= 0) {
      selectAction(4);
    } else {
      GameController.setFocusUnit(this);
      hitCount++;
      onIdle();
      updateLevel();
    }
  }

  /**
   * recordDamage calls this on every non-lethal hit; subclasses can override it to choose another
   * reaction.
   */
  protected void onIdle() {
    selectAction(3);
  }

  /**
   * The first argument picks the sprite action from the table below, with keys 61 and 125 sharing
   * one entry. Unlisted keys leave the sprite action as it was. applyFrame always runs with the
   * second argument.
   */
  public void onStateChange(
      byte lastState,
      byte state) {
    switch (lastState) {
      case 3:
        sprite.setAction(state3Action);
        break;
      case 2:
        sprite.setAction(state2Action);
        break;
      case 1:
        sprite.setAction(state1Action);
        break;
      case 4:
        sprite.setAction(state4Action);
        break;
      case 6:
        sprite.setAction(10);
        break;
      case 5:
        sprite.setAction(state5Action);
        break;
      case 70:
        sprite.setAction(state70Action);
        break;
      case 101:
        sprite.setAction(8);
        break;
      case 14:
        sprite.setAction(state14Action);
        break;
      case 25:
        sprite.setAction(state25Action);
        break;
      case 24:
        sprite.setAction(state24Action);
        break;
      case 27:
        sprite.setAction(state27Action);
        break;
      case 61:
      case 125:
        sprite.setAction(
          state61Action);
        break;
      case 72:
        sprite.setAction(
          state72Action);
        break;
      case 73:
        sprite.setAction(
          state73Action);
        break;
    }
    applyFrame(state);
  }

/**
 * A leading zero makes these octal literals, equal to decimal for digits below 8; 08 would not
 * compile. Several share a value. The three Stage1 sets for itself are per instance, so Stage2
 * keeps the defaults.
 */
public static byte state1Action = 0;
public static byte state2Action = 01;
public static byte state14Action = 01;
public static byte state24Action = 02;
public static byte state25Action = 03;
public static byte state27Action = 04;
public static byte state3Action = 05;
public byte state4Action = 06;
public static byte state5Action =07;
public byte state70Action = 8;
public byte state61Action = 10;
public static byte state72Action = 10;
public static byte state73Action = 11;

  /**
   * Templates built by initCommands. Actions hold linked copies of them that share their args
   * arrays.
   */
  protected game.battle2.Command strikeCmd;

  protected game.battle2.Command guardCmd;

  protected game.battle2.Command defeatCmd;

  protected game.battle2.Command faceCmd;

  protected game.battle2.Command moveCmd;

  protected game.battle2.Command hitCmd;

  protected game.battle2.Command healCmd;

  protected game.battle2.Command castCmd;

  protected game.battle2.Command itemCmd;

  protected game.battle2.Command retreatCmd;

  protected game.battle2.Command skillCmd;

  protected game.battle2.Command jumpCmd;

  protected game.battle2.Command fleeCmd;

  protected game.battle2.Command specialCmd;

  protected game.battle2.Command rushCmd;

  /**
   * Set only through selectAction and null until onStart, so any code that reads it needs onStart
   * to have run.
   */
  protected Command currentAction;

  /**
   * Counts updates outside mode 2, each of which reaches the action step.
   */
  protected int updateCount;

  public BossType unitData;

  /**
   * Counts non-lethal hits taken through recordDamage.
   */
  protected int hitCount;

  /**
   * 0, 1 or 2, set by updateLevel from the share of hp left.
   */
  public byte level;

  /**
   * Set by init and used by onStart as the start position.
   */
  public short spawnX;

  public short spawnY;

  public byte facing;

  public boolean waiting;

  public boolean ready;

  /**
   * Counts countdown checks since the last startHold.
   */
  public int holdCounter;

  /**
   * Taken from unitData.luck in init; the range used by hitCmd and moveCmd.
   */
  public int attackRange;

  /**
   * Maps an action id to its Command; initActions fills it through putAction.
   */
  private IntHashtable actionMap =
      new IntHashtable();

}
