/*
 * Exit zone that draws nothing and never collides. On start it forms a region from its position
 * and a stored corner point, then hands that region to the named Condition. Each tick it checks
 * the player against the condition: when the condition fires it activates and changes to map
 * nextStage, and once the player has left the area it deactivates so it can fire again.
 */
package game.action;

import game.GameController;
import game.MainGameCanvas;
import game.battle.Actor;
import app.geom.Rect;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MapViewAction extends ActionBase {

    private short nextStage;
    private short conditionId;
    private Condition area;
    private short originX;
    private short originY;

    public MapViewAction() {
        spriteSpec.typeId = 12;
        kind = 0;
    }

    public void readFrom(DataInputStream in) throws Exception {
        super.readFrom(in);
        this.originX = in.readShort();
        this.originY = in.readShort();
        this.nextStage = in.readShort();
        this.conditionId = in.readShort();
    }

    public void onStart() {
        Rect r = Rect.between(getX(), getY(), originX, originY);
        modifiers.setOrigin(r.x, r.y);
        modifiers.setRegion(new Rect(0, 0, r.width, r.height));
        // The result is used without a null check, so conditionId must name an existing condition.
        area = GameController.world.findCondition(conditionId);
        area.apply(modifiers.getRegion());
    }

    protected void tick() {
        Actor actor = GameController.world.player;
        // A player who cannot act is ignored, and the condition keeps its current state.
        if (!actor.canAct()) {
            return;
        }
        if (area.check(actor)) {
            area.activate();
            MainGameCanvas.changeMap(nextStage);
        } else if (area.isBlocked(actor)) {
            area.deactivate();
        }
    }

    public void draw(Graphics g) {
    }

    public boolean isSolid() {
        return false;
    }

}
