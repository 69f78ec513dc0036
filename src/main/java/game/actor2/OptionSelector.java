/*
 * Four-way choice menu for SalesroomScene. setValues assigns a value to each direction and sets
 * the frame the menu holds on, and start plays the intro animation. After the intro, update lets
 * the player move the cursor with the direction keys and confirm with the left soft key, which
 * passes the chosen value to host.onMenuChoice. draw paints the menu, the cursor 63 pixels toward
 * the selected side, and the frame for the current value.
 */
package game.actor2;

import game.SpriteCache;
import app.graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

public class OptionSelector {

	private SalesroomScene host;
	private AnimatedSprite menuSprite;
	private AnimatedSprite cursorSprite;

	private byte phase;
	private byte state;
	private byte valueRight;
	private byte valueLeft;
	private byte valueUp;
	private byte valueDown;
	private int menuFrame;

	public OptionSelector(SalesroomScene host) {
		this.host = host;
		this.menuSprite = SpriteCache.loadImage(2201001);
		this.menuSprite.setPosition(ScreenSize.halfWidth, ScreenSize.halfHeight);
		this.cursorSprite = SpriteCache.loadImage(2201003);
	}
	

	public void setValues(byte valueRight, byte valueLeft, byte valueUp, byte valueDown, int menuFrame) {
		this.valueRight = valueRight;
		this.valueLeft = valueLeft;
		this.valueUp = valueUp;
		this.valueDown = valueDown;
		this.menuFrame = menuFrame;
	}
	
	public void start() {
		this.phase = 1;
		this.menuSprite.setAction(0);
		this.state = 1;
	}

	public void update() {
		// Before start is called, the phase is 0 and nothing happens.
		switch (phase) {
		case 1:
			menuSprite.update();
			if (menuSprite.isFinished()) {
				// Once the intro ends, menuSprite stays on menuFrame for the whole choosing phase.
				menuSprite.setAction(menuFrame);
				phase = 2;
			}
			break;
		case 2:
			cursorSprite.update();
			// Only one key is acted on per update, checked in the order left, right, up, down,
			// then the left soft key.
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
			return valueRight;
		case 2:
			return valueLeft;
		case 3:
			return valueUp;
		case 4:
			return valueDown;
		}
		// A state of 0, before start is called, yields 1.
		return 1;
	}

	public void draw(Graphics g) {
		menuSprite.draw(g);
		if (phase == 2) {
			int x = ScreenSize.halfWidth;
			int y = ScreenSize.halfHeight;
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
				// This early return also skips the value frame below.
				return;
			}
			cursorSprite.draw(g, x, y);
		}
		// The frame index is the value plus 7, so a value of 2 draws frame 9.
		menuSprite.drawFrame(g, currentValue() + 7, 0, ScreenSize.halfWidth, ScreenSize.halfHeight);
	}

}
