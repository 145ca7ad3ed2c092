/*
 * Drives the in-game menu end to end through the game's own update and paint calls, setting player
 * state directly between key taps. startLevel builds one game and brings it into a playing level.
 * newPlayer then runs before each test: it returns to the level and resets the inventory, skills,
 * tutorial flags and player level. Tests open the menu with open and tap keys with key, which runs
 * frames and gathers the queued message texts through said, and they compare those texts and the
 * fields read back through Host. Every test shares the one game object, so each has to end with
 * the level current; d8 does this by starting a new game.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (D1-D9: GameMain.shopScreen, states 14-28) opened with the left soft key in a
 * started game. As in LevelPlayTest the MIDlet's loop is stopped once the level plays, and the
 * test runs GameMain.update and paint frame by frame, so a fault in a panel's paint fails the test.
 */
public class ShopMenuTest {
    /**
     * Host key codes under short names. press and key also take the character codes '5' and '7'
     * directly.
     */
    static final int F = Host.FIRE, L = Host.SOFT_LEFT, B = Host.SOFT_RIGHT, U = Host.UP, D = Host.DOWN,
            LE = Host.LEFT, R = Host.RIGHT;
    /**
     * game is the single object every test drives. g is the Graphics of an off-screen 240 by 320
     * image that each paint call draws into.
     */
    static Object game, g;

    @BeforeClass
    public static void startLevel() throws Exception {
        // Presses 5 up to 200 times, emptying the message queue after each press so it cannot hold
        // the game up, until playing() holds. The map's triggers are then removed so none of them
        // can fire during the tests.
        game = Host.newGameInLevel();
        g = Host.call(Host.call("javax.microedition.lcdui.Image", "createImage", 240, 320), "getGraphics");
        for (int i = 0; i < 200 && !playing(); i++) {
            press('5', 1);
            said();
        }
        // The failure message includes Host.errors so a run that never reaches play shows what
        // went wrong.
        assertTrue("no play " + Host.errors(), playing());
        ((Vector) Host.get(Host.get(scene(), "map"), "triggers")).removeAllElements();
    }

    static boolean playing() {
        // Five conditions must all hold: the level scene is current, its state is 0, no intro is
        // showing, dialog mode is off, and loading has reached 100.
        return Host.get(game, "currentState") == scene() && (Integer) Host.get(scene(), "state") == 0
                && !(Boolean) Host.get("unnamed.GameScene", "showIntro") && !(Boolean) Host.get("unnamed.GameConfig", "dialogMode")
                && (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100;
    }

    static Object scene() { return Host.get(game, "gameplayScreen"); }
    static Object shop() { return Host.get(game, "shopScreen"); }
    static Object cur() { return Host.get(game, "currentState"); }
    /**
     * The shop screen's state number, 14 to 28 in these tests; 14 is the first tab.
     */
    static int state() { return (Integer) Host.get(shop(), "state"); }
    static int anim(String f) { return (Integer) Host.get("unnamed.Animator", f); }
    static void anim(String f, int v) { Host.set("unnamed.Animator", f, v); }
    static int[] arr(String f) { return (int[]) Host.get("unnamed.Animator", f); }
    static Object stats() { return Host.get("unnamed.GameConfig", "playerStats"); }
    static int[] skills() { return (int[]) Host.get("unnamed.GameConfig", "skillLevels"); }
    /**
     * Inventory shelves are arrays fetched by field name. For example, slot("consumables", 0) is
     * the first consumable slot. count, item, price and name all read through it.
     */
    static Object slot(String shelf, int i) { return ((Object[]) Host.get(Host.get("unnamed.GameConfig", "inventory"), shelf))[i]; }
    static int count(String shelf, int i) { return (Integer) Host.get(slot(shelf, i), "count"); }
    static void count(String shelf, int i, int n) { Host.set(slot(shelf, i), "count", n); }
    static Object item(String shelf, int i) { return Host.get(slot(shelf, i), "item"); }
    static int price(String shelf, int i) { return (Integer) Host.get(item(shelf, i), "price"); }
    static String name(String shelf, int i) { return (String) Host.get(item(shelf, i), "name"); }

    static void frames(int n) {
        // Each frame refreshes the key state before update reads it, then paints into g, so any
        // paint fault raises during the test.
        for (int k = 0; k < n; k++) {
            Host.call("unnamed.GameConfig", "updateKeys");
            Host.call(game, "update");
            Host.call(game, "paint", g);
        }
    }

    /**
     * Holds code down for n frames, then releases it and runs two more frames so the release is
     * handled before the next press. d3 uses press('5', 6) to hold 5 across several deposits.
     */
    static void press(int code, int n) {
        Host.call("unnamed.GameConfig", "keyPressed", code);
        frames(n);
        Host.call("unnamed.GameConfig", "keyReleased", code);
        frames(2);
    }

    /** The toasts queued so far ("|" between them); the queue is emptied so the menu runs on. */
    static String said() {
        // Collects the active cutscene (if any) followed by the queued ones, keeps only Message
        // objects, and joins them with '|'.
        StringBuffer sb = new StringBuffer();
        Vector q = (Vector) Host.get("unnamed.GameConfig", "cutsceneQueue");
        Vector all = new Vector();
        // The running cutscene goes first so the result keeps display order.
        if ((Boolean) Host.get("unnamed.GameConfig", "cutsceneActive")) all.addElement(Host.get("unnamed.GameConfig", "currentCutscene"));
        for (int i = 0; i < q.size(); i++) all.addElement(q.elementAt(i));
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            if (!o.getClass().getName().equals("unnamed.Message")) continue;
            String[] lines = (String[]) Host.get(Host.get(o, "text"), "lines");
            if (sb.length() > 0) sb.append('|');
            // A message's lines are appended without a separator, so a message with lines "A" and
            // "B" reads "AB".
            for (int j = 0; j < lines.length; j++) sb.append(lines[j]);
        }
        // Clearing the queue lets the menu take the next key instead of waiting on a toast.
        Host.call("unnamed.GameMain", "clearCutsceneQueue");
        return sb.toString();
    }

