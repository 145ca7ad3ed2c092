/*
 * Starts a fresh MainLet on an empty record store for each test and drives the title screen with
 * key taps and pointer taps, waiting frames after every input. Results are read reflectively from
 * the title screen's state, cursor and menu tables, from GameConfig and from BgmPlayer. waitState
 * polls frame by frame until a state appears, and choose walks the cursor down the current menu
 * row to a given icon id. quitBy is used instead of frames once the MIDlet may have ended, because
 * no more frames arrive after that.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/** Jobs A1-A9, H1, H2: the game as MainLet builds it, driven by keys and taps. */
public class TitleTest {
    private MIDlet midlet;

    /**
     * The record store is cleared before start so no save exists. a3 relies on this when it
     * expects menu row 0, while a9 sets saveExists[0] and gets row 1.
     */
    @Before
    public void start() {
        Host.load(Host.classesDir());
        Host.clearRms();
        midlet = Host.start("cat.platform.j2me.MainLet");
        frames(3);
    }

    /**
     * The wait allows up to 30 s, and a timeout fails the test with the message "frames".
     */
    private static void frames(int n) {
        assertTrue("frames", Host.waitFrames(n, 30000));
    }

    private static Object game() {
        return Host.get("unnamed.GameMain", "instance");
    }

    private static Object title() {
        return Host.get(game(), "titleScreen");
    }

    private static int state() {
        return (Integer) Host.get(title(), "state");
    }

    private static int cursor() {
        return (Integer) Host.get(title(), "cursor");
    }

    private static Object config(String field) {
        return Host.get("unnamed.GameConfig", field);
    }

    /**
     * Three frames after the tap let the screen handle the key before any assertion reads its
     * fields.
     */
    private static void key(int code) {
        Host.tap(code);
        frames(3);
    }

    /**
     * Both pointer events go to the current canvas at the same point, so they form a single tap.
     */
    private static void tap(int x, int y) {
        Object canvas = Host.current();
        Host.call(canvas, "pointerPressed", x, y);
        Host.call(canvas, "pointerReleased", x, y);
        frames(3);
    }

    /**
     * Polls for at most 400 frames, then the assertion reports the state actually reached.
     */
    private static void waitState(int s) {
        for (int i = 0; i < 400 && state() != s; i++) frames(1);
        assertEquals(s, state());
    }

    /** Sound question answered with yes, then on to the main menu. */
    private static void toMenu() {
        key(Host.FIRE);
        waitState(2);
        frames(10);
    }

    /** Down until the entry with icon id is under the cursor, then 5. */
    private static void choose(int id) {
        // menuOrder maps each cursor index of a row to an icon id. The loop stops after one pass
        // of the row, so an id missing from the row fails the assertion instead of looping.
        int[][] order = (int[][]) Host.get(title(), "menuOrder");
        int row = (Integer) Host.get(title(), "menuRow");
        for (int i = 0; i < order[row].length && order[row][cursor()] != id; i++) key(Host.DOWN);
        assertEquals(id, order[row][cursor()]);
        key(Host.FIRE);
    }

    /** The key that ends the MIDlet: no frames follow, so wait for the loop to stop. */
    private static boolean quitBy(MIDlet m, int code) throws InterruptedException {
        // Polls the running flag up to 100 times at 20 ms, about 2 s, and returns whether it has
        // gone false.
        Host.tap(code);
        for (int i = 0; i < 100 && (Boolean) Host.get(m, "running"); i++) Thread.sleep(20);
        return !(Boolean) Host.get(m, "running");
    }

