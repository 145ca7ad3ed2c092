package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene player. SceneActions.loadScene fills it from a .scene file and switches to it; it
 * draws the scene's map (its own, or the gameplay map with the scene's sprites added) until the
 * scene's length has passed or 5 skips it, then takes back what it added and returns to play.
 */
public final class MenuScreen implements GameScreen {
    public GameMain game;
    public int sceneId;
    // 0 = no map, 1 = drawn over a map
    public int type;
    public boolean ownsMap;
    /**
     * Painted only in type 1. It is the scene's own map or the gameplay map, as ownsMap says, and
     * close sets it to null.
     */
    public MapScreen2 menuMap;
    public SceneEntry[] entries;
    public SceneEntry[] frontEntries;
    public SceneEntry[] backEntries;
    public SceneEntry[] overlayEntries;
    public ShortRecord[] records;
    public SceneLogic logic;
    public boolean ready;
    public int elapsed;
    // Blank updates before the scene shows; set when a script switches back into the scene.
    public int blankUpdates;
    // Set by a script to end the scene at the next update.
    public boolean pendingExit;

    public MenuScreen(final GameMain game) {
        this.game = game;
    }

    /**
     * Applies the scene's records once the scene is the current state.
     */
    public final void init() {
        // Records are optional and may hold null slots. ShortRecordA and ShortRecordB write
        // menuMap's camera, so menuMap must be set before init.
        if (this.records != null) {
            for (int i = 0; i < this.records.length; ++i) {
                if (this.records[i] != null) {
                    this.records[i].apply();
                }
            }
        }
    }

    /**
     * The order matters. Nothing runs until ready. Blank updates come before the exit check, so a
     * pending exit waits until they are used up. A skip counts only once sceneDelay has run out.
     */
    public final void update() {
        if (!this.ready) {
            return;
        }
        if (this.blankUpdates > 0) {
            --this.blankUpdates;
            return;
        }
        if (this.pendingExit) {
            this.pendingExit = false;
            this.close();
            return;
        }
        ++this.elapsed;
        // The first updates of a scene cannot be skipped.
        if (Config.sceneDelay > 0) {
            // sceneDelay is a shared static, and the same counter also gates pointer skips in
            // onPointerPressed.
            --Config.sceneDelay;
        }
        else if (GameConfig.isConfirmPressed()) {
            // Keys are cleared so the press that skipped the scene does not act again in play.
            GameConfig.clearKeys();
            this.close();
            return;
        }
        // A scene without logic closes on its first counted update.
        if (this.logic == null || this.elapsed >= this.logic.length) {
            this.close();
        }
    }

    public final void paint(final Graphics g) {
        // While blank updates remain, a map scene takes the path below: a black fill with the
        // entries drawn over it.
        if (this.type == 1 && this.blankUpdates <= 0) {
            this.menuMap.paint(g, 0, 0, true);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; ++i) {
                this.entries[i].draw(g, 0, 0);
            }
        }
    }

    /**
     * Ends the scene: an own map is dropped, the gameplay map gets its layers and its sub-map flag
     * back, and play goes on.
     */
    public final void close() {
        // ready goes false first, so update and pointer presses do nothing after this.
        this.ready = false;
        if (this.type == 1 && !this.ownsMap) {
            // The three entry arrays must be non-null here, even when empty. Layers 0, 1 and 2
            // match the SceneEntry types front, back and overlay.
            if (this.frontEntries.length > 0) {
                this.menuMap.removeSpritesFrom(this.frontEntries, 0);
            }
            if (this.backEntries.length > 0) {
                this.menuMap.removeSpritesFrom(this.backEntries, 1);
            }
            if (this.overlayEntries.length > 0) {
                this.menuMap.removeSpritesFrom(this.overlayEntries, 2);
            }
            this.menuMap.isSubMap = false;
        }
        else if (this.ownsMap) {
            this.menuMap.dispose();
        }
        else {
            // The entries were never added to a map, so each one frees its own sprites.
            for (int i = 0; i < this.entries.length; ++i) {
                this.entries[i].releaseSprites();
            }
        }
        this.menuMap = null;
        // After an own map the gameplay screen is set with all three flags true; otherwise with
        // all three false.
        if (this.ownsMap) {
            this.game.setState(this.game.gameplayScreen, true, true, true);
        }
        else {
            this.game.setState(this.game.gameplayScreen, false, false, false);
        }
    }

    /**
     * Drops references only; close does the sprite and map work.
     */
    public final void release() {
        this.entries = null;
        this.frontEntries = null;
        this.backEntries = null;
        this.overlayEntries = null;
        this.records = null;
        this.logic = null;
    }

    public final void onPointerPressed(final int x, final int y) {
        if (this.ready && Config.sceneDelay <= 0) {
            this.close();
        }
    }
}
