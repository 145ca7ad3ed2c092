package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level play (B1-B11, C1) in the running game: the title's new game reaches map1, then the
 * MIDlet's own loop is stopped and the test runs GameMain.update and paint frame by frame, so the
 * hero, the enemies and the keys move in step.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest {
    /**
     * Shared by every test: the methods run in name order, and each starts from the map, hero and
     * flags the one before left, so renaming a test changes what it starts from.
     */
    static Object game, image, g;

    @BeforeClass
    public static void startLevel() throws Exception {
        game = Host.newGameInLevel();
        // A 240x320 off-screen image that paint draws into; screen() reads it back, and the y *
        // 240 + x indexing below relies on this width.
        image = Host.call("javax.microedition.lcdui.Image", "createImage", 240, 320);
        g = Host.call(image, "getGraphics");
        // past the loading bar, the intro and the level's first dialog
        for (int i = 0; i < 200 && !playing(); i++) {
            // Confirm key for one frame, then released. The loop is capped at 200 rounds so a
            // screen that never reaches play fails the assertion instead of hanging.
            key('5', 1);
            frames(2);
        }
        assertTrue("no play " + Host.errors(), playing());
        assertEquals("map1.map", Host.get(map(), "mapName"));
        // the map's script triggers (ScriptTest's part) would stop the play with their dialogs
        ((Vector) Host.get(map(), "triggers")).removeAllElements();
    }

    static boolean playing() {
        // All four must hold: scene state 0, no intro, no dialog and a finished load. A level that
        // is still loading or showing a dialog counts as not playing.
        return (Integer) Host.get(scene(), "state") == 0 && !(Boolean) Host.get("unnamed.GameScene", "showIntro")
                && !(Boolean) Host.get("unnamed.GameConfig", "dialogMode") && (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100;
    }

    static Object scene() {
        return Host.get(game, "gameplayScreen");
    }

    static Object map() {
        return Host.get(scene(), "map");
    }

    static Object hero() {
        return Host.call(scene(), "getMainHero");
    }

    static int i(Object o, String field) {
        return (Integer) Host.get(o, field);
    }

    static void frames(int n) {
        for (int k = 0; k < n; k++) {
            // Keys are updated before update, so a press made by key() is handled in that same
            // frame.
            Host.call("unnamed.GameConfig", "updateKeys");
            Host.call(game, "update");
            Host.call(game, "paint", g);
        }
    }

    /**
     * The code is passed as given: characters for the number keys, negative values for the others.
     * The key is held for n frames, then one released frame follows, so the next press starts from
     * a released key.
     */
    static void key(int code, int n) {
        Host.call("unnamed.GameConfig", "keyPressed", code);
        frames(n);
        Host.call("unnamed.GameConfig", "keyReleased", code);
        frames(1);
    }

    /** The hero on tile (tx, ty), idle, facing dir. */
    static void place(int tx, int ty, int dir) {
        int ts = (Integer) Host.get("unnamed.MapScreen2", "tileSize");
        // The centre of the tile. With a tile size of 16, tile 19 gives 19 * 16 + 8 = 312, which
        // is the value the walk test expects.
        Host.call(hero(), "setPosition", tx * ts + ts / 2, ty * ts + ts / 2);
        Host.call(hero(), "setDirection", dir);
        frames(1);
    }

    /** Enemies on or off, after any toast (a cutscene that holds the level) has timed out. */
    static void enemies(boolean on) {
        // Waits at most 200 rounds of 50 ms each. The sleep lets real time pass as well as frames
        // before the flag is read again.
        for (int k = 0; k < 200 && (Boolean) Host.get("unnamed.GameConfig", "cutsceneActive"); k++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            frames(1);
        }
        Host.set("unnamed.GameConfig", "enemiesActive", Boolean.valueOf(on));
    }

    @Test
    public void a0_newGameEntersTheFirstLevelAtItsStartTile() {
        // stage 0 puts the hero on the right start tile, facing left, with the camera on it
        assertEquals(43, i(hero(), "tileX"));
        assertEquals(17, i(hero(), "tileY"));
        assertEquals(2, Host.call(hero(), "getDirection"));
        int cx = i(map(), "cameraX");
        // The hero's x must fall inside the 240-pixel span that starts at the camera's x.
        assertTrue(cx <= i(hero(), "x") && i(hero(), "x") < cx + 240);
    }

    @Test
    public void a_walkStepsOneTileAndWallsStop() {
        enemies(false);
        place(20, 12, 2);
        key(-3, 1);
        // The single press starts a one-tile step, and the six further frames let it finish on the
        // exact tile centre.
        frames(6);
        assertEquals(19, i(hero(), "tileX"));
        assertEquals(19 * 16 + 8, i(hero(), "x"));
        // row 3 is wall above the room
        place(10, 4, 0);
        // Up is held for four frames against the wall. The tile must not change, but the facing
        // still turns to 1.
        key(-1, 4);
        frames(6);
        assertEquals(4, i(hero(), "tileY"));
        assertEquals(1, Host.call(hero(), "getDirection"));
    }

    @Test
    public void b_boxIsPushedAwayFromTheHero() {
        enemies(false);
        Object box = null;
        // The actors form a list linked through next. If several actors have id -2, the last one
        // is kept.
        for (Object a = Host.get(Host.get(map(), "actors"), "head"); a != null; a = Host.get(a, "next")) {
            if (i(a, "id") == -2) box = a;
        }
        assertNotNull(box);
        int bx = i(box, "tileX"), by = i(box, "tileY");
        // The hero stands one tile to the right of the box and faces 2, which a0 calls left, so
        // the push moves the box one tile left.
        place(bx + 1, by, 2);
        key('5', 1);
        frames(8);
        assertEquals(bx - 1, i(box, "tileX"));
        assertEquals(by, i(box, "tileY"));
    }

    @Test
    public void c_pathLeadsTheHeroToATile() {
        enemies(false);
        place(40, 17, 2);
        // walkTo takes pixels, not tiles: tile (3, 6) is (56, 104). 400 frames is the budget for
        // the whole path, and the path is null once the hero arrives.
        Host.call(hero(), "walkTo", 3 * 16 + 8, 6 * 16 + 8);
        assertNotNull(Host.get(hero(), "path"));
        frames(400);
        assertEquals(3, i(hero(), "tileX"));
        assertEquals(6, i(hero(), "tileY"));
        assertNull(Host.get(hero(), "path"));
    }

    static int[] screen() {
        int[] px = new int[240 * 320];
        Host.call(image, "getRGB", px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    @Test
    public void c3_nameBoxOverTheActorAheadAndFog() {
        enemies(false);
        // the townsman (sprite NPC11) stands on tile (30, 8); his box is drawn one tile ahead of the hero
        int x = 120 - (Integer) Host.call(Host.get("unnamed.GameConfig", "font"), "stringWidth", "NPC11") / 2 - 3;
        int y = i("unnamed.GameConfig", "lineHeight") + 2;
        // From (32, 8) the townsman on column 30 is two tiles ahead, so no box shows. From (31, 8)
        // he is one tile ahead and the box shows. Facing 3 there hides it again.
        place(32, 8, 2);
        assertTrue(0x1184B6 != (screen()[y * 240 + x] & 0xffffff));
        place(31, 8, 2);
        assertEquals(0x1184B6, screen()[y * 240 + x] & 0xffffff);
        place(31, 8, 3);
        assertTrue(0x1184B6 != (screen()[y * 240 + x] & 0xffffff));
        // fog lays its blobs over the level
        int[] clear = screen();
        Host.call(scene(), "setEffect", 3, 30, 1);
        frames(1);
        int[] fog = screen();
        int changed = 0;
        for (int k = 0; k < fog.length; k++) if (fog[k] != clear[k]) changed++;
        // The effect is turned off before the assertion so that a failure does not leave fog over
        // the later tests.
        Host.call(scene(), "setEffect", 0, 0, 0);
        // More than 4000 of the 76,800 pixels must differ.
        assertTrue("fog pixels " + changed, changed > 4000);
    }

    @Test
    public void c2_potionRefillsLowHp() {
        enemies(false);
        place(20, 12, 2);
        Object slot = null;
        Object[] slots = (Object[]) Host.get(Host.get("unnamed.GameConfig", "inventory"), "consumables");
        for (int k = 0; k < slots.length && slot == null; k++) {
            if (i(Host.get(slots[k], "item"), "type") == 0) slot = slots[k];
        }
        assertNotNull("no hp potion in the inventory", slot);
        // With a count of 1, the use shows as the count dropping to 0.
        Host.set(slot, "count", 1);
        Object stats = Host.get("unnamed.GameConfig", "playerStats");
        int max = (Integer) Host.call(stats, "getStat", 7);
        // The hp is set to a tenth of max, e.g. 25 of 250. Two frames with no key pressed must
        // raise it, so the potion is used by the game itself.
        Host.set(stats, "hp", max / 10);
        frames(2);
        assertTrue(i(stats, "hp") > max / 10);
        assertEquals(0, i(slot, "count"));
    }

    @Test
    public void d_soulSkillCostsSpiritAndUnlearnedSkillIsRefused() {
        enemies(false);
        place(20, 12, 2);
        Object stats = Host.get("unnamed.GameConfig", "playerStats");
        int spirit = i(stats, "spirit");
        // The cost is read for skill 0 at its current level, and the spirit before the key press,
        // so the drop can be compared with that cost.
        int cost = (Integer) Host.call("unnamed.SkillCost", "cost", 0, ((int[]) Host.get("unnamed.GameConfig", "skillLevels"))[0]);
        key('7', 1);
        assertEquals(spirit - cost, i(stats, "spirit"));
        assertEquals(4, i(hero(), "action"));
        frames(20);
        assertEquals(0, i(hero(), "action"));
        int mp = i(stats, "mp");
        // This key's skill is refused: mp stays the same and no action starts.
        key('1', 1);
        assertEquals(mp, i(stats, "mp"));
        assertEquals(0, i(hero(), "action"));
    }

    @Test
    public void e_attackKillsAnEnemyThatLeavesEssence() {
        enemies(true);
        Vector list = (Vector) Host.get(scene(), "enemies");
        Object enemy = list.elementAt(0);
        int before = (Integer) Host.get("unnamed.Animator", "essence");
        // The hp is set high so the hero outlasts the fight. Every 20 rounds the hero is placed
        // again two tiles right of the moving enemy, facing it.
        Host.set(Host.get("unnamed.GameConfig", "playerStats"), "hp", 9999);
        for (int k = 0; k < 300 && list.contains(enemy); k++) {
            if (k % 20 == 0) place(i(enemy, "tileX") + 2, i(enemy, "tileY"), 2);
            key('5', 2);
        }
        assertFalse("enemy still alive", list.contains(enemy));
        assertTrue((Boolean) Host.get(enemy, "dead"));
        // the gem lies where the enemy fell; the hero takes it there
        Host.call(hero(), "setPosition", i(enemy, "x"), i(enemy, "y"));
        // Enemies are turned off before the pickup frames so that none reaches the hero at the
        // gem.
        enemies(false);
        frames(3);
        assertTrue((Integer) Host.get("unnamed.Animator", "essence") > before);
    }

    @Test
    public void f_transformIntoTheEquippedForm() {
        enemies(false);
        place(20, 12, 2);
        Host.set("unnamed.Animator", "equippedForm", 2);
        key('0', 1);
        assertTrue((Boolean) Host.get("unnamed.Animator", "transformed"));
        assertEquals("BS2", Host.get(hero(), "animName"));
        // The hero is reverted here so the later tests run with the normal form.
        Host.call(hero(), "revertForm");
        assertFalse((Boolean) Host.get("unnamed.Animator", "transformed"));
    }

    /** Touches the exit the hero faces on tile (tx, ty). */
    static void exit(int tx, int ty, int dir, int key) {
        enemies(false);
        place(tx, ty, dir);
        key(key, 1);
        settle();
    }

    /** Past the loading bar of a map load and the step under way; the load let the enemies go. */
    static void settle() {
        enemies(false);
        for (int k = 0; k < 200 && !playing(); k++) {
            frames(1);
        }
        frames(6);
    }

    @Test
    public void fa_edgeExitLoadsTheNeighbourWithTheHeroStillThere() {
        // Column 1 at the west edge, with the walk key that test a uses.
        exit(1, 12, 2, -3);
        assertEquals("map2.map", Host.get(map(), "mapName"));
        // the second load released the hero's sprite; it comes back and the hero walks on
        assertNotNull(Host.get(hero(), "anim"));
        int tx = i(hero(), "tileX");
        key(-3, 1);
        frames(6);
        assertEquals(tx - 1, i(hero(), "tileX"));
    }

    @Test
    public void fb_bossRoomStaysShutUntilItsBossDies() {
        // Progress is set before the load, and the triggers are cleared after it, as in
        // startLevel.
        Host.call("unnamed.LevelProgress", "setProgress", 1);
        Host.call("unnamed.SceneActions", "loadMap", game, "map5", -1, -1);
        ((Vector) Host.get(map(), "triggers")).removeAllElements();
        settle();
        // the prompt comes on the first touch of the way down, the room on the second
        Host.set("unnamed.GameConfig", "promptShown", Boolean.TRUE);
        exit(24, 19, 0, -2);
        assertEquals("map5.map", Host.get(map(), "mapName"));
        exit(24, 19, 0, -2);
        assertEquals("map8.map", Host.get(map(), "mapName"));
        assertTrue((Boolean) Host.get(map(), "bossSpawned"));
        exit(24, 5, 1, -1);
        assertEquals("map8.map", Host.get(map(), "mapName"));
        Vector list = (Vector) Host.get(scene(), "enemies");
        // Every enemy is marked dead by hand; checkBossCleared then has to open the way up on the
        // next touch.
        for (int k = 0; k < list.size(); k++) {
            Host.set(list.elementAt(k), "dead", Boolean.TRUE);
        }
        Host.call(map(), "checkBossCleared");
        exit(24, 5, 1, -1);
        assertEquals("map5.map", Host.get(map(), "mapName"));
    }

    @Test
    public void fc_pauseMenuReturnsToTheWorldMapForGold() {
        // back in map5 the hero stood in T_map5's area: its script (ScriptTest's part) is stopped
        Host.call("unnamed.BattleScreen", "reset");
        enemies(false);
        Host.set("unnamed.Animator", "money", 100);
        // This key sets the scene's state to 6. Two downs and two confirms then choose the
        // world-map return.
        key(-7, 1);
        assertEquals(6, Host.get(scene(), "state"));
        key(-2, 1);
        key(-2, 1);
        key('5', 1);
        key('5', 1);
        // short of 150: refused, the menu stays
        assertEquals(6, Host.get(scene(), "state"));
        assertEquals(100, Host.get("unnamed.Animator", "money"));
        enemies(false);
        Host.set("unnamed.Animator", "money", 200);
        key('5', 1);
        key('5', 1);
        frames(2);
        // 200 leaves 50, so the return costs 150 gold. The switch to the world map is expected to
        // autosave.
        assertEquals(50, Host.get("unnamed.Animator", "money"));
        assertSame(Host.get(game, "mapScreen"), Host.get(game, "currentState"));
        assertTrue((Boolean) Host.get("unnamed.GameConfig", "autoSaved"));
        // the world map enters a level this way
        Host.call("unnamed.LevelProgress", "setProgress", 0);
        Host.call("unnamed.SceneActions", "loadMap", game, "map1.map", -1, -1);
        // The state is set back to 0 by hand, because playing() requires it.
        Host.set(scene(), "state", 0);
        ((Vector) Host.get(map(), "triggers")).removeAllElements();
        settle();
        assertSame(scene(), Host.get(game, "currentState"));
        // level 0 has no world-map cell beside it: the hero enters at the start tile
        assertEquals(43, i(hero(), "tileX"));
    }

    @Test
    public void fd_hurtHeroGetsUpAfterAMapLoad() {
        enemies(false);
        place(20, 12, 2);
        Host.call(hero(), "takeHit", 0, 0, null);
        // The hit leaves the hero in action 11. The map load that follows must bring the hero back
        // to 0, able to walk.
        assertEquals(11, i(hero(), "action"));
        Host.call("unnamed.SceneActions", "loadMap", game, "map1.map", -1, -1);
        ((Vector) Host.get(map(), "triggers")).removeAllElements();
        Host.call("unnamed.BattleScreen", "reset");
        settle();
        assertEquals(0, i(hero(), "action"));
        int tx = i(hero(), "tileX");
        key(-3, 1);
        frames(6);
        assertEquals(tx - 1, i(hero(), "tileX"));
    }

    @Test
    public void g_deathEndsInGameOver() {
        enemies(true);
        Vector list = (Vector) Host.get(scene(), "enemies");
        Object enemy = list.elementAt(0);
        // no potion (the earlier fight may have dropped one) saves the hero
        Host.set("unnamed.GameConfig", "autoUseItems", Boolean.FALSE);
        Host.set(Host.get("unnamed.GameConfig", "playerStats"), "hp", 1);
        for (int k = 0; k < 300 && (Integer) Host.get(scene(), "state") == 0; k++) {
            // The hero is placed again only while not dying, so a death under way is not
            // disturbed. The loop ends once the state leaves 0.
            if (k % 20 == 0 && !(Boolean) Host.get(hero(), "dying")) place(i(enemy, "tileX") + 2, i(enemy, "tileY"), 2);
            frames(1);
        }
        assertTrue("hero alive, enemy at " + i(enemy, "x") + "," + i(enemy, "y") + " hero at " + i(hero(), "x") + "," + i(hero(), "y"),
                (Boolean) Host.get(hero(), "dying"));
        frames(2);
        assertEquals(1, Host.get(scene(), "state"));
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }
}
