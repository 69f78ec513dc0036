package game.actor2;

import game.SpriteCache;
import app.graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

/**
 * Two-phase picker. It plays the opening animation, then arrow keys move a cursor among four slots
 * and the left soft key hands the chosen value to the host.
 */
public class OptionSelector {

	private SalesroomScene host;
	private AnimatedSprite iconTop;
	private AnimatedSprite iconBottom;

	private byte phase;
	private byte state;
	private byte valueA;
	private byte valueB;
	private byte valueC;
	private byte valueD;
	private int offset;

	public OptionSelector(SalesroomScene host) {
		this.host = host;
		this.iconTop = SpriteCache.loadImage(2201001);
		this.iconTop.setPosition(ScreenSize.halfWidth, ScreenSize.halfHeight);
		this.iconBottom = SpriteCache.loadImage(2201003);
	}
	

	public void setValues(byte valueA, byte valueB, byte valueC, byte valueD, int offset) {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.valueD = valueD;
		this.offset = offset;
	}
	
	public void start() {
		this.phase = 1;
		this.iconTop.setAction(0);
		this.state = 1;
	}

	public void update() {
		switch (phase) {
		case 1:
			iconTop.update();
			if (iconTop.isFinished()) {
				// Once the intro ends, iconTop stays on frame offset for the whole choosing phase.
				iconTop.setAction(offset);
				phase = 2;
			}
			break;
		case 2:
			iconBottom.update();
			// Only the first matching key counts in each update, so pressing two keys together
			// never sets two states.
			if (BaseCanvas.keyState.isPressed(KeyRegistry.gameLeftBit)) {
				state = 2;
			} else if (BaseCanvas.keyState.isPressed(KeyRegistry.gameRightBit)) {
				state = 1;
			} else if (BaseCanvas.keyState.isPressed(KeyRegistry.gameUpBit)) {
				state = 3;
			} else if (BaseCanvas.keyState.isPressed(KeyRegistry.gameDownBit)) {
				state = 4;
			} else if (BaseCanvas.keyState.isPressed(KeyRegistry.softLeftBit)) {
				host.onMenuChoice(currentValue());
			}
			break;
		}
	}
	
	private byte currentValue() {
		switch (state) {
		case 1:
			return valueA;
		case 2:
			return valueB;
		case 3:
			return valueC;
		case 4:
			return valueD;
		}
		// Any state outside 1..4 reports 1.
		return 1;
	}

	public void draw(Graphics g) {
		iconTop.draw(g);
		if (phase == 2) {
			int x = ScreenSize.halfWidth;
			int y = ScreenSize.halfHeight;
			// Each state puts the cursor 63 pixels from the centre. Any other state returns early
			// and also skips the overlay below.
			switch (state) {
			case 1:
				x += 63;
				break;
			case 2:
				x -= 63;
				break;
			case 3:
				y -= 63;
				break;
			case 4:
				y += 63;
				break;
			default:
				return;
			}
			iconBottom.draw(g, x, y);
		}
		// The overlay frame is the current value plus 7, so a value of 2 draws frame 9. It is
		// drawn during the intro phase as well.
		iconTop.drawFrame(g, currentValue() + 7, 0, ScreenSize.halfWidth, ScreenSize.halfHeight);
	}

}
