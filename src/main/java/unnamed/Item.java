package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot (kind 0 the hero's, kind 1 an enemy's) flying straight until it leaves the view or hits
 * a wall, or an essence gem (kind 1, type 299) that drifts to a hero within 30 px.
 */
public final class Item extends Actor {

    public int kind;
    public int typeId;
    // 0 flies left, 1 right
    public int facing;
    public int damage;
    public int collected;
    private int life;

    public Item(Actor mainHero, PathFinder finder, MapScreen2 map) {
        super(mainHero, finder, map);
        miniMapKind = 0;
    }

    /**
     * Fired by `from` at its facing, dy pixels off its line.
     */
    public final void shoot(Actor from, int kind, int damage, int dy) {
        this.kind = kind;
        this.damage = damage;
        // The shot takes the shooter's drawMode as its facing. 0 flies left at -6 px per update.
        facing = from.drawMode;
        loadSprite("ZD" + kind);
        drawMode = facing;
        x = from.x;
        y = from.y + dy;
        moveDx = facing == 0 ? -6 : 6;
        // At 6 px per update, 40 updates carry the shot at most 240 px.
        life = 40;
    }

    /**
     * The essence an enemy leaves; it carries the enemy's stats for the reward.
     */
    public final void gem(Boss from) {
        kind = 1;
        // typeId 299 marks a gem, and updateMovement never moves a gem in a straight line.
        typeId = 299;
        // The gem holds the same Stats object as the enemy it came from.
        stats = from.stats;
        loadSprite("JY");
        x = from.x;
        y = from.y;
    }

    public final void updateMovement(MapScreen2 m) {
        animate();
        if (typeId == 299) {
            Actor hero = m.context.getMainHero();
            if (isNear(hero, 30)) {
                // A gem moves at most 3 px per axis per update, and never past the hero.
                x += hero.x > x ? Math.min(3, hero.x - x) : -Math.min(3, x - hero.x);
                y += hero.y > y ? Math.min(3, hero.y - y) : -Math.min(3, y - hero.y);
                m.markDirty();
            }
            return;
        }
        x += moveDx;
        // Pixel positions are divided into tiles. The shot dies when its life runs out or its tile
        // cannot be stood on.
        if (--life <= 0 || !m.canStandAt(this, x / MapScreen2.tileSize, y / MapScreen2.tileSize)) {
            dead = true;
        }
    }

    /**
     * The glow of a gem about to be taken: frame 1 of its sprite.
     */
    public final void drawOverlay(Graphics g, int camX, int camY) {
        // Only a sprite with more than one frame draws the glow.
        if (anim != null && anim.sheet != null && anim.sheet.frames.length > 1) {
            anim.getFrame(1).draw(g, x - camX, y - camY);
        }
    }
}
