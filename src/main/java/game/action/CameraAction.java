/*
 * Map object that draws nothing and never collides, used only through triggers. Mode 1 pans the
 * scene's tile view from the object's position to the target read from the stream, and mode 2
 * resets the view.
 */
package game.action;

import game.GameController;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class CameraAction extends ActionBase {

	private short targetX;
	private short targetY;

	public CameraAction() {
		this.spriteSpec.typeId = 22;
		this.kind = 0;
	}

	public void readFrom(DataInputStream in) throws Exception {
		super.readFrom(in);
		this.targetX = in.readShort();
		this.targetY = in.readShort();
	}

	public void moveCamera() {
		GameController.getInstance().tileView.moveTo(x, y, targetX, targetY);
	}

	public void resetCamera() {
		GameController.getInstance().tileView.reset();
	}

	public boolean trigger(int mode) {
		boolean handled = false;
		switch (mode) {
		case 1:
			this.moveCamera();
			handled = true;
		    break;
		case 2:
			this.resetCamera();
			handled = true;
		}
		// Any other mode returns false, so the calling entry does not count it as triggered.
		return handled;
	}

	public void draw(Graphics g) {
	}

	public boolean isSolid() {
		return false;
	}

}
