package score;

/**
 * Action run by a score Dialog button.
 */
public interface Callback {
    void onAction();
}
