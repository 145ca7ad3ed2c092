/*
 * Keeps the player's item counts in fixed slots built once by the constructor, one Equipment per
 * item. talentStones and charms hold the same Equipment objects as refineMaterials, so a count
 * changed through one array shows in the other. Lookups go by item name, so any Item2 carrying a
 * slot's name reaches that slot. save and load walk consumables, refineMaterials and
 * evolveMaterials in the same order, 7 + 6 + 6 = 19 ints, so changing the order or number of slots
 * changes the save layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The bag: fixed slots, one per item the game has, each kept with its item even at count 0.
 * The portable shop sells from the same slots.
 */
public final class Inventory {
    public Equipment[] consumables;
    public Equipment[] refineMaterials;
    public Equipment[] evolveMaterials;
    public Equipment[] talentStones;
    public Equipment[] charms;

    public Inventory() {
        // The fifth argument goes to whichever effect field the type selects, so 30 on a type 0
        // item becomes hpPercent 30.
        consumables = new Equipment[] {
                new Equipment(new Item2(0, "小还丹", 25, 30, "恢复三成生命。")),
                new Equipment(new Item2(0, "大还丹", 60, 60, "恢复六成生命。")),
                new Equipment(new Item2(0, "九转还魂丹", 150, 100, "生命全满。")),
                new Equipment(new Item2(1, "聚灵丹", 30, 40, "恢复四成灵力。")),
                new Equipment(new Item2(1, "天灵丹", 100, 100, "灵力全满。")),
                new Equipment(new Item2(2, "元神丹", 40, 50, "恢复50点元神，吸魂心法需要元神。")),
                new Equipment(new Item2(3, "延寿丹", 200, 20, "增加装备的变身的肉体强度。")) };
        refineMaterials = new Equipment[] {
                new Equipment(new Item2(4, "下品天赋石", 150, 1, "炼妖炉炼制天赋时使用。")),
                new Equipment(new Item2(4, "中品天赋石", 400, 2, "炼妖炉炼制天赋时使用。")),
                new Equipment(new Item2(4, "上品天赋石", 1000, 3, "炼妖炉炼制天赋时使用。")),
                new Equipment(new Item2(5, "灵犀神符", 300, 10, "精炼转职时使用，提高成功率。")),
                new Equipment(new Item2(5, "玄武神符", 800, 20, "精炼转职时使用，提高成功率。")),
                new Equipment(new Item2(5, "辉龙神符", 2000, 30, "精炼转职时使用，提高成功率。")) };
        // These arrays share the first three and last three refine slots rather than copying them.
        talentStones = new Equipment[] { refineMaterials[0], refineMaterials[1], refineMaterials[2] };
        charms = new Equipment[] { refineMaterials[3], refineMaterials[4], refineMaterials[5] };
        // One boss item for each weapon evolution, in weapon order.
        evolveMaterials = new Equipment[] {
                new Equipment(new Item2(6, "熊王胆", 500, 0, "灰熊怪掉落，铁匠处进化铁棒时使用。")),
                new Equipment(new Item2(6, "百虫甲", 800, 0, "百虫王掉落，铁匠处进化铜棒时使用。")),
                new Equipment(new Item2(6, "蛛母丝", 1200, 0, "蜘蛛精掉落，铁匠处进化银棒时使用。")),
                new Equipment(new Item2(6, "秃鹫羽", 1600, 0, "秃鹫掉落，铁匠处进化金棒时使用。")),
                new Equipment(new Item2(6, "大鹏翎", 2200, 0, "大鹏掉落，铁匠处进化玄铁棒时使用。")),
                new Equipment(new Item2(6, "神眼石", 3000, 0, "二郎神掉落，铁匠处进化如意金箍棒时使用。")) };
    }

    private Equipment find(Item2 item) {
        // talentStones and charms are left out because their slots are already in refineMaterials.
        Equipment[][] shelves = { consumables, refineMaterials, evolveMaterials };
        for (int i = 0; i < shelves.length; i++) {
            for (int j = 0; j < shelves[i].length; j++) {
                if (shelves[i][j].item.name.equals(item.name)) {
                    return shelves[i][j];
                }
            }
        }
        // A name no slot has, such as money of type 7, gives null, and addItem and removeItem then
        // do nothing.
        return null;
    }

    // a slot holds at most 99 of an item
    public final void addItem(Item2 item) {
        Equipment slot = find(item);
        // At 99 the extra item is dropped without notice.
        if (slot != null && slot.count < 99) {
            slot.count++;
        }
    }

    public final void removeItem(Item2 item) {
        Equipment slot = find(item);
        // The count never goes below 0.
        if (slot != null && slot.count > 0) {
            slot.count--;
        }
    }

    // The first medicine of that type still held, or null.
    public final Item2 findByType(int type) {
        // Only consumables are searched, so types 4 to 7 always give null; type 0 returns 小还丹
        // before 大还丹 while any is held.
        for (int i = 0; i < consumables.length; i++) {
            if (consumables[i].item.type == type && consumables[i].count > 0) {
                return consumables[i].item;
            }
        }
        return null;
    }

    public final void save(SaveWriter out) {
        Equipment[][] shelves = { consumables, refineMaterials, evolveMaterials };
        for (int i = 0; i < shelves.length; i++) {
            for (int j = 0; j < shelves[i].length; j++) {
                // Counts go out in slot order with no header; load must read them in exactly this
                // order.
                out.writeInt(shelves[i][j].count);
            }
        }
    }

    public final void load(DataInputStream in) throws IOException {
        Equipment[][] shelves = { consumables, refineMaterials, evolveMaterials };
        for (int i = 0; i < shelves.length; i++) {
            for (int j = 0; j < shelves[i].length; j++) {
                // A stream holding fewer than 19 ints throws EOFException from readInt after the
                // earlier slots have already been overwritten.
                shelves[i][j].count = in.readInt();
            }
        }
    }
}
