package game.action;

import game.entity.GameObject;

import java.io.DataInputStream;

public class ActionBase extends GameObject {

	protected byte kind;
	protected short startIndex;
	protected short endIndex;
	protected boolean enabled = true;
	
	private byte flag;
	
	public int getFlag() {
		return flag;
	}

	public ActionBase(){
		animator.category = 6;
	}

	/**
	 * Shared record layout read ahead of every subclass's fields. endIndex is stored one below the
	 * file value, so 5 read becomes 4.
	 */
	public void readFrom(DataInputStream in) throws Exception {
		animator.actions = in.readShort();
		int params = in.readInt();
		animator.setTriggerParams(params);
		startIndex = in.readShort();
		endIndex = (short) (in.readShort() - 1);
		visible = in.readBoolean();
		flag = in.readByte();
		speed = in.readShort();
		x = in.readShort();
		y = in.readShort();
	}

	protected void onPhase(byte from, byte to) {
	}
	
	/**
	 * Finished or disabled actions skip tick. An action that is no longer alive after tick gets
	 * its animation finished.
	 */
	public void update() {		
		if (this.isFinished()) {
			return;
		}
		if (!this.isEnabled()) {
			return;
		}
		this.clearVelocity(false);
		
		tick();
		
		if (!isAlive()) {
			this.finishAnim();
		}
	}

	protected void tick() {
		
	}
	
	// Maps a phase-relative frame to the sprite's frame index.
	protected int toIndex(int i) {
		// With startIndex 3, toIndex(0) is 2 and toIndex(2) is 4.
		return i + startIndex - 1;
	}
	
	public boolean trigger(int mode) {
		return false;
	}
}
