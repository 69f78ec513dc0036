/*
 * Shows a message one wrapped line at a time inside a bubble that opens out, holds, then closes.
 * For each line, phase 1 widens the bubble by 30 px per tick from 10 px up to the line width plus
 * 20, phase 2 holds it for 40 ticks while the text is drawn, and phase 3 narrows it by 30 px per
 * tick back to 10 px. It then moves to the next line or turns inactive. The caller calls show,
 * then update and paint each frame until isActive returns false.
 */
package game.popup;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.text.TextLayout;

import game.SpriteCache;
import game.item.UiManager;
import game.battle2.Battlefield;

import javax.microedition.lcdui.Graphics;

public class TextBanner {
	/**
	 * Static, so each new banner resets it to the screen width minus 20, and that value applies to
	 * every banner.
	 */
	public static int bannerWidth = 176;
	private byte phase;
	private Rect bannerPosition;
	private TextLayout currentLine;
	private int phaseTimer;
	private TextLayout message;
	private int lineIndex;
	private Battlefield bubble;
	private boolean active;

	public TextBanner() {
		this.bannerPosition = new Rect();
		bannerWidth = ScreenSize.screenWidth - 20;
		this.bubble =
			Battlefield.create(SpriteCache.loadImage(0x186a4), 20, 30, 3, 3, 3, 3);
	}

	private void setPhase(byte newPhase) {
		this.phase = newPhase;
		switch (this.phase) {
			case 1:
				this.bubble.setSize(10, 30);
				break;
			case 2:
				this.phaseTimer = 40;
				this.bubble.setSize(this.bubbleWidth(), 30);
				break;
		}

	}

	/**
	 * The text is wrapped to bannerWidth, and each wrapped line gets its own open, hold and close
	 * cycle.
	 */
	public void show(String text) {
		this.message = UiManager.textRenderer.layoutText(text, bannerWidth);
		this.lineIndex = 0;
		this.active = true;
		this.showLine();
	}

	public void showLines(String[] lines) {
		this.show(UiManager.joinLines(lines));
	}

	private void showLine() {
		this.bannerPosition.set(ScreenSize.halfWidth -
									   this.message.lineWidth(this.lineIndex),
									   ScreenSize.halfHeight,
									   this.message.lineWidth(this.lineIndex), 30);
		this.currentLine = UiManager.createButton(this.message.lineText(this.lineIndex),
												   this.bannerPosition, false);
		this.setPhase((byte) 1);
	}

	public void update() {
		if (!this.active) {
			return;
		}
		switch (this.phase) {
			case 1:
				// For an 80 px line the target is 100, so the width goes 10, 40, 70, 100 and phase
				// 2 begins on the third tick.
				this.bubble.setSize(this.bubble.getWidth() + 30, 30);
				if (this.bubble.getWidth() >= this.bubbleWidth()) {
					this.bubble.setSize(this.bubbleWidth(), 30);
					this.setPhase((byte) 2);
				}
				break;
			case 2:
				--this.phaseTimer;
				if (this.phaseTimer <= 0) {
					this.setPhase((byte) 3);
				}
				break;
			case 3:
				// Closing from 100 goes 70, 40, 10, so the next line starts on the third tick.
				this.bubble.setSize(this.bubble.getWidth() - 30, 30);
				if (this.bubble.getWidth() <= 10) {
					this.bubble.setSize(10, 30);
					++this.lineIndex;
					if (this.lineIndex >= this.message.lineCount()) {
						this.active = false;
					} else {
						this.showLine();
					}
				}
				break;
		}

	}

	public boolean isActive() {
		return this.active;
	}

	private int bubbleWidth() {
		return this.message.lineWidth(this.lineIndex) + 20;
	}

	public void paint(Graphics g, int y) {
		if (!this.active) {
			return;
		}
		// The bubble is centred on the screen horizontally and on the given y vertically, so
		// callers pass the banner's centre line.
		this.bubble.setPosition(ScreenSize.halfWidth - this.bubble.getWidth() / 2,
								 y - this.bubble.getHeight() / 2);
		this.bubble.draw(g, 0, 60);
		// The text is drawn only during the hold phase, so it never shows while the bubble is
		// changing width.
		if (this.phase == 2) {
			UiManager.drawStateAt(g, this.currentLine, ScreenSize.halfWidth -
									   this.message.lineWidth(this.lineIndex) / 2,
									   y - GraphicsUtil.fontHeight / 2);
		}

	}
}
