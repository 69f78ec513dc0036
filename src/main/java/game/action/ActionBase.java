/*
 * Reads a placed map object's sprite variant and keys, frame range, visibility flag, layer,
 * requirement id and position from a stream. It then drives a per-frame update that skips finished
 * or disabled objects, runs the subclass tick and applies the result. Subclasses override tick,
 * trigger and onStateChange, and toIndex turns phase-relative frame numbers into sprite frames
 * using startIndex.
 */
package game.action;

import game.battle.Actor;

import java.io.DataInputStream;

public class ActionBase extends Actor {

	protected byte kind;
	protected short startIndex;
	protected short endIndex;
	protected boolean enabled = true;
	
	private byte layer;
	
	public int getLayer() {
		return layer;
	}

	/** Shown objects join the draw list of their layer (Level.readObjects); hidden ones only tick. */
	public boolean hasLayer() {
		return enabled;
	}

	public ActionBase(){
		spriteSpec.flag = 6;
	}

	public void readFrom(DataInputStream in) throws Exception {
		spriteSpec.variant = in.readShort();
		spriteSpec.setKeys(in.readInt());
		startIndex = in.readShort();
		// The stored end is one less than the value read, so a stored value of 5 becomes 4.
		endIndex = (short) (in.readShort() - 1);
		enabled = in.readBoolean();
		layer = in.readByte();
		requirementId = in.readShort();
		x = in.readShort();
		y = in.readShort();
	}

	protected void onStateChange(byte from, byte to) {
	}
	
	public void update() {		
		if (this.isFinished()) {
			return;
		}
		if (!this.isEnabled()) {
			return;
		}
		this.setChanged(false);
		
		tick();
		// The result is applied right after tick, in the same update, and an object that is no
		// longer visible afterwards has its animation finished.
		applyResult(false);
		
		if (!isVisible()) {
			this.finishAnim();
		}
	}

	protected void tick() {
		
	}
	
	// Maps a phase-relative frame to the sprite's frame index.
	protected int toIndex(int i) {
		// With startIndex 3, phase frame 0 maps to sprite frame 2.
		return i + startIndex - 1;
	}
	
	public boolean trigger(int mode) {
		// The default reports false, so ActionEntry.run does not count this object as triggered.
		return false;
	}
}
