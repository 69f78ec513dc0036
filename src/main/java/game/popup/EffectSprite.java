/*
 * Shows a number as a short popup of digit frames that steps through four stages, rising higher
 * and switching frame sets as it goes, then frees itself. Its active flag works as a free marker:
 * true means idle and skipped by update and draw, false means showing. The pool calls setup to
 * start it, then update and draw each frame. All effects share one static renderer, which must be
 * set before any draw.
 */
package game.popup;

import app.graphics.AnimatedSprite;
import app.util.ArrayUtil;

import game.battle.Entity;

import javax.microedition.lcdui.Graphics;

public class EffectSprite extends Entity {
	/**
	 * Each set gives the frame-group number for stages 1 to 4; the group times 10 is added to
	 * every digit.
	 */
	private static final byte[] FRAME_SET_A = new byte[]{0, 2, 0, 2};
	private static final byte[] FRAME_SET_B = new byte[]{1, 3, 1, 3};
	private static final byte[] FRAME_SET_C = new byte[]{1, 3, 1, 3};
	/**
	 * Per stage x and y offset from the anchor; y grows more negative, so the number climbs from 3
	 * to 25 px above the anchor.
	 */
	private static final byte[][] OFFSETS =
		new byte[][]{{0, -3}, {0, -5}, {0, -12}, {0, -25}};
	private byte kind;
	private byte stage;
	private int stageTimer;
	private byte[] frameSet;
	private int[] digits;
	/**
	 * Stages 1 to 3 have no wait, so they advance on consecutive ticks; stage 4 starts at 3 and
	 * the effect frees itself on the third tick after entering it.
	 */
	private static final byte[] DURATIONS = new byte[]{0, 0, 0, 3};
	private int[] drawIndices;
	private static AnimatedSprite renderer;

	private void setStage(byte stage) {
		this.stage = stage;
		// The stage must be 1 to 4, since it is used as a 1-based index into DURATIONS.
		this.stageTimer = DURATIONS[stage - 1];
	}

	public static void setRenderer(AnimatedSprite sprite) {
		renderer = sprite;
	}

	public void setup(int value, byte kind, int x, int y) {
		this.kind = kind;
		switch (this.kind) {
			case 1:
				this.frameSet = FRAME_SET_A;
				break;
			case 2:
				this.frameSet = FRAME_SET_B;
				break;
			case 3:
				this.frameSet = FRAME_SET_C;
		}

		this.digits = ArrayUtil.toDigits(value);
		// Built by the same call as digits, so both arrays have the same length; draw overwrites
		// this one each frame and leaves digits untouched.
		this.drawIndices = ArrayUtil.toDigits(value);
		this.setPosition(x, y);
		this.setStage((byte) 1);
		// Clears the free flag so that update and draw start handling the effect.
		this.setActive(false);
	}

	public void update() {
		if (this.isActive()) {
			return;
		} else {
			switch (this.stage) {
				case 1:
					if (this.stageTimer <= 0) {
						this.setStage((byte) 2);
					}
					break;
				case 2:
					if (this.stageTimer <= 0) {
						this.setStage((byte) 3);
					}
					break;
				case 3:
					if (this.stageTimer <= 0) {
						this.setStage((byte) 4);
					}
					break;
				case 4:
					if (this.stageTimer <= 0) {
						this.setActive(true);
					}
			}

			// Decremented after the stage check, so a stage entered in this tick has already lost
			// one count.
			--this.stageTimer;
		}
	}

	public void draw(Graphics g) {
		if (this.isActive()) {
			return;
		} else {
			int stageIndex = this.stage - 1;
			// For kind 1 in stage 2 the group is 2, so the offset is 20 and the digit 7 is drawn
			// with frame 27.
			int offset = this.frameSet[stageIndex] * 10;

			for (int i = 0; i < this.drawIndices.length; ++i) {
				this.drawIndices[i] = this.digits[i] + offset;
			}

			renderer.drawFrames(g, this.drawIndices, this.x + OFFSETS[stageIndex][0],
								 this.y + OFFSETS[stageIndex][1], 1, Graphics.BOTTOM | Graphics.LEFT);
			// Kinds 2 and 3 add one extra marker frame, 40 or 41, drawn 20 px above the digits.
			switch (this.kind) {
				case 2:
					renderer.drawFrame(g, 40, 0, this.x + OFFSETS[stageIndex][0],
										 this.y + OFFSETS[stageIndex][1] - 20);
					break;
				case 3:
					renderer.drawFrame(g, 41, 0, this.x + OFFSETS[stageIndex][0],
										 this.y + OFFSETS[stageIndex][1] - 20);
			}

		}
	}
}