    /** One tap of each key; returns what the menu said. */
    static String key(int... codes) {
        // Each code gets its own tap and its own said() call. key(D, F) where only F speaks
        // returns that single text; two speaking taps give "X|Y".
        StringBuffer sb = new StringBuffer();
        for (int c : codes) {
            press(c, 1);
            String s = said();
            if (s.length() > 0) sb.append(sb.length() > 0 ? "|" : "").append(s);
        }
        return sb.toString();
    }

    static void open(int st) {
        assertSame(scene(), cur());
        // the level takes the key only while the hero is idle (an attack may still run)
        for (int i = 0; i < 30 && cur() != shop(); i++) {
            key(L);
            frames(4);
        }
        assertSame(shop(), cur());
        assertEquals(14, state());
        // Any other start state is forced with setState, and two frames paint it before the first
        // key.
        if (st != 14) {
            Host.call(shop(), "setState", st);
            frames(2);
        }
    }

    static void close() {
        // Nested panels need several Backs, so up to six are tapped until the level is current
        // again.
        for (int i = 0; i < 6 && cur() == shop(); i++) key(B);
        assertSame(scene(), cur());
    }

    @Before
    public void newPlayer() {
        // Fails early if an earlier test left recorded errors.
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
        // Leaves the menu if a failed test stopped inside it.
        if (cur() != scene()) close();
        Host.call("unnamed.Animator", "reset");
        // A fresh Inventory replaces whatever earlier tests bought or sold.
        Host.set("unnamed.GameConfig", "inventory", Host.create("unnamed.Inventory"));
        // The first skill starts at level 0 and the other two at -1, which d4 reports as not yet
        // learned.
        Host.set("unnamed.GameConfig", "skillLevels", new int[] { 0, -1, -1 });
        Host.set("unnamed.GameConfig", "equipTutorial", false);
        Host.set("unnamed.GameConfig", "refineTutorial", false);
        Host.set("unnamed.GameConfig", "jobChangeUnlocked", false);
        Host.set(stats(), "level", 1);
    }

