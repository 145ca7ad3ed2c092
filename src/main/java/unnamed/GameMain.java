/*
 * Runs the game's frame loop: paint draws one frame and update advances one tick of logic, both
 * reading and writing shared static state in GameConfig and in this class. Screens are built once
 * in the constructor, and setState swaps the current GameScreen, optionally releasing the old one,
 * initialising the new one and choosing background music for the result. Each paint clears the
 * screen, then applies screen shake, then draws either the loading screen alone or the current
 * screen with wipe bars, dialog, help, options, credits, overlay layers, cutscenes and blinking
 * messages layered on top. Each update first handles pause, loading and pause frames, then reveals
 * dialog text, then reads input for whichever modal overlay is showing, and then updates the
 * battle screen and the current state. Three ints are saved to and loaded from record 1 of a
 * record store, in a fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameBase, to which key events are forwarded; the constructor publishes the object in the
 * static instance field.
 */
public final class GameMain extends GameBase {
    /**
     * Injected through GameConfig.pressKey when a pointer release happens during a skippable
     * cutscene, so a touch reaches the same fire-key path.
     */
    private static final int FIRE_KEY_CODE = -5;

    public MainMenuScreen titleScreen;
    public GameScene gameplayScreen;
    /**
     * A second ShopScreen object, separate from shopScreen; updateMusic tells them apart with
     * equals and gives this one its own track.
     */
    public ShopScreen mapScreen;
    public SettingsScreen settingsScreen;
    public ShopScreen shopScreen;
    public BattleScreen battleScreen;
    public OverlayManager overlayManager;
    public MenuScreen menuScreen;
    public BgmPlayer musicPlayer;

    /**
     * Set by setState to the screen being left; it is released when setState is asked to dispose,
     * and updateMusic reads it to keep the track playing when going from shopScreen back to
     * gameplayScreen.
     */
    public GameScreen previousState;
    public Vector activeScreens = new Vector();
    /**
     * Rectangles from frame 0 of the UI sprite; paint uses entry 8, relative to the screen centre,
     * to place the blinking message.
     */
    private UiRect[] uiRects;
    public static AnimationSprite overlayAnim;
    /**
     * Entry 0 places the outlined hint text and entries from 1 up place each dialog line; paint
     * reads them whenever dialogActive or textDialog is set, so they must be filled before either
     * flag is raised.
     */
    public static UiRect[] dialogRects;
    public static String hintText;

    /**
     * The wipe fields are edges, not sizes: drawWipe blacks out columns left of wipeX and from
     * wipeW rightwards, and rows above wipeY and from wipeH downwards.
     */
    public int wipeX;
    public int wipeY;
    public int wipeW;
    public int wipeH;

    /**
     * Counts down once per drawSplash call; the splash frame is drawn only while it is positive.
     */
    public static int splashTimer;
    private static AnimationSprite splashAnim = new AnimationSprite("/EG13");

    /**
     * While positive, update skips all game logic and only decrements it, so the value is a number
     * of frozen updates.
     */
    public static int pauseFrames;
    public static int frameCounter;
    /**
     * Screen shake lasts shakeFrames paints; shakeOffset alternates between plus and minus
     * shakeStep, and shakeMode 1 also moves the view sideways.
     */
    public static int shakeFrames;
    public static byte shakeMode;
    public static int shakeOffset;
    private static int shakeX;
    private boolean shakeFlipX;
    private boolean shakeFlipY;
    public static byte shakeStep = 1;

    /**
     * Flash state read by drawFlash: flashTimer's parity picks the colour and flashMode picks how
     * fast it counts down.
     */
    public static int flashMode;
    public static int flashTimer;
    public static int flashColorA;
    public static int flashColorB;

    /**
     * While below 100, paint draws only the loading screen and update runs no game logic; progress
     * climbs by 5 per paint but only while it is below loadTarget, so going from 0 to 100 with
     * loadTarget 100 takes 20 paints.
     */
    public static int loadProgress = 100;
    public static int loadTarget;

    /**
     * Created on the first loading paint and released once progress lands on 100.
     */
    private AnimationSprite loadingAnim;
    private int tipIndex;

    public static String debugText = "";

    /**
     * Wrapped lines of the current loading tip, filled by wrapText and drawn above the centre of
     * the loading screen.
     */
    private Vector loadingLines;

    /**
     * When true, paint skips the current screen unless that screen is menuScreen.
     */
    private boolean suppressRender;

    private int lineSpacing;

    private boolean stateChanged;

    /**
     * Credits move up scrollSpeed pixels once every scrollPeriod paints: with period 2, speed 1
     * gives half a pixel per paint, and holding a key (speed 2) gives one pixel per paint.
     */
    private int scrollSpeed;
    private int scrollTick;
    private int scrollPeriod;

    public AnimationSprite skipAnim;

    private int scrollIndex;

    /**
     * Index into GameConfig.helpLines of the first line on the current dialog page; it advances by
     * linesPerPage when a page turns and goes back to 0 when a dialog closes.
     */
    private int firstLine;

    /**
     * Lines per dialog page; drawOptions sets it to the full help text for its one call and then
     * puts it back to 2.
     */
    private static int linesPerPage = 2;

    /**
     * Typewriter counter: each paint that draws dialog text adds one, and only that many
     * characters of the page are drawn; update caps it at the page length or resets it to 0 on a
     * page turn.
     */
    public static int charsRevealed;

    private static int textPadding = 5;

    /**
     * Height of the bottom text band: three text lines plus padding above and below; with a line
     * height of 20 that is 60 + 5 + 5 = 70 pixels.
     */
    private static int textBandHeight = (GameConfig.lineHeight * 3) + textPadding + textPadding;

    public static int textMargin = 25;

    /**
     * dialogActive starts a dialog that advances by itself; dialogFinished marks that its last
     * page is fully shown, after which dialogHoldFrames counts down before it closes.
     */
    public static boolean dialogActive = false;
    private static boolean dialogFinished = false;

