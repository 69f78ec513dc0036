/*
 * Animates one rectangular strip, either by popping up 2-pixel bars at box intervals or by sliding
 * a row of boxes whose width grows or shrinks. setRect fixes the area, setMotion sets counts and
 * speeds and derives the box width, and setState resets the counter of the chosen state; update
 * advances it until STATE_DONE, after which draw shows nothing.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

/**
 * 长条效果
 */
final class StripSegment {

	public static final byte STATE_POPUP = 0;

	public static final byte STATE_SLIDE = 1;

	public static final byte STATE_DONE = 2;

	private void resetSliding() {
		if (this.step > 0) {
			this.cursor = 0;
		} else {
			this.cursor = this.boxWidth;
		}

	}

	private void resetPopup() {
		if (this.speed > 0) {
			this.position = 0;
		} else {
			this.position = this.numBoxes;
		}

	}

	private byte state;

	private int x;

	private int y;

	private int width;

	private int height;

	private int numBoxes;

	private int boxWidth;

	private int speed;

	private byte direction;

	private int step;

	private byte mode;

	private int position;

	private int cursor;

	public StripSegment() {
	}

	public void setRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setMotion(int numBoxes, int speed, byte direction, int step, byte mode) {
		this.numBoxes = numBoxes;
		this.speed = speed;
		this.direction = direction;
		this.step = step;
		this.mode = mode;
		updateBoxStep();
	}

	/**
	 * 每个box的宽度
	 */
	private void updateBoxStep() {
		// Needs width from setRect first and a nonzero numBoxes; 120 over 12 gives 10.
		this.boxWidth = this.width / this.numBoxes;
	}

	public void setState(byte state) {
		switch (state) {
		case STATE_POPUP:
			this.resetPopup();
			break;
		case STATE_SLIDE:
			this.resetSliding();
		}

		this.state = state;
	}

	public boolean isComplete() {
		return this.state == STATE_DONE;
	}

	public void update() {
		switch (this.state) {
		case STATE_POPUP:
			this.updatePopup();
			break;
		case STATE_SLIDE:
			this.updateSliding();
		}

	}

	private void updatePopup() {
		this.position += this.speed;
		if (this.position >= this.numBoxes) {
			this.position = this.numBoxes;
			this.setState(STATE_DONE);
		}

		// With negative speed the count runs down from numBoxes and ends once it reaches 0.
		if (this.position <= 0) {
			this.setState(STATE_DONE);
		}

	}

	private void updateSliding() {
		this.cursor += this.step;
		if (this.cursor < 0) {
			this.setState(STATE_DONE);
		}

		// For box width 30 and step 4 the cursor passes 4 up to 32, then 36 exceeds 34 and is
		// clamped to 30; with step -4 it falls from 30 until -2 ends it.
		if (this.cursor > this.boxWidth + this.step) {
			this.cursor = this.boxWidth;
			this.setState(STATE_DONE);
		}

	}

	public void draw(Graphics g) {
		switch (this.state) {
		case STATE_POPUP:
			this.drawPopup(g);
			break;
		case STATE_SLIDE:
			this.drawSlide(g);
		}

	}

	private void drawSlide(Graphics g) {
		// Draws numBoxes + 1 boxes, each cursor pixels wide and full height.
		for (int i = 0; i <= this.numBoxes; ++i) {
			int left = this.x;
			int top = this.y;
			int w = this.cursor;
			int h = this.height;
			int boxX;
			// 按方向与模式决定是否从右端开始排列
			if (this.step < 0 && this.mode == 1 || this.step > 0 &&
					this.mode == 0) {
				// Box i ends at x + width minus (i - 1) box widths, so box 1 ends exactly at the
				// right edge.
				boxX = left + (this.boxWidth - this.cursor + this.width - i
						* this.boxWidth);
			} else {
				boxX = left + i * this.boxWidth;
			}

			g.fillRect(boxX, top, w, h);
		}

	}

	private void drawPopup(Graphics g) {
		for (int i = 0; i <= this.position; ++i) {
			int left = this.x;
			int top = this.y;
			int w = 2;
			int h = this.height;
			int boxX;
			// 按方向决定是否从右端开始排列
			if (this.speed < 0 && this.direction == 1 || this.speed > 0 &&
					this.direction == 0) {
				boxX = left + (this.width - i * this.boxWidth);
			} else {
				boxX = left + i * this.boxWidth;
			}

			g.fillRect(boxX, top, w, h);
		}

	}
}
