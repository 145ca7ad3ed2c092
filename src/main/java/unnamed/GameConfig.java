package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Shared static state: screen metrics and fonts, the key state and its queries, the text, dialog,
 * toast and cutscene fields GameMain draws, and the player's game state.
 */
public final class GameConfig {
    // Filled by the MIDlet before GameMain is built.
    public static int screenWidth;
    public static int screenHeight;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static Font font;
    public static Font boldFont;
    public static int fontHeight;
    public static int lineHeight;
    public static int buttonOffset;

    // Key bits: 0..9 the number keys, then star, pound, the four directions, fire, the two soft
    // keys and any other key.
    private static final int KEY_STAR = 1 << 10;
    private static final int KEY_POUND = 1 << 11;
    private static final int KEY_UP = 1 << 12;
    private static final int KEY_DOWN = 1 << 13;
    private static final int KEY_LEFT = 1 << 14;
    private static final int KEY_RIGHT = 1 << 15;
    private static final int KEY_FIRE = 1 << 16;
    private static final int KEY_LEFT_SOFT = 1 << 17;
    private static final int KEY_RIGHT_SOFT = 1 << 18;
    private static final int KEY_OTHER = 1 << 19;

    // A key stays pressed until it is released or the keys are cleared; a release takes effect
    // only once an update has seen the key.
    private static int keys;
    private static int released;
    private static int seen;

    public static boolean touchEnabled;
    public static boolean repaintRequested;

    public static boolean musicOn;

    // Typewriter text: wrapped lines, and colorSteps[k] is the character offset from which
    // stepColors[k] applies.
    public static String[] helpLines = new String[0];
    public static int[] colorSteps;
    public static int[] stepColors;
    public static boolean textDialog;
    public static boolean optionsVisible;
    public static String[] menuOptions = new String[0];
    public static boolean helpVisible;
    public static String labelLeft;
    public static String labelRight;
    public static boolean creditsVisible;
    public static int textX;
    public static int scrollY;
    public static Template[] speakers;
    public static int speakerIndex;

    public static Vector overlayLayers = new Vector();
    public static Vector cutsceneQueue = new Vector();
    public static boolean cutsceneActive;
    public static Cutscene currentCutscene;
    public static Vector messageQueue = new Vector();
    public static boolean messageVisible;
    public static int messageTimer;
    public static String currentMessage;

    public static int cameraOffsetX;
    public static int cameraOffsetY;

    public static Hashtable variables = new Hashtable();
    public static Template[] templates = new Template[0];
    public static Actor scriptRole;
    public static boolean[] enabledFlags = new boolean[0];

    // Player and game state.
    public static Stats playerStats;
    public static Inventory inventory;
    public static int[] skillLevels;
    public static Task[] tasks = new Task[0];
    public static Actor mainHero;
    public static int mainHeroIndex;
    public static int progressIndex;
    public static int heroId;
    public static Equipment[] records = new Equipment[0];
    public static int stage;
    public static int currentStage;

    public static boolean equipTutorial;
    public static boolean refineTutorial;
    public static boolean jobChangeUnlocked;
    public static boolean inIllusion;
    public static boolean autoUseItems = true;
    public static boolean enemiesActive = true;
    public static boolean returnAllowed;
    public static boolean dialogMode;
    public static Actor dialog;
    public static boolean inputEnabled = true;
    public static boolean movementLocked;
    public static boolean actionLocked;

    public static boolean hudVisible = true;
    public static boolean compactHud;
    public static AnimationSprite overlayPanel;
    public static boolean flagAllLoaded;
    public static boolean questDone;
    public static boolean questFailed;
    public static boolean promptShown;
    public static int pendingCount;
    public static boolean topLocked;
    public static boolean bottomLocked;
    public static boolean leftLocked;
    public static boolean rightLocked;

    // Saves: 0 = saved inside a level, 1 = on the map, 2 = auto-save in progress.
    public static int saveMode;
    public static boolean pendingLoad;
    public static boolean autoSaved;
    /**
     * There are three save slots, and these five arrays are all indexed by slot number 0..2.
     */
    public static boolean[] saveExists = new boolean[3];
    public static int[] saveTypes = new int[3];
    public static String[] saveTitles = new String[3];
    public static String[] saveLevels = new String[3];
    public static String[] saveDetails = new String[3];