    /**
     * The countdown test is decrement-then-below-zero, so a start value of 10 keeps the finished
     * dialog up for 11 more updates.
     */
    public static int dialogHoldFrames = 10;

    /**
     * Same decrement-then-below-zero test: a fully revealed page waits 6 updates before the
     * automatic page turn, then the counter is set back to 5.
     */
    private static int lineTurnCounter = 5;

    /**
     * Must be set through setCanvas before exitGame or repaintView is called.
     */
    private CanvasHolder canvas;

    /**
     * Set by pauseGame and cleared by resumeGame; while set, update waits for any key and
     * updateMusic builds a player without starting it.
     */
    private boolean paused;

    private String[] tips;

    public GameMain() {
        // Targets and current edges both start at the full screen, so no wipe bars show until a
        // target is moved.
        targetWipeW = GameConfig.screenWidth;
        targetWipeH = GameConfig.screenHeight;
        wipeW = GameConfig.screenWidth;
        wipeH = GameConfig.screenHeight;
        shakeFlipX = true;
        shakeFlipY = true;
        tipIndex = 0;
        tips = new String[] {
                "敌人处于眩晕状态时，攻击它可以获得更多奖励。",
                "想让敌人眩晕，只有合理的使用七十二变攻击。",
                "变身为灰熊怪攻击，可以让地下的百虫王眩晕。",
                "变身为媚妖攻击，可以让浑身铠甲的灰熊怪眩晕。",
                "变身为精细鬼攻击，可以让天上的秃鹫眩晕。",
                "变身成长的最关键之处在于天赋，要多多炼制。",
                "想炼制极品变身天赋，只有积少成多，别无他法。",
                "只有转职后，才能将更强的敌人打入眩晕状态。",
                "对待头目，要看清其特征，合理利用变身。",
                "多使用3键查看地图，就不会迷路了。",
                "点击左软键可以直接查看当前任务，十分方便。",

        };
        loadingLines = new Vector();
        lineSpacing = 24;
        scrollSpeed = 1;
        scrollPeriod = 2;
        scrollIndex = 0;

        // Every screen is built here, once, with a reference back to this controller; later state
        // changes reuse these objects.
        titleScreen = new MainMenuScreen(this);
        gameplayScreen = new GameScene(this);
        shopScreen = new ShopScreen(this);
        overlayManager = new OverlayManager(this);
        menuScreen = new MenuScreen(this);
        battleScreen = new BattleScreen(this);
        mapScreen = new ShopScreen(this);
        settingsScreen = new SettingsScreen(this);
        // Gameplay and menu screens are listed here, and gameplay, battle and map screens in the
        // overlay manager's own list.
        activeScreens.addElement(gameplayScreen);
        activeScreens.addElement(menuScreen);
        overlayManager.activeScreens.addElement(gameplayScreen);
        overlayManager.activeScreens.addElement(battleScreen);
        overlayManager.activeScreens.addElement(mapScreen);
        // Field initialisers run before this body, so the screen being left is the BlankState from
        // the currentState initialiser; it is not released, the title screen is initialised, and
        // music is not synced yet.
        this.setState(titleScreen, false, true, false);
        instance = this;

        // Math.abs keeps the index from being negative if the remainder is negative; its size
        // stays below tips.length either way.
        tipIndex = Utils.nextPositiveInt() % tips.length;
        tipIndex = Math.abs(tipIndex);
        // wrapText subtracts another 25 from this width, so tip lines break at about cellWidth -
        // 55 pixels.
        wrapText(tips[tipIndex], GameConfig.cellWidth - 30);

        // The UI sprite is loaded only to read frame 0's rectangles and is released right after;
        // uiRects keeps the reference getRects returned.
        AnimationSprite anim = new AnimationSprite(null, "/UI_ZD");
        uiRects = anim.getFrame(0).getRects();
        anim.release();
    }

    public static GameMain instance;

    public GameScreen currentState = new BlankState();