    @Test
    public void d0NewGameMenuOpensOnTheForgeTutorial() {
        // a new game arms both tutorials and has the money of the first job change
        Host.set("unnamed.GameConfig", "equipTutorial", true);
        Host.set("unnamed.GameConfig", "refineTutorial", true);
        open(14);
        // With the tutorial armed, Back on tab 14 only prompts and the menu stays open.
        assertEquals("请向右选择", key(B));
        assertEquals("选择精炼转职", key(R, R));
        assertEquals("选择灰熊怪", key(D, D, F));
        assertEquals(25, state());
        assertEquals("转职需要一定数量的金钱", key(D, F));
        assertEquals(0, anim("money"));
        String s = "";
        // Alternates F and R for up to 300 rounds while the transform runs, gathering every
        // message.
        for (int i = 0; i < 300 && (Boolean) Host.get(shop(), "transforming"); i++) s += key(F, R);
        assertTrue(s, s.endsWith("转职成功|转职后变身更容易击晕敌人"));
        assertEquals(2, arr("formLevels")[2]);
        assertEquals("选择灰熊怪", key(B, F));
        assertEquals("装备成功,游戏中按0键即可变身", key(D, F));
        // Finishing the tutorial clears both tutorial flags.
        assertFalse((Boolean) Host.get("unnamed.GameConfig", "equipTutorial") || (Boolean) Host.get("unnamed.GameConfig", "refineTutorial"));
        key(B, B);
        assertSame(scene(), cur());
    }

    @Test
    public void d1TabRingHeaderAndF2() {
        open(14);
        String[] header = (String[]) Host.get(Host.get(shop(), "headerText"), "lines");
        // The header's first line must be a prefix of the current task text.
        assertTrue(header[0], ((String) Host.call("unnamed.ShopScreen", "getCurrentTaskText")).startsWith(header[0]));
        // Right walks the tabs 14 → 18 → 22 → 27 and wraps back to 14.
        int[] ring = { 18, 22, 27, 14 };
        for (int i = 0; i < 4; i++) {
            key(R);
            assertEquals(ring[i], state());
        }
        // Left walks the same ring backwards: 27, 22, 18, 14.
        for (int i = 2; i >= -1; i--) {
            key(LE);
            assertEquals(i < 0 ? 14 : ring[i], state());
        }
        key(R, R);
        assertEquals(22, state());
        // Back on a top tab leaves the menu directly.
        key(B);
        assertSame(scene(), cur());
    }

    @Test
    public void d2Status() {
        Host.set(stats(), "level", 7);
        open(14);
        key(F);
        assertEquals(15, state());
        // State 15 paints for three frames before Back returns to 14.
        frames(3);
        key(B);
        assertEquals(14, state());
        close();
    }

    @Test
    public void d3WeaponUpgradeWithEssence() {
        anim("essence", 205);
        open(14);
        key(D, F);
        assertEquals(16, state());
        // steps of 1 below 10, 10 below 100, capped by the need (30 for level 1)
        key(F);
        assertEquals(1, anim("weaponEssence"));
        anim("weaponEssence", 9);
        // Starting from 9, the steps are +1 to 10, then +10 to 20, then +10 to 30, costing 21
        // essence in all.
        key(F, F, F);
        assertEquals(30, anim("weaponEssence"));
        // 205 − 1 − 21 = 183 essence left.
        assertEquals(205 - 1 - 21, anim("essence"));
        key('7');
        // 7 withdraws one step of 10 (30 → 20) and refunds it: 183 + 10 = 193 = 205 − 12.
        assertEquals(20, anim("weaponEssence"));
        assertEquals(205 - 12, anim("essence"));
        // holding 5 keeps depositing up to what is needed, then asks; money short, level short
        press('5', 6);
        assertEquals(30, anim("weaponEssence"));
        assertTrue((Boolean) Host.get(shop(), "confirming"));
        anim("money", 99);
        assertEquals("金钱不足", key(F));
        // A refused confirm also closes the confirmation.
        assertFalse((Boolean) Host.get(shop(), "confirming"));
        anim("money", 1000);
        // The first F opens the confirm and the second pays: 1000 − 100 = 900, and the deposited
        // essence is used up.
        assertEquals("升级成功木棒", key(F, F));
        assertEquals(1, anim("weaponLevel"));
        assertEquals(900, anim("money"));
        assertEquals(0, anim("weaponEssence"));
        anim("weaponEssence", 120);
        // At player level 1, 120 deposited essence still fails the level check, and neither money
        // nor level changes.
        assertEquals("等级不够", key(F, F));
        assertEquals(1, anim("weaponLevel"));
        assertEquals(900, anim("money"));
        // the third level of a weapon is upgraded at the blacksmith only
        anim("weaponLevel", 2);
        anim("weaponEssence", 0);
        assertEquals("等级已满，请去铁匠处进化武器", key(F));
        assertEquals(0, anim("weaponEssence"));
        key(B);
        assertEquals(14, state());
        close();
    }

