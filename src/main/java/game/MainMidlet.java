/*
 * Entry point that builds the game canvas, starts its thread and shows it when the platform starts
 * the app, pauses it on pause and stops it on destroy. A static reference to the running instance
 * lets other code switch screens, vibrate or exit.
 */
package game;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    private static MainMidlet instance;

    protected Display display;
    protected BaseCanvas canvas;

    public MainMidlet() {
        instance = this;
        this.display = Display.getDisplay(this);
        this.canvas = new MainGameCanvas();
    }

    protected void startApp() {
        try {
            this.canvas.startThread();
            setScreen(this.canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void pauseApp() {
        this.canvas.pause();
    }

    public void exitGame() {
        // Called here because the platform does not call destroyApp after notifyDestroyed, so the
        // canvas would otherwise never be stopped.
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.stop();
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    public void setScreen(Displayable screen) {
        this.display.setCurrent(screen);
    }

    public boolean vibrate(int duration) {
        if (ScreenSize.canVibrate) {
            return this.display.vibrate(duration);
        }
        return false;
    }
}
