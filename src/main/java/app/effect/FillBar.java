/*
 * Fills the screen with one color over a share that start grows from 0 to 100 percent and reverse
 * shrinks from 100 to 0, by speed on each update. draw passes the current percentage to
 * UiManager.fillBackground and draws nothing at 0.
 */
package app.effect;

import game.item.UiManager;

import javax.microedition.lcdui.Graphics;

/**
 * 画面渐变填充，占画面的百分比变化
 */
public class FillBar implements Effect {

	public static final byte MODE_IN = 0x01;

	public static final byte MODE_OUT = 0x02;

	/** 背景颜色 */
	private int color;

	/** 当前大小百分比 */
	private byte fill;

	private byte speed;

	private byte mode;

	private boolean done;

	public FillBar(int color, int speed) {
		this.color = color;
		this.speed = (byte) speed;
	}

	public void start() {
		this.mode = MODE_IN;
		this.fill = 0;
		this.done = false;
	}

	public void reverse() {
		this.mode = MODE_OUT;
		this.fill = 0x64;
		this.done = false;
	}

	public void draw(Graphics g) {
		if (this.fill > 0) {

			UiManager.fillBackground(g, this.color, this.fill);

		}
	}

	public boolean isDone() {
		return this.done;
	}

	public void update() {
		if (this.done) {
			return;
		}

		switch (this.mode) {
		case MODE_IN:
			this.fill = (byte) (this.fill + this.speed);

			// With speed 30 the fill reads 30, 60 and 90, then 120 is clamped to 100 and done is
			// set.
			if (this.fill >= 0x64) {
				this.fill = 0x64;
				this.done = true;
			}
			break;
		case MODE_OUT:
			this.fill = (byte) (this.fill - this.speed);

			if (this.fill <= 0) {
				this.fill = 0;
				this.done = true;
			}
			break;
		}
	}
}
