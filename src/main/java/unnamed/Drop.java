package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gold or an item an enemy leaves. It hops up, then lies until the hero steps on it (collected)
 * or it blinks out after a while. Drops live in GameScene.drops, not in the actor list.
 */
public final class Drop extends Actor {

    public boolean collected;
    public Item2 item;
    public int drawOrder;
    private int life;

    public Drop(Actor mainHero, PathFinder finder, MapScreen2 map, Item2 item, int px, int py) {
        super(mainHero, finder, map);
        this.item = item;
        loadSprite("DL");
        // Item type 7 shows action 0, every other type action 1.
        setAction(item.type == 7 ? 0 : 1, -1);
        x = px;
        y = py;
        drawOrder = py;
    }

    public final void tick() {
        life++;
        animate();
        Actor hero = map.context.getMainHero();
        // No pickup in the first 8 ticks, so the hop finishes first; reach is 12 pixels.
        if (life > 8 && isNear(hero, 12)) {
            collected = true;
            dead = true;
        } else if (life > 400) {
            dead = true;
        }
    }

    protected final void drawAt(Graphics g, int sx, int sy) {
        // hops for the first frames, blinks before it goes
        if (life < 300 || (life & 2) == 0) {
            // Hop height (8 - life) * life / 2: 0 at ticks 0 and 8, and 8 pixels at tick 4.
            super.drawAt(g, sx, sy - (life < 8 ? (8 - life) * life / 2 : 0));
        }
    }
}
