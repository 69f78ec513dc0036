package game.action;

public class ItemAction extends ActionBase {

	public ItemAction() {
		this.animator.conditionId = 17;
		this.kind = 0;
	}

	public void onStart() {
		this.placeAt(x, y);
		this.setStates((byte) 1);
		this.updateMode();
	}

	/**
	 * Only leaving phase 1 resets the frame, to startIndex minus 1.
	 */
	protected void onPhase(byte from, byte to) {
		switch (from) {
		case 1:
			this.sprite.setAction(toIndex(0));
			return;
		}
	}

}
