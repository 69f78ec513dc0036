/*
 * Grows or shrinks a grid of same-colored rectangles, one centered in each of columns by rows
 * cells, over steps updates. update moves progress by one and scales each rectangle to that share
 * of the cell spacing; draw tiles the rectangle across the screen.
 */
package app.effect;

import app.canvas.ScreenSize;

import javax.microedition.lcdui.Graphics;

public class GridFill implements Effect {

	private static final int IN = 0x01;

	private static final int OUT = 0x02;

	private boolean done;

	private int color;

	private byte mode;

	private int progress;

	private int steps;

	private int curWidth;

	private int curHeight;

	private int spacingX;

	private int spacingY;

	private byte divisorX;

	private byte divisorY;

	/**
	 * columns and rows divide the screen and are cut to a byte, so they must be 1 to 127. For
	 * example, 240 over 8 gives a spacing of 30.
	 */
	public GridFill(int columns, int rows, int steps, int color) {
		this.steps = steps;
		this.color = color;
		this.divisorX = (byte) columns;
		this.divisorY = (byte) rows;
		this.spacingX = ScreenSize.screenWidth / this.divisorX;
		this.spacingY = ScreenSize.screenHeight / this.divisorY;
	}

	public void start() {
		this.progress = 0;
		this.curWidth = 0;
		this.curHeight = 0;
		this.done = false;
		this.mode = IN;
	}

	public void reverse() {
		// The full cell size is set at once, so a draw before the first update already shows
		// full-size rectangles.
		this.progress = this.steps;
		this.curWidth = this.spacingX;
		this.curHeight = this.spacingY;
		this.done = false;
		this.mode = OUT;
	}

	public boolean isDone() {
		return this.done;
	}

	public void update() {
		if (this.done) {
			return;
		}

		switch (this.mode) {
		case IN:
			this.progress++;
			if (this.progress >= this.steps) {
				this.progress = this.steps;
				this.done = true;
			}
			break;
		case OUT:
			this.progress--;
			if (this.progress <= 0) {
				this.progress = 0;
				this.done = true;
			}
			break;
		}

		// Multiplying before dividing keeps precision: spacing 30 over steps 4 gives 7, 15, 22 and
		// 30. steps must not be zero.
		this.curWidth = this.spacingX * this.progress / this.steps;
		this.curHeight = this.spacingY * this.progress / this.steps;
	}

	public void draw(Graphics g) {
		if (this.curWidth <= 0 || this.curHeight <= 0) {
			return;
		}

		g.setColor(this.color);
		// Centers start half a spacing in, so a 240-pixel width at spacing 30 gives centers 15, 45
		// and so on up to 225.
		for (int cx = this.spacingX / 2; cx < ScreenSize.screenWidth; cx += this.spacingX) {
			for (int cy = this.spacingY / 2; cy < ScreenSize.screenHeight; cy += this.spacingY) {
				g.fillRect(cx - this.curWidth / 2, cy - this.curHeight / 2,
						this.curWidth, this.curHeight);
			}
		}

	}
}
