package unnamed;

/**
 * The hero's numbers. getStat adds the weapon's bonus (Animator.getBonus) to the values of the
 * level.
 */
public final class Stats {
    public int level;
    public int exp;
    public int hp;
    public int mp;
    public int spirit;
    public int maxSpirit;
    // An enemy's: the essence and exp it gives, and its kind (4..6) for Animator.formExp.
    public int reward;
    public int category;

    public Stats() {
        level = 1;
        exp = 0;
        // The starting hp and mp already include Animator's current weapon bonus.
        hp = getStat(7);
        mp = getStat(8);
        maxSpirit = 100;
        spirit = maxSpirit;
    }

    /**
     * 1 hp, 2 mp, 3 attack, 4 defence, 5 crit, 6 exp, 7 max hp, 8 max mp, 9 exp for the next level.
     */
    public final int getStat(int i) {
        switch (i) {
        case 1:
            return hp;
        case 2:
            return mp;
        case 3:
            return 10 + 3 * (level - 1) + Animator.getBonus(2, 0);
        case 4:
            return 5 + 2 * (level - 1) + Animator.getBonus(3, 0);
        case 5:
            return 5 + Animator.getBonus(4, 0);
        case 6:
            return exp;
        case 7:
            return 200 + 20 * (level - 1) + Animator.getBonus(0, 0);
        case 8:
            return 100 + 5 * (level - 1) + Animator.getBonus(1, 0);
        case 9:
            // For example, level 1 needs 100 exp and level 2 needs 250.
            return 50 * level * level + 50;
        }
        return 0;
    }

    public final void addExp(int amount) {
        exp += amount;
        // One gain can give several levels. At level 99, exp keeps growing with no limit.
        while (level < 99 && exp >= getStat(9)) {
            exp -= getStat(9);
            levelUp();
        }
    }

    // A new level refills hp and mp; 99 is the last.
    public final void levelUp() {
        if (level < 99) {
            level++;
        }
        // Even at level 99 this still refills hp and mp.
        hp = getStat(7);
        mp = getStat(8);
    }
}
