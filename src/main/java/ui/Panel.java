package ui;

import javax.microedition.lcdui.Graphics;

/**
 * One tab of the character menu (SceneManager). The menu calls refresh when the tab is picked,
 * enter when the player opens it, then update each frame and paint with the tab's origin.
 */
public abstract class Panel {
    /** Takes the keys: the panel's own first state. */
    abstract void enter();

    /** Reloads the values the panel shows. */
    public abstract void refresh();

    /** One frame of input while the panel has the keys. */
    abstract void update();

    abstract void paint(Graphics g, int x, int y);

    /** Whether the panel can be opened at all; a panel that only shows values says false. */
    boolean isInteractive() {
        return true;
    }
}