    @Test
    public void d4SkillUpgrade() {
        anim("essence", 300);
        anim("money", 400);
        open(14);
        key(D, D, F);
        assertEquals(17, state());
        // 400 money is refused before any essence is taken.
        assertEquals("金钱不足", key(F));
        anim("money", 900);
        // Upgrading costs 200 essence and 500 money: 300 → 100 and 900 → 400.
        assertEquals("升级成功", key(F));
        assertEquals(1, skills()[0]);
        assertEquals(100, anim("essence"));
        assertEquals(400, anim("money"));
        // With only 100 essence left, the next upgrade is refused for essence.
        assertEquals("精元不足", key(F));
        assertEquals("此技能尚未学会", key(D, F));
        skills()[0] = 4;
        // Level 4 is reported as the cap.
        assertEquals("已满级", key(U, F));
        key(B);
        assertEquals(14, state());
        close();
    }

    @Test
    public void d5BagUseAndSell() {
        anim("money", 0);
        count("consumables", 0, 3);
        Object st = stats();
        // Stat 7 serves as the hp maximum. With a max of 200, hp 10 becomes 10 + 60 = 70.
        int max = (Integer) Host.call(st, "getStat", 7);
        open(14);
        key(R, F);
        assertEquals(19, state());
        // (set here: the level itself drinks a medicine when hp runs low)
        Host.set(st, "hp", 10);
        // 5 asks, the left soft key uses: 小还丹 gives back 30% of the max
        key(F);
        assertEquals("生命恢复30%", key(L));
        assertEquals(10 + max * 30 / 100, Host.get(st, "hp"));
        assertEquals(2, count("consumables", 0));
        Host.set(st, "hp", max);
        // At full hp the medicine is refused and the count stays 2.
        assertEquals(name("consumables", 0) + "已满", key(F, L));
        assertEquals(2, count("consumables", 0));
        assertEquals("右软键随身商店可购买", key(R, F));
        // 7 sells: quantity 1..count, wrapping
        key(LE, '7', U, U, U);
        assertEquals(name("consumables", 0) + "卖出成功", key(L));
        assertEquals(0, count("consumables", 0));
        assertEquals(2 * price("consumables", 0), anim("money"));
        key(B);
        // Back from a bag panel returns to tab 18, not 14.
        assertEquals(18, state());
        // materials and boss items sell with 5
        count("refineMaterials", 1, 2);
        key(D, F);
        assertEquals(20, state());
        assertEquals("右软键随身商店可购买", key(F));
        // R moves to slot 1 and 7 with F sells one of the two.
        assertEquals(name("refineMaterials", 1) + "卖出成功", key(R, '7', F));
        assertEquals(1, count("refineMaterials", 1));
        count("evolveMaterials", 5, 1);
        key(B, D, D, F);
        assertEquals(21, state());
        int money = anim("money");
        // Boss items sell with 7 then 5, adding that slot's price once.
        key(LE, '7', F);
        assertEquals(0, count("evolveMaterials", 5));
        assertEquals(money + price("evolveMaterials", 5), anim("money"));
        key(B);
        assertEquals(18, state());
        close();
    }

