/*
 * Draws one of two sprites for an actor at the actor's screen x and bottom y, preferring the front
 * sprite and advancing the chosen animation on each draw.
 */
package game.battle;

import javax.microedition.lcdui.Graphics;

import app.graphics.AnimatedSprite;

public class SpriteOverlay {

  private Actor owner;

  public AnimatedSprite frontSprite;

  public AnimatedSprite backSprite;

  public SpriteOverlay(Actor owner) {
    this.owner = owner;
  }

  public void setFrontSprite(AnimatedSprite sprite) {
    frontSprite = sprite;
  }

  /**
   * Null clears the back sprite. Otherwise action 3 on either sprite wins and is set on the
   * existing back sprite, then action 1 is handled the same way; the new sprite is taken only when
   * neither has action 3 or 1.
   */
  public void setSprite(AnimatedSprite sprite) {
    if (sprite == null || backSprite == null) {
      backSprite = sprite;
      return;
    }
    if (backSprite.getAction() == 3 || sprite
        .getAction() == 3) {
      backSprite.setAction(3);
    } else if (backSprite.getAction() == 1 || sprite
        .getAction() == 1) {
      backSprite.setAction(1);
    } else {
      backSprite = sprite;
    }
  }

  public void draw(Graphics graphics) {
    int screenX = owner.getScreenX();
    int bottomY = owner.getBottomY();
    if (frontSprite != null) {
      frontSprite.update();
      frontSprite.draw(graphics, screenX,
          bottomY);
    } else if (backSprite != null) {
      backSprite.update();
      backSprite.draw(graphics, screenX,
          bottomY);
    }
  }
}
