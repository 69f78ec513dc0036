package game.action;

import game.battle.Actor;
import app.geom.Rect;

import java.io.DataInputStream;

/**
 * Area test for an actor. It fires once, then stays inactive until the caller deactivates it.
 */
public class Condition {

	public short index = 0;
	public boolean checkWest = false;
	public boolean checkNorth = true;
	public boolean checkEast = true;
	public boolean checkSouth = true;
	public boolean checkOnce = true;
	public boolean inverted = false;
	
	private boolean active;
	
	private Rect area = new Rect();

	public void readFrom(DataInputStream in) throws Exception {
		index = in.readShort();
		checkWest = in.readBoolean();
		checkNorth = in.readBoolean();
		checkEast = in.readBoolean();
		checkSouth = in.readBoolean();
		checkOnce = in.readBoolean();
		inverted = in.readBoolean();
	}

	public void apply(Rect source) {
		area.copyFrom(source);
	}

	private Rect buildArea(Actor actor) {
		Rect r = new Rect(this.area);
		if (inverted) {
			// When inverted, the current viewport replaces the stored area.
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
		// With checkWest off, any overlap fires. With it on, the edge-crossing tests below decide.
		if (!checkWest) {
			return true;
		}
		// Only fire when the actor crossed one of the enabled edges since the last step.
		int px1 = actor.getX();
		int py1 = actor.getY();
		int px2 = actor.getPrevX();
		int py2 = actor.getPrevY();
		int l = area.x;
		int r = area.x + area.width;
		int t = area.y;
		int b = area.y + area.height;
		// checkNorth covers a left-edge crossing moving right. With the left edge at 100, a
		// previous x of 98 and a current x of 101 fires.
		if (this.checkNorth && px2 < l && px1 >= l) {
			return true;
		}
		if (this.checkEast && px2 > r && px1 <= r) {
			return true;
		}
		if (this.checkSouth && py2 < t && py1 >= t) {
			return true;
		}
		// checkOnce covers crossing the bottom edge while moving up.
		if (this.checkOnce && py2 > b && py1 <= b) {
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
