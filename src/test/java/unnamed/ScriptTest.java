/*
 * Drives the whole game through Host: it loads the classes, clears the record store, starts the
 * MIDlet and taps the confirm key until the gameplay screen is the current state, then reads and
 * sets live fields by name. The methods run in name order against one running game, so each test
 * starts from where the previous one stopped: for example the "talked" variable set in the first
 * test is checked after a save and load, and map13 loaded for the town test is still the map the
 * scene test expects. Waiting is done by polling a Cond through waitFor, one frame at a time.
 * GameConfig's static fields are read through flag and gc, and script variables through
 * SceneActions.findVariable.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The script jobs (G1-G4) in the running game: the map triggers of map1, map5 and map13 run their
 * scripts through BattleScreen as GameMain updates it, and the dialogs wait for their keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    /**
     * The GameMain instance, read once in startGame; every screen the tests compare against
     * (gameplay, menu, shop, title) is read from it.
     */
    static Object game;

    @BeforeClass
    public static void startGame() {
        Host.load(Host.classesDir());
        Host.clearRms();
        Host.start("cat.platform.j2me.MainLet");
        game = Host.get("unnamed.GameMain", "instance");
        // sound question, logos, menu, new game, intro: the confirm key until the level plays
        for (int i = 0; i < 400 && !inLevel(); i++) {
            Host.tap('5');
            Host.waitFrames(2, 2000);
        }
        assertTrue("level not reached " + Host.errors(), inLevel());
        // inLevel only shows that the state switched to the gameplay screen; the map may still be
        // loading, so the tests also wait for loadProgress to reach 100.
        waitFor("loaded", new Cond() { public boolean ok() { return (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
    }

    /**
     * Single-method callback, so waitFor can poll any condition written as an anonymous class.
     */
    interface Cond {
        boolean ok();
    }

    /**
     * The condition is checked before each wait, so one that already holds returns without
     * advancing a frame; otherwise up to 400 one-frame waits, then the test fails with the label
     * and Host's recorded errors.
     */
    static void waitFor(String what, Cond c) {
        for (int i = 0; i < 400; i++) {
            if (c.ok()) return;
            Host.waitFrames(1, 2000);
        }
        fail("timed out waiting for " + what + " " + Host.errors());
    }

    /**
     * Reference comparison: the level counts as running only when the current state is the
     * gameplay screen object itself.
     */
    static boolean inLevel() {
        return Host.get(game, "currentState") == Host.get(game, "gameplayScreen");
    }

    /**
     * Unboxes a static Boolean of GameConfig; a null field throws NullPointerException instead of
     * reading as false.
     */
    static boolean flag(String name) {
        return (Boolean) Host.get("unnamed.GameConfig", name);
    }

    /**
     * findVariable gives null for an unknown name; the assertion reports that name instead of
     * failing later on the call.
     */
    static int var(String name) {
        Object v = Host.call("unnamed.SceneActions", "findVariable", name);
        assertNotNull("no variable " + name, v);
        return (Integer) Host.call(v, "getValue");
    }

    static Object scene() {
        return Host.get(game, "gameplayScreen");
    }

    static String mapName() {
        return (String) Host.get(Host.get(scene(), "map"), "mapName");
    }

    static Object gc(String name) {
        return Host.get("unnamed.GameConfig", name);
    }

    /**
     * The help lines are joined with no separator, so a searched phrase also matches across a line
     * break: lines "ab" and "cd" give "abcd".
     */
    static String text() {
        StringBuffer b = new StringBuffer();
        String[] lines = (String[]) gc("helpLines");
        for (int i = 0; i < lines.length; i++) b.append(lines[i]);
        return b.toString();
    }

    /** Puts the main hero on a map point and presses 5 there (a "talk" trigger). */
    static void talkAt(int x, int y) {
        Host.call(Host.call(scene(), "getMainHero"), "setPosition", x, y);
        // Waits first, then taps, at most 10 times, stopping once either dialog flag is on; it
        // asserts nothing, so callers wait for the dialog themselves.
        for (int i = 0; i < 10 && !flag("dialogMode") && !flag("textDialog"); i++) {
            Host.waitFrames(2, 2000);
            Host.tap('5');
        }
    }

    /** Presses a key until the portrait dialog is closed. */
    static void closeDialog(int key, String page) {
        // Stops when the portrait dialog closes or its text no longer contains page, meaning it
        // moved to the next page; at most 20 taps.
        for (int i = 0; i < 20 && flag("textDialog") && text().indexOf(page) >= 0; i++) {
            Host.tap(key);
            Host.waitFrames(2, 2000);
        }
        // Same condition as the loop; the message dumps the delay, revealed characters and lines
        // so a stuck dialog can be diagnosed.
        assertFalse("dialog still open: delay " + Host.get("unnamed.SceneActions", "delay") + " revealed "
                + Host.get("unnamed.GameMain", "charsRevealed") + " first " + Host.get(game, "firstLine") + " lines "
                + ((String[]) gc("helpLines")).length + " " + text() + " " + Host.errors(), flag("textDialog") && text().indexOf(page) >= 0);
    }

    @Test
    public void a_triggersDialogsAndVariables() {
        assertEquals("map1.map", mapName());
        // L_map1 (kind 1) ran at load: the global it counts, and its caption or toast
        waitFor("L_map1", new Cond() { public boolean ok() { return Host.call("unnamed.SceneActions", "findVariable", "visits") != null; } });
        // One load of map1 so far, so the visit counter is exactly 1.
        assertEquals(1, var("visits"));
        // it ended the first task: the menu header names the next one
        assertEquals("前往薛夫人府。", Host.call("unnamed.ShopScreen", "getCurrentTaskText"));
        // the level script S_level counts the map entries
        assertTrue(var("entered") >= 1);
        // its caption plays by itself, then the toast
        waitFor("toast of L_map1", new Cond() { public boolean ok() { return "幻境入口".equals(gc("currentMessage")); } });

        // T_map1: press 5 beside the townsman
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode"); } });
        talkAt(488, 136);
        waitFor("portrait dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        assertEquals("村民", Host.get("unnamed.GameMain", "hintText"));
        assertTrue(text(), text().indexOf("来过这里1次") >= 0);
        int[] colours = (int[]) gc("stepColors");
        assertTrue(colours.length >= 3);
        // the script waits while the dialog is open, and the enemy put on the hero holds still
        Object enemy = ((java.util.Vector) Host.get(scene(), "enemies")).elementAt(0);
        Object hero = Host.call(scene(), "getMainHero");
        int ex = (Integer) Host.get(enemy, "x"), ey = (Integer) Host.get(enemy, "y");
        int hp = (Integer) Host.get(gc("playerStats"), "hp");
        Host.set(enemy, "path", null);
        Host.call(enemy, "setPosition", (Integer) Host.get(hero, "x") + 16, Host.get(hero, "y"));
        Host.waitFrames(40, 6000);
        assertTrue(flag("textDialog"));
        assertEquals(hp, Host.get(gc("playerStats"), "hp"));
        // Puts the enemy back so it does not stay on the hero for later tests.
        Host.call(enemy, "setPosition", ex, ey);
        closeDialog('5', "旅人");
        // the second page wants the 3 key: 5 does nothing
        waitFor("second dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        // Four taps of 5 with the dialog still open prove 5 cannot close this page.
        for (int i = 0; i < 4; i++) { Host.tap('5'); Host.waitFrames(2, 2000); }
        assertTrue("closed by 5", flag("textDialog"));
        Host.tap('3');
        Host.waitFrames(2, 2000);
        closeDialog('5', "继续");
        waitFor("talked", new Cond() { public boolean ok() { return Host.call("unnamed.SceneActions", "findVariable", "talked") != null; } });
        assertEquals(1, var("talked"));
        waitFor("stages opened", new Cond() { public boolean ok() { return (Integer) gc("stage") == 4; } });

        // yes/no: F1 = yes
        waitFor("yes/no", new Cond() { public boolean ok() { return flag("helpVisible"); } });
        assertEquals("是", gc("labelLeft"));
        Host.tap(Host.SOFT_LEFT);
        // Either a screen shake or a new overlay layer shows the effect commands have started.
        waitFor("shake", new Cond() { public boolean ok() { return (Integer) Host.get("unnamed.GameMain", "shakeFrames") > 0 || ((java.util.Vector) gc("overlayLayers")).size() > 0; } });
        assertEquals(0, var("choice"));
        // option list after the effects
        waitFor("options", new Cond() { public boolean ok() { return flag("optionsVisible"); } });
        // the camera commands gave the view back to the hero
        assertEquals(0, gc("cameraOffsetX"));
        assertEquals(0, gc("cameraOffsetY"));
        // Four options; one DOWN then 5 selects index 1, so the choice variable becomes 1 and the
        // menu screen takes over.
        assertEquals(4, ((String[]) gc("menuOptions")).length);
        Host.tap(Host.DOWN);
        Host.waitFrames(2, 2000);
        Host.tap('5');
        waitFor("scene", new Cond() { public boolean ok() { return Host.get(game, "currentState") == Host.get(game, "menuScreen"); } });
        assertEquals(1, var("choice"));
        // Back in the level with the menu screen no longer ready means the scene has ended.
        waitFor("back from the scene", new Cond() { public boolean ok() { return inLevel() && !(Boolean) Host.get(Host.get(game, "menuScreen"), "ready"); } });
        // The toast may already be showing or still waiting in the queue; either counts.
        waitFor("toast", new Cond() { public boolean ok() { return "场景结束".equals(gc("currentMessage")) || ((java.util.Vector) gc("messageQueue")).contains("场景结束"); } });
        assertFalse((Boolean) Host.get(Host.get(scene(), "map"), "isSubMap"));
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    /** T_map1 again: the first answers, then the yes/no "no" and the option given. */
    static void talkToMap1Townsman(int option) {
        // Repeats the first test's path without the checks, answers the yes/no with the right soft
        // key, then presses DOWN option times before 5: 0 gives the credits, 2 the map change.
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode") && !flag("textDialog"); } });
        talkAt(488, 136);
        waitFor("portrait dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        closeDialog('5', "旅人");
        waitFor("second dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        Host.tap('3');
        Host.waitFrames(2, 2000);
        closeDialog('5', "继续");
        waitFor("yes/no", new Cond() { public boolean ok() { return flag("helpVisible"); } });
        Host.tap(Host.SOFT_RIGHT);
        waitFor("options", new Cond() { public boolean ok() { return flag("optionsVisible"); } });
        assertEquals(0, var("choice"));
        for (int i = 0; i < option; i++) {
            Host.tap(Host.DOWN);
            Host.waitFrames(2, 2000);
        }
        Host.tap('5');
    }

    @Test
    public void b_creditsScrollAndEnd() {
        talkToMap1Townsman(0);
        waitFor("credits", new Cond() { public boolean ok() { return flag("creditsVisible"); } });
        // scrollY must drop over ten frames, so the credits move upward.
        int y = (Integer) gc("scrollY");
        Host.waitFrames(10, 3000);
        assertTrue("credits scroll up", (Integer) gc("scrollY") < y);
        Host.tap(Host.SOFT_RIGHT);
        waitFor("message after the credits", new Cond() { public boolean ok() { return flag("cutsceneActive"); } });
        assertFalse(flag("creditsVisible"));
        // Exact class name, so a subclass of Message would fail this check.
        assertEquals("unnamed.Message", gc("currentCutscene").getClass().getName());
    }

    @Test
    public void c_variablesAreSavedWithTheGame() {
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode") && !flag("cutsceneActive"); } });
        Object overlay = Host.get(game, "overlayManager");
        // Saves to slot 1, overwrites "talked" with 7, then loads slot 1; reading 1 again proves
        // script variables are stored in the save.
        Host.call(overlay, "saveSlot", 1);
        Object talked = Host.call("unnamed.SceneActions", "findVariable", "talked");
        Host.call(talked, "setValue", 7);
        assertEquals(7, var("talked"));
        Host.call(overlay, "loadSlot", 1);
        assertEquals(1, var("talked"));
        assertTrue(var("visits") >= 1);
        // Loading the slot reloads the level, so the next test waits until it plays again.
        waitFor("level again", new Cond() { public boolean ok() { return inLevel() && (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
    }

    @Test
    public void d_mapChangeFromAnOption() {
        talkToMap1Townsman(2);
        waitFor("fade out", new Cond() { public boolean ok() { return (Integer) Host.get(scene(), "fadeMode") == 1; } });
        waitFor("map2", new Cond() { public boolean ok() { return "map2.map".equals(mapName()) && (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
        // the level's cell follows, so the exits and the autosave lead on from map2
        assertEquals("map2", Host.get(Host.get("unnamed.LevelProgress", "current"), "mapName"));
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    /**
     * Names here are passed without ".map"; the map reports them with it. The wait before the call
     * keeps a running script or dialog from overlapping the load.
     */
    static void loadMap(String name) {
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode") && !flag("textDialog")
                && (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
        Host.call("unnamed.SceneActions", "loadMap", game, name, -1, -1);
        waitFor("loaded", new Cond() { public boolean ok() { return (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
    }

    @Test
    public void e_walkInTriggerRunsTheEffectCommands() {
        loadMap("map5");
        final Object townsman = Host.call(Host.get(Host.get(scene(), "map"), "actors"), "getActor", 11);
        final int startX = (Integer) Host.get(townsman, "x");
        // This point puts the hero in T_map5's area; the new boss5 variable shows the trigger ran.
        Host.call(Host.call(scene(), "getMainHero"), "setPosition", 392, 280);
        waitFor("T_map5", new Cond() { public boolean ok() { return Host.call("unnamed.SceneActions", "findVariable", "boss5") != null; } });
        // the way west is walled: the path goes round the wall, off the townsman's row
        final boolean[] offRow = new boolean[1];
        // offRow is a one-element array because the anonymous class can only read final locals;
        // any polled frame with the townsman off row 16 sets it, so the straight-line path is
        // ruled out.
        waitFor("townsman walked", new Cond() { public boolean ok() {
            offRow[0] |= (Integer) Host.get(townsman, "tileY") != 16;
            return (Integer) Host.get(townsman, "tileX") == 18 && (Integer) Host.get(townsman, "tileY") == 16; } });
        assertTrue("straight through the wall", offRow[0]);
        final Object map = Host.get(scene(), "map");
        waitFor("boss", new Cond() { public boolean ok() { return Host.get(map, "boss") != null; } });
        waitFor("message", new Cond() { public boolean ok() { return flag("cutsceneActive"); } });
        assertEquals(1, var("boss5"));
        assertTrue("the townsman walked", (Integer) Host.get(townsman, "x") < startX);
        // Looks for an AnimatedSprite placed at exactly (300, 200) among the map's front sprites.
        Object[] front = (Object[]) Host.get(map, "frontSprites");
        boolean added = false;
        for (int i = 0; i < front.length; i++) {
            added |= front[i].getClass().getName().equals("unnamed.AnimatedSprite") && (Integer) Host.get(front[i], "x") == 300
                    && (Integer) Host.get(front[i], "y") == 200;
        }
        assertTrue("sprite added", added);
        waitFor("boss prompt", new Cond() { public boolean ok() { return flag("promptShown"); } });
        // then only the way down lets the hero out: the west exit does not
        waitFor("locked", new Cond() { public boolean ok() { return flag("bottomLocked") && !flag("dialogMode") && !flag("cutsceneActive"); } });
        Object west = ((Object[]) Host.get(map, "hotspots"))[2];
        // The hero is set 8 pixels inside the west hotspot's corner; four LEFT taps must leave the
        // map and the scene state unchanged.
        Host.call(Host.call(scene(), "getMainHero"), "setPosition", (Integer) Host.get(west, "x") + 8, (Integer) Host.get(west, "y") + 8);
        for (int i = 0; i < 4; i++) { Host.tap(Host.LEFT); Host.waitFrames(3, 2000); }
        assertEquals("map5.map", mapName());
        assertEquals(0, Host.get(scene(), "state"));
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    @Test
    public void f_townTriggerSeesTheOtherTriggersVariables() {
        loadMap("map13");
        // A fresh map load clears bottomLocked, which the previous test left on.
        assertFalse("a map change unlocks the exits", flag("bottomLocked"));
        // the third talk: with T_map1's "talked" it pays 100, and shows the toast before the question
        ((java.util.Hashtable) gc("variables")).put("talks", Host.create("unnamed.Variable", "talks", 2));
        talkAt(392, 200);
        waitFor("portrait dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        // The expected visit count comes from the live variable, not a fixed number.
        assertTrue(text(), text().indexOf("来过" + var("visits") + "次") >= 0);
        assertTrue(text(), text().indexOf("说过3次") >= 0);
        closeDialog('5', "说过");
        waitFor("toast", new Cond() { public boolean ok() { return "获得金钱100".equals(gc("currentMessage")); } });
        assertFalse(flag("helpVisible"));
        assertTrue(flag("jobChangeUnlocked"));
        // the blacksmith: yes opens the weapon evolution page (26); its Back returns to the town
        waitFor("blacksmith question", new Cond() { public boolean ok() { return flag("helpVisible"); } });
        assertFalse(flag("messageVisible"));
        Host.tap(Host.SOFT_LEFT);
        waitFor("blacksmith", new Cond() { public boolean ok() { return Host.get(game, "currentState") == Host.get(game, "shopScreen"); } });
        // The shop screen opens on its state 26.
        assertEquals(26, Host.get(Host.get(game, "shopScreen"), "state"));
        Host.tap(Host.SOFT_RIGHT);
        waitFor("back in the town", new Cond() { public boolean ok() { return inLevel(); } });
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    @Test
    public void g_sceneWithItsOwnMapReturnsToTheLevel() {
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode") && !flag("textDialog") && !flag("cutsceneActive"); } });
        assertEquals("map13.map", mapName());
        // The scene loads its own map (map1) while the level is map13; after it ends the level
        // must still be map13.
        Host.call("unnamed.SceneActions", "loadScene", game, "S_town");
        final Object menu = Host.get(game, "menuScreen");
        assertTrue((Boolean) Host.get(menu, "ownsMap"));
        assertEquals("map1.map", Host.get(Host.get(menu, "menuMap"), "mapName"));
        waitFor("back from the scene", new Cond() { public boolean ok() { return inLevel(); } });
        Host.waitFrames(5, 2000);
        assertEquals("map13.map", mapName());
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    @Test
    public void h_everyStageEndsItsTask() {
        // Each load is followed by a wait for that map's task text, proving its load script
        // finished the task.
        loadMap("map6");
        waitFor("L_map6", new Cond() { public boolean ok() { return "前往破庙。".equals(Host.call("unnamed.ShopScreen", "getCurrentTaskText")); } });
        loadMap("map15");
        waitFor("L_map15", new Cond() { public boolean ok() { return "所有任务已完成。".equals(Host.call("unnamed.ShopScreen", "getCurrentTaskText")); } });
    }

    @Test
    public void i_gameOverMidDialogLeavesNoScriptOnTheTitle() {
        loadMap("map13");
        talkAt(392, 200);
        waitFor("portrait dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        Object hero = Host.call(scene(), "getMainHero");
        // hp 1 plus one hit ends the game while the portrait dialog is still open.
        Host.set(gc("playerStats"), "hp", 1);
        Host.call(hero, "takeHit", 0, 0, null);
        waitFor("game over", new Cond() { public boolean ok() { return (Integer) Host.get(scene(), "state") == 1; } });
        // the first 5 may only turn the dialog's page
        for (int i = 0; i < 10 && Host.get(game, "currentState") != Host.get(game, "titleScreen"); i++) {
            Host.tap('5');
            Host.waitFrames(3, 2000);
        }
        assertSame(Host.get(game, "titleScreen"), Host.get(game, "currentState"));
        Host.waitFrames(20, 4000);
        assertFalse(flag("textDialog") || flag("helpVisible") || flag("optionsVisible") || flag("dialogMode"));
        // BattleScreen's frames vector must be empty, so no script survives to the title.
        assertEquals(0, ((java.util.Vector) Host.get("unnamed.BattleScreen", "frames")).size());
        // a new game's player state starts the task list again
        Host.call("unnamed.GameConfig", "setNewGame", true);
        assertEquals("前往洛阳。", Host.call("unnamed.ShopScreen", "getCurrentTaskText"));
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }
}
