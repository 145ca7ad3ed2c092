package unnamed;

/**
 * A one-off effect animation "EGnn" at a place, moving dx, dy a frame. Mode 2 plays it once;
 * each ten more in the mode plays it once more. It is dead when it has played.
 */
public final class ScriptEffect extends Actor {

    public ScriptEffect(Actor mainHero, PathFinder finder, MapScreen2 map) {
        super(mainHero, finder, map);
        miniMapKind = 0;
    }

    public final void setup(int mode, int px, int py, int dx, int dy, String animName) {
        loadSprite(animName);
        // mode / 10 + 1 gives the play count. For example, mode 2 gives 1, 12 gives 2 and 25 gives
        // 3.
        setAction(0, mode / 10 + 1);
        x = px;
        y = py;
        moveDx = dx;
        moveDy = dy;
    }

    public final void update() {
        x += moveDx;
        y += moveDy;
        animate();
        if (finished) {
            dead = true;
        }
    }

    /**
     * Movement happens in update through moveDx and moveDy, so nothing is done here.
     */
    public final void updateMovement(MapScreen2 m) {
    }

    public final void dispose() {
        releaseSprites();
    }
}
