/*
 * Base for any object with a position and an optional animated sprite. x and y are stored as
 * shorts and copied to the sprite whenever one exists, and draw paints the sprite at that
 * position. Subclasses supply update and decide what the active flag means.
 */
package game.battle;

import javax.microedition.lcdui.Graphics;

import app.graphics.AnimatedSprite;

public abstract class Entity {
  public TilePos spriteSpec;

  /**
   * 当前角色x坐标
   */
  protected short x;

  /**
   * 当前角色y坐标
   */
  protected short y;

  /**
   * 精灵对象
   */
  public AnimatedSprite sprite;

  /**
   * 更新标志
   */
  private boolean active;

  public final void setPosition(int x, int y) {
    setX(x);
    setY(y);
  }

  public void setX(int x) {
    // Narrowed to short, so values outside -32768 to 32767 wrap: 40000 becomes -25536. The sprite
    // still gets the full int.
    this.x = (short) x;
    if (sprite != null) {
      sprite.setX(x);
    }
  }

  public void setY(int y) {
    this.y = (short) y;
    if (sprite != null) {
      sprite.setY(y);
    }
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Entity() {
    spriteSpec = new TilePos();
  }

  public abstract void update();

  public void draw(Graphics graphics) {
    if (sprite == null)
      return;
    sprite.draw(graphics, this.x, this.y);
  }

  /**
   * Replaces any existing sprite with a new one built from spriteSpec.
   */
  public final void initSprite() {
    sprite = spriteSpec.createSprite();
  }

  public void releaseSprite() {
    sprite = null;
  }
}
