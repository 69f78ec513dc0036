package ui;

/**
 * Receives the option id chosen in an ActionMenu.
 */
public interface ItemListener {
    void onAction(int option);
}
