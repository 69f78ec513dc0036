package game.item;

import app.graphics.AnimatedSprite;

import game.SpriteCache;

import javax.microedition.lcdui.Graphics;

/**
 * Holds two sprites drawn at the same point; the secondary one is drawn over the primary only
 * while setSecondary(true) is in effect.
 */
class ToggleSprite {

	private AnimatedSprite primarySprite;
	private AnimatedSprite secondarySprite;
	ToggleSprite[] children;
	private byte secondaryFrame;
	boolean reversed;
	private boolean secondaryActive;
	short posX;
	short posY;
	byte shiftX;
	byte shiftY;
	byte shiftZ;

	ToggleSprite(int idA, int idB, int frame, boolean reversed) {
		this.children = new ToggleSprite[4];
		this.secondaryFrame = (byte) frame;
		this.primarySprite = SpriteCache.loadImage(idA);
		this.secondarySprite = SpriteCache.loadImage(idB);
		this.reversed = reversed;
		// The reversed flag only picks the primary sprite's starting frame: 0 when reversed, 1
		// otherwise.
		if (reversed) {
			this.primarySprite.setAction(0);
		} else {
			this.primarySprite.setAction(1);
		}
	}

	void setPosition(int x, int y) {
		this.posX = (short) x;
		this.posY = (short) y;
	}

	void setShift(int x, int y, int z) {
		this.shiftX = (byte) x;
		this.shiftY = (byte) y;
		this.shiftZ = (byte) z;
	}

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
			// Once the secondary animation finishes it is moved to secondaryFrame + 1, so it plays
			// secondaryFrame once and then stays on the next frame.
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
