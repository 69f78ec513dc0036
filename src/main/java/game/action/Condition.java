package game.action;

import game.battle.Actor;
import app.geom.Rect;

import java.io.DataInputStream;

/**
 * Area test for an actor. It fires once, then stays inactive until the caller deactivates it.
 */
public class Condition {

	public short index = 0;
	public boolean crossingOnly = false;
	public boolean fromLeft = true;
	public boolean fromRight = true;
	public boolean fromTop = true;
	public boolean fromBottom = true;
	public boolean useViewport = false;
	
	private boolean active;
	
	private Rect area = new Rect();

	public void readFrom(DataInputStream in) throws Exception {
		index = in.readShort();
		crossingOnly = in.readBoolean();
		fromLeft = in.readBoolean();
		fromRight = in.readBoolean();
		fromTop = in.readBoolean();
		fromBottom = in.readBoolean();
		useViewport = in.readBoolean();
	}

	public void apply(Rect source) {
		area.copyFrom(source);
	}

	private Rect buildArea(Actor actor) {
		Rect r = new Rect(this.area);
		if (useViewport) {
			// With useViewport set, the current viewport replaces the stored area.
			r.copyFrom(Actor.tileMap.getTileMap().getSourceRect());
		}
		return r;
	}

	public boolean check(Actor actor) {
		if (active) {
			return false;
		}
		Rect area = buildArea(actor);
		if (!actor.overlaps(area)) {
			return false;
		}
		// With crossingOnly off, any overlap fires. With it on, the edge-crossing tests below decide.
		if (!crossingOnly) {
			return true;
		}
		// Only fire when the actor crossed one of the enabled edges since the last step.
		int curX = actor.getX();
		int curY = actor.getY();
		int prevX = actor.getPrevX();
		int prevY = actor.getPrevY();
		int l = area.x;
		int r = area.x + area.width;
		int t = area.y;
		int b = area.y + area.height;
		// fromLeft covers a left-edge crossing moving right. With the left edge at 100, a
		// previous x of 98 and a current x of 101 fires.
		if (this.fromLeft && prevX < l && curX >= l) {
			return true;
		}
		if (this.fromRight && prevX > r && curX <= r) {
			return true;
		}
		if (this.fromTop && prevY < t && curY >= t) {
			return true;
		}
		// fromBottom covers crossing the bottom edge while moving up.
		if (this.fromBottom && prevY > b && curY <= b) {
			return true;
		}
		return false;
	}

	/**
	 * True only while active and the actor no longer overlaps. Callers deactivate the condition at
	 * that point.
	 */
	public boolean isBlocked(Actor actor) {
		if (active) {
			if (!actor.overlaps(buildArea(actor))) {
				return true;
			}
		}
		return false;
	}

	public void activate() {
		this.active = true;
	}

	public void deactivate() {
		this.active = false;
	}

}
