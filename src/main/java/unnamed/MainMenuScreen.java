/*
 * Runs the game's opening and main-menu screens as one state machine keyed by the public state
 * field. update() reads key flags from GameConfig, advances the current state and then clears the
 * keys unless help scrolling asked to keep them, while paint() draws whatever that state shows.
 * The flow starts at the sound prompt (14), plays the three-slot logo animation (0) and the menu
 * load animation (1), then reaches the sliding main menu (2), from which the help, about,
 * exit-confirm and more-games pages branch off and return. The constructor loads only the logo
 * images, so init() must run before any menu state is painted, because it builds menuUi,
 * uiLibrary, uiRegions and the help pages. Starting or continuing a game hands control to
 * GameMain.setState, and onPointerPressed turns taps into synthetic key presses so that touch
 * input runs through the same update() logic.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单画面
 *
 * 功能:
 * - 开场声音询问与Logo动画
 * - 主菜单（新游戏、继续游戏、更多游戏、帮助、声音、关于、退出）
 * - 帮助和关于信息
 * - 退出确认、游戏结束等提示界面
 *
 * 状态机 (state):
 * 0: Logo动画播放
 * 1: 菜单载入动画
 * 2: 主菜单交互
 * 6: 存档选择界面
 * 7: 帮助文本界面
 * 8: 关于信息界面
 * 9: 退出确认对话框
 * 10, 16: 游戏结束界面
 * 11: 声音开关界面
 * 14: 声音询问界面
 * 110: 更多精彩游戏
 * 111: 游戏中心联网提示
 */
public final class MainMenuScreen implements GameScreen {

    /**
     * gameLogo, logo2 and soundAskImage are drawn only by the sound prompt (state 14), and all
     * three are set to null when the logo animation ends.
     */
    private Image gameLogo;              // 游戏Logo图片
    private Image logo2;                 // 第二张Logo图片
    private Image soundAskImage;         // 音效询问图片
    private Image background;            // 背景图
    /**
     * Loaded lazily the first time state 110 is entered, and dropped again when backing out of
     * that page to the menu.
     */
    private Image lastImage;             // 更多游戏界面图片

    /**
     * Slots 0-5 hold logo0..logo5 and slots 6-7 hold logo51/logo52, so every image index in
     * animTable must stay within 0..7; the array is set to null after the logo animation, and
     * loadImages() must refill it before state 0 is painted again.
     */
    private Image[] logoImages = new Image[8];  // 多个Logo图片数组
    /**
     * In paint state 0, x and y are offsets from the background's top-left corner, the width is
     * split into three slots, and half the height gives the vertical centre line the logos sit on.
     */
    private int[] logoBounds = {            // Logo边界框 [x, y, w, h]
            12, 89, 148, 96};

    /**
     * Chooses what the right soft key does on page 110: false returns to the menu, true exits the
     * game, because the page was reached from the exit prompt.
     */
    private boolean fromExitConfirm = false;     // 是否由退出确认进入更多游戏界面

