package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * ShopScreen as GameMain joins it: the world map (mapScreen, states 4-11) after the autosave, save
 * slots in RMS across a restart. The in-game menu (shopScreen, states 14-28) is in ShopMenuTest.
 */
public class ShopScreenTest {
    /**
     * Short names for the host's key codes, so a walk through the menus fits on one line.
     */
    static final int F = Host.FIRE, B = Host.SOFT_RIGHT, L = Host.SOFT_LEFT, U = Host.UP, D = Host.DOWN, LE = Host.LEFT,
            R = Host.RIGHT;

    static Object game() { return Host.get("unnamed.GameMain", "instance"); }
    static Object cur() { return Host.get(game(), "currentState"); }
    static Object map() { return Host.get(game(), "mapScreen"); }
    static int state(Object screen) { return (Integer) Host.get(screen, "state"); }
    static int money() { return (Integer) Host.get("unnamed.Animator", "money"); }

    static void frames(int n) {
        // Waits up to 20 s for n frames. A timeout fails the test with the host's error lines as
        // its message.
        assertTrue(Host.errors().toString(), Host.waitFrames(n, 20000));
    }

    // Host errors, less the lines the map's help prints to System.err while it wraps its text
    static java.util.List<String> errors() {
        java.util.List<String> e = Host.errors();
        for (int i = e.size() - 1; i >= 0; i--)
            if (e.get(i).startsWith("error ") && e.get(i).endsWith(" null") && !e.get(i).contains("xception")) e.remove(i);
        return e;
    }

    // one key, after any toast cutscene that holds the screens back has ended
    static void key(int... keys) {
        for (int k : keys) {
            // A key pressed while a toast cutscene runs would not reach the screens. Waiting is
            // capped at 300 frames, and the assert below then reports what went wrong.
            for (int i = 0; i < 300 && (Boolean) Host.get("unnamed.GameConfig", "cutsceneActive"); i++) frames(1);
            Host.press(k);
            // Each key is held for 3 frames. A held arrow moves the map cursor 8 px a frame, so
            // one key moves it 24 px.
            frames(3);
            Host.release(k);
            frames(3);
        }
        // Checked after the whole batch, so any key in it that raised a host error fails here.
        assertTrue(errors().toString(), errors().isEmpty());
    }

    static void startGame() {
        Host.start("cat.platform.j2me.MainLet");
        frames(10);
        // Fire is tapped through the sound question, menu and story until the level runs in state
        // 0, at most 100 times.
        for (int i = 0; i < 100 && !(cur() == Host.get(game(), "gameplayScreen") && state(cur()) == 0); i++) {
            Host.tap(F);
            frames(6);
        }
        // Back skips the intro one page at a time while it is still showing.
        for (int i = 0; i < 100 && (Boolean) Host.get("unnamed.GameScene", "showIntro"); i++) {
            Host.tap(B);
            frames(8);
        }
        frames(40);
        assertSame(Host.get(game(), "gameplayScreen"), cur());
        Host.set("unnamed.GameConfig", "equipTutorial", false);
        Host.set("unnamed.GameConfig", "refineTutorial", false);
        // 50000 is the value that Continue must bring back after the money is lowered to 1 before
        // the restart.
        Host.set("unnamed.Animator", "money", 50000);
        Host.set("unnamed.Animator", "essence", 500);
    }

    @Before
    public void boot() {
        Host.load();
        // Each test starts with no saves in RMS, so only slot 0's autosave exists once the map
        // opens.
        Host.clearRms();
    }

