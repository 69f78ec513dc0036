/*
 * Draws a two-layer sprite at a stored position: a primary animation whose starting action comes
 * from the active flag, and an optional secondary animation drawn over it at the same spot.
 * Callers set the position and the target fields and switch the overlay on, then call update and
 * paint each frame. The link array and target bytes are only stored here; the shown code does not
 * read them.
 */
package game.item;

import app.graphics.AnimatedSprite;

import game.SpriteCache;

import javax.microedition.lcdui.Graphics;

class ToggleSprite {

	private AnimatedSprite primarySprite;
	private AnimatedSprite secondarySprite;
	ToggleSprite[] links;
	private byte secondaryFrame;
	boolean active;
	private boolean secondaryActive;
	short posX;
	short posY;
	byte targetMode;
	byte targetSubMode;
	byte targetEntry;

	ToggleSprite(int primaryId, int secondaryId, int frame, boolean active) {
		// Four slots, all null until other code fills them.
		this.links = new ToggleSprite[4];
		this.secondaryFrame = (byte) frame;
		this.primarySprite = SpriteCache.loadImage(primaryId);
		this.secondarySprite = SpriteCache.loadImage(secondaryId);
		this.active = active;
		// The active flag only picks the primary sprite's starting frame: 0 when active, 1
		// otherwise.
		if (active) {
			this.primarySprite.setAction(0);
		} else {
			this.primarySprite.setAction(1);
		}
	}

	void setPosition(int x, int y) {
		this.posX = (short) x;
		this.posY = (short) y;
	}

	void setTarget(int mode, int subMode, int entry) {
		this.targetMode = (byte) mode;
		this.targetSubMode = (byte) subMode;
		this.targetEntry = (byte) entry;
	}

	/**
	 * Enabling restarts the overlay at secondaryFrame; disabling only hides it and leaves its
	 * action as it was.
	 */
	void setSecondary(boolean enabled) {
		this.secondaryActive = enabled;
		if (enabled) {
			this.secondarySprite.setAction(this.secondaryFrame);
		}
	}

	void update() {
		this.primarySprite.update();
		if (this.secondaryActive) {
			this.secondarySprite.update();
			// When the first overlay action finishes, the overlay is switched to the next action
			// index, secondaryFrame plus 1, and that action is set again each time it reports
			// finished.
			if (this.secondarySprite.isFinished()) {
				this.secondarySprite.setAction(this.secondaryFrame + 1);
			}
		}
	}

	void paint(Graphics g) {
		this.primarySprite.draw(g, this.posX, this.posY);
		if (this.secondaryActive) {
			this.secondarySprite.draw(g, this.posX, this.posY);
		}
	}
}
