package game.battle2;

/**
 * The prompt text box of the battle HUD: a TextScroller the HUD advances on every poll.
 */
public class PromptBox extends TextScroller {

    public PromptBox(int width, int height) {
        super(width, height);
    }
}