    // ==================== Logo动画表 ====================
    // 每帧三组 [y偏移, 图片索引]，图片索引为 -1 时不绘制
    private int animFrame = 0;           // 当前动画帧号
    /**
     * 52 rows, one per update in state 0. paint reads the pairs (0,1), (2,3) and (4,5) as the y
     * shift and image index of the left, middle and right slot. Example: row {11, 2, 11, 0, 11, 1}
     * draws images 2, 0 and 1, each 11 px lower than usual; update leaves state 0 once animFrame
     * reaches 52.
     */
    private int[][] animTable = {
            {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1},
            {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1},
            {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1},
            {11, 2, 11, 0, 11, 1}, {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, 0, -1},
            {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7},
            {-2, 7, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7},
            {0, -1, 0, 5, 0, -1}, {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, -2, 6},
            {-2, 6, 0, -1, -2, 7}, {-2, 7, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7},
            {0, -1, 0, 5, 0, -1}, {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, -2, 6},
            {-2, 6, 0, -1, -2, 7}, {-2, 7, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7},
            {0, -1, 11, 2, 0, 5}, {0, 5, 4, 2, 0, -1},
            {0, -1, -4, 2, 0, 5}, {11, 3, 0, 2, 0, -1},
            {-4, 3, 0, 2, 0, 5}, {0, 3, 0, 2, 11, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
            {0, 3, 0, 2, 0, 4}, {0, 3, 0, 2, 0, 4},
    };

    // ==================== 系统依赖 ====================
    private GameMain game;               // 主游戏实例
    /**
     * Starts at 14, so the sound prompt is the first thing shown; a value with no matching case
     * makes update and paint do nothing.
     */
    public int state = 14;

    // ==================== 屏幕数据 ====================

    // ---- 帮助文本 ----
    public static String[] helpTexts = {"基本操作：|2键、8键、4键、6键，向上下左右移动|5键 攻击敌人，按5键不放连续攻击|0键 变身。装备想要变身的对象，按0键变身|9键 技能灭天乱舞（学会后可使用），并能使用变身后的技能|1键 技能横扫千军|3键 查看地图|7键 技能吸魂心法|左软键 进入游戏菜单|右软键 进入系统菜单", "如何吸收精元：|使用7键技能吸魂心法攻击敌人有几率将敌人变为精元并吸收。|技能吸魂心法的等级越高吸收成功率越高。|敌人血量越低吸收成功率越高。|敌人等级越低吸收成功率越高|只有小兵可以吸收，头目不能被吸收。", "关于天赋：|在炼丹炉的炼制天赋界面可以使用不同的天赋石提高变身天赋。|天赋的炼制必定成功，但每次炼制都会使变身的肉体强度下降。|肉体强度过低，移动力和攻击力都会大幅下降。|使用延寿丹可以增加变身的肉体强度。", "关于转职：|使用一定的金钱即可转职。|转职后的攻击更容易让敌人进入眩晕状态。|转职有成功率。在炼丹炉界面使用神符可以增加炼制成功率。", "变身的使用：|合理利用变身让敌人进入眩晕状态，这时再变回小猴攻击，不仅伤害加倍，还能获得额外的精元奖励！|下面是对应表|媚妖可使灰熊怪、二郎神（地上形态）、玉帝（地上形态）进入眩晕状态；|精细鬼可使秃鹫、大鹏、二郎神（空中形态）、玉帝（空中形态）进入眩晕状态；|灰熊怪不仅可使百虫王、蜘蛛精进入眩晕状态，并可以将他们震出地面。|最后，一定记得当敌人眩晕的时候，变回小猴才是最厉害的！",};

    // ==================== 屏幕绘制辅助 ====================
    private StoryScreen titleAnimation;  // 片头动画
    /**
     * wordImage holds the menu item captions stacked vertically, one row of slideRect[3] (25) px
     * per item id; arrowImage supplies the 20x21 arrow drawn on both sides of the caption window.
     */
    private Image wordImage;             // 文字图片
    private Image arrowImage;            // 箭头图片
    /**
     * Set in init to half the screen size; every UiRect from menuUi and uiLibrary is offset from
     * this point.
     */
    private int centerX, centerY;        // 屏幕中心坐标

    // ==================== 菜单滑动动画数据 ====================
    private int slideOffset = 0;         // 滑动偏移
    /**
     * 1 makes paintMenu count slideOffset up toward 0, and 0 makes it count down toward -8; either
     * way the caption that ends up in the window is the newly selected item.
     */
    private int slideDirection = 0;      // 滑动方向
    /**
     * currentIcon is drawn at slideRect[0] plus the slide shift and nextIcon one slot (139 px) to
     * its right, so which one is the old item depends on the direction of the move.
     */
    private int currentIcon;             // 当前显示图标
    private int nextIcon = 0;            // 另一个滑动中的图标
    /**
     * Set to 2 for the update in which Up (left arrow) or Down (right arrow) is pressed and
     * cleared at the start of the next menu update, which nudges that arrow outward as press
     * feedback.
     */
    private int leftArrowShift = 0;      // 左箭头移位
    private int rightArrowShift = 0;     // 右箭头移位

    // ==================== 菜单UI渲染数据 ====================
    private AnimationSprite menuUi;      // UI动画精灵
    private AnimationSprite uiLibrary;   // UI库精灵
    /**
     * 0 plays the first menuUi load animation and 1 plays the second; nothing in this class sets
     * it back to 0, so a later entry into state 1 plays only the second stage.
     */
    private int loadStage = 0;          // 菜单载入动画阶段
    /**
     * Taken from frame 3 of uiLibrary: [0] is the help title box, [1] the scrolling text area (its
     * width drives wrapping and its height the scroll limit), and [2] the page-number box.
     */
    private UiRect[] uiRegions;          // UI区域矩形数组

    // ==================== 菜单选项系统 ====================
    private int menuRow = 0;             // 当前菜单行（0=无存档菜单，1=有存档菜单）
    /**
     * The cursor indexes a row, and the value found there is the item id. That id picks both the
     * action in update and the wordImage row drawn, so reordering a row changes only the order of
     * the menu.
     */
    private int[][] menuOrder = {        // 菜单选项顺序表
            {0, 5, 2, 3, 4, 6},          // 无存档：新游戏、更多游戏、帮助、声音、关于、退出
            {1, 0, 5, 2, 3, 4, 6}        // 有存档：继续、新游戏、更多游戏、帮助、声音、关于、退出
    };
    /**
     * Besides indexing menuOrder, the value 255 switches update, paintMenu and onPointerPressed
     * into intro mode, in which titleAnimation runs on top of the menu.
     */
    public int cursor = 0;                 // 当前选中菜单索引（255 表示进入片头动画）
    private boolean dialogOpen = false;  // 对话框是否打开
    /**
     * Reset to true at the start of every update; only left/right scrolling in help sets it to
     * false, so a held key keeps scrolling on each update instead of being cleared.
     */
    private boolean clearKeysAfterUpdate = true; // 本帧结束时是否清除按键输入

    // ==================== 滚动文本显示 ====================
    private int maxScroll;    // 当前帮助页文本总高度

    // ==================== 存档系统 ====================
    private int saveIndex;              // 当前选中的存档索引

    // ==================== 图标闪烁动画 ====================
    private int blinkTimer = 0;          // 存档界面闪烁计时器

    // ==================== 关于和帮助文本 ====================
    private static String[] aboutLines;  // 关于文本行
    /**
     * Starts one title gap and one line above the screen bottom; paintAbout moves it up and wraps
     * it, and leaving the about page puts it back to this value.
     */
    private int aboutY = GameConfig.screenHeight - aboutTitleY - GameConfig.lineHeight;     // 关于文本Y坐标
    private int aboutScrollSpeed = 2;    // 关于文本滚动速度
    private int helpScroll = 0;          // 帮助文本滚动偏移
    /**
     * Static and filled by init with one wrapped line array per helpTexts entry; its length (5) is
     * the denominator of the page indicator.
     */
    private static String[][] helpPages = new String[5][0];  // 5页帮助文本分页

    /**
     * Kept between visits to the help page, so reopening help shows the last page that was viewed,
     * starting from page 0.
     */
    private int helpPage;                // 当前帮助页
    private static int aboutTitleY = 10;   // 关于标题Y坐标

    /**
     * Counts updates in the sound prompt; paint shows soundAskImage only once the count passes 20.
     */
    private int frameCount = 0;          // 声音询问界面帧计数器

    // ==================== UI矩形区域数据 ====================
    private int[] slideRect = {          // 滑动矩形区域 [x, y, w, h]
            (GameConfig.screenWidth - 99) / 2, GameConfig.screenHeight - 34, 99, 25};

    /**
     * Filled with the wrapped confirmation text when New Game is chosen while a save exists;
     * dialogHeight is 6 px plus one line height per entry.
     */
    private Vector dialogLines = new Vector();  // 对话框文本行
    private int dialogHeight;                 // 对话框高度

    // ==================== 触摸区域定义 ====================
    private int[][] touchRects = {          // 左右软键区域
            {0, GameConfig.canvasHeight - 30, 40, GameConfig.canvasHeight},
            {GameConfig.canvasWidth - 40, GameConfig.canvasHeight - 30, GameConfig.canvasWidth, GameConfig.canvasHeight}};
    /**
     * Tap areas in fixed pixel coordinates, in the same four-value layout as touchRects, which
     * onPointerPressed checks for the save, help and about pages.
     */
    private int[][] menuTouchRects;
    private int[][] saveTouchRects;

    /**
     * Stores the game and loads only the logo and prompt images; the menu resources wait for
     * init().
     */
    public MainMenuScreen(GameMain game) {
        menuTouchRects = new int[][]{
                {25, 274, 72, 299},      // 左按钮
                {172, 275, 218, 298}     // 右按钮
        };
        saveTouchRects = new int[][]{
                {76, 179, 102, 205},     // 左按钮
                {136, 181, 163, 206}     // 右按钮
        };
        this.game = game;
        // Loaded here because the sound prompt and the logo animation are painted from these
        // images before the menu needs anything else.
        loadImages();
    }

    /**
     * 解析帮助文本
     * 按 '|' 分割，自动换行
     */
    private String[] splitHelp(int index) {
        // Each '|' piece is wrapped on its own, so the separators always force a new line.
        // Example: three pieces that wrap to 2, 1 and 3 lines give a 6-entry array. uiRegions must
        // already be set, which is why init calls this after reading uiLibrary.
        String[] segments = Utils.splitString(helpTexts[index], "|");
        Vector wrapped = new Vector();

        for (int i = 0; i < segments.length; i++) {
            // Wraps to the width of the clipped help text area, so no line is cut off at the side.
            String[] lines = Utils.wrapText(GameConfig.font, segments[i], uiRegions[1].width);
            for (int j = 0; j < lines.length; j++) {
                wrapped.addElement(lines[j]);
            }
        }

        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    // ==================================================================================
    // ==================== GameScreen 接口实现 ====================
    // ==================================================================================

    /**
     * 画面初始化
     *
     * 加载顺序:
     * 1. 片头动画
     * 2. 菜单UI资源
     * 3. 文字和箭头图片
     * 4. 关于文本
     * 5. UI库和帮助文本
     */
    public final void init() {
        BattleScreen.endLevel();
        // ==================== 第1步：加载片头动画 ====================
        titleAnimation = new StoryScreen();

        // ==================== 第2步：加载菜单UI ====================
        menuUi = new AnimationSprite(menuUi, "/240");
        // Selects the load animation stage that state 1 plays, which is 0 on the first init.
        menuUi.setFrame(loadStage);

        // ==================== 第3步：加载文字和箭头 ====================
        wordImage = Utils.loadImage("/wenzi.png");
        arrowImage = Utils.loadImage("/jiantou.png");

        // 屏幕中心坐标
        centerX = GameConfig.screenWidth / 2;
        // Every menu, save and help element is positioned relative to this centre point.
        centerY = GameConfig.screenHeight / 2;

        // ==================== 第4步：解析关于信息 ====================
        String aboutText = "开发商：|示例工作室|客服电话：|00000000000 |email：|support@studio.example";
        // Each '|' piece becomes one or more lines wrapped at 200 px, and the result is stored in
        // the static aboutLines that paintAbout scrolls through.
        String[] segments = Utils.splitString(aboutText, "|");
        Vector lines = new Vector();
        for (int i = 0; i < segments.length; i++) {
            String[] wrapped = Utils.wrapText(GameConfig.font, segments[i], 200);
            for (int j = 0; j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        String[] resultLines = new String[lines.size()];
        lines.copyInto(resultLines);
        aboutLines = resultLines;

        // ==================== 第5步：加载UI库并分割帮助文本 ====================
        uiLibrary = new AnimationSprite("/UI_JFD");
        // Must come before the loop below, because splitHelp wraps to uiRegions[1].width.
        uiRegions = uiLibrary.getFrame(3).getRects();

        // 分割所有帮助文本页
        for (int i = 0; i < 5; i++) {
            helpPages[i] = splitHelp(i);
        }

        // Also cancels intro mode (255), so a re-initialised menu always starts on its first item.
        cursor = 0;
    }

    /**
     * Reloads the images that state 14 and state 0 draw; apart from the logo array, an image is
     * loaded only if its field is null, so repeated calls skip images that are still held.
     */
    private void loadImages() {
        // A new array is made on each call, so all eight logo slots are loaded again even after
        // the previous array was set to null.
        logoImages = new Image[8];
        for (int i = 0; i < 6; i++) {
            // Each logo is loaded in its own try, so a missing file leaves only that slot null.
            try {
                if (logoImages[i] == null) {
                    logoImages[i] = Image.createImage("/logo" + i + ".png");
                }
            } catch (IOException e) {
            }
        }

        // One try covers all five loads, so the first IOException skips every load after it in
        // this block.
        try {
            if (this.background == null) {
                this.background = Image.createImage("/bg.png");
            }
            if (this.logoImages[6] == null) {
                this.logoImages[6] = Image.createImage("/logo51.png");
            }
            if (this.logoImages[7] == null) {
                this.logoImages[7] = Image.createImage("/logo52.png");
            }
            if (this.gameLogo == null) {
                this.gameLogo = Image.createImage("/gameLogo.png");
            }
            if (this.logo2 == null) {
                this.logo2 = Image.createImage("/logo2.png");
            }
            if (this.soundAskImage == null) {
                this.soundAskImage = Image.createImage("/soundAsk.png");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * 画面更新
     *
     * 状态机说明:
     * case 0: Logo动画播放
     * case 1: 菜单载入动画
     * case 2: 主菜单交互
     * case 6: 存档选择
     * case 7: 帮助文本显示
     * case 8: 关于信息显示
     * case 9: 退出确认对话框
     * case 10, 16: 游戏结束界面
     * case 11: 声音开关
     * case 14: 声音询问
     * case 110, 111: 更多游戏、游戏中心
     */
    public final void update() {
        // Cleared only by help scrolling below; otherwise every key press is consumed at the end
        // of this update.
        clearKeysAfterUpdate = true;

        switch (state) {
            case 0:  // ==================== Logo动画播放 ====================
                animFrame++;
                // Runs once, on the 52nd update in state 0, when animFrame passes the last row of
                // animTable.
                if (animFrame >= animTable.length) {
                    // 动画播放完毕，释放资源并进入下一状态
                    background = null;
                    // Resetting the frame lets a later return to state 0 (from the game-over
                    // screens) replay the animation from the first row.
                    animFrame = 0;

                    // paint state 0 reads this array and background, so anything that returns to
                    // state 0 must call loadImages() first, as the game-over cases do.
                    logoImages = null;

                    // 根据设置启动音乐
                    if (GameConfig.musicOn) {
                        game.stopMusic();
                        game.updateMusic();
                    } else {
                        game.stopMusic();
                    }

                    state = 1;
                    background = null;
                    soundAskImage = null;
                    gameLogo = null;
                    logo2 = null;
                }
                break;

            case 1:  // ==================== 菜单载入 ====================
                // Stage 0 plays until menuUi reports finished, then menuUi switches to frame 1 and
                // the second stage plays before the menu becomes interactive.
                if (loadStage == 0) {
                    menuUi.update();
                    if (menuUi.isFinished()) {
                        loadStage = 1;
                        menuUi.setFrame(loadStage);
                    }
                } else {
                    menuUi.update();
                    if (menuUi.isFinished()) {
                        state = 2;
                        // 根据是否有存档决定菜单行
                        if (hasSave()) {
                            menuRow = 1;
                        } else {
                            menuRow = 0;
                        }
                        cursor = 0;
                        // With slideOffset 0 and direction 1 no slide runs, so the first item's
                        // caption is shown still in the window.
                        slideDirection = 1;
                        currentIcon = menuOrder[menuRow][cursor];
                        slideOffset = 0;
                    }
                }
                break;

            case 2:  // ==================== 主菜单交互 ====================
                // While the dialog is open it takes all input: fire starts the intro exactly as
                // New Game does without a save, back only closes it. Both keys are tested in the
                // same update.
                if (dialogOpen) {
                    // ==================== 处理对话框 ====================
                    // 新游戏确认对话框，是/否选项
                    if (GameConfig.isFirePressed()) {
                        cursor = 255;  // 进入片头动画
                        if (GameConfig.musicOn) {
                            game.updateMusic();
                        }
                        dialogOpen = false;
                    }
                    // 取消对话框
                    if (GameConfig.isBackPressed()) {
                        dialogOpen = false;
                    }
                } else if (cursor == 255) {
                    // ==================== 开始游戏片头动画 ====================
                    titleAnimation.update();
                    // 动画完成后启动游戏
                    if (titleAnimation.finished) {
                        if (GameConfig.isConfirmPressed()) {
                            // 启动游戏
                            GameConfig.setNewGame(true);
                            // A new game always restarts level progress at 0 before the gameplay
                            // screen is reset.
                            LevelProgress.setProgress(0);
                            // 切换到游戏场景
                            GameScene gameScreen = game.gameplayScreen;
                            game.setState(gameScreen, true, true, true);
                            gameScreen.resetToStart();
                            gameScreen.state = 2;

                            game.gameplayScreen.visible = true;

                            Animator.speed = 17;
                            game.gameplayScreen.map.context.update();
                            // 启动地图和游戏逻辑
                            gameScreen = game.gameplayScreen;
                            gameScreen.startIntro();
                        }
                    }
                } else {
                    // ==================== 菜单选项处理 ====================
                    leftArrowShift = 0;
                    rightArrowShift = 0;

                    // Moves back through the row with wrap-around. Example in row 0 (6 items):
                    // cursor 0 gives (0 - 1 + 6) % 6 = 5, item 6 (Exit). The old item becomes
                    // nextIcon and the offset starts at -8, so the new caption slides in from the
                    // left.
                    if (GameConfig.isUpPressed()) {
                        // 切换到上一项
                        nextIcon = menuOrder[menuRow][cursor];
                        cursor = (cursor - 1 + menuOrder[menuRow].length) % menuOrder[menuRow].length;
                        slideOffset = -8;
                        slideDirection = 1;
                        currentIcon = menuOrder[menuRow][cursor];
                        leftArrowShift = 2;
                    } else if (GameConfig.isDownPressed()) {
                        // 切换到下一项
                        currentIcon = menuOrder[menuRow][cursor];
                        // Adding the length is harmless here, and the modulo wraps the last item
                        // to the first: (5 + 1 + 6) % 6 = 0. The old caption leaves to the left
                        // while the new one enters from the right.
                        cursor = (cursor + 1 + menuOrder[menuRow].length) % menuOrder[menuRow].length;
                        slideOffset = 0;
                        slideDirection = 0;
                        nextIcon = menuOrder[menuRow][cursor];
                        rightArrowShift = 2;
                    } else if (GameConfig.isFirePressed()) {
                        // 处理当前菜单项
                        switch (menuOrder[menuRow][cursor]) {
                            case 0:  // 开始新游戏
                                // A new game overwrites the saves, so the player is asked first;
                                // without any save the intro starts at once.
                                if (hasSave()) {
                                    // 有存档时显示确认对话框
                                    dialogOpen = true;
                                    String confirmMessage = "新游戏会清除旧的存档，是否继续？";
                                    dialogLines.removeAllElements();
                                    int dialogWidth = 170;
                                    // 文本换行（遇 '|' 或超宽时换行）
                                    StringBuffer lineBuffer = new StringBuffer();
                                    // A character is appended only while the line so far is at
                                    // most 145 px wide (170 - 25), so a finished line can be one
                                    // character wider than that. A '|' forces a break and is
                                    // dropped.
                                    for (int i = 0; i < confirmMessage.length(); i++) {
                                        if (GameConfig.font.stringWidth(lineBuffer.toString()) <= dialogWidth - 25 && confirmMessage.charAt(i) != '|') {
                                            lineBuffer.append(confirmMessage.charAt(i));
                                        } else {
                                            dialogLines.addElement(lineBuffer.toString());
                                            lineBuffer.delete(0, lineBuffer.toString().length());
                                            if (confirmMessage.charAt(i) != '|') {
                                                lineBuffer.append(confirmMessage.charAt(i));
                                            }
                                        }
                                    }
                                    // Adds the remaining text as the last line; an empty message
                                    // would still add one empty line.
                                    dialogLines.addElement(lineBuffer.toString());
                                    // Example: 2 lines with lineHeight 16 give 6 + 32 = 38 px;
                                    // paintMenu adds one more line height for the yes/no row.
                                    dialogHeight = 6 + dialogLines.size() * GameConfig.lineHeight;
                                } else {
                                    // 无存档直接开始
                                    cursor = 255;
                                    if (GameConfig.musicOn) {
                                        game.updateMusic();
                                    }
                                }
                                break;

                            case 1:  // 继续游戏
                                // 读取存档
                                game.gameplayScreen.visible = false;
                                // Continue always loads slot 0, even when only slot 1 holds a
                                // save.
                                game.overlayManager.loadSlot(0);
                                GameMain.loadSaveData();

                                // saveMode 0 resumes straight into gameplay with the heroes
                                // reloaded; any other mode opens the map screen with pendingLoad
                                // set.
                                if (GameConfig.saveMode == 0) {
                                    // 模式0：直接进入游戏
                                    game.setState(game.gameplayScreen, true, true, true);
                                    GameScene gameScreen = game.gameplayScreen;
                                    gameScreen.reloadHeroes();
                                    gameScreen.state = 2;
                                    gameScreen.visible = true;
                                } else {
                                    // 其他模式：进入地图画面
                                    GameConfig.pendingLoad = true;
                                    game.setState(game.mapScreen, true, true, true);
                                }
                                break;

                            case 2:  // 帮助
                                helpScroll = 0;
                                // Total text height of the current page, used in state 7 as the
                                // upper bound for scrolling.
                                maxScroll = helpPages[helpPage].length * GameConfig.font.getHeight();
                                state = 7;
                                break;

                            case 3:  // 音效切换
                                // Toggles the music and posts an on-screen message naming the new
                                // setting.
                                if (GameConfig.isFirePressed()) {
                                    // 全局变量：音乐开关
                                    GameConfig.musicOn = !GameConfig.musicOn;
                                    if (GameConfig.musicOn) {
                                        game.updateMusic();
                                        SceneActions.addMessage("音乐开启", true, false);
                                    } else {
                                        game.stopMusic();
                                        SceneActions.addMessage("音乐关闭", true, false);
                                    }
                                }
                                break;

                            case 4:  // 关于
                                helpScroll = 0;
                                state = 8;

                                break;

                            case 5:  // 更多游戏
                                // A false flag makes the back key on page 110 return here instead
                                // of exiting.
                                state = 110;
                                fromExitConfirm = false;
                                if (lastImage == null) {
                                    lastImage = Utils.loadImage("/last.png");
                                }
                                break;

                            case 6:  // 退出游戏
                                state = 9;
                                break;
                        }
                    }
                }
                break;

            case 6:  // ==================== 存档选择 ====================
                // Only two slots exist, so any up/left press picks slot 0 and any down/right press
                // picks slot 1.
                if (GameConfig.isUpPressed() || GameConfig.isLeftPressed()) {
                    saveIndex = 0;
                } else if (GameConfig.isDownPressed() || GameConfig.isRightPressed()) {
                    saveIndex = 1;
                } else if (GameConfig.isConfirmPressed() || GameConfig.isFirePressed()) {
                    // An existing slot is loaded; an empty slot starts a new game. Either way
                    // release() frees the menu resources first.
                    if (GameConfig.saveExists[saveIndex]) {
                        // 加载存档
                        release();
                        game.overlayManager.loadSlot(saveIndex);
                        if (GameConfig.saveMode == 0) {
                            game.setState(game.gameplayScreen, true, true, false);
                        } else {
                            game.setState(game.mapScreen, true, true, false);
                            game.mapScreen.setState(11);
                            // Opens the map screen on the stage stored in ShopScreen.mapTable for
                            // the loaded level.
                            game.mapScreen.selectStage(ShopScreen.mapTable[LevelProgress.level][1]);
                        }
                    } else {
                        // 开始新游戏
                        release();
                        game.gameplayScreen.resetToStart();
                        game.gameplayScreen.startIntro();
                    }
                } else if (GameConfig.isBackPressed()) {
                    // Back returns to the load animation state, not straight to the menu.
                    state = 1;
                }
                break;

            case 7:  // ==================== 帮助文本显示 ====================
                // Scrolls 4 px per update while the key is held. Since scrolling starts at 0 and
                // moves in steps of 4, helpScroll stays a multiple of 4 and stops exactly at 0.
                if (GameConfig.isLeftPressed()) {
                    clearKeysAfterUpdate = false;
                    // 向上滚动
                    if (helpScroll > 0) {
                        helpScroll -= 4;
                    }
                }
                if (GameConfig.isRightPressed()) {
                    clearKeysAfterUpdate = false;
                    // 向下滚动
                    if (helpScroll < maxScroll - uiRegions[1].height) {
                        helpScroll += 4;
                    }
                }
                if (GameConfig.isUpPressed()) {
                    // Pages wrap around: page 0 with Up gives (0 - 1 + 5) % 5 = 4.
                    helpPage = (helpPage - 1 + 5) % 5;
                    helpScroll = 0;
                    maxScroll = helpPages[helpPage].length * GameConfig.font.getHeight();
                    // Keys are cleared at once so that one press turns exactly one page.
                    GameConfig.clearKeys();
                }
                if (GameConfig.isDownPressed()) {
                    helpPage = (helpPage + 1 + 5) % 5;
                    helpScroll = 0;
                    maxScroll = helpPages[helpPage].length * GameConfig.font.getHeight();
                    GameConfig.clearKeys();
                } else if (GameConfig.isConfirmPressed() || GameConfig.isFirePressed() || GameConfig.isBackPressed()) {
                    state = 2;
                }
                break;

            case 8:  // ==================== 关于信息显示 ====================
                if (GameConfig.isFirePressed() || GameConfig.isBackPressed()) {
                    state = 2;
                    // Resets the scroll so the next visit starts again from the bottom of the
                    // screen.
                    aboutY = GameConfig.screenHeight - aboutTitleY - GameConfig.lineHeight;
                    aboutScrollSpeed = 2;
                }
                break;

            case 9:  // ==================== 退出确认对话框 ====================
                if (GameConfig.isFirePressed()) {
                    // Confirming exit shows the more-games page first; the true flag makes that
                    // page's back key exit the game.
                    state = 110;
                    fromExitConfirm = true;
                    if (lastImage == null) {
                        lastImage = Utils.loadImage("/last.png");
                    }
                } else if (GameConfig.isBackPressed()) {
                    state = 2;
                }
                break;

            case 10:  // ==================== 游戏结束 ====================
                if (GameConfig.isFirePressed()) {
                    // Reloads the images the logo animation freed, because state 0 paints from
                    // them at once.
                    loadImages();
                    state = 0;
                } else if (GameConfig.isBackPressed()) {
                    GameMain.instance.exitGame();
                }
                break;

            case 11:  // ==================== 声音开关 ====================
                if (GameConfig.isFirePressed()) {
                    GameConfig.musicOn = !GameConfig.musicOn;

                    if (GameConfig.musicOn) {
                        game.updateMusic();
                    } else {
                        game.stopMusic();
                    }
                } else if (GameConfig.isBackPressed()) {
                    state = 2;
                }
                break;

            case 14:  // ==================== 声音询问 ====================
                // Counts updates so paint can delay the prompt image.
                frameCount++;
                if (GameConfig.isConfirmPressed() || GameConfig.isFirePressed()) {
                    // Confirm or fire turns the music on, back turns it off; either choice moves
                    // on to the logo animation.
                    GameConfig.musicOn = true;
                    game.updateMusic();
                    state = 0;
                } else if (GameConfig.isBackPressed()) {
                    GameConfig.musicOn = false;
                    game.stopMusic();
                    state = 0;
                }
                break;


            case 16:  // ==================== 游戏结束 ====================
                if (GameConfig.isFirePressed()) {
                    loadImages();
                    state = 0;
                } else if (GameConfig.isBackPressed()) {
                    GameMain.instance.exitGame();
                }
                break;

            case 110:  // ==================== 更多精彩游戏 ====================
                updateMoreGames();
                break;

            case 111:  // ==================== 游戏中心 ====================
                updateGameCenter();
                break;
        }

        if (clearKeysAfterUpdate) {
            GameConfig.clearKeys();
        }
    }

    /**
     * 更多精彩游戏界面
     */
    private void updateMoreGames() {
        // Fire opens a fixed address through the platform and then exits, even when the request
        // throws; back either returns to the menu or exits, depending on fromExitConfirm.
        if (GameConfig.isFirePressed()) {
            try {
                MainLet.instance.platformRequest("http://portal.example/go");
            } catch (Exception e) {
            }
            GameMain.instance.exitGame();
        } else if (GameConfig.isBackPressed()) {
            if (!fromExitConfirm) {
                state = 2;
                // The image is dropped only on return to the menu, and entering the page again
                // reloads it.
                lastImage = null;
            } else {
                GameMain.instance.exitGame();
            }
        }
    }

    /**
     * 游戏中心界面
     */
    private void updateGameCenter() {
        // Fire stops the music and opens the address from the GameCenterUrl application property.
        // The exit call sits inside the try, so if the request throws the game keeps running on
        // this screen.
        if (GameConfig.isFirePressed()) {
            try {
                game.stopMusic();
                MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                GameMain.instance.exitGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checked separately from fire, so both keys pressed in one update run both actions.
        if (GameConfig.isBackPressed()) {
            state = 2;
        }
    }

    /**
     * 检查是否有存档
     */
    private static boolean hasSave() {
        // Returns true as soon as any slot flag is set; an empty saveExists array gives false.
        for (int i = 0; i < GameConfig.saveExists.length; i++) {
            if (GameConfig.saveExists[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 画面绘制
     *
     * @see #update() 更新逻辑
     */
    public final void paint(Graphics gr) {
        switch (state) {
            case 0: {  // ==================== Logo动画播放 ====================
                // 按屏幕宽度选择Logo横向布局参数
                int middleSlotShift = 0;
                int rightSlotShift = 0;
                int slotDivisor = 6;
                // The three slots sit at fractions 1/slotDivisor, 3/slotDivisor and 5/slotDivisor of
                // logoBounds' width (148). With width >= 240 and slotDivisor 4, that gives 37, 111
                // and 185, minus 0, 3 and 5. Narrower screens use 6, giving 24, 74 and 123. All
                // are offsets from logoBounds' left edge inside the centred background.
                if (GameConfig.screenWidth >= 240) {
                    middleSlotShift = 3;
                    rightSlotShift = 5;
                    slotDivisor = 4;
                }
                // 背景图居中
                gr.drawImage(background, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);
                // 根据当前帧显示对应的Logo

                // 第1个Logo
                if (animTable[animFrame][1] != -1) {
                    // The vertical centre line is logoBounds[1] + logoBounds[3] / 2 = 89 + 92 =
                    // 181 px below the background top, plus this row's y shift; anchor 3 centres
                    // the logo on that point.
                    gr.drawImage(logoImages[animTable[animFrame][1]],
                            GameConfig.screenWidth / 2 - background.getWidth() / 2 + logoBounds[0] + logoBounds[2] / slotDivisor,
                            GameConfig.screenHeight / 2 - background.getHeight() / 2 + logoBounds[1] + logoBounds[3] / 2 + animTable[animFrame][0], 3);
                }
                // 第2个Logo
                if (animTable[animFrame][3] != -1) {
                    gr.drawImage(logoImages[animTable[animFrame][3]],
                            GameConfig.screenWidth / 2 - background.getWidth() / 2 + logoBounds[0] + logoBounds[2] * 3 / slotDivisor - middleSlotShift,
                            GameConfig.screenHeight / 2 - background.getHeight() / 2 + logoBounds[1] + logoBounds[3] / 2 + animTable[animFrame][2], 3);
                }
                // 第3个Logo
                if (animTable[animFrame][5] != -1) {
                    gr.drawImage(logoImages[animTable[animFrame][5]],
                            GameConfig.screenWidth / 2 - background.getWidth() / 2 + logoBounds[0] + logoBounds[2] * 5 / slotDivisor - rightSlotShift,
                            GameConfig.screenHeight / 2 - background.getHeight() / 2 + logoBounds[1] + logoBounds[3] / 2 + animTable[animFrame][4], 3);
                }
                break;
            }

            case 1:  // ==================== 菜单载入 ====================
                // During loading only the menuUi animation is drawn; update advances it.
                menuUi.draw(gr, centerX, centerY);
                break;

            case 2:  // ==================== 主菜单交互 ====================
                paintMenu(gr);
                break;

            case 6:  // ==================== 读取游戏 ====================
                // Frame 11 of menuUi is the save panel: rect 10 holds the title, rects 11 and 12
                // the two slots, and rect 13 the info text origin.
                menuUi.getFrame(11).draw(gr, centerX, centerY);
                drawLabel(gr, "读取游戏", 0, menuUi.getFrame(11).getRect(10));

                // 两个存档槽
                for (int i = 0; i < 2; i++) {
                    UiRect slot = menuUi.getFrame(11).getRect(11 + i);
                    // 存档卡片背景
                    menuUi.getFrame(21).draw(gr, centerX + slot.x, centerY + slot.y);
                    if (saveIndex == i) {
                        // The selected slot gets the frame 17 highlight, plus frame 19 or 20
                        // depending on blinkTimer parity, which alternates on every paint.
                        menuUi.getFrame(17).draw(gr, centerX + slot.x, centerY + slot.y);
                        // 闪烁动画
                        menuUi.getFrame(19 + blinkTimer % 2).draw(gr, centerX + slot.x, centerY + slot.y);
                    }
                    String saveName = "无存档";
                    if (GameConfig.saveExists[i]) {
                        if (i == 0) {
                            saveName = "存档一";
                        } else {
                            saveName = "存档二";
                        }
                    }
                    if (saveIndex == i) {
                        drawLabel(gr, saveName, 1, slot);
                    } else {
                        drawLabel(gr, saveName, 0, slot);
                    }
                }

                // Advanced in paint rather than update; only its parity is used, so the wrap at
                // 120 keeps it small without changing the blink.
                blinkTimer++;
                if (blinkTimer > 120) {
                    blinkTimer = 0;
                }

                // 显示存档标题和信息
                gr.setFont(GameConfig.font);
                UiRect info = menuUi.getFrame(11).getRect(13);
                // Three info rows, one line height apart, show the title, level and details
                // strings of the selected slot.
                ShopScreen.drawOutlineText(gr, GameConfig.saveTitles[saveIndex], 0, centerX + info.x, centerY + info.y + 0 * GameConfig.lineHeight);
                ShopScreen.drawOutlineText(gr, GameConfig.saveLevels[saveIndex], 0, centerX + info.x, centerY + info.y + 1 * GameConfig.lineHeight);
                ShopScreen.drawOutlineText(gr, GameConfig.saveDetails[saveIndex], 0, centerX + info.x, centerY + info.y + 2 * GameConfig.lineHeight);
                break;

            case 7:  // ==================== 游戏帮助 ====================
                // The menu is painted first so that the help panel appears on top of it.
                paintMenu(gr);
                uiLibrary.getFrame(3).draw(gr, centerX, centerY);
                drawLabel(gr, "游戏帮助", 0, uiRegions[0]);

                // 帮助文本滚动显示
                gr.setClip(centerX + uiRegions[1].x, centerY + uiRegions[1].y, uiRegions[1].width, uiRegions[1].height);
                gr.setColor(16777215);
                for (int i = 0; i < helpPages[helpPage].length; i++) {
                    // Line i is drawn at the area top minus helpScroll plus i font heights, with
                    // anchor 20 (TOP | LEFT).
                    gr.drawString(helpPages[helpPage][i], centerX + uiRegions[1].x, centerY + uiRegions[1].y - helpScroll + gr.getFont().getHeight() * i, 20);
                }
                // Restores the full-screen clip so later drawing this frame is not cut off.
                gr.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                // 页码
                String pageIndicator = "" + (helpPage + 1) + "/" + helpPages.length;
                GlyphRenderer.drawSymbols(gr, pageIndicator, centerX + uiRegions[2].x + uiRegions[2].width / 2,
                        centerY + uiRegions[2].y + uiRegions[2].height / 2, 1, 2, 0);
                break;

            case 8:  // ==================== 关于游戏 ====================
                paintAbout(gr);
                break;

            case 9:  // ==================== 退出游戏 ====================
                // setColor keeps only the low 24 bits, so this value clears the screen to black
                // before white text is drawn.
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setColor(16777215);
                gr.drawString("退出游戏?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50, 33);
                // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the yes/no labels in the
                // bottom corners, matching the touchRects tap areas.
                gr.drawString("是", 0, GameConfig.screenHeight, 36);        // 左
                gr.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, 40);        // 右
                break;

            case 10:  // ==================== 游戏结束 ====================
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setColor(-1);
                MessageDrawer.drawText(gr, "游戏结束！", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 33);
                MessageDrawer.drawText(gr, "返回菜单", 0, GameConfig.screenHeight, 36);
                MessageDrawer.drawText(gr, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                break;

            case 11:  // ==================== 声音开关 ====================
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setColor(-1);
                MessageDrawer.drawText(gr, "声音" + (GameConfig.musicOn ? "开" : "关"),
                        GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 33);
                break;

            case 111:  // ==================== 游戏中心 ====================
                // 联网提示
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setColor(16777215);
                gr.drawString("进行联网操作将", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50, 33);
                gr.drawString("自动关闭游戏程", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50 + GameConfig.lineHeight, 33);
                gr.drawString("序，是否继续?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50 + GameConfig.lineHeight * 2, 33);
                gr.drawString("是", 0, GameConfig.screenHeight, 36);        // 左
                gr.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, 40);        // 右
                break;

            case 110:  // ==================== 更多精彩游戏 ====================
                gr.setColor(0);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setFont(GameConfig.font);
                gr.setColor(16777215);
                // The image is centred horizontally, 15 px above the top edge. The three text
                // lines use anchor 65 (HCENTER | BASELINE), 5, 3 and 1 font heights above the
                // centre plus 12 px.
                gr.drawImage(lastImage, (GameConfig.screenWidth - lastImage.getWidth()) / 2, -15, 0);
                gr.drawString("更多精彩游戏", GameConfig.screenWidth >> 1,
                        (GameConfig.screenHeight >> 1) - 5 * GameConfig.font.getHeight() + 12, 65);
                gr.drawString("尽在游戏频道", GameConfig.screenWidth >> 1,
                        (GameConfig.screenHeight >> 1) - 3 * GameConfig.font.getHeight() + 12, 65);
                gr.drawString("wap.portal.example", GameConfig.screenWidth >> 1,
                        (GameConfig.screenHeight >> 1) - 1 * GameConfig.font.getHeight() + 12, 65);
                // The right label says Back or Exit to match what updateMoreGames does with the
                // back key.
                if (!fromExitConfirm) {
                    gr.drawString("确定", 0, GameConfig.screenHeight, 36);
                    gr.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                } else {
                    gr.drawString("确定", 0, GameConfig.screenHeight, 36);
                    gr.drawString("退出", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                }
                break;

            case 14:  // ==================== 声音询问 ====================
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Anchor 17 (HCENTER | TOP) centres both logos horizontally, with the second 10 px
                // below the first.
                gr.drawImage(gameLogo, GameConfig.screenWidth >> 1, 0, 17);
                gr.drawImage(logo2, GameConfig.screenWidth >> 1, gameLogo.getHeight() + 10, 17);
                // The prompt image appears only after 20 updates in this state, so the logos show
                // alone first.
                if (frameCount > 20) {
                    gr.drawImage(soundAskImage, 0, GameConfig.screenHeight - soundAskImage.getHeight(), 0);
                }
                break;

            case 16:  // ==================== 游戏结束 ====================
                gr.setColor(-16777216);
                gr.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gr.setColor(-1);
                MessageDrawer.drawText(gr, "游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 33);
                MessageDrawer.drawText(gr, "返回菜单", 0, GameConfig.screenHeight, 36);
                MessageDrawer.drawText(gr, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                break;
        }
    }

    /**
     * 关于信息显示
     */
    private void paintAbout(Graphics gr) {
        // Scrolling happens per paint, 2 px each time. When the whole text block is above the top
        // (aboutY below minus total text height), it restarts at the screen bottom. Example: 8
        // lines of 16 px restart once aboutY drops below -128.
        aboutY -= aboutScrollSpeed;
        if (aboutY < -(GameConfig.lineHeight * aboutLines.length)) {
            aboutY = GameConfig.screenHeight;
        }
        gr.setColor(-1);
        gr.drawString("关于", GameConfig.screenWidth >> 1, aboutTitleY, 17);

        // 裁剪区域并绘制关于文本
        gr.setClip(0, aboutTitleY + GameConfig.lineHeight, GameConfig.screenWidth, GameConfig.screenHeight);
        int yOffset = aboutY;
        for (int i = 0; i < aboutLines.length; i++) {
            // Only lines fully between the top and one line above the bottom are drawn. Later
            // lines lie further down, so the loop stops at the first line past that point.
            if (yOffset > 0 && yOffset < GameConfig.screenHeight - GameConfig.lineHeight) {
                // Centres the line by subtracting its pixel width from the screen width and
                // halving the result.
                gr.drawString(aboutLines[i], (GameConfig.screenWidth - GameConfig.font.stringWidth(aboutLines[i])) / 2, yOffset, 20);
            } else if (yOffset > GameConfig.screenHeight - GameConfig.lineHeight) {
                break;
            }
            yOffset += GameConfig.lineHeight;
        }
        gr.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        MessageDrawer.drawText(gr, "返回", GameConfig.screenWidth, GameConfig.screenHeight, 40);
    }

    /**
     * 通用标签绘制方法
     * 在区域内居中绘制带描边的文本
     *
     * @param text  文本内容
     */
    private void drawLabel(Graphics gr, String text, int style, UiRect region) {
        // Styles 0-2 choose a text and outline colour pair; any other style leaves both at 0.
        int textColor = 0;
        int shadowColor = 0;

        // 根据样式配置颜色
        switch (style) {
            case 0:  // 浅黄
                textColor = 16769155;
                shadowColor = 4854016;
                break;
            case 1:  // 浅蓝
                textColor = 8833023;
                shadowColor = 3670404;
                break;
            case 2:  // 灰
                textColor = 7434609;
                shadowColor = 2697513;
                break;
        }

        // Centres the text in the region, which is itself offset from the screen centre like all
        // menuUi rects.
        int textX = centerX + region.x + (region.width - GameConfig.font.stringWidth(text)) / 2;
        int textY = centerY + region.y + (region.height - GameConfig.font.getHeight()) / 2;

        // 绘制描边
        gr.setColor(shadowColor);
        gr.drawString(text, textX - 1, textY, 0);
        gr.drawString(text, textX + 1, textY, 0);
        gr.drawString(text, textX, textY - 1, 0);
        gr.drawString(text, textX, textY + 1, 0);

        // 绘制文本
        gr.setColor(textColor);
        gr.drawString(text, textX, textY, 0);
    }

    /**
     * 主菜单绘制
     * 包含UI框架、选项动画和对话框
     */
    private void paintMenu(Graphics gr) {
        // Updating menuUi here means its animation advances once per paint, not per update.
        menuUi.update();
        menuUi.draw(gr, centerX, centerY);
        // Clipping to the 99x25 caption window hides the parts of both captions that are outside
        // it during a slide.
        gr.setClip(slideRect[0], slideRect[1], slideRect[2], slideRect[3]);

        // 绘制滑动中的菜单项
        Utils.drawImageClipped(gr, wordImage, 0, slideRect[3] * currentIcon, slideRect[2], slideRect[3], slideRect[0] + slideOffset * (slideRect[2] + 40) / 8, slideRect[1], 0);
        Utils.drawImageClipped(gr, wordImage, 0, slideRect[3] * nextIcon, slideRect[2], slideRect[3], slideRect[0] + slideRect[2] + 40 + slideOffset * (slideRect[2] + 40) / 8, slideRect[1], 0);

        gr.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // 绘制左右箭头
        Utils.drawImageRegion(gr, arrowImage, 0, 0, 20, 21, 2, slideRect[0] - 25 - leftArrowShift, slideRect[1] + 2, 0);
        Utils.drawImageRegion(gr, arrowImage, 0, 0, 20, 21, 0, slideRect[0] + slideRect[2] + 25 - 20 + rightArrowShift, slideRect[1] + 2, 0);

        // 推进滑动动画
        if (slideDirection == 0) {
            if (slideOffset > -8) {
                slideOffset--;
            }
        } else if (slideOffset < 0) {
            slideOffset++;
        }

        // 特殊选项处理（音效显示）
        gr.setColor(16777215);
        if (cursor != 255) {
            switch (menuOrder[menuRow][cursor]) {
                case 3:  // 音效切换
                    String soundStatus = "声音" + (GameConfig.musicOn ? "开" : "关");
                    break;
            }
        }

        // 绘制片头动画
        if (cursor == 255) {
            titleAnimation.paint(gr);
        }

        // 绘制对话框
        if (dialogOpen) {
            // The box is 170 px wide and centred. Its height is the text plus one extra line
            // height, which holds the yes/no row.
            MessageDrawer.drawBox(gr, (GameConfig.canvasWidth - 170) / 2, (GameConfig.canvasHeight - dialogHeight - GameConfig.lineHeight) / 2, 170, dialogHeight + GameConfig.lineHeight);
            for (int i = 0; i < dialogLines.size(); i++) {
                String line = (String) dialogLines.elementAt(i);
                gr.setFont(GameConfig.font);
                gr.setColor(ColorCodes.COLORS[0]);
                gr.drawString(line, (GameConfig.canvasWidth - 170) / 2 + (170 - GameConfig.font.stringWidth(line)) / 2, (GameConfig.canvasHeight - dialogHeight - GameConfig.lineHeight) / 2 + i * GameConfig.lineHeight, 0);
            }
            // 是/否按钮
            gr.drawString("是", (GameConfig.canvasWidth - 170) / 2 + 2, (GameConfig.canvasHeight - dialogHeight - GameConfig.lineHeight) / 2 + dialogHeight, 0);
            gr.drawString("否", (GameConfig.canvasWidth - 170) / 2 + 170 - GameConfig.buttonOffset - 2, (GameConfig.canvasHeight - dialogHeight - GameConfig.lineHeight) / 2 + dialogHeight, 0);
        }
    }

    // ==================================================================================
    // ==================== 公共方法 ====================
    // ==================================================================================

    // ==================== 游戏控制方法 ====================

    /**
     * 回到主菜单并重置菜单选项
     */
    public final void returnToMenu(int param) {
        // Puts the menu back in the same state as the end of the load animation: the row matching
        // the current saves, first item, no slide running.
        state = 2;
        if (hasSave()) {
            menuRow = 1;
        } else {
            menuRow = 0;
        }
        cursor = 0;
        slideDirection = 1;
        currentIcon = menuOrder[menuRow][cursor];
        slideOffset = 0;
    }

    // ==================== 资源释放 ====================

    /**
     * 释放菜单资源
     * 清理片头动画、菜单精灵和图片
     */
    public final void release() {
        // The logo array is always dropped, but the intro, sprites and menu images are freed only
        // while titleAnimation is still set, so a second call leaves them alone. init() must run
        // again before the menu, save or help states are painted.
        logoImages = null;
        if (titleAnimation != null) {
            StoryScreen storyScreen = titleAnimation;
            storyScreen.titleBox.image = null;
            storyScreen.subtitleBox.image = null;
            storyScreen.titleBox = null;
            storyScreen.subtitleBox = null;
            storyScreen.arrow.release();
            storyScreen.arrow = null;
            titleAnimation = null;
            menuUi.release();
            menuUi = null;
            uiLibrary.release();
            uiLibrary = null;
            wordImage = null;
            arrowImage = null;
        }
    }

    /**
     * 读取状态（空实现）
     */
    public final void loadState(DataInputStream stream) {}

    /**
     * 处理事件（空实现）
     */
    public final void handleEvent(ScreenEvent event) {}

    /**
     * Turns a tap into a key press for the next update. In the menu, a tap anywhere sends key -5,
     * but only in intro mode; other states test fixed rectangles, and states not listed ignore
     * taps.
     */
    public final void onPointerPressed(int x, int y) {
        switch (this.state) {
            case 2:
                if (this.cursor == 0xFF) {
                    GameConfig.pressKey(-5);
                }
                break;
            case 6:
                // The save page uses the menu button rectangles: the left one sends -6 and the
                // right one -7.
                if (Utils.inBounds(new Point(x, y), this.menuTouchRects[0])) {
                    GameConfig.pressKey(-6);
                }
                if (Utils.inBounds(new Point(x, y), this.menuTouchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 7:
                // Help and about test only the right button, which sends -7.
                if (Utils.inBounds(new Point(x, y), this.menuTouchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 8:
                if (Utils.inBounds(new Point(x, y), this.menuTouchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 9:
                // The exit prompt, game-over screens and sound prompt use the bottom-corner soft
                // key areas, matching the labels drawn there.
                if (Utils.inBounds(new Point(x, y), this.touchRects[0])) {
                    GameConfig.pressKey(-6);
                }
                if (Utils.inBounds(new Point(x, y), this.touchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 10:
                if (Utils.inBounds(new Point(x, y), this.touchRects[0])) {
                    GameConfig.pressKey(-6);
                }
                if (Utils.inBounds(new Point(x, y), this.touchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 14:
                if (Utils.inBounds(new Point(x, y), this.touchRects[0])) {
                    GameConfig.pressKey(-6);
                }
                if (Utils.inBounds(new Point(x, y), this.touchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
            case 16:
                if (Utils.inBounds(new Point(x, y), this.touchRects[0])) {
                    GameConfig.pressKey(-6);
                }
                if (Utils.inBounds(new Point(x, y), this.touchRects[1])) {
                    GameConfig.pressKey(-7);
                    break;
                }
                break;
        }
    }
}
