package game;

/**
 * Build settings of this edition of the game.
 */
public final class GameConfig {
    /** Edition: 1 has no title logo; 2 adds the "more games" item (17) to the title menu. */
    public static byte variant = 0;

    /** Always offers the options item (5), even on a device that cannot vibrate. */
    public static boolean alwaysShowOptions = false;

    /** The options show the volume row. */
    public static boolean showVolumeRow = true;

    /** 2: the exit and visit prompts show the logo /r0/last.png. */
    public static byte platformType = 2;

    /** The start-up sound prompt: its question lines, then the yes label, then the no label. */
    public static String[] soundPromptTexts = {"是否开启声音？", "是", "否"};

    /** 5 ends the game at the first boss (canvas state 23). */
    public static byte mode = 0;

    public static String[] skillNames = {"裂地斩", "旋风刃", "雷霆击"};

    public static String[] skillDescriptions = {
        "向前猛劈，震伤前方的敌人。",
        "旋身挥刃，伤及周围所有敌人。",
        "召唤雷霆，重创全屏的敌人。"};

    private GameConfig() {
    }
}
