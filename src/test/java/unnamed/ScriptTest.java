package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script jobs (G1-G4) in the running game: the map triggers of map1, map5 and map13 run their
 * scripts through BattleScreen as GameMain updates it, and the dialogs wait for their keys.
 */
public class ScriptTest {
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
        waitFor("loaded", new Cond() { public boolean ok() { return (Integer) Host.get("unnamed.GameMain", "loadProgress") >= 100; } });
    }

    interface Cond {
        boolean ok();
    }

    static void waitFor(String what, Cond c) {
        for (int i = 0; i < 400; i++) {
            if (c.ok()) return;
            Host.waitFrames(1, 2000);
        }
        fail("timed out waiting for " + what + " " + Host.errors());
    }

    static boolean inLevel() {
        return Host.get(game, "currentState") == Host.get(game, "gameplayScreen");
    }

    static boolean flag(String name) {
        return (Boolean) Host.get("unnamed.GameConfig", name);
    }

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

    static String text() {
        StringBuffer b = new StringBuffer();
        String[] lines = (String[]) gc("helpLines");
        for (int i = 0; i < lines.length; i++) b.append(lines[i]);
        return b.toString();
    }

    /** Puts the main hero on a map point and presses 5 there (a "talk" trigger). */
    static void talkAt(int x, int y) {
        Host.call(Host.call(scene(), "getMainHero"), "setPosition", x, y);
        Host.waitFrames(2, 2000);
        Host.tap('5');
    }

    /** Presses a key until the portrait dialog is closed. */
    static void closeDialog(int key, String page) {
        for (int i = 0; i < 20 && flag("textDialog") && text().indexOf(page) >= 0; i++) {
            Host.tap(key);
            Host.waitFrames(2, 2000);
        }
        assertFalse("dialog still open: delay " + Host.get("unnamed.SceneActions", "delay") + " revealed "
                + Host.get("unnamed.GameMain", "charsRevealed") + " first " + Host.get(game, "firstLine") + " lines "
                + ((String[]) gc("helpLines")).length + " " + text() + " " + Host.errors(), flag("textDialog") && text().indexOf(page) >= 0);
    }

    @Test
    public void triggersDialogsAndVariables() {
        assertEquals("map1.map", mapName());
        // L_map1 (kind 1) ran at load: the global it counts, and its caption or toast
        waitFor("L_map1", new Cond() { public boolean ok() { return Host.call("unnamed.SceneActions", "findVariable", "visits") != null; } });
        assertEquals(1, var("visits"));
        assertNotNull(gc("mapEntries"));

        // T_map1: press 5 beside the townsman
        waitFor("no script running", new Cond() { public boolean ok() { return !flag("dialogMode"); } });
        talkAt(488, 136);
        waitFor("portrait dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        assertEquals("村民", Host.get("unnamed.GameMain", "hintText"));
        assertTrue(text(), text().indexOf("来过这里1次") >= 0);
        int[] colours = (int[]) gc("stepColors");
        assertTrue(colours.length >= 3);
        // the script waits while the dialog is open
        Host.waitFrames(10, 3000);
        assertTrue(flag("textDialog"));
        closeDialog('5', "旅人");
        // the second page wants the 3 key: 5 does nothing
        waitFor("second dialog", new Cond() { public boolean ok() { return flag("textDialog"); } });
        for (int i = 0; i < 4; i++) { Host.tap('5'); Host.waitFrames(2, 2000); }
        assertTrue("closed by 5", flag("textDialog"));
        System.out.println("before 3: delay " + Host.get("unnamed.SceneActions", "delay") + " text " + text() + " revealed " + Host.get("unnamed.GameMain", "charsRevealed"));
        Host.tap('3');
        Host.waitFrames(2, 2000);
        System.out.println("after 3: delay " + Host.get("unnamed.SceneActions", "delay") + " revealed " + Host.get("unnamed.GameMain", "charsRevealed") + " first " + Host.get(game, "firstLine"));
        closeDialog('5', "继续");
        waitFor("talked", new Cond() { public boolean ok() { return Host.call("unnamed.SceneActions", "findVariable", "talked") != null; } });
        assertEquals(1, var("talked"));

        // yes/no: F1 = yes
        waitFor("yes/no", new Cond() { public boolean ok() { return flag("helpVisible"); } });
        assertEquals("是", gc("labelLeft"));
        Host.tap(Host.SOFT_LEFT);
        waitFor("shake", new Cond() { public boolean ok() { return (Integer) Host.get("unnamed.GameMain", "shakeFrames") > 0 || ((java.util.Vector) gc("overlayLayers")).size() > 0; } });
        assertEquals(0, var("choice"));
        // option list after the effects
        waitFor("options", new Cond() { public boolean ok() { return flag("optionsVisible"); } });
        assertEquals(4, ((String[]) gc("menuOptions")).length);
        Host.tap(Host.DOWN);
        Host.waitFrames(2, 2000);
        Host.tap('5');
        waitFor("scene", new Cond() { public boolean ok() { return Host.get(game, "currentState") == Host.get(game, "menuScreen"); } });
        assertEquals(1, var("choice"));
        waitFor("back from the scene", new Cond() { public boolean ok() { return inLevel() && !(Boolean) Host.get(Host.get(game, "menuScreen"), "ready"); } });
        waitFor("toast", new Cond() { public boolean ok() { return "场景结束".equals(gc("currentMessage")) || ((java.util.Vector) gc("messageQueue")).contains("场景结束"); } });
        assertFalse((Boolean) Host.get(Host.get(scene(), "map"), "isSubMap"));
        System.out.println("errors " + Host.errors());
    }
}