    @Test
    public void d6FormsEquipRefineJobChange() {
        anim("money", 0);
        open(22);
        // equip 灰熊怪 (the second page)
        key(F, D);
        assertEquals(23, state());
        assertEquals("装备成功,游戏中按0键即可变身", key(F));
        assertEquals(2, anim("equippedForm"));
        key(B);
        assertEquals(22, state());
        // talent refine: a stone, the animation, then the talent and the vitality change
        count("talentStones", 1, 1);
        key(D, F);
        assertEquals(24, state());
        // F then R opens the stone choice with slot 1 selected.
        key(F, R);
        assertTrue((Boolean) Host.get(shop(), "choosingStone"));
        String s = key(F);
        // Runs frames until refining ends, collecting the result text.
        for (int i = 0; i < 300 && (Boolean) Host.get(shop(), "refining"); i++) {
            frames(1);
            s += said();
        }
        assertEquals("炼制成功，天赋已改变", s);
        assertEquals(0, count("talentStones", 1));
        assertEquals(2, arr("talents")[1]);
        assertEquals(85, arr("vitality")[1]);
        assertEquals("天赋石已用完,请去商店购买", key(F));
        // B, D moves out of refining and down the forms list.
        key(B, D);
        // job change: locked, then money short, then with a charm
        assertEquals("转职功能尚未开启", key(D, F));
        Host.set("unnamed.GameConfig", "jobChangeUnlocked", true);
        key(F);
        assertEquals(25, state());
        assertEquals("获得足够金钱才能转职", key(F));
        anim("money", 1500);
        count("charms", 0, 1);
        // A 100 rate removes chance from the job change.
        arr("successRates")[1] = 100;
        key(F);
        assertTrue((Boolean) Host.get(shop(), "showHint"));
        key(F);
        // Confirming takes 1000 money: 1500 → 500.
        assertEquals(500, anim("money"));
        // Waits up to 300 frames for the prompt before answering it.
        for (int i = 0; i < 300 && !(Boolean) Host.get(shop(), "promptShown"); i++) frames(1);
        key(F);
        assertTrue((Boolean) Host.get(shop(), "choosingCharm"));
        assertEquals("此神符已用完,请选择其他", key(R, F));
        // Left returns to charm 0, which has one use.
        s = key(LE, F);
        for (int i = 0; i < 600 && (Boolean) Host.get(shop(), "transforming"); i++) {
            frames(1);
            s += said();
        }
        assertEquals("转职成功", s);
        assertEquals(0, count("charms", 0));
        // The job change raises form 1 to level 2 and uses up the charm.
        assertEquals(2, arr("formLevels")[1]);
        key(B);
        assertEquals(22, state());
        close();
    }

    @Test
    public void d7WeaponEvolution() {
        anim("weaponLevel", 2);
        anim("essence", 10000);
        anim("money", 10000);
        open(26);
        // Costs are read before the attempt so the later checks can subtract them.
        int essence = (Integer) Host.call("unnamed.Animator", "getEssenceCost");
        int money = (Integer) Host.call("unnamed.Animator", "getMoneyCost");
        int need = (Integer) Host.call("unnamed.Animator", "getMaterialCount");
        // At player level 1 the level check refuses before materials are looked at.
        assertEquals("等级不够", key(F));
        Host.set(stats(), "level", 99);
        key(F);
        assertTrue((Boolean) Host.get(shop(), "evolving"));
        frames(3);
        assertEquals("材料不足，无法进化", key(F));
        // Exactly the required material count lets evolution go ahead and uses up all of it.
        count("evolveMaterials", 0, need);
        String s = key(F);
        assertTrue(s, s.startsWith("进化成功铁棒"));
        assertTrue(s, s.contains("横扫千军"));
        assertEquals(3, anim("weaponLevel"));
        // Evolving teaches the second skill, -1 → 0.
        assertEquals(0, skills()[1]);
        assertEquals(10000 - essence, anim("essence"));
        assertEquals(10000 - money, anim("money"));
        assertEquals(0, count("evolveMaterials", 0));
        // At weapon level 3 a second evolution is refused.
        assertEquals("武器等级不满足条件，无法进化", key(F));
        key(B);
        // Back from state 26 returns straight to the level.
        assertSame(scene(), cur());
    }

