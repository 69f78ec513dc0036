/*
 * Clears the screen with colors taken in turn from frames, one per update, until frameCount
 * updates have passed; start and reverse both replay from the first color.
 */
package app.effect;

import app.canvas.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * 画面闪烁动画特效
 */
public class FrameAnimation implements Effect {

	/** 更新序号 */
	private int frameIndex;

	private int frameCount;

	private int[] frames;

	public FrameAnimation(int[] frames, int frameCount) {
		this.frames = frames;
		this.frameCount = frameCount;
	}

	public void start() {
		this.frameIndex = 0;
	}

	public void reverse() {
		this.frameIndex = 0;
	}

	public void draw(Graphics g) {

		if (!isDone()) {
			// Two colors and frameCount 5 give indices 0, 1, 0, 1, 0.
			GraphicsUtil.clearScreen(g, frames[frameIndex % frames.length]);
		}

	}

	public boolean isDone() {

		return frameIndex >= frameCount;
	}

	public void update() {

		if (!isDone()) {
			frameIndex++;

		}
	}

}
