/*
 * Static formulas for each skill's use cost, upgrade prices and description text. The cost value
 * also appears inside the description.
 */
package unnamed;

/**
 * Skill 0 吸魂心法 costs spirit, skills 1 横扫千军 and 2 灭天无双 cost mp. A level of -1 means not
 * learned; upgrades go from 0 to 4.
 */
public final class SkillCost {
    private static final String[] names = { "吸魂心法", "横扫千军", "灭天无双" };
    private static final String[] descriptions = {
            "攻击敌人有几率将其变为精元吸收，等级越高吸收成功率越高。7键释放，",
            "挥棒横扫身边的敌人。1键释放，",
            "天雷打击全屏的敌人。9键释放，" };

    /**
     * A negative level is priced as level 0. At level 2, skill 1 costs 20 and any skill other than
     * 0 or 1 costs 50.
     */
    public static int cost(int skill, int level) {
        if (level < 0) {
            level = 0;
        }
        switch (skill) {
        case 0:
            return 20;
        case 1:
            return 10 + 5 * level;
        }
        return 30 + 10 * level;
    }

    public static int getEssenceCost(int skill, int level) {
        // For example, skill 2 at level 1 costs 2*3*200 = 1200 essence, and by the next method
        // 3000 money.
        return (level + 1) * (skill + 1) * 200;
    }

    public static int getMoneyCost(int skill, int level) {
        return (level + 1) * (skill + 1) * 500;
    }

    public static String getSkillName(int skill) {
        return names[skill];
    }

    public static String getDescription(int skill, int level) {
        String text = descriptions[skill] + "消耗" + cost(skill, level) + (skill == 0 ? "元神。" : "灵力。");
        if (level < 0) {
            return "尚未学会。" + text;
        }
        return text;
    }
}
