package unnamed;

/**
 * A trigger area of a map that runs the script named by role. Kind 1 runs when the map is loaded;
 * the others run when the main hero walks into the area, or with the key flag while the hero
 * stands in it and presses 5. One that is not persistent runs once per map load.
 */
public final class Entity {
    public String role;
    public UiRect bounds;
    public boolean persistent;
    public int kind;
    private boolean onKey;
    private Actor actor;
    private boolean fired;
    private boolean inside;
    private ScriptFrame frame;

    public Entity(final boolean onKey, final Actor actor) {
        this.onKey = onKey;
        this.actor = actor;
    }

    /**
     * True when the script was started; the caller stops scanning the triggers for this frame.
     */
    public final boolean tryFire(final GameScene scene) {
        final Actor hero = scene.getMainHero();
        // True only on the first check after being outside, so a walk-in trigger fires once per
        // entry, not every frame.
        final boolean entered = !this.inside;
        // Only the hero's x, y point is tested, and it is updated even when nothing fires.
        this.inside = this.bounds.contains(hero.x, hero.y);
        // A script still running from this trigger blocks a second start.
        if (!this.inside || this.fired && !this.persistent || this.frame != null && this.frame.running) {
            return false;
        }
        // Key triggers fire on confirm at any time inside; the others only on the entering check.
        if (this.onKey ? !GameConfig.isConfirmPressed() : !entered) {
            return false;
        }
        this.fire(scene);
        return true;
    }

    public final void fire(final GameScene scene) {
        this.fired = true;
        // The script runs as the bound actor, or as the hero when there is none.
        this.frame = BattleScreen.loadScript(this.role, this.actor != null ? this.actor : scene.getMainHero(), false);
        BattleScreen.run(this.frame);
    }
}