    /**
     * Draws one frame in a fixed order, so later layers cover earlier ones: clear, shake, then
     * either the loading screen with an early return or the current screen, wipe bars and modal
     * text, and finally overlay layers, cutscenes and the queued message.
     */
    public final void paint(Graphics g) {
        int index;

        g.setFont(GameConfig.font);

        // setColor uses only the low 24 bits, so this value fills the screen with black.
        g.setColor(-16777216);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // screen shake: undo the previous offset, then apply the next one
        if (shakeFrames > 0) {
            // With shakeStep 1 and shakeFrames 4, the next paints see 3, 2, 1, 0, which gives
            // offsets +1, -1, +1, -1, so the view jitters about its rest position.
            shakeFrames--;
            // Translation on a Graphics accumulates, so the previous offset is taken off before
            // the new one is added.
            g.translate(-shakeX, -shakeOffset);
            if (shakeFrames % 2 == 1) {
                shakeOffset = shakeStep;
            } else {
                shakeOffset = -shakeStep;
            }

            // No code in this class changes shakeFlipX or shakeFlipY after the constructor sets
            // both to true, so mode 1 sets shakeX to shakeOffset and the view moves diagonally; in
            // other modes shakeX keeps its last value.
            if (shakeMode == 1) {
                if (shakeFlipY) {
                    shakeX = shakeFlipX ? shakeOffset : -shakeOffset;
                } else {
                    shakeX = shakeFlipX ? -shakeOffset : shakeOffset;
                }
            }
            g.translate(shakeX, shakeOffset);
        }

        // While loading, this branch returns before anything else is drawn, so overlays, cutscenes
        // and messages are held back until loading ends.
        if (loadProgress < 100) {
            if (loadProgress < loadTarget) {
                loadProgress += 5;
                if (loadingAnim == null) {
                    loadingAnim = new AnimationSprite("/LOADING");
                }

                // Three frames are layered: frame 0 across the band, frame 2 clipped to the part
                // right of the progress, then frame 1 on top; at 50% on a 240-pixel screen the
                // clip for frame 2 starts at x = 120 and is 120 wide.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.cellHeight);
                loadingAnim.getFrame(0).draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
                g.setClip(loadProgress * GameConfig.screenWidth / 100, 0,
                        GameConfig.screenWidth - (loadProgress * GameConfig.screenWidth / 100), GameConfig.cellHeight);
                loadingAnim.getFrame(2).draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.cellHeight);
                loadingAnim.getFrame(1).draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
                g.setColor(-1);
                MessageDrawer.drawText(g, new StringBuffer().append("载入中").append(loadProgress).append("%").toString(),
                        GameConfig.screenWidth >> 1,
                        GameConfig.screenHeight >> 1,
                        17);

                // Tip lines start 80 pixels above the centre, one line height apart.
                for (index = 0; index < loadingLines.size(); index++) {
                    MessageDrawer.drawText(g, (String) loadingLines.elementAt(index),
                            GameConfig.screenWidth >> 1,
                            (GameConfig.screenHeight >> 1) - 80 + (index * GameConfig.lineHeight),
                            65);
                }

                // This cleanup runs only when progress lands exactly on 100, which needs a start
                // value that is a multiple of 5; it wraps a fresh tip for the next load, clears
                // loadTarget and frees the sprite.
                if (loadProgress == 100) {
                    tipIndex = Utils.nextPositiveInt() % tips.length;
                    tipIndex = Math.abs(tipIndex);
                    wrapText(tips[tipIndex], GameConfig.cellWidth - 30);
                    loadTarget = 0;
                    loadingAnim.release();
                    loadingAnim = null;
                }
            }
            return;
        } else {
            // The menu screen is painted even while suppressRender is set; every other screen
            // obeys that flag.
            if (currentState.equals(menuScreen)) {
                currentState.paint(g);
            } else {
                if (!suppressRender) {
                    currentState.paint(g);
                }
            }

            // drawWipe is called twice, so each wipe edge moves up to 2 pixels per frame toward
            // its target; the full-screen clip is then restored for the layers drawn after.
            if (currentState instanceof GameScene) {
                drawWipe(g);
                drawWipe(g);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }

            // Automatic dialog: the overlay sprite, the hint text in an outline and the typewriter
            // lines; update turns its pages without input.
            if (dialogActive) {

                if (overlayAnim != null) {
                    overlayAnim.update();
                    overlayAnim.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                }

                // outlined hint text
                g.setColor(255);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2) - 1,
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2) + 1,
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        (dialogRects[0].y + (GameConfig.cellHeight / 2)) - 1,
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        dialogRects[0].y + (GameConfig.cellHeight / 2) + 1,
                        0);

                g.setColor(16777215);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);

                drawDialogText(g);
            }

            // Dialog advanced by the player, drawn the same way as the automatic one; when both
            // flags are set the text is drawn twice in one frame.
            if (GameConfig.textDialog) {

                if (overlayAnim != null) {
                    overlayAnim.update();
                    overlayAnim.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                }

                g.setColor(255);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2) - 1,
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2) + 1,
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        (dialogRects[0].y + (GameConfig.cellHeight / 2)) - 1,
                        0);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        dialogRects[0].y + (GameConfig.cellHeight / 2) + 1,
                        0);

                g.setColor(16777215);
                g.drawString(hintText, ((dialogRects[0].x + (dialogRects[0].width / 2))
                        - (GameConfig.font.stringWidth(hintText) / 2)) + (GameConfig.cellWidth / 2),
                        dialogRects[0].y + (GameConfig.cellHeight / 2),
                        0);

                drawDialogText(g);

            } else {
                // The help prompt is typed into the bottom band, with the two soft-key labels
                // anchored at the bottom corners, textMargin pixels in from each side.
                if (GameConfig.helpVisible) {
                    if (overlayAnim != null) {
                        overlayAnim.update();
                        overlayAnim.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                    }

                    int left = textMargin;
                    index = (GameConfig.screenHeight - textBandHeight + textPadding);

                    drawTypewriter(g, left, index);
                    g.setColor(ColorCodes.COLORS[0]);
                    MessageDrawer.drawText(g, GameConfig.labelLeft, textMargin, GameConfig.screenHeight - textPadding,
                            36);
                    MessageDrawer.drawText(g, GameConfig.labelRight, GameConfig.screenWidth - textMargin,
                            GameConfig.screenHeight - textPadding, 40);

                } else if (GameConfig.optionsVisible) {
                    drawOptions(g);
                } else if (GameConfig.creditsVisible) {
                    // Credits get their own black background over everything painted so far.
                    g.setColor(-16777216);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawCredits(g);
                }
            }
        }

        // Overlay layers are drawn only over the gameplay screen, above dialogs but below
        // cutscenes and messages.
        if (currentState instanceof GameScene) {
            for (index = 0; index < GameConfig.overlayLayers.size(); index++) {
                OverlayLayer overlay = (OverlayLayer) GameConfig.overlayLayers.elementAt(index);
                overlay.paint(g, 0, 0);
            }
        }

        // Cutscenes run as a queue: with none active the next queued one starts, and an active one
        // is painted until its duration in milliseconds has passed since it started; a cutscene
        // that just started is first painted on the next frame.
        if (!GameConfig.cutsceneActive) {
            if (GameConfig.cutsceneQueue.size() > 0) {
                playNextCutscene();
            }
        } else {
            Cutscene cs = GameConfig.currentCutscene;
            boolean finished = (System.currentTimeMillis() - cs.startTime) > cs.duration;
            if (finished) {
                playNextCutscene();
            } else {
                GameConfig.currentCutscene.paint(g);
            }
        }

        // Each message lasts 30 paints: the timer counts 1 to 30 while drawing, and on the 31st
        // paint the next message is taken from the front of the queue, or display stops if the
        // queue is empty.
        if (GameConfig.messageVisible) {
            GameConfig.messageTimer++;
            if (GameConfig.messageTimer > 30) {
                if (GameConfig.messageQueue.size() != 0) {
                    GameConfig.messageVisible = true;
                    GameConfig.currentMessage = (String) GameConfig.messageQueue.elementAt(0);
                    GameConfig.messageQueue.removeElement(GameConfig.currentMessage);
                } else {
                    GameConfig.messageVisible = false;
                    GameConfig.currentMessage = null;
                }
                GameConfig.messageTimer = 0;
            } else {
                // blink: skip every fourth frame
                if (GameConfig.messageTimer % 4 != 0 && GameConfig.currentMessage != null) {
                    g.setColor(ColorCodes.COLORS[0]);
                    MessageDrawer.drawTextColored(g, GameConfig.currentMessage,
                            (GameConfig.screenWidth / 2) + uiRects[8].x
                                    + ((uiRects[8].width - GameConfig.font.stringWidth(GameConfig.currentMessage)) / 2),
                            (GameConfig.screenHeight / 2) + uiRects[8].y, 0, 0xff0000, 0xffffff);
                }
            }
        }
    }

    /**
     * Snaps current and target wipe edges to the full screen at once, so no wipe animation plays
     * after it.
     */
    public final void reset() {
        targetWipeX = wipeX = 0;
        targetWipeY = wipeY = 0;
        targetWipeW = wipeW = GameConfig.screenWidth;
        targetWipeH = wipeH = GameConfig.screenHeight;
    }

    /**
     * drawWipe moves each current wipe edge one pixel per call toward these targets.
     */
    public int targetWipeX;
    public int targetWipeY;
    public int targetWipeW;
    public int targetWipeH;

    /**
     * On a 240x320 screen with wipeX 20, wipeY 30, wipeW 220 and wipeH 290, the bars leave visible
     * only the window from x 20 to 220 and y 30 to 290; each bar is skipped when its size would be
     * zero or less.
     */
    private void drawWipe(Graphics g) {
        if (wipeX < targetWipeX) {
            wipeX++;
        } else if (wipeX > targetWipeX) {
            wipeX--;
        }
        if (wipeW > targetWipeW) {
            wipeW--;
        } else if (wipeW < targetWipeW) {
            wipeW++;
        }
        if (wipeY < targetWipeY) {
            wipeY++;
        } else if (wipeY > targetWipeY) {
            wipeY--;
        }
        if (wipeH > targetWipeH) {
            wipeH--;
        } else if (wipeH < targetWipeH) {
            wipeH++;
        }

        g.setColor(-16777216);
        if (wipeY > 0) {
            g.fillRect(0, 0, GameConfig.screenWidth, wipeY);
        }

        if (GameConfig.screenHeight - wipeH > 0) {
            g.fillRect(0, wipeH, GameConfig.screenWidth, GameConfig.screenHeight - wipeH);
        }

        if (wipeH - wipeY > 0) {
            g.fillRect(0, wipeY, wipeX, wipeH - wipeY);
        }
        if ((wipeH - wipeY) > 0 && (GameConfig.screenWidth - wipeW) > 0) {
            g.fillRect(wipeW, wipeY, GameConfig.screenWidth - wipeW, wipeH - wipeY);
        }
    }

    /**
     * Drops all pending messages; currentMessage is left set, but paint no longer draws it once
     * messageVisible is false.
     */
    public static void clearMessageQueue() {
        GameConfig.messageQueue.removeAllElements();
        GameConfig.messageVisible = false;
    }

    /**
     * Drops all pending cutscenes; currentCutscene is left set but is no longer painted, because
     * paint only looks at it while cutsceneActive is true.
     */
    public static void clearCutsceneQueue() {
        GameConfig.cutsceneQueue.removeAllElements();
        GameConfig.cutsceneActive = false;
    }

    /**
     * Reads coins, lives and stage from record 1 of the store, creating the store if it is
     * missing; the field order must match saveData. Any exception is printed and ignored, so
     * fields already read before a failure keep their new values.
     */
    public static void loadSaveData() {
        try {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            RecordStore rs = RecordStore.openRecordStore("smswp", true);
            byte[] saveData = null;
            if (rs.getNumRecords() != 0) {
                saveData = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, saveData, 0);
                bais = new ByteArrayInputStream(saveData);
                dis = new DataInputStream(bais);

                Animator.coins = dis.readInt();
                Animator.lives = dis.readInt();
                Animator.stage = dis.readInt();

                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the three ints as 12 bytes in the order loadSaveData reads them; a new store receives
     * the data as its first record, which in RMS gets ID 1, and later saves overwrite record 1.
     */
    public static void saveData() {
        try {
            RecordStore rs = RecordStore.openRecordStore("smswp", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(Animator.coins);
            dos.writeInt(Animator.lives);
            dos.writeInt(Animator.stage);
            byte[] saveData = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(saveData, 0, saveData.length);
            } else {
                rs.setRecord(1, saveData, 0, saveData.length);
            }
            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the head of the queue, FIFO; startTime is stamped here, so a cutscene's duration
     * counts from when it becomes current, not from when it was queued.
     */
    public static void playNextCutscene() {
        if (GameConfig.cutsceneQueue.size() != 0) {
            GameConfig.cutsceneActive = true;
            Cutscene next = (Cutscene) GameConfig.cutsceneQueue.elementAt(0);
            GameConfig.currentCutscene = next;
            next.startTime = System.currentTimeMillis();
            GameConfig.cutsceneQueue.removeElement(next);
        } else {
            GameConfig.cutsceneActive = false;
            GameConfig.currentCutscene = null;
        }
    }

    /**
     * Even timer values fill with colour A; odd values fill with colour B unless flashColorB holds
     * the single value that skips the fill. Mode 0 steps by 2, so the parity never changes and one
     * colour stays; other modes step by 1, so a timer of 6 gives A, B, A, B and so on. The timer
     * is not clamped here.
     */
    public static void drawFlash(Graphics g) {
        if (flashTimer % 2 == 0) {
            g.setColor(flashColorA);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (flashColorB != 6636321) {
            g.setColor(flashColorB);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (flashMode == 0) {
            flashTimer -= 2;
        } else {
            flashTimer--;
        }
    }

    /**
     * The timer is decremented on every call, and once it is zero or less it is reset to 0 first,
     * so after the splash it settles at -1.
     */
    public static void drawSplash(Graphics g) {
        if (splashTimer > 0) {
            splashAnim.getFrame(0).draw(g, GameConfig.cellWidth / 2, GameConfig.cellHeight / 2);
        } else {
            splashTimer = 0;
        }
        splashTimer--;
    }

    // splits text into lines that fit the width; '|' forces a line break
    private void wrapText(String text, int availableWidth) {
        loadingLines.removeAllElements();
        StringBuffer fragment = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int lineWidth = GameConfig.font.stringWidth(fragment.toString());
            if (lineWidth > availableWidth - 25 || text.charAt(i) == '|') {
                loadingLines.addElement(fragment.toString());
                fragment.delete(0, fragment.toString().length());
                if (text.charAt(i) != '|') {
                    fragment.append(text.charAt(i));
                }
            } else {
                fragment.append(text.charAt(i));
            }
        }
        loadingLines.addElement(fragment.toString());
    }

    public final void refreshGameView() {
        gameplayScreen.game.repaintView();
    }

    /**
     * previousState is recorded before the swap so that release and updateMusic see the screen
     * being left; the old screen is released before the new one is initialised, and music is
     * synced only after both so it reads the final state. Passing the current screen with dispose
     * and initializeNew both set releases it and initialises it again.
     */
    public final void setState(GameScreen state, boolean dispose, boolean initializeNew,
            boolean syncMusic) {
        if (Config.debug) {
            System.out.print(new StringBuffer().append("====SimpleGame.setGameState from").append(currentState).append(" ").toString());
        }
        previousState = currentState;
        currentState = state;
        if (Config.debug) {
            System.out.println(new StringBuffer().append("====to ").append(currentState).toString());
        }
        if (dispose) {
            if (Config.debug) {
                System.out.println(new StringBuffer().append("====").append(previousState).append(" clear").toString());
            }
            previousState.release();
        }
        if (initializeNew) {
            if (Config.debug) {
                System.out.println(new StringBuffer().append("====").append(currentState).append(" init").toString());
            }
            currentState.init();
        }
        stateChanged = false;
        if (syncMusic && GameConfig.musicOn) {
            updateMusic();
        }
        GameConfig.requestRepaint();
    }

    public final void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    public final void setSuppressRender(boolean suppress) {
        suppressRender = suppress;
    }

    /**
     * Works in two passes: first it picks a track name into BgmPlayer.current from the current
     * screen and level, then it rebuilds the player only when none exists or the name differs from
     * lastTrack. Going from shopScreen back to gameplayScreen reuses lastTrack, so a player that
     * still exists keeps playing.
     */
    public final void updateMusic() {
        GameScreen previous = previousState;
        GameScreen current = currentState;
        if (previous != null && previous.equals(shopScreen) && current.equals(gameplayScreen)) {
            BgmPlayer.current = BgmPlayer.lastTrack;
        } else {
            if (current.equals(titleScreen)) {
                // The title track depends on two title-screen fields, so it is picked only after
                // setState has initialised that screen.
                if (titleScreen.cursor == 255) {
                    BgmPlayer.current = "ZC_2";
                } else if (titleScreen.state == 14) {
                    BgmPlayer.current = "4";
                } else {
                    BgmPlayer.current = "fengmian";
                }
            } else if (current.equals(gameplayScreen) || current.equals(shopScreen) || current.equals(menuScreen)) {
                if (LevelProgress.level == 0) {
                    BgmPlayer.current = "TT_1";
                } else {
                    // For levels above 0, column 3 of the level's stageTable row picks the track;
                    // values 4 and 5 share one track and any other value gives "-1".
                    if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 0) {
                        BgmPlayer.current = "ZC_2";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 1) {
                        BgmPlayer.current = "SL_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 2) {
                        BgmPlayer.current = "SD_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 3) {
                        BgmPlayer.current = "DX_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 4) {
                        BgmPlayer.current = "HS_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 5) {
                        BgmPlayer.current = "HS_1";
                    } else {
                        // "-1" never matches a real track, so the old player is stopped; the
                        // second pass creates nothing for such cases, which leaves silence and
                        // does not change lastTrack.
                        BgmPlayer.current = "-1";
                    }
                }
            } else if (current.equals(mapScreen)) {
                BgmPlayer.current = "DDT";
            } else {
                BgmPlayer.current = "-1";
            }
        }
        if (musicPlayer == null || !BgmPlayer.current.equals(BgmPlayer.lastTrack)) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            }

            BgmPlayer nextTrack = null;

            if (currentState.equals(titleScreen)) {
                if (titleScreen.cursor == 255) {
                    nextTrack = new BgmPlayer("ZC_2", (byte) 0);
                    BgmPlayer.lastTrack = "ZC_2";
                } else if (titleScreen.state == 14) {
                    nextTrack = new BgmPlayer("4", (byte) 0);
                    BgmPlayer.lastTrack = "4";
                } else {
                    nextTrack = new BgmPlayer("fengmian", (byte) 0);
                    BgmPlayer.lastTrack = "fengmian";
                }
            } else if (currentState.equals(gameplayScreen) || currentState.equals(shopScreen)
                    || currentState.equals(menuScreen)) {
                if (LevelProgress.level == 0) {
                    nextTrack = new BgmPlayer("TT_1", (byte) 0);
                    BgmPlayer.lastTrack = "TT_1";
                } else {
                    if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 0) {
                        nextTrack = new BgmPlayer("ZC_2", (byte) 0);
                        BgmPlayer.lastTrack = "ZC_2";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 1) {
                        nextTrack = new BgmPlayer("SL_1", (byte) 0);
                        BgmPlayer.lastTrack = "SL_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 2) {
                        nextTrack = new BgmPlayer("SD_1", (byte) 0);
                        BgmPlayer.lastTrack = "SD_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 3) {
                        nextTrack = new BgmPlayer("DX_1", (byte) 0);
                        BgmPlayer.lastTrack = "DX_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 4) {
                        nextTrack = new BgmPlayer("HS_1", (byte) 0);
                        BgmPlayer.lastTrack = "HS_1";
                    } else if (ShopScreen.stageTable[ShopScreen.levelIndex(LevelProgress.level)][3] == 5) {
                        nextTrack = new BgmPlayer("HS_1", (byte) 0);
                        BgmPlayer.lastTrack = "HS_1";
                    }
                }
            } else if (currentState.equals(mapScreen)) {
                nextTrack = new BgmPlayer("DDT", (byte) 0);
                BgmPlayer.lastTrack = "DDT";
            }

            // Keeps the chosen track and player as text in debugText.
            debugText = new StringBuffer().append(BgmPlayer.lastTrack).append(" ").append(nextTrack).toString();

            musicPlayer = nextTrack;
            // While paused the new player is built but not started; pauseGame clears it when music
            // is on, so resumeGame builds and starts it again.
            if (musicPlayer != null && !paused) {
                musicPlayer.play();
            }

            if (Config.debug) {
                System.out.println("play");
            }
        }
    }

    private void drawOptions(Graphics g) {
        // The box fits the help lines, the options and one spare line: 3 help lines and 2 options
        // at 20 pixels give 120. It is 3/4 of the screen wide, starts at 1/8 of the width and is
        // centred vertically.
        int totalHeight = (GameConfig.helpLines.length + GameConfig.menuOptions.length + 1) * GameConfig.lineHeight;
        MessageDrawer.drawBox(g, (GameConfig.screenWidth >> 3), ((GameConfig.screenHeight - totalHeight) >> 1),
                ((GameConfig.screenWidth >> 2)) * 3, totalHeight);
        // For this one call every help line shares one page, then the page size goes back to 2 for
        // the dialogs.
        linesPerPage = GameConfig.helpLines.length;
        int index = ((GameConfig.screenWidth >> 3) + textMargin);
        int top = ((GameConfig.screenHeight - totalHeight) >> 1) + textPadding;
        drawTypewriter(g, index, top);
        linesPerPage = 2;
        for (index = 0; index < GameConfig.menuOptions.length; index++) {
            // The selected option is held in the scene variable named by EventNames.keys[2], the
            // same one update changes with up and down; the selected option is drawn in red
            // (-65536 is 0xFF0000 in the low 24 bits), the rest in white.
            int selectedIndex = SceneActions.findVariable(EventNames.keys[2]).getValue();
            if (selectedIndex == index) {
                g.setColor(-65536);
            } else {
                g.setColor(-1);
            }
            MessageDrawer.drawText(g, GameConfig.menuOptions[index], (GameConfig.screenWidth >> 2),
                    ((GameConfig.screenHeight - totalHeight) >> 1) + (GameConfig.lineHeight / 2) +
                            (((GameConfig.helpLines.length) + index) * GameConfig.lineHeight),
                    20);
        }
    }

    /**
     * Only lines whose top lies strictly between 0 and the screen height are drawn, so a line
     * exactly at y 0 is skipped. The credits end once the whole block is above the screen: 10
     * lines of 20 pixels end when scrollY drops below -200.
     */
    private void drawCredits(Graphics g) {
        g.setColor(-1);
        for (int k = 0; k < GameConfig.helpLines.length; k++) {
            if (GameConfig.scrollY + (k * g.getFont().getHeight()) > 0
                    && GameConfig.scrollY + (k * g.getFont().getHeight()) < GameConfig.screenHeight) {
                MessageDrawer.drawText(g, GameConfig.helpLines[k], GameConfig.textX,
                        GameConfig.scrollY + (k * g.getFont().getHeight()), 20);
            }
        }
        if (skipAnim != null) {
            skipAnim.setFrame(0, -1);
            skipAnim.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        }
        scrollTick = (scrollTick + 1) % scrollPeriod;
        if (scrollTick == 0) {
            GameConfig.scrollY -= scrollSpeed;
        }
        if (GameConfig.scrollY + (GameConfig.helpLines.length * g.getFont().getHeight()) < 0) {
            endCredits();
        }
        g.setColor(-1);
        MessageDrawer.drawText(g, "跳过", GameConfig.screenWidth, GameConfig.screenHeight, 40);
    }

    /**
     * Hides the credits and frees the skip sprite; it runs on the back key and when the scroll
     * ends.
     */
    private void endCredits() {
        GameConfig.creditsVisible = false;
        if (skipAnim != null) {
            skipAnim.release();
            skipAnim = null;
        }
    }

    /**
     * charsRead starts at the number of characters before firstLine, because colorSteps are
     * offsets over the whole help text and stepColors[k] applies from colorSteps[k] onward. With
     * steps {0, 5} and a page starting at character 7, 7 is past the last step, so the last colour
     * is used from the first character.
     */
    private void drawTypewriter(Graphics g, int left, int top) {
        charsRevealed++;
        g.setColor(-1);
        int x = left;
        int y = top;
        int lineHeight = g.getFont().getHeight();
        int charsDrawn = 0;
        int charsRead = 0;
        for (int k = 0; k < firstLine; k++) {
            charsRead += GameConfig.helpLines[k].length();
        }
        // When charsRead lies within the steps, the page opens with the colour of the last step
        // before it, found as the entry just before the first step greater than charsRead.
        if (charsRead <= GameConfig.colorSteps[GameConfig.colorSteps.length - 1]) {
            for (int k = 0; k < GameConfig.colorSteps.length; k++) {
                if (charsRead < GameConfig.colorSteps[k]) {
                    g.setColor(GameConfig.stepColors[k - 1]);
                    break;
                }
            }
        } else {
            g.setColor(GameConfig.stepColors[GameConfig.colorSteps.length - 1]);
        }
        for (int lineIndex = firstLine; lineIndex < GameConfig.helpLines.length
                && lineIndex < firstLine + linesPerPage; lineIndex++) {
            for (int charIndex = 0; charIndex < GameConfig.helpLines[lineIndex].length(); charIndex++) {
                for (int k = 0; k < GameConfig.colorSteps.length; k++) {
                    // The colour changes in the middle of a page when the running offset hits a
                    // step exactly.
                    if (charsRead == GameConfig.colorSteps[k]) {
                        g.setColor(GameConfig.stepColors[k]);
                        break;
                    }
                }
                char letter = GameConfig.helpLines[lineIndex].charAt(charIndex);
                g.drawChar(letter, x, y, 20);
                x += g.getFont().charWidth(letter);
                charsRead++;
                charsDrawn++;
                // Drawing stops after charsRevealed characters, which gives the typing effect; if
                // the counter is past the page length the whole page is drawn.
                if (charsDrawn == charsRevealed) {
                    return;
                }
            }
            x = left;
            y += lineHeight;
        }
    }

    /**
     * Same typewriter and colour rules as drawTypewriter, but each line starts at its own HUD
     * rectangle, beginning with dialogRects[1].
     */
    private void drawDialogText(Graphics g) {
        charsRevealed++;
        int uiIndex = 1;
        g.setColor(-1);
        int x = dialogRects[uiIndex].x + GameConfig.cellWidth / 2;
        int y = dialogRects[uiIndex].y + GameConfig.cellHeight / 2;
        int lineHeight = g.getFont().getHeight();
        int charsDrawn = 0;
        int charsRead = 0;
        for (int k = 0; k < firstLine; k++) {
            charsRead += GameConfig.helpLines[k].length();
        }
        if (charsRead <= GameConfig.colorSteps[GameConfig.colorSteps.length - 1]) {
            for (int k = 0; k < GameConfig.colorSteps.length; k++) {
                if (charsRead < GameConfig.colorSteps[k]) {
                    g.setColor(GameConfig.stepColors[k - 1]);
                    break;
                }
            }
        } else {
            g.setColor(GameConfig.stepColors[GameConfig.colorSteps.length - 1]);
        }
        for (int lineIndex = firstLine; lineIndex < GameConfig.helpLines.length
                && lineIndex < firstLine + linesPerPage; lineIndex++) {
            // Each line restarts at its own rectangle instead of moving down by the font height,
            // so a page of linesPerPage lines uses rectangles 1 to linesPerPage.
            y = dialogRects[uiIndex].y + GameConfig.cellHeight / 2;
            x = dialogRects[uiIndex].x + GameConfig.cellWidth / 2;
            for (int charIndex = 0; charIndex < GameConfig.helpLines[lineIndex].length(); charIndex++) {
                for (int k = 0; k < GameConfig.colorSteps.length; k++) {
                    if (charsRead == GameConfig.colorSteps[k]) {
                        g.setColor(GameConfig.stepColors[k]);
                        break;
                    }
                }
                char letter = GameConfig.helpLines[lineIndex].charAt(charIndex);
                g.drawChar(letter, x, y, 20);
                x += g.getFont().charWidth(letter);
                charsRead++;
                charsDrawn++;
                if (charsDrawn == charsRevealed) {
                    return;
                }
            }
            uiIndex++;
        }
    }

    /**
     * Runs one tick in priority order: a pause waits for any key, loading and pauseFrames block
     * everything, and otherwise dialog timing, modal input, the battle update and the current
     * state's update follow. The current state is updated even while a modal overlay takes input.
     */
    public final void update() {
        if (paused) {
            if (GameConfig.isAnyKeyPressed()) {
                resumeGame();
                GameConfig.requestRepaint();
            }
        } else if (loadProgress < 100) {
            // still loading
        } else if (pauseFrames > 0) {
            pauseFrames--;
        } else {
            
            if (dialogActive) {
                if (!dialogFinished) {
                    // The page length counts the first line and up to two following lines; with
                    // lines of 8 and 6 characters it is 14, reached after 14 paints, and then the
                    // page waits for lineTurnCounter before turning.
                    int length = GameConfig.helpLines[firstLine].length();
                    if (GameConfig.helpLines.length > (firstLine + 1)) {
                        length += GameConfig.helpLines[firstLine + 1].length();
                    }
                    if (GameConfig.helpLines.length > (firstLine + 2)) {
                        length += GameConfig.helpLines[firstLine + 2].length();
                    }
                    if (charsRevealed >= length) {
                        charsRevealed = length;
                        // On the last page the dialog is marked finished, and the next branch then
                        // holds it for dialogHoldFrames before closing it and freeing the overlay
                        // sprite.
                        if ((firstLine + linesPerPage) < GameConfig.helpLines.length) {
                            if (--lineTurnCounter < 0) {
                                lineTurnCounter = 5;
                                charsRevealed = 0;
                                firstLine += linesPerPage;
                            }
                        } else {
                            dialogFinished = true;
                        }
                    }
                } else if (--dialogHoldFrames < 0) {
                    dialogFinished = false;
                    dialogHoldFrames = 10;
                    firstLine = 0;
                    if (overlayAnim != null) {
                        overlayAnim.release();
                        overlayAnim = null;
                    }
                    dialogActive = false;
                }
            }

            // While any of these overlays is up, input goes to it and the battle screen is not
            // updated; showIntro blocks the battle update here too, even though no branch below
            // reads input for it.
            if (GameScene.showIntro || GameConfig.textDialog ||
                    GameConfig.optionsVisible || GameConfig.helpVisible || GameConfig.creditsVisible) {
                boolean canAdvance = false;
                if (GameConfig.textDialog) {
                    // SceneActions.delay names the number key needed to go on: for 0, 1, 3, 7 or 9
                    // that key must be pressed, after which delay becomes 5, meaning the confirm
                    // key; any other value never advances the dialog.
                    switch (SceneActions.delay) {
                        case 0:
                        case 1:
                        case 3:
                        case 7:
                        case 9:
                            if (GameConfig.getNumberKey() == SceneActions.delay) {
                                canAdvance = true;
                                SceneActions.delay = 5;
                            }
                            break;
                        case 5:
                            if (GameConfig.isConfirmPressed()) {
                                canAdvance = true;
                            }
                            break;
                    }
                    // A press on a page still typing shows it all at once; a press on a full page
                    // turns to the next page, or on the last page closes the dialog and frees its
                    // sprite.
                    if (canAdvance) {
                        int length = GameConfig.helpLines[firstLine].length();
                        if (GameConfig.helpLines.length > (firstLine + 1)) {
                            length += GameConfig.helpLines[firstLine + 1].length();
                        }
                        if (GameConfig.helpLines.length > (firstLine + 2)) {
                            length += GameConfig.helpLines[firstLine + 2].length();
                        }
                        if (charsRevealed < length) {
                            charsRevealed = length;
                        } else if ((firstLine + linesPerPage) < GameConfig.helpLines.length) {
                            charsRevealed = 0;
                            firstLine += linesPerPage;
                            if (Config.debug) {
                                System.out.println(new StringBuffer().append("nextLine maxline=").append(linesPerPage).append(" start=").append(firstLine).toString());
                            }
                        } else {
                            firstLine = 0;
                            if (overlayAnim != null) {
                                overlayAnim.release();
                                overlayAnim = null;
                            }
                            GameConfig.textDialog = false;
                            // the closing press is not read again by the question that may follow
                            GameConfig.clearKeys();
                        }
                    }
                } else if (GameConfig.creditsVisible) {
                    if (GameConfig.isBackPressed()) {
                        endCredits();
                    } else {
                        // Holding any key doubles the credit scroll speed; back ends the credits
                        // at once.
                        scrollSpeed = GameConfig.isAnyKeyPressed() ? 2 : 1;
                    }
                } else if (GameConfig.optionsVisible) {
                    Variable optionIndex = SceneActions.findVariable(EventNames.keys[2]);
                    if (GameConfig.isUpPressed()) {
                        // Adding length - 1 before the modulo steps back one with wraparound: with
                        // 3 options, 0 goes to (0 + 2) % 3 = 2.
                        optionIndex.setValue((optionIndex.getValue() + GameConfig.menuOptions.length - 1) %
                                GameConfig.menuOptions.length);
                    } else if (GameConfig.isDownPressed()) {
                        optionIndex.setValue((optionIndex.getValue() + GameConfig.menuOptions.length + 1) %
                                GameConfig.menuOptions.length);
                    } else if (GameConfig.isConfirmPressed()) {
                        GameConfig.optionsVisible = false;
                    }
                } else if (GameConfig.helpVisible) {
                    Variable choice = SceneActions.findVariable(EventNames.keys[2]);
                    // The answer goes into the shared scene variable: fire stores 0 and back
                    // stores 1, and either one closes the help prompt.
                    if (GameConfig.isFirePressed()) {
                        choice.setValue(0);
                        GameConfig.helpVisible = false;
                    } else if (GameConfig.isBackPressed()) {
                        choice.setValue(1);
                        GameConfig.helpVisible = false;
                    }
                }
                GameConfig.requestRepaint();
                
            } else if (!GameConfig.cutsceneActive || !GameConfig.currentCutscene.skippable) {
                battleScreen.update();
            }
            updateCurrentState();
        }

    }

    /**
     * Does nothing until loading is complete. During a skippable cutscene fire skips to the next
     * one; while any cutscene is active the current state is not updated, so a cutscene that
     * cannot be skipped freezes the game until its time runs out in paint.
     */
    public final void updateCurrentState() {
        if (loadProgress >= 100) {
            if (GameConfig.cutsceneActive && GameConfig.currentCutscene.skippable) {
                if (GameConfig.isFirePressed()) {
                    playNextCutscene();
                    GameConfig.requestRepaint();
                    return;
                }
            } else if (!GameConfig.cutsceneActive) {
                currentState.update();
            }
        }
    }

    // Frees the dialog and credits sprites when the gameplay screen is released.
    public final void releaseResources() {
        if (overlayAnim != null) {
            overlayAnim.release();
            overlayAnim = null;
        }
        if (skipAnim != null) {
            skipAnim.release();
            skipAnim = null;
        }
    }

    public final void exitGame() {
        canvas.exit();
    }

    public final void setCanvas(CanvasHolder canvasHolder) {
        canvas = canvasHolder;
    }

    public final void repaintView() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Music is stopped only when it is on; update then waits for any key before resumeGame runs.
     */
    public final void pauseGame() {
        if (GameConfig.musicOn) {
            stopMusic();
        }
        paused = true;
    }

    /**
     * Since pauseGame cleared the player, updateMusic builds and starts the right track again.
     */
    public final void resumeGame() {
        paused = false;
        if (GameConfig.musicOn) {
            updateMusic();
        }
    }

    public final void onKeyPressed(int key) {
        super.onKeyPressed(key);
    }

    public final void onKeyReleased(int key) {
        super.onKeyReleased(key);
    }

    /**
     * The coordinates are not used; the touch goes to GameConfig.handleTouch.
     */
    public final void onPointerPressed(int x, int y) {
        GameConfig.handleTouch();
    }

    /**
     * The release position is passed to the current screen's press handler; during a skippable
     * cutscene FIRE_KEY_CODE is also injected so the skip check in updateCurrentState can see a
     * fire press.
     */
    public final void onPointerReleased(int x, int y) {
        currentState.onPointerPressed(x, y);
        if (GameConfig.cutsceneActive && GameConfig.currentCutscene.skippable) {
            GameConfig.pressKey(FIRE_KEY_CODE);
            return;
        }
    }
}
