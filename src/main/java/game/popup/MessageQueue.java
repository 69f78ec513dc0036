package game.popup;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.text.TextBlock;
import app.text.TextLayout;

import game.item.UiManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Messages scroll across a bar from right to left, one at a time, in the order they were queued.
 */
public class MessageQueue {
	private int textX;
	private Vector pending;
	private TextLayout current;
	TextBlock textView = new TextBlock();

	public void enqueue(String message) {
		this.pending.addElement(message);
	}

	public void tick() {
		if (this.current != null) {
			this.textX -= 2;
			// textX is the text's x. It starts at the screen width and drops 2 px per tick. A 60
			// px line is dropped once x falls below -60, which is fully off the left edge.
			if (this.textX < -this.current.lineWidth(0)) {
				this.current = null;
			}
		}

		if (this.current == null && this.pending.size() > 0) {
			String text = (String) this.pending.elementAt(0);
			// With an unlimited wrap width the message stays on one line, so only line 0 is
			// measured.
			this.current = UiManager.textRenderer.layoutText(text, Integer.MAX_VALUE);
			this.textX = ScreenSize.screenWidth;
			this.textView.setColor(0xffe59e);
			this.textView.setLayout(this.current);
			this.pending.removeElementAt(0);
		}

	}

	public void paint(Graphics g, int y) {
		if (this.current != null) {
			UiManager.drawBar(g, 0, y, ScreenSize.screenWidth, GraphicsUtil.fontHeight + 2, 0,
							   60, true);
			this.textView.draw(g, this.textX, y + 1, Graphics.TOP | Graphics.LEFT, null);
		}

	}

	public MessageQueue() {
		this.pending = new Vector();
	}
}
