/*
 * Runs a two-stage black transition over a rectangle built from three strips: two halves that pop
 * up bars and one full-width strip of sliding boxes. The constructor only places the strips; start
 * and reverse set their motions and states. update advances one stage, then the other, and phase 2
 * marks the end.
 */
package app.effect;

import app.canvas.ScreenSize;

import javax.microedition.lcdui.Graphics;

public final class Transition implements Effect {

	private StripSegment leftStrip;

	private StripSegment rightStrip;

	private StripSegment centerStrip;

	private byte phase;

	private boolean reversed;

	private void setPhase(byte phase) {
		this.phase = phase;
	}

	public boolean isDone() {
		return this.phase == 2;
	}

	public Transition(int x, int y, int width, int height) {

		int halfWidth = width >> 1;

		leftStrip = new StripSegment();
		leftStrip.setRect(x, y, halfWidth, height);

		rightStrip = new StripSegment();
		rightStrip.setRect(x + halfWidth, y, halfWidth, height);

		centerStrip = new StripSegment();
		centerStrip.setRect(x, y, width, height);

	}

	private void updateForward() {
		this.centerStrip.update();
		if (this.centerStrip.isComplete()) {
			this.leftStrip.update();
			this.rightStrip.update();
		}

		if (this.leftStrip.isComplete() && this.rightStrip.isComplete()) {
			this.setPhase((byte) 2);
		}

	}

	private void updateReverse() {
		this.leftStrip.update();
		this.rightStrip.update();
		if (this.leftStrip.isComplete() && this.rightStrip.isComplete()) {
			this.centerStrip.update();
		}

		if (this.centerStrip.isComplete()) {
			this.setPhase((byte) 2);
		}

	}

	public void start() {
		this.setPhase((byte) 0);
		// With reversed set, update runs updateReverse: the halves pop up first and the center
		// slide follows; reverse gives the opposite order.
		this.reversed = true;
		// On a 240-pixel screen each half gets 12 boxes of 10 pixels and the center 8 boxes of 30,
		// sliding 4 pixels per update.
		this.leftStrip.setMotion(ScreenSize.screenWidth / 20, 1,
				(byte) 1, 0, (byte) 0);

		this.rightStrip.setMotion(ScreenSize.screenWidth / 20, 1,
				(byte) 0, 0, (byte) 0);

		this.leftStrip.setState(StripSegment.STATE_POPUP);
		this.rightStrip.setState(StripSegment.STATE_POPUP);
		this.centerStrip.setMotion(ScreenSize.screenWidth / 30, 0,
				(byte) 1, ScreenSize.screenWidth / 60, (byte) 0);

		this.centerStrip.setState(StripSegment.STATE_SLIDE);
	}

	public void reverse() {
		this.setPhase((byte) 0);
		this.reversed = false;
		// The sign of each motion and its flag flip together, so every strip keeps the side it is
		// laid out from in start.
		this.leftStrip.setMotion(ScreenSize.screenWidth / 20, -1,
				(byte) 0, 0, (byte) 1);

		this.rightStrip.setMotion(ScreenSize.screenWidth / 20, -1,
				(byte) 1, 0, (byte) 1);

		this.leftStrip.setState(StripSegment.STATE_POPUP);
		this.rightStrip.setState(StripSegment.STATE_POPUP);
		this.centerStrip.setMotion(ScreenSize.screenWidth / 30, 0,
				(byte) 1, -ScreenSize.screenWidth / 60, (byte) 1);

		this.centerStrip.setState(StripSegment.STATE_SLIDE);
	}

	public void draw(Graphics g) {
		// One color set here serves all three strips, which only call fillRect.
		g.setColor(0);
		this.leftStrip.draw(g);
		this.rightStrip.draw(g);
		this.centerStrip.draw(g);
	}

	public void update() {
		if (this.reversed) {
			this.updateReverse();
		} else {
			this.updateForward();
		}

	}
}
