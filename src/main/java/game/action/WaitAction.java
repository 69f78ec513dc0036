/*
 * Stage-exit object that starts in state 1. finish moves it to state 2, and once the state-2
 * animation ends, tick enters stage targetMap and switches to state 3. isDone reports true from
 * state 2 onward. onStateChange picks frames 0, 1 and 2 of the range when leaving states 1, 2 and
 * 3.
 */
package game.action;

import game.GameController;

import java.io.DataInputStream;

public class WaitAction extends ActionBase {

	private boolean waiting;
	private int targetMap;

	public WaitAction() {
		this.spriteSpec.typeId = 9;
		this.kind = 1;
	}

	public void readFrom(DataInputStream in) throws Exception {
		super.readFrom(in);
		waiting = in.readBoolean();
		targetMap = in.readInt();
	}

	public void onStart() {
		this.setStateFromKey((byte) 1);
		this.shrinkFrame(endIndex);
	}

	protected void onStateChange(byte from, byte to) {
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

	protected void tick() {
		switch (getLastState()) {
		case 2:
			if (sprite.isFinished()) {
				GameController.getInstance().enterStage(1, targetMap, 0, 0, 0);
				// Moving to state 3 right after entering the stage stops this branch, so
				// enterStage runs only once.
				setStateFromKey((byte)3);
			}
			break;
		}
	}
	
	public boolean isDone() {
		byte s = getLastState();
		return (s == 2 || s == 3);
	}

	public boolean isRunning() {
		return !isDone();
	}

	public void finish() {
		this.setStateFromKey((byte) 2);
	}

}
