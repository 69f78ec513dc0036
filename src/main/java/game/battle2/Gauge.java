package game.battle2;

/**
 * The prompt text box of the battle HUD: a TextScroller the HUD advances on every poll.
 */
public class Gauge extends TextScroller {

    public Gauge(int width, int height) {
        super(width, height);
    }
}
