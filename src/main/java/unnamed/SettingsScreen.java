package unnamed;

/**
 * Built by GameMain next to the other screens; nothing in the game switches to it.
 */
public final class SettingsScreen {
    public GameMain game;

    /**
     * Holds only the game reference.
     */
    public SettingsScreen(GameMain game) {
        this.game = game;
    }
}
