package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Player-wide progress: money and essence, the weapon, the three forms and the "smswp" record.
 * The weapon has 7 kinds of 3 levels each; weaponLevel 2, 5, 8 ... end a kind, and the next
 * kind is reached by evolving at the blacksmith.
 */
public final class Animator {
    public static int money;
    public static int essence;

    public static int weaponLevel;
    public static int weaponEssence;

    /**
     * There are 7 kinds with 3 levels each, so levels run 0 to 20 and 20 is the third level of the
     * last kind.
     */
    private static final int LAST_LEVEL = 20;
    private static final String[] weaponNames = { "木棒", "铁棒", "铜棒", "银棒", "金棒", "玄铁棒", "如意金箍棒" };
    // Per weapon level: max hp, max mp, attack, defence, crit.
    private static final int[] bonusSteps = { 30, 10, 6, 3, 1 };
    // First weapon level of each kind.
    public static int[][] weaponTable = { { 0 }, { 3 }, { 6 }, { 9 }, { 12 }, { 15 }, { 18 } };

    // Forms, index 1..3 (媚妖, 灰熊怪, 精细鬼); slot 0 stands for no form.
    public static int[] formLevels;
    public static int[] formExp;
    public static int[] vitality;
    public static int[] talents;
    public static int[] expToNext = { 500, 1500, 3000, 5000 };
    public static int[] transformCosts = { 1000, 3000, 6000, 10000 };
    public static int[] stunValues = { 0, 10, 20, 35, 50 };
    public static int[] successRates = { 0, 40, 40, 40 };
    public static int equippedForm;
    public static boolean transformed;

    // The "smswp" record.
    public static int coins;
    public static int lives;
    public static int stage;
    public static int speed;

    static {
        reset();
    }

    public static void reset() {
        // A new game arms the shop's tutorials (GameConfig.setNewGame), whose first job change is paid.
        money = transformCosts[0];
        essence = 0;
        weaponLevel = 0;
        weaponEssence = 0;
        // Forms are had in order: the form menus step down only onto a form that is had.
        formLevels = new int[] { 0, 1, 1, 0 };
        formExp = new int[4];
        vitality = new int[] { 0, 100, 100, 100 };
        talents = new int[4];
        equippedForm = 0;
        transformed = false;
    }

    public static int getKind() {
        // Levels 0-2 are kind 0 and levels 18-20 are kind 6.
        return weaponLevel / 3;
    }

    public static int iconFor(int kind) {
        return Math.min(kind, weaponNames.length - 1);
    }

    private static int bonusAt(int row, int level) {
        // Row 0 at level 4 gives 30 * 5 = 150.
        return bonusSteps[row] * (level + 1);
    }

    // Attack, defence and crit (stat 0..2) of a weapon kind at its first level.
    public static int valueAt(int kind, int stat) {
        // Stats 0..2 map to rows 2..4. Kind 2's attack is bonusAt(2, 6) = 6 * 7 = 42.
        return bonusAt(stat + 2, weaponTable[iconFor(kind)][0]);
    }

    // col 0 is the current weapon level, col 1 the level after an upgrade.
    public static int getBonus(int row, int col) {
        // With col 1 at level 20 the cap holds the bonus at level 20.
        return bonusAt(row, Math.min(weaponLevel + col, LAST_LEVEL));
    }

    public static String getWeaponName() {
        return weaponNames[getKind()];
    }

    public static String getWeaponInfo() {
        String next = getKind() < weaponNames.length - 1 ? "进化后:" + weaponNames[getKind() + 1] : "已是最强武器";
        // weaponLevel % 3 + 1 is the level within the kind, from 1 to 3.
        return getWeaponName() + " " + (weaponLevel % 3 + 1) + "级|" + next;
    }

    // The next weapon level costs essence, money and a player level; an evolution also a boss item.
    public static int getEssenceCost() {
        // At level 2 the next level costs 30 * 9 = 270 essence, and getMoneyCost gives 100 * 9 =
        // 900.
        return 30 * (weaponLevel + 1) * (weaponLevel + 1);
    }

