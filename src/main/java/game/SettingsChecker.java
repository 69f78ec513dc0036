package game;

/**
 * Tells the title menu whether a saved game exists, so its cursor can start on continue.
 */
public final class SettingsChecker {
    private SettingsChecker() {
    }

    public static boolean hasSavedGame() {
        return SaveManager.getHasRecord();
    }
}
