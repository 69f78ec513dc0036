/*
 * Lazily created singleton that runs a Transition built from the sound prompt texts and the screen
 * size. render draws it each frame and, once it is done, turns sound on or off by its result.
 */
package game.scene;

import app.canvas.ScreenSize;
import engine.core.effect.Transition;

import game.GameConfig;
import game.MainGameCanvas;

import javax.microedition.lcdui.Graphics;

public class TransitionManager {
    private static TransitionManager instance;

    private Transition runner;

    private TransitionManager() {
    }

    public static TransitionManager getInstance() {
        if (instance == null) {
            instance = new TransitionManager();
        }
        return instance;
    }

    public void start() {
        runner = new Transition(GameConfig.soundPromptTexts);
        runner.setup(ScreenSize.screenWidth, ScreenSize.screenHeight, ScreenSize.swapKeyCodes);
    }

    public void stop() {
        runner.reset();
    }

    public void render(Graphics g) {
        runner.draw(g);

        if (runner.isDone()) {
            if (runner.wasSuccessful())
                MainGameCanvas.getInstance().enableSound();
            else
                MainGameCanvas.getInstance().disableSound();
            // Dropped after the choice is applied once, so start has to run again before the next
            // render or stop.
            runner = null;
        }
    }
}