    @Test
    public void a1StartOpensTheSoundQuestion() {
        assertSame(Host.current(), Host.get(midlet, "canvas"));
        assertSame(title(), Host.get(game(), "currentState"));
        assertEquals(14, state());
        assertEquals(240, config("screenWidth"));
        assertEquals(320, config("screenHeight"));
        // The frame counter must grow over five frames, which shows the game loop is running.
        int f = Host.frames();
        frames(5);
        assertTrue(Host.frames() > f);
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    @Test
    public void a1HiddenCanvasPausesAndAKeyResumes() {
        // Hiding the canvas sets paused, and any key, here Down, clears it.
        Host.call(Host.current(), "hideNotify");
        assertEquals(Boolean.TRUE, Host.get(game(), "paused"));
        key(Host.DOWN);
        assertEquals(Boolean.FALSE, Host.get(game(), "paused"));
    }

    @Test
    public void a2YesTurnsMusicOnAndOpensTheMenu() {
        key(Host.SOFT_LEFT);
        assertEquals(Boolean.TRUE, config("musicOn"));
        // Just after yes the track is "4" and the state is 0 or 1. Once state 2 is reached it
        // becomes "fengmian".
        assertEquals("4", Host.get("unnamed.BgmPlayer", "lastTrack"));
        assertTrue(state() == 0 || state() == 1);
        waitState(1);
        waitState(2);
        assertEquals("fengmian", Host.get("unnamed.BgmPlayer", "lastTrack"));
    }

    @Test
    public void a2NoLeavesMusicOff() {
        key(Host.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, config("musicOn"));
        waitState(2);
        assertNull(Host.get(game(), "musicPlayer"));
    }

    @Test
    public void a3UpAndDownCycleTheEntries() {
        toMenu();
        assertEquals(0, Host.get(title(), "menuRow"));
        assertEquals(0, cursor());
        key(Host.DOWN);
        assertEquals(1, cursor());
        // Down gives 1 and Up gives 0, then a further Up wraps to 5 and Down from 5 wraps to 0.
        key(Host.UP);
        key(Host.UP);
        assertEquals(5, cursor());
        key(Host.DOWN);
        assertEquals(0, cursor());
    }

    @Test
    public void a4HelpHasFivePages() {
        toMenu();
        // Entry 2 opens help (state 7). Down moves to page 1, and two Ups go through 0 and wrap to
        // page 4, giving five pages, 0 to 4.
        choose(2);
        assertEquals(7, state());
        key(Host.DOWN);
        assertEquals(1, Host.get(title(), "helpPage"));
        key(Host.UP);
        key(Host.UP);
        assertEquals(4, Host.get(title(), "helpPage"));
        key(Host.SOFT_RIGHT);
        assertEquals(2, state());
    }

    @Test
    public void a5AboutAndBack() {
        toMenu();
        choose(4);
        assertEquals(8, state());
        key(Host.SOFT_RIGHT);
        assertEquals(2, state());
    }

    @Test
    public void a6SoundEntryTogglesMusicWithAToast() {
        toMenu();
        // Music was turned on by yes in toMenu, so this entry turns it off, drops the player and
        // starts a toast cutscene.
        choose(3);
        assertEquals(Boolean.FALSE, config("musicOn"));
        assertNull(Host.get(game(), "musicPlayer"));
        assertEquals(Boolean.TRUE, config("cutsceneActive"));
    }

    @Test
    public void a7MoreGamesBackAndQuit() throws InterruptedException {
        toMenu();
        // Entry 5 gives state 110 and Back returns to 2. Fire reopens 110 because the cursor is
        // still on the entry, and there the left soft key quits.
        choose(5);
        assertEquals(110, state());
        key(Host.SOFT_RIGHT);
        assertEquals(2, state());
        key(Host.FIRE);
        assertEquals(110, state());
        assertTrue(quitBy(midlet, Host.SOFT_LEFT));
    }

    @Test
    public void a8ExitNoReturnsYesQuits() throws InterruptedException {
        toMenu();
        // Entry 6 asks first (state 9), and right soft returns to the menu. Reached through this
        // confirmation, state 110 quits on the right soft key.
        choose(6);
        assertEquals(9, state());
        key(Host.SOFT_RIGHT);
        assertEquals(2, state());
        key(Host.FIRE);
        assertEquals(9, state());
        key(Host.SOFT_LEFT);
        assertEquals(110, state());
        assertTrue(quitBy(midlet, Host.SOFT_RIGHT));
    }

    @Test
    public void a9NewGameAsksBeforeOverwritingASave() {
        ((boolean[]) config("saveExists"))[0] = true;
        toMenu();
        assertEquals(1, Host.get(title(), "menuRow"));
        choose(0);
        assertEquals(Boolean.TRUE, Host.get(title(), "dialogOpen"));
        key(Host.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, Host.get(title(), "dialogOpen"));
        key(Host.FIRE);
        key(Host.FIRE);
        assertEquals(255, cursor());
    }

    @Test
    public void a9NewGameThroughTheStoryToTheFirstLevel() {
        toMenu();
        choose(0);
        assertEquals(255, cursor());
        assertEquals("ZC_2", Host.get("unnamed.BgmPlayer", "lastTrack"));
        Object story = Host.get(title(), "titleAnimation");
        // Fire is pressed up to 200 times until the story animation reports finished.
        for (int i = 0; i < 200 && !(Boolean) Host.get(story, "finished"); i++) key(Host.FIRE);
        assertTrue((Boolean) Host.get(story, "finished"));
        // what an earlier game left is gone once the new one starts
        Object money = Host.get("unnamed.Animator", "money");
        Host.set("unnamed.Animator", "money", 54321);
        Host.set("unnamed.GameConfig", "stage", 4);
        key(Host.FIRE);
        assertSame(Host.get(game(), "gameplayScreen"), Host.get(game(), "currentState"));
        assertEquals(money, Host.get("unnamed.Animator", "money"));
        assertEquals(0, Host.get("unnamed.GameConfig", "stage"));
        // Sixty frames of the first level must run without logged errors.
        frames(60);
        assertTrue(Host.errors().toString(), Host.errors().isEmpty());
    }

    @Test
    public void h2TapsActAsTheSoftKeys() {
        // A tap at (10, 310) answers yes like the left soft key, and later leaves the exit
        // question for state 110.
        tap(10, 310);
        assertEquals(Boolean.TRUE, config("musicOn"));
        waitState(2);
        choose(6);
        tap(10, 310);
        assertEquals(110, state());
        // Restarting without clearing the record store gives a second sound question, which a tap
        // at (230, 310) answers with no.
        Host.start("cat.platform.j2me.MainLet");
        frames(3);
        tap(230, 310);
        assertEquals(Boolean.FALSE, config("musicOn"));
        waitState(2);
        choose(2);
        assertEquals(7, state());
        // A tap at (190, 285) leaves help for the menu.
        tap(190, 285);
        assertEquals(2, state());
    }
}