    @Test
    public void d8SystemTab() {
        open(14);
        // Left from 14 wraps to the last tab, 27.
        key(LE);
        assertEquals(27, state());
        // no save in a fight; in a town (stage 19 on) the menu saves into slot 0
        assertEquals("进战斗时不能保存", key(F));
        // The stage is saved and restored so only the save check sees 19.
        int stage = (Integer) Host.get("unnamed.LevelProgress", "stage");
        Host.set("unnamed.LevelProgress", "stage", 19);
        assertEquals("游戏已保存", key(F));
        Host.set("unnamed.LevelProgress", "stage", stage);
        assertTrue(((boolean[]) Host.get("unnamed.GameConfig", "saveExists"))[0]);
        // music: 5 flips it, Back closes the dialog
        boolean music = (Boolean) Host.get("unnamed.GameConfig", "musicOn");
        // D selects sound, the first F opens the dialog and the second flips the music.
        key(D, F, F);
        assertEquals(!music, Host.get("unnamed.GameConfig", "musicOn"));
        // F flips it back and Back closes the dialog.
        key(F, B);
        assertEquals(music, Host.get("unnamed.GameConfig", "musicOn"));
        assertFalse((Boolean) Host.get(shop(), "inSoundToggle"));
        // back to the title asks first and resets the player; the title then leads into a level again
        key(D, F);
        assertTrue((Boolean) Host.get(shop(), "armed"));
        key(B);
        assertFalse((Boolean) Host.get(shop(), "armed"));
        assertEquals(27, state());
        Host.set("unnamed.Animator", "money", 1234);
        // The first F arms the return and the second confirms it. The money is reset to 1000 from
        // the 1234 set above.
        key(F, F);
        assertSame(Host.get(game, "titleScreen"), cur());
        assertEquals(1000, anim("money"));
        // The shared game has to be playing again before the remaining tests; triggers are removed
        // as in startLevel.
        for (int i = 0; i < 600 && !playing(); i++) {
            press('5', 1);
            said();
        }
        assertTrue("no new game " + Host.errors(), playing());
        ((Vector) Host.get(Host.get(scene(), "map"), "triggers")).removeAllElements();
    }

    @Test
    public void d9PortableShop() {
        anim("money", 100);
        assertSame(scene(), cur());
        // Back in the level opens the pause menu, whose F opens the portable shop at state 28.
        key(B);
        key(F);
        assertSame(shop(), cur());
        assertEquals(28, state());
        // The buy price the shop charges, used for the expected money.
        int p = (Integer) Host.call(item("consumables", 0), "getPrice", Boolean.TRUE);
        // panel A, 小还丹: quantity up to 3, too dear, then down to 1
        key(F, F, U, U);
        // F, F opens the item at quantity 1, and U twice raises it to 3.
        assertEquals(3, Host.get(shop(), "quantity"));
        assertEquals("金钱不足", key(F));
        assertTrue((Boolean) Host.get(shop(), "buyQuantityMode"));
        // D twice lowers it to 1, and one is bought for 100 − p.
        assertEquals("购买成功", key(D, D, F));
        assertEquals(1, count("consumables", 0));
        assertEquals(100 - p, anim("money"));
        // the 99 cap: quantity stops at 99 - held, a full slot refuses
        anim("money", 100000);
        count("consumables", 0, 97);
        key(F, U, U, U);
        // With 97 held, U stops at 2 = 99 − 97.
        assertEquals(2, Host.get(shop(), "quantity"));
        assertEquals("购买成功", key(F));
        assertEquals(99, count("consumables", 0));
        assertEquals("物品数目已达上限，无法购买", key(F, F));
        assertEquals(99, count("consumables", 0));
        // panels B and C buy into the materials and the boss items
        key(B, D, F);
        assertTrue((Boolean) Host.get(shop(), "inGroupBShop"));
        // R picks material slot 1, and F, F opens and buys one.
        assertEquals("购买成功", key(R, F, F));
        assertEquals(1, count("refineMaterials", 1));
        key(B, D, F);
        assertTrue((Boolean) Host.get(shop(), "inGroupCShop"));
        assertEquals("购买成功", key(F, F));
        assertEquals(1, count("evolveMaterials", 0));
        // Two Backs leave the shop for the pause menu, state 6.
        key(B, B);
        // back in the level's pause menu, which opened the shop
        assertSame(scene(), cur());
        assertEquals(6, Host.get(scene(), "state"));
        // Back from the pause menu resumes play, state 0.
        key(B);
        assertEquals(0, Host.get(scene(), "state"));
    }
}
