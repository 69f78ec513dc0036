package game.action;

import game.GameController;

import java.io.DataInputStream;

public class WaitAction extends ActionBase {

	private boolean waiting;
	private int value;

	public WaitAction() {
		this.animator.conditionId = 9;
		this.kind = 1;
	}

	public void readFrom(DataInputStream in) throws Exception {
		super.readFrom(in);
		waiting = in.readBoolean();
		value = in.readInt();
	}

	public void onStart() {
		this.setStates((byte) 1);
		this.enableAt(endIndex);
	}

	protected void onPhase(byte from, byte to) {
		switch (from) {
		case 1:
			this.sprite.setAction(toIndex(0));
			return;
		case 2:
			this.sprite.setAction(toIndex(1));
			return;
		case 3:
			this.sprite.setAction(toIndex(2));
			return;
		}
	}

	/**
	 * State 2 waits for the animation to end, then enters the stage once and moves to state 3 so
	 * it does not repeat.
	 */
	protected void tick() {
		switch (getState()) {
		case 2:
			if (sprite.isFinished()) {
				GameController.instance().enterStage(1, value, 0, 0, 0);
				setStates((byte)3);
			}
			break;
		}
	}
	
	/**
	 * Counts as done as soon as finish() is called, even before the stage has been entered.
	 */
	public boolean isDone() {
		byte s = getState();
		return (s == 2 || s == 3);
	}

	public boolean isRunning() {
		return !isDone();
	}

	public void finish() {
		this.setStates((byte) 2);
	}

}
