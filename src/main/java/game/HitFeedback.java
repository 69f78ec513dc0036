package game;

/**
 * What the player feels when hit: a short vibration while the vibration option is on.
 */
public class HitFeedback {
    private static HitFeedback instance;

    public static HitFeedback getInstance() {
        if (instance == null) {
            instance = new HitFeedback();
        }
        return instance;
    }

    public void play() {
        GameController.vibrate(200);
    }
}
