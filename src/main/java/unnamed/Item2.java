/*
 * Describes one inventory item: its name, description, sale price and a single effect value. The
 * constructor stores that value only in the field chosen by the type and leaves the other fields
 * at 0. getPrice turns the sale price into a buying price, and getDescription and getEffectText
 * build display text from it and from the effect field of the type.
 */
package unnamed;

/**
 * An inventory item. Its type says which effect field counts: 0 hp, 1 mp, 2 spirit, 3 vitality
 * of the equipped form, 4 talent stone, 5 charm, 6 boss item, 7 money.
 */
public final class Item2 {
    public int type;
    public String name;
    public String description;
    public int price;
    public int hpPercent;
    public int mpPercent;
    public int spiritAmount;
    public int growthGain;
    public int talentBonus;
    public int successBonus;
    public int amount;

    public Item2(int type, String name, int price, int value, String description) {
        this.type = type;
        this.name = name;
        this.price = price;
        this.description = description;
        // Type 6 and any unknown type keep no value.
        switch (type) {
        case 0:
            hpPercent = value;
            break;
        case 1:
            mpPercent = value;
            break;
        case 2:
            spiritAmount = value;
            break;
        case 3:
            growthGain = value;
            break;
        case 4:
            talentBonus = value;
            break;
        case 5:
            successBonus = value;
            break;
        case 7:
            amount = value;
            break;
        }
    }

    /**
     * Money costs nothing and has no description; the sum lives in amount.
     */
    public static Item2 money(int amount) {
        return new Item2(7, "金钱", 0, amount, "");
    }

    // price is what selling pays; buying costs twice that, three times in the portable shop.
    public final int getPrice(boolean special) {
        // For example 小还丹, price 25, costs 50 normally and 75 in the portable shop.
        return special ? price * 3 : price * 2;
    }

    public final String getDescription(boolean special) {
        return description + "价格:" + getPrice(special) + "金钱";
    }

    public final String getEffectText() {
        switch (type) {
        case 0:
            return "生命恢复" + hpPercent + "%";
        case 1:
            return "灵力恢复" + mpPercent + "%";
        case 2:
            return "元神恢复" + spiritAmount;
        case 3:
            return "变身肉体强度+" + growthGain;
        case 4:
            return "变身天赋+" + talentBonus;
        case 5:
            return "转职成功率+" + successBonus + "%";
        case 7:
            return "金钱x" + amount;
        }
        // Type 6 and any other type show the plain description.
        return description;
    }
}