    /**
     * The key methods are synchronized so that key events cannot interleave with updateKeys
     * rewriting the same bits.
     */
    public static synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keys |= bit;
        // A press clears any pending release of that key, so pressing again before an update
        // cancels the release.
        released &= ~bit;
    }

    public static synchronized void keyReleased(int keyCode) {
        released |= keyBit(keyCode);
    }

    // A key tapped by the code (touch): pressed for the next update only.
    public static void pressKey(int keyCode) {
        keyPressed(keyCode);
        // The tap lasts one update because a release waits until an update has seen the key.
        keyReleased(keyCode);
    }

    // Called before each update.
    public static synchronized void updateKeys() {
        // A released key is dropped only if the previous update already saw it. Example: '5' is
        // pressed and released between two updates. The first updateKeys keeps bit 5, so confirm
        // reads true once, and seen takes bit 5. The next updateKeys drops it.
        keys &= ~(released & seen);
        // Releases applied here are used up. Releases of keys not seen yet wait for the next
        // update.
        released &= ~seen;
        seen = keys;
    }

    public static synchronized void clearKeys() {
        // The seen bits are left as they are. The next updateKeys sets seen to 0, because keys is
        // now 0.
        keys = 0;
        released = 0;
    }

    private static int keyBit(int keyCode) {
        // The digits '0'..'9' map to bits 0..9, so getNumberKey can read bit i as digit i.
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        // These negative codes are the ones this game takes for the directions, fire and the soft
        // keys. Every other code shares KEY_OTHER.
        switch (keyCode) {
            case '*':
                return KEY_STAR;
            case '#':
                return KEY_POUND;
            case -1:
                return KEY_UP;
            case -2:
                return KEY_DOWN;
            case -3:
                return KEY_LEFT;
            case -4:
                return KEY_RIGHT;
            case -5:
                return KEY_FIRE;
            case -6:
                return KEY_LEFT_SOFT;
            case -7:
                return KEY_RIGHT_SOFT;
        }
        return KEY_OTHER;
    }

    /**
     * Each direction also answers to its number key: 2 up, 8 down, 4 left, 6 right.
     */
    public static boolean isUpPressed() {
        return (keys & (KEY_UP | 1 << 2)) != 0;
    }

    public static boolean isDownPressed() {
        return (keys & (KEY_DOWN | 1 << 8)) != 0;
    }

    public static boolean isLeftPressed() {
        return (keys & (KEY_LEFT | 1 << 4)) != 0;
    }

    public static boolean isRightPressed() {
        return (keys & (KEY_RIGHT | 1 << 6)) != 0;
    }

    // The 5 key or the centre key.
    public static boolean isConfirmPressed() {
        return (keys & (KEY_FIRE | 1 << 5)) != 0;
    }

    // Accept in the menus: confirm or the left soft key, whose label "是/确定" sits bottom-left.
    public static boolean isFirePressed() {
        // Unlike isConfirmPressed, this also accepts the left soft key.
        return (keys & (KEY_FIRE | 1 << 5 | KEY_LEFT_SOFT)) != 0;
    }

    public static boolean isLeftSoftPressed() {
        return (keys & KEY_LEFT_SOFT) != 0;
    }

    // The right soft key.
    public static boolean isBackPressed() {
        return (keys & KEY_RIGHT_SOFT) != 0;
    }

    public static boolean isStarPressed() {
        return (keys & KEY_STAR) != 0;
    }

    public static boolean isPoundPressed() {
        return (keys & KEY_POUND) != 0;
    }

    public static boolean isAnyKeyPressed() {
        // KEY_OTHER counts too, so any key at all makes this true.
        return keys != 0;
    }

    // The digit of the number key that is down, or -1.
    public static int getNumberKey() {
        // With several digits down, the lowest one wins.
        for (int i = 0; i <= 9; i++) {
            if ((keys & (1 << i)) != 0) {
                return i;
            }
        }
        return -1;
    }

    // A tap tells the game the phone has a touch screen.
    public static void handleTouch() {
        touchEnabled = true;
    }

    public static void requestRepaint() {
        // GameCanvas.paint clears this again before it draws.
        repaintRequested = true;
    }

    public static boolean isTopLocked() {
        return topLocked;
    }

    public static boolean isBottomLocked() {
        return bottomLocked;
    }

    public static boolean isLeftLocked() {
        return leftLocked;
    }

    public static boolean isRightLocked() {
        return rightLocked;
    }

    // Index of the first task not done yet, or -1.
    public static int currentTaskIndex() {
        for (int i = 0; i < tasks.length; i++) {
            // Status 2 marks a task as done. An empty task list gives -1.
            if (tasks[i].status != 2) {
                return i;
            }
        }
        return -1;
    }

    // Set when a new game starts: the player's state is new and the shop tutorials are shown again.
    public static void setNewGame(boolean newGame) {
        // With false, the player's state is kept and only the tutorials are switched off.
        if (newGame) {
            resetState();
        }
        equipTutorial = newGame;
        refineTutorial = newGame;
    }

    // The player's state as a new game has it.
    public static void resetState() {
        Animator.reset();
        playerStats = new Stats();
        inventory = new Inventory();
        // Skill 0 starts at level 0 and the other two at -1. In HudMenu.attackPower, level -1
        // still gives 150 - 25 = 125 percent.
        skillLevels = new int[] { 0, -1, -1 };
        stage = 0;
        currentStage = 0;
        saveMode = 0;
        inIllusion = false;
        jobChangeUnlocked = false;
        // The task statuses go back to 0, but the tasks themselves are kept.
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].status = 0;
        }
    }

    static {
        // Static blocks run in textual order, so this runs while tasks is still the empty array.
        // The loop over tasks finds nothing here.
        resetState();
    }

    // The task list of the map's menu (state 4): one task a stage with a map, in map order.
    static {
        // There are five tasks, so currentTaskIndex returns 0..4, or -1 once all of them are done.
        tasks = new Task[] { new Task("洛阳", "前往洛阳。"), new Task("薛夫人府", "前往薛夫人府。"),
                new Task("铜狮岭", "前往铜狮岭。"), new Task("燕京", "前往燕京。"), new Task("破庙", "前往破庙。") };
    }
}