    @Test
    public void worldMapSaveAndContinueAfterRestart() {
        startGame();
        // the "bigmap" exit: GameScene state 3 autosaves into slot 0 (and "smswp") and opens the world map
        Host.set("unnamed.Animator", "coins", 5);
        Host.set(cur(), "state", 3);
        frames(10);
        assertSame(map(), cur());
        assertEquals(11, state(map()));
        boolean[] exists = (boolean[]) Host.get("unnamed.GameConfig", "saveExists");
        assertTrue(exists[0]);
        // Type 2 marks the autosave; a level save writes 0 and a map save made before any level
        // loads writes 1.
        assertEquals(2, ((int[]) Host.get("unnamed.GameConfig", "saveTypes"))[0]);
        // key 0: the save page; the slot chosen is the slot written
        key('0');
        assertEquals(6, state(map()));
        // a written slot asks first; Back keeps it
        key(F);
        assertEquals(Boolean.TRUE, Host.get(map(), "isDirty"));
        key(B);
        assertEquals(Boolean.FALSE, Host.get(map(), "isDirty"));
        assertEquals(2, ((int[]) Host.get("unnamed.GameConfig", "saveTypes"))[0]);
        assertEquals(6, state(map()));
        // Slot 1 is empty, so Fire writes it at once with no question, and slot 2 stays unwritten.
        key(D, F);
        exists = (boolean[]) Host.get("unnamed.GameConfig", "saveExists");
        assertTrue(exists[1]);
        assertFalse(exists[2]);
        key(B);
        assertEquals(11, state(map()));
        // left soft: the map's menu on the task list; its tab row: left the load page, right of 7 the tasks
        key(L);
        assertEquals(4, state(map()));
        key(U, LE);
        assertEquals(8, state(map()));
        key(B);
        assertEquals(7, state(map()));
        // 游戏帮助 scrolls the help (9), 5 returns to 7; 继续游戏 goes back to the map
        key(D, D, D, D, F);
        assertEquals(9, state(map()));
        key(F, U, U, U);
        assertEquals(7, state(map()));
        key(U, R);
        assertEquals(4, state(map()));
        key(D, U, LE, B, D, F);
        assertEquals(11, state(map()));
        // walk the cursor from (100,100) towards stage 0 (121,236): a held arrow moves it 8 px a
        // frame (a key here is held 3 frames); it snaps onto the stage; 5 enters it
        assertEquals(100, Host.get(map(), "cursorX"));
        key(R);
        // 100 + 3 frames × 8 px = 124.
        assertEquals(124, Host.get(map(), "cursorX"));
        for (int i = 0; i < 6; i++) key(D);
        assertEquals(236, Host.get(map(), "cursorY"));
        // After the six Downs the cursor snaps onto the stage, so x is pulled back from 124 to
        // 121.
        assertEquals(121, Host.get(map(), "cursorX"));
        assertEquals(Boolean.TRUE, Host.get(map(), "stageFocused"));
        assertEquals(0, Host.get(map(), "focusedStage"));
        key(F);
        frames(30);
        assertSame(Host.get(game(), "gameplayScreen"), cur());
        assertEquals(0, Host.get("unnamed.GameConfig", "saveMode"));
        // a restart keeps the slots; Continue loads slot 0 (an autosave) and resumes on the map
        Host.set("unnamed.Animator", "money", 1);
        Host.start("cat.platform.j2me.MainLet");
        frames(10);
        exists = (boolean[]) Host.get("unnamed.GameConfig", "saveExists");
        assertTrue(exists[0] && exists[1]);
        assertEquals("洛阳", ((String[]) Host.get("unnamed.GameConfig", "saveTitles"))[0]);
        // the title: sound question, then Continue (the first row when a save exists)
        for (int i = 0; i < 60 && cur() != map(); i++) {
            Host.tap(F);
            frames(10);
        }
        assertSame(map(), cur());
        assertEquals(11, state(map()));
        assertEquals(50000, money());
        assertEquals(5, Host.get("unnamed.Animator", "coins"));
        assertEquals(1, Host.get("unnamed.GameConfig", "saveMode"));
        assertEquals(Boolean.FALSE, Host.get("unnamed.GameConfig", "pendingLoad"));
        assertEquals(0, Host.get(map(), "focusedStage"));
        assertEquals("DDT", Host.get("unnamed.BgmPlayer", "lastTrack"));
        // saving on the map before any level was loaded in this run
        key('0', D, D, F);
        assertEquals(1, ((int[]) Host.get("unnamed.GameConfig", "saveTypes"))[2]);
    }

    static int[] heroTile() {
        Object hero = Host.call(Host.get(game(), "gameplayScreen"), "getMainHero");
        // Pixel position divided by the 16 px tile size; for example x = 40 gives tile 2.
        return new int[] { (Integer) Host.get(hero, "x") / 16, (Integer) Host.get(hero, "y") / 16 };
    }

    @Test
    public void levelSaveFromMapKey3LoadsBackIntoTheLevel() {
        startGame();
        // key 3 shows the world map over the level; a save there is a level save (saveMode 0)
        key('3');
        assertSame(map(), cur());
        assertEquals(11, state(map()));
        key('0', F);
        assertEquals(0, ((int[]) Host.get("unnamed.GameConfig", "saveTypes"))[0]);
        // The first Back leaves the save page and the second closes the map over the level.
        key(B, B);
        assertSame(Host.get(game(), "gameplayScreen"), cur());
        int[] tile = heroTile();
        // Continue after a restart resumes in the level at the saved tile
        Host.start("cat.platform.j2me.MainLet");
        frames(10);
        for (int i = 0; i < 60 && cur() != Host.get(game(), "gameplayScreen"); i++) {
            Host.tap(F);
            frames(10);
        }
        assertSame(Host.get(game(), "gameplayScreen"), cur());
        frames(60);
        assertEquals(50000, money());
        assertArrayEquals(tile, heroTile());
        assertEquals("map1.map", Host.get(Host.get(cur(), "map"), "mapName"));
        // the map's load page (8) loads the same slot back into the level
        Host.set("unnamed.Animator", "money", 7);
        // 3 opens the map, Left soft opens its menu, and Up then Left reaches the load page.
        key('3', L, U, LE);
        assertEquals(8, state(map()));
        key(F);
        frames(60);
        assertSame(Host.get(game(), "gameplayScreen"), cur());
        assertEquals(50000, money());
        assertArrayEquals(tile, heroTile());
    }
}
