/*
 * Plays an effect sprite, loaded by image id, once or repeatedly, optionally pinned to an actor
 * and optionally dealing a hit on each update. create builds it and restart reuses it. update
 * follows the actor, counts finished plays, applies the hit and advances the animation. The sprite
 * marks itself active once its repeats run out, which is what isFinished reports.
 */
package game.battle;

import game.GameController;
import game.SpriteCache;
import game.combat.HitInfo;
import app.geom.Rect;

import javax.microedition.lcdui.Graphics;

public class TimedSprite extends Actor {

  private byte frameIndex;

  // 播放次数
  private short repeatCount;

  /**
   * 跟随角色对象
   */
  private Actor follow;

  /**
   * 状态标志
   */
  private boolean started;

  /**
   * 序号
   */
  private int id;

  /**
   * 攻击信息
   */
  private HitInfo hit;

  private boolean hitsAll;

  public void setTarget(HitInfo hit,
      boolean hitsAll) {
    this.hit = hit;
    this.hitsAll = hitsAll;
  }

  private TimedSprite(int id, int frame) {
    this.repeatCount = 1;
    // The image is loaded from the /r10 resource only when the cache has none for this id.
    if (SpriteCache
        .loadImage(id) == null) {
      SpriteCache
        .loadSpriteSingle(
        "/r10",
        id,
        null,
        false
      );
    }
    this.id = id;
    spriteSpec.setKeys(id);
    this.frameIndex = (byte) frame;
    initSprite();
    reset();
  }

  public void reset() {
    applyStates(
      (byte) 1,
      getState());
    applyConfig();
    started = false;
  }

  public static TimedSprite create(
    int id,
    int frame,
    byte kind,
    int x,
    int y) {
    TimedSprite sprite = new TimedSprite(
      id, 
      frame);
    sprite.setStateOnly(kind);
    sprite.setPosition(x,y);
    return sprite;
  }

  public void restart(
      byte kind,
      int x,
      int y) {
    setPosition(x,y);
    applyStates(
      (byte) 1,
      kind);
    started = false;
    setActive(false);
  }

  public static TimedSprite create(
      int id,
      int frame,
      byte kind,
      Actor follow) {
    TimedSprite sprite =
        new TimedSprite(id, frame);
    sprite.setStateOnly(kind);
    sprite.follow = follow;
    sprite.followTarget();
    return sprite;
  }

  private void followTarget() {
    if (follow != null) {
      setPosition(
        follow.getX(),
        follow.getY());
    }
  }

  /**
   * Zero is rejected. A negative count never reaches zero, so the sprite then plays without end.
   */
  public void setRepeat(int count) {
    if (count == 0) {
      throw new IllegalArgumentException();
    }
    repeatCount = (short) count;
  }

  /**
   * The sprite action is always frameIndex, whatever the first argument is; only the second
   * argument reaches applyFrame.
   */
  protected void onStateChange(byte frame, byte kind) {
    sprite.setAction(frameIndex);
    applyFrame(kind);
  }

  public void update() {
    if (isActive())
      return;
    setChanged(false);
    // The id 1000099 skips advance, so that sprite neither follows its actor nor counts repeats,
    // and update never sets it active.
    switch (id) {
      default:
        advance();
        break;
      case 1000099:
        break;
    }
    applyHits();
    // The first update after construction or restart only sets started, so the animation advances
    // from the second update on.
    if (started) {
      if (!isChanged()) {
        sprite.update();
      }
    } else {
      started = true;
    }
  }

  /**
   * True once the sprite has played its repeats and stopped; the effect pool reuses such sprites.
   */
  public boolean isFinished() {
    return isActive();
  }

  /**
   * Each update on which the sprite reports finished takes one from a positive count. With the
   * default of 1, the first finished update deactivates the sprite.
   */
  private void advance() {
    followTarget();
    if (sprite.isFinished()) {
      if (repeatCount > 0) {
        repeatCount--;
      }
      if (repeatCount == 0) {
          setActive(true);
      }
    }
  }

  private void applyHits() {
    // While a hit is set, it is applied on every update, using the current frame's first hit rect.
    if (hit != null) {
      Rect rect =
          sprite.getHitRect(0);
      // hitsAll hits both the left and right units; otherwise only the main unit is hit.
      if (hitsAll) {
        attackAll(
          GameController.stageData.sprites, 
          rect, 
          hit, 
          null, 
          false);
        attackAll(
          GameController.stageData.overlays, 
          rect, 
          hit, 
          null,
          false);
      } else {
        attackOne(
          GameController.stageData.rootItem, 
          rect, 
          hit, 
          null);
      }
    }
  }

  public void draw(Graphics graphics) {
    // That id draws the sprite straight at x and y instead of through the inherited draw.
    switch (id) {
      default:
        super.draw(graphics);
        break;
      case 1000099:
        sprite.draw(
          graphics,
          x,
          y);
        break;
    }
  }
}
