package game.battle;

import javax.microedition.lcdui.Graphics;

import lib.engine.core.graphics.Sprite;

public class SpriteOverlay {

  private Actor owner;

  public Sprite frontSprite;

  public Sprite backSprite;

  public SpriteOverlay(Actor owner) {
    this.owner = owner;
  }

  public void setFrontSprite(Sprite sprite) {
    frontSprite = sprite;
  }

  /**
   * A null on either side simply replaces backSprite. Otherwise action 3 beats action 1, which
   * beats replacement; in those cases the old sprite stays and only its action changes.
   */
  public void setSprite(Sprite sprite) {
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

  /**
   * The front sprite hides the back one, and each draw advances a frame.
   */
  public void draw(Graphics graphics) {
    int screenX = owner.getScreenX();
    int bottomY = owner.getBottomY();
    if (frontSprite != null) {
      frontSprite.nextFrame();
      frontSprite.draw(graphics, screenX,
          bottomY);
    } else if (backSprite != null) {
      backSprite.nextFrame();
      backSprite.draw(graphics, screenX,
          bottomY);
    }
  }
}
