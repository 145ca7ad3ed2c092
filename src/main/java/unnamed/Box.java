package unnamed;

/**
 * A pushable box (id -2): key 5 next to it pushes it one tile away from the hero, if the tile
 * beyond is free.
 */
public final class Box extends Actor {

    // the map's actor type of a box
    public static final int TYPE = -2;

    public Box(int type, Actor mainHero, PathFinder finder, MapScreen2 map) {
        super(mainHero, finder, map);
        actorType = type;
        id = TYPE;
        loadSprite("XZ");
    }

    public final void push() {
        Actor hero = map.context.getMainHero();
        int dx = tileX - hero.tileX;
        int dy = tileY - hero.tileY;
        // Pushes along x first, then y; on the hero's own tile it uses the hero's facing.
        int dir = dx < 0 ? 2 : dx > 0 ? 3 : dy < 0 ? 1 : dy > 0 ? 0 : hero.getDirection();
        // A blocked move leaves the box where it is.
        move(map, dir, false);
    }
}
