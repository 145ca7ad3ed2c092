package unnamed;

/**
 * Every enemy. Types above 45 are bosses: phase 0 and the boss bar. It walks at the hero when the
 * hero comes near, swings when it is level with the hero (or shoots, every fourth type), and on
 * death leaves an essence gem and sometimes a drop.
 */
public final class Boss extends Actor {

    // frame 1: the boss bar, its rect 0 the part that empties
    public static AnimationSprite bossIcons;

    public final Bar health = new Bar();
    public UiRect barRect;
    // 0..3 for bosses, -1 for the others
    public int phase = -1;
    public boolean cameraLocked;
    public int attack;
    public int defence;
    private boolean ranged;
    private int cooldown;

    public static final class Bar {
        public int value;
        public int maxValue;
    }

    public Boss(Actor mainHero, PathFinder finder, MapScreen2 map) {
        super(mainHero, finder, map);
        miniMapKind = 3;
        speed = 2;
    }

    /**
     * Gives the enemy of this type its sprite "E0"+type, its numbers and its place.
     */
    public final void spawnAt(int type, int px, int py) {
        actorType = type;
        id = type;
        loadSprite("E0" + type);
        // bosses (46 on) count three levels apiece
        int level = type > 45 ? (type - 45) * 3 : type;
        stats = new Stats();
        stats.level = level;
        // Level 3 gives reward 11, health 115, attack 15 and defence 6.
        stats.reward = 5 + level * 2;
        stats.category = 4 + type % 3;
        health.maxValue = 40 + level * 25;
        attack = 6 + level * 3;
        defence = level * 2;
        ranged = type % 4 == 3;
        if (type > 45) {
            phase = 0;
            // Bosses get four times the health: type 46 is level 3, so 115 * 4 = 460.
            health.maxValue *= 4;
            if (bossIcons == null) {
                bossIcons = new AnimationSprite("/UI_BOSS");
            }
            barRect = bossIcons.getFrame(1).getRect(0);
        }
        health.value = health.maxValue;
        setPosition(px, py);
        setDirection(2);
    }

    public final void update() {
        if (dead) {
            return;
        }
        if (action == DIE) {
            if (finished) {
                die();
            }
            return;
        }
        // No new decision while animating, stepping, following a path or off screen.
        if (isBusy() || pendingSteps > 0 || path != null || !visible) {
            return;
        }
        // Counts update calls; it is set after an attack or a blocked move.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        Actor hero = map.context.getMainHero();
        int dx = hero.x - x;
        int dy = hero.y - y;
        // Reacts only within 160 by 120 pixels of the hero, and not while the hero is dying.
        if (Math.abs(dx) > 160 || Math.abs(dy) > 120 || ((HudMenu) hero).dying) {
            return;
        }
        // Attacks only when level within half a tile; ranged reach is 120 pixels, melee reach
        // hitRange + 8.
        if (Math.abs(dy) < MapScreen2.tileSize / 2 && Math.abs(dx) <= (ranged ? 120 : hitRange + 8)) {
            setDirection(dx < 0 ? 2 : 3);
            setAction(ATTACK, 1);
            cooldown = 20;
            if (ranged) {
                Item shot = new Item(mainHero, pathFinder, map);
                shot.shoot(this, 1, attack, 0);
                map.addItem(shot);
            }
            return;
        }
        // closes the larger gap first; a wall in the way sends it round by a path
        int dir = Math.abs(dy) >= MapScreen2.tileSize / 2 && Math.abs(dx) <= hitRange ? (dy < 0 ? 1 : 0) : (dx < 0 ? 2 : 3);
        if (!move(map, dir, false)) {
            // Aims for the point hitRange beside the hero, on the side it comes from.
            walkTo(hero.x + (dx < 0 ? hitRange : -hitRange), hero.y);
            cooldown = 10;
        }
    }

    public final void takeHit(int dir, int power, Actor src) {
        // A flinching or dying enemy cannot be hit again until that action ends.
        if (dead || action == HURT || action == DIE) {
            return;
        }
        // Any other source has attack 0, so it deals the minimum damage of 1.
        int srcAttack = src instanceof HudMenu ? ((HudMenu) src).attackPower() : src instanceof Item ? ((Item) src).damage : 0;
        // the soul skill (power 1) takes an enemy at half health or less whole
        if (power == 1 && health.value * 2 <= health.maxValue) {
            health.value = 0;
        } else {
            // Attack 20 against defence 6 deals 20 - 3 = 17.
            int damage = srcAttack - defence / 2;
            if (damage < 1) {
                damage = 1;
            }
            if (power == 1000) {
                // Power 1000 deals half as much again: 17 becomes 25.
                damage = damage * 3 / 2;
            }
            health.value -= damage;
        }
        path = null;
        setDirection(src.x < x ? 2 : 3);
        if (health.value <= 0) {
            health.value = 0;
            setAction(DIE, 1);
            return;
        }
        setAction(HURT, 1);
        // A power-1000 hit from the side knocks the enemy one step along dir; its facing is kept.
        if (power == 1000 && dir >= 2) {
            int facing = getDirection();
            move(map, dir, true);
            setDirection(facing);
        }
    }

    private void die() {
        dead = true;
        Item gem = new Item(mainHero, pathFinder, map);
        gem.gem(this);
        map.addItem(gem);
        int roll = Utils.nextIntBelow(100);
        // Bosses always drop; other enemies drop on 40 rolls in 100.
        if (roll < 40 || phase >= 0) {
            // gold, or the first potion of a kind (hp, mp, spirit)
            Item2 item = Item2.money(10 + stats.level * 5);
            // Scanning backwards means the lowest matching index wins; with no match the drop
            // stays gold.
            if (roll >= 25) {
                Equipment[] consumables = GameConfig.inventory.consumables;
                for (int i = consumables.length - 1; i >= 0; i--) {
                    if (consumables[i].item.type == roll % 3) {
                        item = consumables[i].item;
                    }
                }
            }
            map.insertSortedActor(new Drop(mainHero, pathFinder, map, item, x, y));
        }
        GameConfig.playerStats.addExp(stats.reward);
        map.removeActor(this);
        // Runs after removal, so the check no longer counts this enemy.
        map.checkBossCleared();
    }
}
