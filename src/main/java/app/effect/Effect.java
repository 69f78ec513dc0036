/*
 * Screen effects begun by start or reverse, then updated and drawn until isDone.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

public interface Effect {

	public void start();

	public void reverse();

	public void update();

	public void draw(Graphics g);

	public boolean isDone();
}
