/*
 * Item object that places itself at its loaded position on start, enters state 1 and shows the
 * first frame of its range when it leaves state 1.
 */
package game.action;

public class ItemAction extends ActionBase {

	public ItemAction() {
		this.spriteSpec.typeId = 17;
		this.kind = 0;
	}

	public void onStart() {
		this.placeAt(x, y);
		this.setStateFromKey((byte) 1);
		this.applyConfig();
	}

	protected void onStateChange(byte from, byte to) {
		switch (from) {
		case 1:
			this.sprite.setAction(toIndex(0));
			return;
		}
	}

}