    public static int getMoneyCost() {
        return 100 * (weaponLevel + 1) * (weaponLevel + 1);
    }

    public static int getRequiredLevel() {
        // Past the last weapon the level can never be reached (the cap is 99).
        return weaponLevel >= LAST_LEVEL ? 100 : 1 + weaponLevel * 4;
    }

    public static String getMaterialName() {
        if (weaponLevel % 3 != 2 || weaponLevel >= LAST_LEVEL) {
            return "无";
        }
        return GameConfig.inventory.evolveMaterials[getKind()].item.name;
    }

    public static int getMaterialCount() {
        // Evolving kind k takes k + 1 materials, and only on a kind's last level.
        return weaponLevel % 3 == 2 ? getKind() + 1 : 0;
    }

    public static void upgradeWeapon() {
        if (weaponLevel < LAST_LEVEL) {
            weaponLevel++;
        }
    }

    public static String getCharacterSuffix() {
        return String.valueOf(getKind());
    }

    // The weapon the super shop offers: the next kind.
    public static int weaponIndex() {
        return Math.min(getKind() + 1, weaponNames.length - 1);
    }

    // 0 locked, 1 can be bought (the weapon is ready to evolve), 2 the last weapon is owned.
    public static int weaponState() {
        if (getKind() == weaponNames.length - 1) {
            return 2;
        }
        return weaponLevel % 3 == 2 ? 1 : 0;
    }

    public static String nameOf(int level) {
        // The kind of an absolute weapon level, in the same way as getKind.
        return weaponNames[level / 3];
    }

    /**
     * Writes the whole player state; load reads it back in the same order.
     */
    public static void save(SaveWriter out) {
        out.writeInt(money);
        out.writeInt(essence);
        out.writeInt(weaponLevel);
        out.writeInt(weaponEssence);
        // Form slot 0 is not saved, since it stands for no form.
        for (int i = 1; i < 4; i++) {
            out.writeInt(formLevels[i]);
            out.writeInt(formExp[i]);
            out.writeInt(vitality[i]);
            out.writeInt(talents[i]);
        }
        out.writeInt(equippedForm);
        Stats stats = GameConfig.playerStats;
        out.writeInt(stats.level);
        out.writeInt(stats.exp);
        out.writeInt(stats.hp);
        out.writeInt(stats.mp);
        out.writeInt(stats.spirit);
        for (int i = 0; i < 3; i++) {
            out.writeInt(GameConfig.skillLevels[i]);
        }
        // The inventory and the task block must be read back by load in this same order.
        GameConfig.inventory.save(out);
        // The task count is saved so a save with fewer or more tasks still loads. Extra statuses
        // are skipped, and missing ones keep their current value.
        out.writeInt(GameConfig.tasks.length);
        for (int i = 0; i < GameConfig.tasks.length; i++) {
            out.writeInt(GameConfig.tasks[i].status);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        money = in.readInt();
        essence = in.readInt();
        weaponLevel = in.readInt();
        weaponEssence = in.readInt();
        for (int i = 1; i < 4; i++) {
            formLevels[i] = in.readInt();
            formExp[i] = in.readInt();
            vitality[i] = in.readInt();
            talents[i] = in.readInt();
        }
        equippedForm = in.readInt();
        // The hero is rebuilt untransformed.
        transformed = false;
        Stats stats = GameConfig.playerStats;
        stats.level = in.readInt();
        stats.exp = in.readInt();
        stats.hp = in.readInt();
        stats.mp = in.readInt();
        stats.spirit = in.readInt();
        for (int i = 0; i < 3; i++) {
            GameConfig.skillLevels[i] = in.readInt();
        }
        GameConfig.inventory.load(in);
        int taskCount = in.readInt();
        for (int i = 0; i < taskCount; i++) {
            int status = in.readInt();
            if (i < GameConfig.tasks.length) {
                GameConfig.tasks[i].status = status;
            }
        }
    }
}
