package unnamed;

/**
 * Build switches and start values of the level scripts.
 */
public final class Config {
    /**
     * All switches start off.
     */
    public static boolean debug;
    public static boolean usePng;
    public static boolean trace;
    public static boolean showTriggers;
    // Start tile of the next map load; the first level's until GameScene.openMap sets it.
    public static int startX = 43;
    public static int startY = 17;
    // Level script, run on every map entry.
    public static String sceneName = "S_level";
    // Exit marker sprite of the maps.
    public static String markerSprite = "MARK";
    public static int sceneDelay;
}
