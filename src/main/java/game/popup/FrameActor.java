/*
 * Animates an actor whose state picks one of two actions from a pair, base and base plus one,
 * where the pair is chosen by setFrame. State 2 lasts for a single update before update sets state
 * 1 again, and the sprite advances only in updates where no state change occurred.
 */
package game.popup;

import game.SpriteCache;
import game.battle.Actor;

import javax.microedition.lcdui.Graphics;

public class FrameActor extends Actor {
	private int baseFrame;
	private int nextFrame;

	public FrameActor(int spriteId) {
		this.sprite = SpriteCache.loadImage(spriteId);
	}

	/**
	 * Index 3 selects actions 6 and 7.
	 */
	public void setFrame(int index) {
		this.baseFrame = toFrame(index);
		this.nextFrame = this.baseFrame + 1;
	}

	private static final int toFrame(int index) {
		return index * 2;
	}

	protected void onStateChange(byte state, byte action) {
		switch (state) {
			case 1:
				this.sprite.setAction(this.baseFrame);
				break;
			case 2:
				this.sprite.setAction(this.nextFrame);
				break;
		}

	}

	public void update() {
		if (!this.isEnabled()) {
			return;
		}
		// The changed flag is cleared first, so that isChanged below reports only a change made
		// during this call.
		this.setChanged(false);
		switch (this.getLastState()) {
			case 2:
				this.setStateFromKey((byte) 1);
		}

		// Skips advancing the sprite in a tick where a new action was just set, so it starts from
		// its first frame.
		if (!this.isChanged()) {
			this.sprite.update();
		}

	}

	public void resetAnimation() {
		this.applyStates((byte) 2, (byte) 3);
	}

	public void draw(Graphics g) {
		if (this.isEnabled()) {
			this.sprite.draw(g, this.getX(), this.getY());
		}

	}
}
