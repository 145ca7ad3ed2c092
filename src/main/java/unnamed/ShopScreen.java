/*
 * Runs a tabbed in-game menu and, when the same object is the owner's mapScreen, the world map
 * with its save, load, task and system pages. Each call of update() dispatches on the integer
 * state to one input handler and then clears the shared key state unless the handler asked to keep
 * it, while paint() dispatches on the same state to one drawing method. Nested modes live in
 * boolean flags (purchase panels, quantity pop-up, dialogs, animation steps), and handlers test
 * the innermost flag first and return, so one key press changes one level. init() must run before
 * the first update or paint, because it loads the "/UI" and "/LDL" sprites and caches every layout
 * rectangle; setState() is the usual way to switch pages, since it also resets that page's cursor
 * and marquee offset. Purchases, sales, upgrades and refinements act directly on shared static
 * game data such as Animator.money, Animator.essence and GameConfig.inventory.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with three input handlers: a shop with three item panels, a save/settings menu, and
 * weapon evolution. Each handler consumes at most one level of nested mode per call, innermost
 * first.
 *
 * Per-frame input and state handling for the transform, refine, equip and item-shelf menus. Back
 * from the form menus goes to state 22, and from the shelves to state 18.
 *
 * Menu screen driven by setState codes: bag, save, load, system menu, route list and the world
 * map. Each handler reads the input for one frame and returns.
 *
 * Menu screen that paints itself over the gameplay view. The integer state picks which panel
 * render draws, and the boolean flags pick the pop-ups drawn over the item-purchase and options
 * panels.
 *
 * Hosts several menu screens selected by state (14 to 27); all layout rectangles are read from
 * frames of the "/UI" sprite once in init and reused on every draw.
 */
public final class ShopScreen implements GameScreen {
	/**
	 * Page selector read by update() and paint(); values used in this class are 4, 6 to 11 and 13
	 * to 28. Most changes go through setState(int), but init and the Back paths of pages 8 and 9
	 * assign it directly, which skips the cursor and marquee resets that setState performs.
	 */
	private int state; 
	/**
	 * Owning game object, used to switch between the gameplay, title and map screens, to reach the
	 * hero through gameplayScreen, to start and stop music and to read and write save slots
	 * through overlayManager.
	 */
	private GameMain owner;

    /**
     * Frame counter that update() wraps from 119 back to 0; selection frames are drawn only when
     * blinkTick % 3 is not 0, so they show on two frames out of three and appear to flicker.
     */
    private int blinkTick = 0;
	
	/**
	 * Which panel of the purchase page (state 28) is open. handleShopInput sets at most one of
	 * these three from the panel list, and each is cleared only by Back inside its own panel.
	 */
	private boolean inGroupAShop = false;
	private boolean inGroupBShop = false;
	private boolean inGroupCShop = false;
	/**
	 * Set when the return-to-title row of the options page is confirmed; while set, confirm resets
	 * the game and Back cancels, and drawOptions shows the question from helpLines.
	 */
	private boolean armed = false;
	/**
	 * Music toggle dialog of the options page is open; confirm flips GameConfig.musicOn and Back
	 * closes it.
	 */
	private boolean inSoundToggle = false;
	/**
	 * False on the first evolution view (weapon stats) and true on the second (cost check);
	 * setState(26) clears it so the page always opens on the stats view.
	 */
	private boolean evolving = false;
	/**
	 * Transform cost dialog pending; confirm pays the cost and starts the animation at step 0.
	 */
	private boolean showHint = false;
	/**
	 * Charm picker of step 2 of the transform sequence; drawTransform overlays the three charm
	 * slots while it is set.
	 */
	private boolean choosingCharm = false;
	/**
	 * True from payment until the success or failure clip ends; while set, updateTransform runs
	 * the cursorPos step machine and ignores page navigation.
	 */
	private boolean transforming = false;
	/**
	 * Step 1 question of the transform sequence (use a charm or not); cleared as soon as the
	 * player answers.
	 */
	private boolean promptShown = false;
	/**
	 * Step of the transform sequence, 0..8, meaningful only while transforming is true.
	 */
	private int cursorPos = 0;
	/**
	 * Charm chosen for the current transform, 0..2, or -1 when none; it picks the block of three
	 * animation clips and is reset to -1 when step 1 begins.
	 */
	private int charmIndex = -1;
	/**
	 * Success bonus of the chosen charm, added to the form's base rate before the roll; reset to 0
	 * when step 1 begins, so declining a charm leaves it at 0.
	 */
	private int bonus;
	/**
	 * "/LDL" animation used by the refine and transform sequences, drawn full screen over a filled
	 * background, and by page 13.
	 */
	private AnimationSprite animator;
	/**
	 * True while the refine animation and result steps run; refineStep holds the step, 0..2.
	 */
	private boolean refining;
	private int refineStep;
	/**
	 * Talent stone picker open on the refine page; confirm on a stone with a count above 0 starts
	 * refining.
	 */
	private boolean choosingStone;
	/**
	 * Picker slot 0..2 shared by the charm and talent stone pickers; Left and Right stop at the
	 * ends instead of wrapping. During refining it still names the stone, which is only removed at
	 * step 2, so it must not change between confirm and the end of the animation.
	 */
	private int cursorIndex = 0;
	/**
	 * Use-item dialog open on the item shelf; the left soft key uses the item and Back cancels.
	 */
	private boolean useConfirm = false;
	/**
	 * Quantity pop-up open. On the purchase page it buys, on the three shelves it sells, and each
	 * handler applies its own limits to quantity.
	 */
	private boolean buyQuantityMode = false;
	/**
	 * Amount in the quantity pop-up, starting at 1. When buying it stays below 99 minus the count
	 * held; when selling it cycles between 1 and the count held.
	 */
	private int quantity;
	/**
	 * Upgrade cost dialog open on the weapon forge page (state 16).
	 */
	private boolean confirming = false;
	/**
	 * Cleared by a handler when the pressed keys must survive into the next update; update() sets
	 * it back to true at the start of every call.
	 */
	private boolean consumeKeys = true;
	/**
	 * Overwrite prompt pending for a save slot; shared by the save page (state 6) and the save
	 * panel of the system menu, and drawn by both.
	 */
	private boolean isDirty = false;
	/**
	 * Confirmation pending before loading slot 1 on the load page when that slot is an automatic
	 * save.
	 */
	private boolean hasPending = false;
	/**
	 * Row 0..2 of the purchase page list; it picks which of the three panels opens on confirm.
	 */
	private int hoverIndex = 0;
	/**
	 * Slot 0..6 in the first purchase panel, laid out as a row of five and a row of two.
	 */
	private int groupAIndex = 0;
	/**
	 * Slot 0..5 in the second purchase panel, laid out as a row of five and a row of one.
	 */
	private int groupBIndex = 0;
	/**
	 * Slot 0..5 in the third purchase panel, indexing GameConfig.inventory.evolveMaterials.
	 */
	private int dialogCursor = 0;
	/**
	 * Row 0..2 of the options page (save, music, return to title); it also indexes hintTexts.
	 */
	private int saveMenuIndex = 0;
	
	private String[] hintTexts = new String[] {
			"5键保存游戏",
			"设置音乐开关。5键进入。", "5键返回主菜单"				
	};

	/**
	 * Frame numbers in the "/UI" sheet for the six evolve materials, indexed by the position
	 * findEvolveMaterialIndex returns.
	 */
	private int[] materialFrames = {131, 132, 135, 136, 134, 133};
	/**
	 * Form page 0..2 on the equip, refine and transform pages. Per-form arrays in Animator are
	 * read at pageCount + 1, so entry 0 of those arrays is never shown as a page; setState resets
	 * it to 0 when any of the three pages opens.
	 */
	private int pageCount = 0;
	
	/**
	 * Portrait frame of each form page, indexed by pageCount.
	 */
	private int[] formFrames = new int[] {112, 118, 124 };
	/**
	 * Per form page: the form's label, the boosted stat prefix to which formatRate appends a
	 * multiplier, and the reduced stat text.
	 */
	private String[][] statLabels = new String[][] {
			new String[] { "集中", "攻击×", "防御×0.8" },
			new String[] { "坚守", "防御×", "暴击×0.8" },
			new String[] { "敏捷", "暴击×", "攻击×0.8" } };
	/**
	 * Enemy category per form page, inserted into a sentence by getStunHint.
	 */
	private String[] monsterTypes = { "大体形", "地下", "空中" };
	/**
	 * Row 0..2 of the form menu (state 22): equip, refine and transform.
	 */
	private int formIndex = 0;
	/**
	 * Marquee text for each form menu row, indexed by formIndex.
	 */
	private String[] descriptions = {"选择需要的装备的变身，装备完之后即可按9键使用。5键进入。",
			"使用天赋石炼制可以增强变身的天赋，没有天赋石时不能使用。5键进入。",
			"精炼可以让变身发生质的变化，不仅能力大幅提升，还能轻松的将敌人击晕。5键进入。"
	};
	/**
	 * Vertical offset of the scrolling item description inside its clip box; the draw methods
	 * lower it by 1 per frame and move it back to the box height once the whole text has left the
	 * top.
	 */
	private int cursorOffset;
	/**
	 * Wrapped description of the item under the cursor, rebuilt whenever a shelf or panel cursor
	 * moves; shared by the three shelves and the three purchase panels.
	 */
	private MessageDrawer cursorSprite;
	/**
	 * Slot on the open shelf: 0..6 on the item shelf, 0..5 on the two material shelves; setState
	 * puts it back on slot 0 when a shelf opens.
	 */
	private int equipCursor;
	/**
	 * Row 0..2 of the bag menu (state 18), leading to the item, refine material and evolve
	 * material shelves.
	 */
	private int branchIndex = 0;
	/**
	 * Marquee text for each bag menu row, indexed by branchIndex.
	 */
	private String[] captions = {
			"使用和出售各种药品。5键进入。",
			"炼制时候才能用的物品，这里只能出售。5键进入。",
			"头目掉落的物品，城里铁匠处升级武器时用到。5键进入。",
	 };
	/**
	 * Row 0..2 of the skill page; it indexes GameConfig.skillLevels and the SkillCost lookups.
	 */
	private int skillCursor = 0;
	/**
	 * Counter for the blinking key hint on the forge page; drawForgeInfo wraps it at 24.
	 */
	private int keyHintTick = 0;
	/**
	 * Text color per weapon kind from Animator.getKind(); seven entries, so kinds 0..6 can be
	 * drawn.
	 */
	private int[] colorTable = new int[] {
			0xFEFF9B, 0x00FF00, 0x0000FF, 0x6600FF, 
			0xFF6600, 0xFF0000, 0xFF0000 };
	/**
	 * Row 0..2 of the character menu (state 14): status, weapon forge and skills.
	 */
	private int menuSelect;
	/**
	 * Horizontal offset of the single-line marquee on whichever page is open. Each page's draw
	 * method lowers it by 2 per frame and sets it to the box width once the whole string has left
	 * on the left; opening a page resets it to half that page's box width so the text starts
	 * visible.
	 */
	private int scrollX;
	/**
	 * Horizontal offset of the scrolling effect text in the charm and stone pickers, handled like
	 * scrollX but kept apart so the page marquee behind the picker keeps its own position.
	 */
	private int bubbleScrollX = 0;
	/**
	 * Marquee text for each character menu row, indexed by menuSelect.
	 */
	private String[] helpTexts = {
			"5键查看人物的基本属性，还包括武器和吸魂心法的等级以及当前的经验等等。",
			"使用精元和金钱可以将武器升到3级，之后在主城铁匠处可以进化。5键进入。",
			"使用精元和金钱可以升级技能。5键进入。"
	};
	/**
	 * Offset of the map image on screen. selectStage clamps it to screenWidth - 360..0
	 * horizontally and screenHeight - 360..30 vertically, and moveMap only scrolls in 8-pixel
	 * steps while it is inside similar limits.
	 */
	private int mapX;
	private int mapY;
	/**
	 * Map cursor in map coordinates; saved and loaded by save and load, moved by moveMap and
	 * snapped onto stage markers when close enough.
	 */
	private int cursorX = 100;
	private int cursorY = 100;

	/**
	 * One row per stage: level id (equal to the row index in every row), marker x and y on the map
	 * image, and a marker style added to frame 2 when drawn. moveMap and drawWorldMap only read
	 * rows 0..GameConfig.stage, and levelIndex searches the first column.
	 */
	static int[][] stageTable ={
			{  0, 121, 236,0 },
            {  1,  66, 267,1 },
            {  2, 166, 192,3 },
			{  3, 193,  107,1 },
			{  4, 266,141, 3 },
			{  5, 216,  182,2 },
			{  6, 225, 323,1 },
			{  7, 244, 280,  1 },
			{  8, 299,  252, 2 },
			{  9, 188,  260,1},
			{ 10, 122,  184, 2 },
			{ 11, 153,  134, 1 },
			{ 12, 246,  103, 1 },
			{ 13, 121,  236, 2 }
	};
	/**
	 * Rows parallel to stageTable: column 0 is the label shown on the map, and column 1, in the
	 * rows that have it, is the map file passed to SceneActions.loadMap and matched by
	 * selectStage.
	 */
	static String[][] mapTable = { { "洛阳", "map1.map" }, { "薛夫人府", "map5.map" }, { "铜狮岭", "map6.map" },
			{ "燕京", "map13.map" }, { "破庙", "map15.map" }, { "洛河平原" }, { "金陵" }, { "小树林" },
			{ "鬼隐洞" }, { "珠光宝气阁" }, { "镜心幻境" }, { "花月楼" }, { "平王府" }, { "青衣楼旧址" } };


	/**
	 * True while the map cursor sits on a stage marker; any arrow press clears it and the idle
	 * path of moveMap may set it again.
	 */
	private boolean stageFocused = false;
	/**
	 * Row of stageTable and mapTable the cursor sits on; meaningful only while stageFocused is
	 * true.
	 */
	private int focusedStage = -1;
	/**
	 * Read only by drawArchiveText (state 10), which shows its three labels while it is set.
	 */
	private boolean hasFocus = true;
	/**
	 * Three labels drawn by drawArchiveText in frame 12's rects 12..14.
	 */
	private String[] archiveTexts = { "强化武器", "强化防具", "强化靴子" };
	/**
	 * Load slot 0..1 on the load page; it also selects the detail lines drawn for that slot.
	 */
	private int confirmIndex = 0;
	/**
	 * Save slot 0..2 on the save page; slot 2 may hold an automatic save and gets its own prompt.
	 */
	private int menuIndex = 0;
	/**
	 * System menu rows; handleMainMenu acts on indexes 0..4, matching the five entries.
	 */
	private String[] mainMenuItems = { "继续游戏", "游戏存档", "音乐设置", "游戏帮助", "返回主菜单" };
	private int mainMenuIndex = 0;
	/**
	 * A sub-panel of the system menu is open; mainMenuIndex picks which one handleMainMenu and
	 * drawSystemMenu serve.
	 */
	private boolean hasLoaded = false;
	/**
	 * Slot names drawn beside the three save slots on the save page and in the system menu's save
	 * panel.
	 */
	private String[] archiveLabels = {"存档一", "存档二", "自动存档"};
	/**
	 * Row inside the open system menu sub-panel: 0..2 for save slots, 0..1 for music on and off.
	 */
	private int archiveIndex = 0;
	/**
	 * Screen centre; every rect taken from the "/UI" frames is relative to it, and the page frames
	 * are drawn at it.
	 */
	private int originX = GameConfig.screenWidth / 2;
	private int originY = GameConfig.screenHeight / 2;
	/**
	 * Set back to 0 whenever a tab switch happens on the map pages.
	 */
	private int holdTicks = 0;
	/**
	 * Selected task in GameConfig.tasks; listScroll is the task shown in the first of the three
	 * visible rows.
	 */
	private int listIndex;
	private int listScroll = 0;
	/**
	 * Help text wrapped to helpArea.width, built when the help row of the system menu is confirmed
	 * and drawn by page 9.
	 */
	private String[] helpLines2;
	/**
	 * Vertical scroll of the help text in pixels; negative values push the text below the top of
	 * the help area.
	 */
	private int helpOffset;
	/**
	 * "/UI" sprite: its frames are drawn as page backgrounds and overlays, and their rects supply
	 * every layout box cached in init.
	 */
	private AnimationSprite assets;
	private AnimationSprite characterSprite;
	/**
	 * Text box of dialog frame 16; its width is the wrap width of every wrapHintLines call, so all
	 * dialogs share one line length.
	 */
	private UiRect dialogSprite;
	private int sceneTimer = 0;
	private boolean onTabRow = false;
	
	/**
	 * Rects 0..3 of quantity pop-up frame 39: the title line, the quantity, the label above the
	 * total, and the total.
	 */
	private UiRect arrowLeft;
	private UiRect arrowRight;
	private UiRect frameTop;
	private UiRect frameBottom;
	/**
	 * Rects 0..3 of picker frame 18: three item slots, then the strip at index 3 in which the
	 * effect text scrolls.
	 */
	private UiRect[] slotSprites;
	/**
	 * Effect text of the charm or stone under the picker cursor, built with width
	 * Integer.MAX_VALUE so it stays one line and can scroll sideways.
	 */
	private MessageDrawer highlight;
	private MessageDrawer headerText;
	private UiRect[] headerRects;
	/**
	 * Marquee box shared by the character, bag, form and options menus, which all use frame 0's
	 * layout.
	 */
	private UiRect saveItem;
	/**
	 * Money box of the same four menus.
	 */
	private UiRect countBounds;
	/**
	 * Three row highlight positions shared by the same four menus.
	 */
	private UiRect[] rowSprites;
	private UiRect footerSprite;
	private UiRect portraitBounds;
	/**
	 * Seven value boxes of the status page (frame 4 rects 3..9), one per stat line drawn by paint.
	 */
	private UiRect[] autoFlags;
	private UiRect backButton;
	private UiRect confirmButton;
	private UiRect cancelButton;
	private UiRect helpButton;
	/**
	 * Sheet of 16 by 16 icons in a single row, read by drawIcon.
	 */
	private Image iconSheet;
	private UiRect midIcon;
	private UiRect levelLabel;
	private UiRect costLabel;
	private UiRect modeLabel;
	private UiRect backLabel;
	private UiRect tipArea;
	private UiRect confirmBox;
	private UiRect detailBox;
	private UiRect previewBox;
	private UiRect[] levelLabels;
	private UiRect leftLabel;
	private UiRect goldBox;
	private UiRect descArea;
	private UiRect essenceBox;
	/**
	 * Row highlight positions of the skill page, indexed by skillCursor.
	 */
	private UiRect[] essenceSprites;
	/**
	 * Seven slot boxes of the item shelf, one per consumable.
	 */
	private UiRect[] gemSprites;
	private UiRect keyLabels;
	private UiRect armorSlot;
	private UiRect itemIcon;
	/**
	 * Six slot boxes of the refine material shelf.
	 */
	private UiRect[] equipSprites;
	private UiRect helmetSlot;
	private UiRect bootSlot;
	private UiRect gloveSlot;

	/**
	 * Six slot boxes of the evolve material shelf.
	 */
	private UiRect[] evolveSlots;
	private UiRect evolveArea;
	private UiRect evolveClip;
	private UiRect evolveIcon;
	private UiRect[] materialSprites;
	private UiRect iconRect;
	private UiRect maxLevelRect;
	private UiRect nameRect;
	private UiRect descRect;
	private UiRect countRect;
	private UiRect actionRect;
	private UiRect lotusSprite;
	private UiRect bladeSprite;
	private UiRect[] bannerSprites;
	private UiRect refinePictureRect;
	private UiRect nameRect2;
	private UiRect costRect;
	private UiRect percentRect;
	private UiRect barRect;

	private UiRect bottomBanner;
	private UiRect centerBanner;
	private UiRect[] cornerSprites;
	private UiRect iconRect3;
	private UiRect outerFrame;

	private UiRect glowSprite;
	private UiRect infoRect;

	private UiRect countRect2;
	private UiRect borderSprite;
	private UiRect flameSprite;
	private UiRect hintRect;

	private UiRect mistSprite;
	private UiRect evolveItem;
	private UiRect descRect2;

	private UiRect hintRect2;
	private UiRect[] cloudSprites;
	private UiRect[] nextStatRects;
	private UiRect scrollRect;
	private UiRect footerRect;
	private UiRect scrollSprite;
	private UiRect bookSprite;
	private UiRect bottomIcon;
	private UiRect goldRect;
	private UiRect goldValueRect;
	private UiRect flowerSprite;

	private UiRect fruitSprite;
	private UiRect nectarSprite;
	private UiRect dewSprite;
	private UiRect thornSprite;
	private UiRect[] itemABounds;

	private UiRect footerBounds;
	private UiRect[] itemBBounds;
	private UiRect boulderSprite;
	private UiRect buyItem;

	private UiRect countBoundsB;
	private UiRect[] copperSprites;
	private UiRect buyLabelBounds;
	private UiRect buyGroupItem;
	private UiRect countBoundsC;

	private UiRect[] pearlSprites;
	private UiRect[] coralSprites;
	private UiRect amberSprite;
	private UiRect opalSprite;
	private UiRect rubySprite;
	/**
	 * Lines of the selected task's description, filled by wrapTextLines and drawn by drawTaskList.
	 */
	private Vector pendingList = new Vector();
	/**
	 * Pixel height of the task description, at least 64; when it exceeds the description box,
	 * drawTaskList scrolls the text.
	 */
	private int pendingCount = 0;
	/**
	 * Current vertical scroll of the task description; wrapTextLines resets it to 0.
	 */
	private int pendingIndex = 0;
	
	/**
	 * Lines produced by wrapHintLines, shared by every dialog; whichever dialog wrapped last owns
	 * the contents, so each dialog refills it when it opens.
	 */
	private Vector helpLines = new Vector();
	private Image mapImage;
	private UiRect mapLabelRect;
	/**
	 * Tab boxes of frame 85; the task, save and system pages highlight tabs 1, 3 and 4 while their
	 * tab row is active.
	 */
	private UiRect[] tabRects;
	private UiRect[] slotRects;
	private UiRect[] slotLabelRects;
	private UiRect hintTitleRect;
	/**
	 * Boxes of the five system menu rows.
	 */
	private UiRect[] menuItemRects;
	private UiRect pageTitleRect;
	private UiRect helpArea;
	private UiRect helpBarRect;
	/**
	 * Boxes of the three visible task rows.
	 */
	private UiRect[] taskRowRects;
	private UiRect taskDescRect;
	private UiRect taskBarRect;
	private UiRect loadTitleRect;
	private UiRect[] loadSlotRects;
	private UiRect loadInfoRect;
	private UiRect[] archiveRects;
	/**
	 * Selects which price and description the purchase page asks the items for; nothing in this
	 * class changes it.
	 */
	public boolean portableShopPrices = false;

	static {
		// Runs once when the class is initialized; the returned image is not kept in a field.
		Utils.loadImage("/num0.png");
	}
	
	/**
	 * Only stores the owner; sprites and rects stay null until init runs.
	 */
	public ShopScreen(GameMain owner) {
		this.owner = owner;
	}
	
	public final void update() {
		// Wrapping here keeps blinkTick in 0..119.
		if (++this.blinkTick == 120) {
			this.blinkTick = 0;
		}
		// Reset on every call; a handler that clears it below keeps the key state for one more
		// update.
		this.consumeKeys = true;
		switch (this.state) {
			case 4:
				this.handleTaskList();
				break;
			case 6: 
				this.handleSave();
				break;
			case 7: 
				this.handleMainMenu();
				break;
			case 8: 
				this.handleLoad();
				break;
			// Page 9 is the self-scrolling help text; confirm or Back returns to the system menu
			// without setState, so mainMenuIndex and the other cursors are kept.
			case 9: 
				if (GameConfig.isConfirmPressed() || GameConfig.isBackPressed()) {
					this.state = 7;
				}
				break;
			case 11:
				this.moveMap();
				break;
			// While either tutorial flag is on, the character menu ignores its own rows: only
			// Right (to the bag menu) works, and any other key shows a hint.
			case 14: 
				if (!GameConfig.equipTutorial && !GameConfig.refineTutorial) {
					if (GameConfig.isUpPressed()) {
						// Adding 3 - 1 instead of subtracting 1 keeps the remainder non-negative:
						// from row 0 it gives (0 + 2) % 3 = 2, the last row.
						this.menuSelect = (this.menuSelect + 3 - 1) % 3;
						// Restarting the marquee at mid-box makes the new row's text start visible
						// instead of continuing from the old row's offset.
						this.scrollX = this.saveItem.width / 2;
						break;
					}
					if (GameConfig.isDownPressed()) {
						this.menuSelect = (this.menuSelect + 1) % 3;
						this.scrollX = this.saveItem.width / 2;
						break;
					}
					if (GameConfig.isConfirmPressed()) {
						switch (this.menuSelect) {
							case 0: {
								this.setState(15);
								break;
							}
							case 1: {
								this.setState(16);
								break;
							}
							case 2: {
								this.setState(17);
								break;
							}
						}
						break;
					}
					if (GameConfig.isBackPressed()) {
						this.closeMenu();
						break;
					}
					// Left and Right link four menus in a ring: options (27), character (14), bag
					// (18), form (22) and back to options.
					if (GameConfig.isLeftPressed()) {
						this.setState(27);
						break;
					}
					if (GameConfig.isRightPressed()) {
						this.setState(18);
					}
					break;
				}
				if (GameConfig.isRightPressed()) {
					this.setState(18);
					break;
				}
				if (GameConfig.isAnyKeyPressed()) {
					SceneActions.addMessage("请向右选择", true, false);
				}
				break;
			case 15:
				if (GameConfig.isBackPressed()) {
					this.setState(14);
				}
				break;
			// Weapon forge. While the cost dialog is open, confirm checks the level, then the
			// money, and only then pays; a successful upgrade also empties weaponEssence because
			// the deposited essence is used up. Either answer closes the dialog and restarts the
			// page marquee.
			case 16:
				if (this.confirming) {
					if (GameConfig.isConfirmPressed()) {
						if (GameConfig.playerStats.level >= Animator.getRequiredLevel()) {
							if (Animator.money >= Animator.getMoneyCost()) {
								Animator.money -= Animator.getMoneyCost();
								Animator.weaponEssence = 0;
								Animator.upgradeWeapon();
								SceneActions.addMessage("升级成功" + Animator.getWeaponName(), true, false);
							} else {
								SceneActions.addMessage("金钱不足", true, false);
							}
						} else {
							SceneActions.addMessage("等级不够", true, false);
						}
						this.confirming = false;
						this.scrollX = this.tipArea.width / 2;
					}
					if (GameConfig.isBackPressed()) {
						this.confirming = false;
						this.scrollX = this.tipArea.width / 2;
					}
					break;
				}
				if (GameConfig.isConfirmPressed()) {
					// The forge only raises a weapon within a tier of three levels: at weaponLevel
					// 2 or 5, (level + 1) % 3 is 0 and the player is told to evolve instead, the
					// same level test the evolution page uses with weaponLevel % 3 == 2.
					if ((Animator.weaponLevel + 1) % 3 == 0) {
						SceneActions.addMessage("等级已满，请去铁匠处进化武器", true, false);
					} else {
						// Clearing consumeKeys lets a held confirm key deposit another step on the
						// next update.
						this.consumeKeys = false;
						if (Animator.weaponEssence < Animator.getEssenceCost()) {
							// deposit step grows with the amount already invested
							int sc = 0;
							if (Animator.weaponEssence < 10) {
								sc = 1;
							} else if (Animator.weaponEssence < 100) {
								sc = 10;
							} else if (Animator.weaponEssence >= 100 && Animator.weaponEssence < 1000) {
								sc = 100;
							} else if (Animator.weaponEssence >= 1000 && Animator.weaponEssence < 10000) {
								sc = 100;
							}
							// Trace: with 95 deposited and a cost of 100 the step is 10, but 95 +
							// 10 exceeds 100, so it shrinks to 5; if only 3 essence is left, the
							// next check cuts it to 3.
							if (Animator.weaponEssence + sc > Animator.getEssenceCost()) {
								sc = Animator.getEssenceCost() - Animator.weaponEssence;
							}
							if (Animator.essence < sc) {
								sc = Animator.essence;
							}
							Animator.essence -= sc;
							Animator.weaponEssence += sc;
						} else {
							// Essence is complete: the dialog question is wrapped and keys are
							// consumed again, so the confirm that opened the dialog does not also
							// answer it on the next update.
							this.wrapHintLines("精元足够,是否花费" + Animator.getMoneyCost() + "金钱升级？", this.dialogSprite.width);
							this.confirming = true;
							this.consumeKeys = true;
							// The dialog's marquee runs in rubySprite, the box drawForgeInfo uses
							// while confirming.
							this.scrollX = this.rubySprite.width / 2;
						}
					}
				}
				// key 7 takes invested essence back
				if (GameConfig.getNumberKey() == 7) {
					this.consumeKeys = false;
					if (Animator.weaponEssence > 0) {
						// Withdrawing uses the same step sizes as depositing, and the clamp below
						// returns everything left when the step is larger: 7 deposited gives back
						// 1 per press, and 12 gives back 10, then 1 and 1.
						int sc = 0;
						if (Animator.weaponEssence < 10) {
							sc = 1;
						} else if (Animator.weaponEssence < 100) {
							sc = 10;
						} else if (Animator.weaponEssence >= 100 && Animator.weaponEssence < 1000) {
							sc = 100;
						} else if (Animator.weaponEssence >= 1000 && Animator.weaponEssence < 10000) {
							sc = 100;
						}
						if (Animator.weaponEssence - sc < 0) {
							sc = Animator.weaponEssence;
						}
						Animator.essence += sc;
						Animator.weaponEssence -= sc;
					}
				}
				if (GameConfig.isBackPressed()) {
					this.setState(14);
				}
				break;
			// Skill levels run from -1 (not learned) to 4 (full); only 0..3 can be raised. Both
			// costs are read for the current level before it is incremented, so the player pays
			// the amounts drawSkills shows.
			case 17:
				if (GameConfig.isUpPressed()) {
					this.skillCursor = (this.skillCursor + 3 - 1) % 3;
					this.scrollX = this.descArea.width / 2;
				} else if (GameConfig.isDownPressed()) {
					this.skillCursor = (this.skillCursor + 1) % 3;
					this.scrollX = this.descArea.width / 2;
				} else if (GameConfig.isConfirmPressed()) {
					if (GameConfig.skillLevels[this.skillCursor] >= 0 && GameConfig.skillLevels[this.skillCursor] < 4) {
						if (Animator.essence >= SkillCost.getEssenceCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor])) {
							if (Animator.money >= SkillCost.getMoneyCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor])) {
								Animator.essence -= SkillCost.getEssenceCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor]);
								Animator.money -= SkillCost.getMoneyCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor]);
								GameConfig.skillLevels[this.skillCursor]++;
								SceneActions.addMessage("升级成功", true, false);
							} else {
								SceneActions.addMessage("金钱不足", true, false);
							}
						} else {
							SceneActions.addMessage("精元不足", true, false);
						}
					} else if (GameConfig.skillLevels[this.skillCursor] < 0) {
						SceneActions.addMessage("此技能尚未学会", true, false);
					} else {
						SceneActions.addMessage("已满级", true, false);
					}
				} else if (GameConfig.isBackPressed()) {
					this.setState(14);
				}
				break;
			case 18:
				// The tutorial flags send the player right to the form menu, each with its own
				// instruction, and block every other choice.
				if (GameConfig.refineTutorial) {
					if (GameConfig.isRightPressed()) {
						this.setState(22);
						SceneActions.addMessage("选择精炼转职", true, false);
						break;
					}
					if (GameConfig.isAnyKeyPressed()) {
						SceneActions.addMessage("请向右选择", true, false);
					}
					break;
				}
				if (GameConfig.equipTutorial) {
					if (GameConfig.isRightPressed()) {
						this.setState(22);
						SceneActions.addMessage("选择装备变身", true, false);
						break;
					}
					if (GameConfig.isAnyKeyPressed()) {
						SceneActions.addMessage("请向右选择", true, false);
					}
					break;
				}
				if (GameConfig.isUpPressed()) {
					this.branchIndex = (this.branchIndex + 3 - 1) % 3;
					this.scrollX = this.saveItem.width / 2;
				} else if (GameConfig.isDownPressed()) {
					this.branchIndex = (this.branchIndex + 1) % 3;
					this.scrollX = this.saveItem.width / 2;
				} else if (GameConfig.isConfirmPressed()) {
					switch (this.branchIndex) {
						case 0: {
							this.setState(19);
							break;
						}
						case 1: {
							this.setState(20);
							break;
						}
						case 2: {
							this.setState(21);
							break;
						}
					}
				} else if (GameConfig.isBackPressed()) {
					this.closeMenu();
				} else if (GameConfig.isLeftPressed()) {
					this.setState(14);
				} else if (GameConfig.isRightPressed()) {
					this.setState(22);
				}
				break;
			case 19:
				this.handleBag();
				break;
			case 20:
				this.updateRefineShelf();
				break;
			case 21:
				this.updateEvolveShelf();
				break;
			case 22:
				// Refine tutorial: only row 2 (transform, state 25) can be entered. Equip
				// tutorial: confirm opens the equip page 23 whichever row is selected.
				if (GameConfig.refineTutorial) {
					if (GameConfig.isUpPressed()) {
						this.formIndex = (this.formIndex + 3 - 1) % 3;
						this.scrollX = this.saveItem.width / 2;
					} else if (GameConfig.isDownPressed()) {
						this.formIndex = (this.formIndex + 1) % 3;
						this.scrollX = this.saveItem.width / 2;
					} else if (GameConfig.isConfirmPressed()) {
						if (this.formIndex == 2) {
							this.setState(25);
							SceneActions.addMessage("选择灰熊怪", true, false);
						} else {
							SceneActions.addMessage("选择精炼转职", true, false);
						}
					} else if (GameConfig.isAnyKeyPressed()) {
						SceneActions.addMessage("选择精炼转职", true, false);
					}
				} else if (GameConfig.equipTutorial) {
					if (GameConfig.isConfirmPressed()) {
						this.setState(23);
						SceneActions.addMessage("选择灰熊怪", true, false);
					} else if (GameConfig.isAnyKeyPressed()) {
						SceneActions.addMessage("请按5键", true, false);
					}
				} else {
					if (GameConfig.isUpPressed()) {
						this.formIndex = (this.formIndex + 3 - 1) % 3;
						this.scrollX = this.saveItem.width / 2;
						break;
					}
					if (GameConfig.isDownPressed()) {
						this.formIndex = (this.formIndex + 1) % 3;
						this.scrollX = this.saveItem.width / 2;
						break;
					}
					if (GameConfig.isConfirmPressed()) {
						// The form menu refuses every row until some form has a level above 0; the
						// transform row also needs GameConfig.jobChangeUnlocked.
						if (allEvolutionsLocked()) {
							SceneActions.addMessage("炼妖炉暂未开启", false, false);
						} else {
							switch (this.formIndex) {
							case 0: {
								this.setState(23);
								break;
							}
							case 1: {
								this.setState(24);
								break;
							}
							case 2: {
								if (!GameConfig.jobChangeUnlocked) {
									SceneActions.addMessage("转职功能尚未开启", false, false);
								} else {
									this.setState(25);
								}
								break;
							}
							}
						}
					} else {
						if (GameConfig.isBackPressed()) {
							this.closeMenu();
							break;
						}
						if (GameConfig.isLeftPressed()) {
							this.setState(18);
						} else if (GameConfig.isRightPressed()) {
							this.setState(27);
						}
					}
				}
				break;
			case 23:
				this.updateEquip();
				break;
			case 24:
				this.updateRefine();
				break;
			case 25:
				this.updateTransform();
				break;
			case 26:
				this.handleEvolveInput();
				break;
			case 27:
				this.handleOptionsInput();
				break;
			case 28:
				this.handleShopInput();
				break;
			default:
				break;
		}
		// Steps that clear consumeKeys (the essence deposit and withdraw in state 16) skip
		// resetKeys for this frame, so the key state is carried into the next update.
		if (this.consumeKeys) {
			GameConfig.clearKeys();
		}
	}

    /**
     * Purchase page in three levels, innermost first: the quantity pop-up, then an open panel's
     * grid, then the list of three panels. Each level returns after acting, so one key press only
     * affects one level, and Back at the list closes the whole menu.
     */
    private void handleShopInput() {
        if (this.inGroupAShop) {
            if (this.buyQuantityMode) {
                // a slot holds at most 99 of an item
                if (GameConfig.isUpPressed()) {
                    // With 95 held, quantity can climb to 4, which fills the slot to exactly 99.
                    if (this.quantity < 99 - GameConfig.inventory.consumables[this.groupAIndex].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    // A full slot closes the pop-up with a message instead of buying.
                    if (GameConfig.inventory.consumables[this.groupAIndex].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.consumables[this.groupAIndex].item.getPrice(this.portableShopPrices)) {
                        // Items are added one at a time through inventory.addItem, and the money
                        // is taken once after all of them.
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.consumables[this.groupAIndex].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.consumables[this.groupAIndex].item.getPrice(this.portableShopPrices);
                        SceneActions.addMessage("购买成功", false, false);
                        this.buyQuantityMode = false;
                    } else {
                        SceneActions.addMessage("金钱不足", false, false);
                    }
                }
                if (GameConfig.isBackPressed()) {
                    this.buyQuantityMode = false;
                }
                return;
            }
            // items are laid out five to a row
            if (GameConfig.isLeftPressed()) {
                // Left and Right wrap over all seven slots; Up only acts from the second row (5,
                // 6) and Down only from slots 0 and 1, the columns that have a slot below.
                this.groupAIndex = (this.groupAIndex + 7 - 1) % 7;
                // The description is rebuilt for the new slot and its vertical scroll restarts
                // halfway down the box.
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.groupAIndex].item.getDescription(this.portableShopPrices), this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.groupAIndex = (this.groupAIndex + 1) % 7;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.groupAIndex].item.getDescription(this.portableShopPrices), this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                if (this.groupAIndex > 4) {
                    this.groupAIndex -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.groupAIndex].item.getDescription(this.portableShopPrices), this.armorSlot.width, -1);
                    this.cursorOffset = this.armorSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                if (this.groupAIndex < 2) {
                    this.groupAIndex += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.groupAIndex].item.getDescription(this.portableShopPrices), this.armorSlot.width, -1);
                    this.cursorOffset = this.armorSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                // Confirm opens the quantity pop-up at 1 without checking money; money is checked
                // when the amount is confirmed.
                GameMain.clearCutsceneQueue();
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            // Back is checked after the movement keys, in the same update.
            if (GameConfig.isBackPressed()) {
                this.inGroupAShop = false;
            }
            return;
        }
        if (this.inGroupBShop) {
            if (this.buyQuantityMode) {
                if (GameConfig.isUpPressed()) {
                    if (this.quantity < 99 - GameConfig.inventory.refineMaterials[this.groupBIndex].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    if (GameConfig.inventory.refineMaterials[this.groupBIndex].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.refineMaterials[this.groupBIndex].item.getPrice(this.portableShopPrices)) {
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.refineMaterials[this.groupBIndex].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.refineMaterials[this.groupBIndex].item.getPrice(this.portableShopPrices);
                        SceneActions.addMessage("购买成功", false, false);
                        this.buyQuantityMode = false;
                    } else {
                        SceneActions.addMessage("金钱不足", false, false);
                    }
                }
                if (GameConfig.isBackPressed()) {
                    this.buyQuantityMode = false;
                }
                return;
            }
            if (GameConfig.isLeftPressed()) {
                this.groupBIndex = (this.groupBIndex + 6 - 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.groupBIndex].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.groupBIndex = (this.groupBIndex + 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.groupBIndex].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                // Second panel: six slots, five and one, so Up only returns from slot 5 to 0.
                if (this.groupBIndex > 4) {
                    this.groupBIndex -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.groupBIndex].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                // Only slot 0 has a slot below it (5).
                if (this.groupBIndex <= 0) {
                    this.groupBIndex += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.groupBIndex].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                GameMain.clearCutsceneQueue();
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            if (GameConfig.isBackPressed()) {
                this.inGroupBShop = false;
            }
            return;
        }
        // Third panel: same layout and rules as the second, over
        // GameConfig.inventory.evolveMaterials with dialogCursor as its cursor.
        if (this.inGroupCShop) {
            if (this.buyQuantityMode) {
                if (GameConfig.isUpPressed()) {
                    if (this.quantity < 99 - GameConfig.inventory.evolveMaterials[this.dialogCursor].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    if (GameConfig.inventory.evolveMaterials[this.dialogCursor].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getPrice(this.portableShopPrices)) {
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.evolveMaterials[this.dialogCursor].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getPrice(this.portableShopPrices);
                        SceneActions.addMessage("购买成功", false, false);
                        this.buyQuantityMode = false;
                    } else {
                        SceneActions.addMessage("金钱不足", false, false);
                    }
                }
                if (GameConfig.isBackPressed()) {
                    this.buyQuantityMode = false;
                }
                return;
            }
            if (GameConfig.isLeftPressed()) {
                this.dialogCursor = (this.dialogCursor + 6 - 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.dialogCursor = (this.dialogCursor + 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                if (this.dialogCursor > 4) {
                    this.dialogCursor -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                if (this.dialogCursor <= 0) {
                    this.dialogCursor += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getDescription(this.portableShopPrices), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                GameMain.clearCutsceneQueue();
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            if (GameConfig.isBackPressed()) {
                this.inGroupCShop = false;
            }
            return;
        }
        // The list of three panels wraps in both directions.
        if (GameConfig.isUpPressed()) {
            this.hoverIndex = (this.hoverIndex + 3 - 1) % 3;
        } else if (GameConfig.isDownPressed()) {
            this.hoverIndex = (this.hoverIndex + 1) % 3;
        } else if (GameConfig.isConfirmPressed()) {
            // Opening a panel puts its cursor on slot 0, builds that slot's description and resets
            // the quantity to 1.
            switch (this.hoverIndex) {
                case 0: {
                    this.groupAIndex = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.groupAIndex].item.getDescription(this.portableShopPrices), this.buyItem.width, -1);
                    this.inGroupAShop = true;
                    this.quantity = 1;
                    break;
                }
                case 1: {
                    this.groupBIndex = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.groupBIndex].item.getDescription(this.portableShopPrices), this.buyGroupItem.width, -1);
                    this.inGroupBShop = true;
                    this.quantity = 1;
                    break;
                }
                case 2: {
                    this.dialogCursor = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.dialogCursor].item.getDescription(this.portableShopPrices), this.buyGroupItem.width, -1);
                    this.inGroupCShop = true;
                    this.quantity = 1;
                    break;
                }
            }
        }
        if (GameConfig.isBackPressed()) {
            this.closeMenu();
        }
    }

    /**
     * Options page, innermost dialog first: the music toggle, then the return-to-title question,
     * then the three rows.
     */
    private void handleOptionsInput() {
        if (this.inSoundToggle) {
            if (GameConfig.isConfirmPressed()) {
                // Confirm flips the setting and starts or stops the music at once; the dialog
                // stays open so it can be flipped again.
                GameConfig.musicOn = !GameConfig.musicOn;
                if (GameConfig.musicOn) {
                    this.owner.updateMusic();
                } else {
                    this.owner.stopMusic();
                }
            } else if (GameConfig.isBackPressed()) {
                this.inSoundToggle = false;
            }
            return;
        }
        if (this.armed) {
            // Return to title: game state is reset first, then the gameplay screen, and the title
            // menu is set to its entry 2 before control switches to it.
            if (GameConfig.isConfirmPressed()) {
                GameConfig.resetState();
                this.owner.gameplayScreen.resetToStart();
                this.owner.titleScreen.returnToMenu(2);
                this.owner.setState(this.owner.titleScreen, true, true, false);
            } else if (GameConfig.isBackPressed()) {
                this.armed = false;
            }
            return;
        }
        if (GameConfig.isUpPressed()) {
            this.saveMenuIndex = (this.saveMenuIndex + 3 - 1) % 3;
            this.scrollX = this.saveItem.width / 2;
        } else if (GameConfig.isDownPressed()) {
            this.saveMenuIndex = (this.saveMenuIndex + 1) % 3;
            this.scrollX = this.saveItem.width / 2;
        } else if (GameConfig.isConfirmPressed()) {
            switch (this.saveMenuIndex) {
                case 0: {
                    // saving is only allowed outside of battle scenes
                    if (LevelProgress.stage >= 19) {
                        // Writes slot 0 through the overlay manager and then asks GameMain to
                        // persist the data.
                        this.owner.overlayManager.saveSlot(0);
                        GameMain.saveData();
                        SceneActions.addMessage("游戏已保存", true, false);
                    } else {
                        SceneActions.addMessage("进战斗时不能保存", false, false);
                    }
                    break;
                }
                case 1: {
                    this.inSoundToggle = true;
                    break;
                }
                case 2: {
                    // The question is wrapped into helpLines before drawOptions shows the dialog.
                    this.armed = true;
                    this.wrapHintLines("是否返回主菜单?", this.dialogSprite.width);
                    break;
                }
            }
        } else if (GameConfig.isBackPressed()) {
            this.closeMenu();
        } else if (GameConfig.isLeftPressed()) {
            this.setState(22);
        } else if (GameConfig.isRightPressed()) {
            this.setState(14);
        }
    }

    /**
     * Weapon evolution in two views. On the first, confirm checks the player's level and that the
     * weapon is at the third level of its tier (weaponLevel % 3 == 2, as with 2 or 5), then opens
     * the cost view. There, confirm checks essence, then money, then the material, and only then
     * pays and upgrades.
     */
    private void handleEvolveInput() {
        if (this.evolving) {
            if (GameConfig.isConfirmPressed()) {
                if (Animator.essence < Animator.getEssenceCost()) {
                    SceneActions.addMessage("精元不足，无法进化", true, false);
                } else if (Animator.money < Animator.getMoneyCost()) {
                    SceneActions.addMessage("金钱不足，无法进化", true, false);
                } else {
                    String weapon;
                    // "无" means this step needs no material
                    if ((weapon = Animator.getMaterialName()).equals("无")) {
                        // Essence and money are taken before upgradeWeapon, so getEssenceCost and
                        // getMoneyCost are still read for the level being left.
                        Animator.essence -= Animator.getEssenceCost();
                        Animator.money -= Animator.getMoneyCost();
                        Animator.upgradeWeapon();
                        SceneActions.addMessage("进化成功" + Animator.getWeaponName(), true, false);
                        ((HudMenu) this.owner.gameplayScreen.getMainHero()).refreshWeapon();
                        // Reaching weapon level 3 or 6 unlocks skill 1 or skill 2 by moving its
                        // level from -1 to 0.
                        if (Animator.weaponLevel == 3) {
                            SceneActions.addMessage("1键释放技能横扫千军", true, false);
                            GameConfig.skillLevels[1] = 0;
                        } else if (Animator.weaponLevel == 6) {
                            SceneActions.addMessage("9键释放技能灭天无双", true, false);
                            GameConfig.skillLevels[2] = 0;
                        }
                        // After success the page returns to the stats view, and helpLines is
                        // refilled with the new weapon's info for drawEvolve.
                        this.evolving = false;
                        this.wrapHintLines(Animator.getWeaponInfo(), this.evolveItem.width);
                    } else {
                        Equipment material;
                        // Precondition: getMaterialName must match an entry of
                        // inventory.evolveMaterials, since findEvolveMaterial returns null
                        // otherwise and its count is read here.
                        if ((material = this.findEvolveMaterial()).count < Animator.getMaterialCount()) {
                            SceneActions.addMessage("材料不足，无法进化", true, false);
                        } else {
                            int i = 0;
                            // The required materials are removed one by one before essence and
                            // money are charged.
                            while (i < Animator.getMaterialCount()) {
                                GameConfig.inventory.removeItem(material.item);
                                ++i;
                            }
                            Animator.essence -= Animator.getEssenceCost();
                            Animator.money -= Animator.getMoneyCost();
                            Animator.upgradeWeapon();
                            SceneActions.addMessage("进化成功" + Animator.getWeaponName(), true, false);
                            ((HudMenu) this.owner.gameplayScreen.getMainHero()).refreshWeapon();
                            if (Animator.weaponLevel == 3) {
                                SceneActions.addMessage("获得技能:横扫千军,1键释放", true, false);
                                GameConfig.skillLevels[1] = 0;
                            } else if (Animator.weaponLevel == 6) {
                                SceneActions.addMessage("获得技能:灭天无双,9键释放", true, false);
                                GameConfig.skillLevels[2] = 0;
                            }
                            this.evolving = false;
                            this.wrapHintLines(Animator.getWeaponInfo(), this.evolveItem.width);
                        }
                    }
                }
            } else if (GameConfig.isBackPressed()) {
                this.evolving = false;
            }
            return;
        } else if (GameConfig.isConfirmPressed()) {
            if (GameConfig.playerStats.level < Animator.getRequiredLevel()) {
                SceneActions.addMessage("等级不够", true, false);
            } else if (Animator.weaponLevel % 3 != 2) {
                SceneActions.addMessage("武器等级不满足条件，无法进化", true, false);
            } else {
                this.evolving = true;
                this.scrollX = this.dewSprite.width / 2;
            }
        }
        // Only the first view reaches this point, because the cost view returns above; Back here
        // closes the menu.
        if (GameConfig.isBackPressed()) {
            this.closeMenu();
        }
    }

    /**
     * Transform page. With refineTutorial set, a scripted copy of the sequence runs that accepts
     * only page 1 and charm 2 and cannot fail; otherwise a cost dialog (showHint) leads into the
     * step machine below. Each step waits for its clip to finish before moving on, one step per
     * update.
     */
    private void updateTransform() {
        if (GameConfig.refineTutorial) {
            if (transforming) {
                switch (cursorPos) {
                    case 0:
                        // Step 0 plays the intro clip chosen at payment and stops it when
                        // finished, then asks about a charm.
                        animator.update();
                        if (animator.isFinished()) {
                            animator.stop();
                            cursorPos = 1;
                            charmIndex = -1;
                            bonus = 0;
                            promptShown = true;
                            wrapHintLines("精炼过程较长，宠物会忍受不了逃跑，是否使用神符?", dialogSprite.width);
                        }
                        break;
                    case 1:
                        if (animator.isFinished()) animator.stop();
                        if (GameConfig.isConfirmPressed()) {
                            cursorPos = 2;
                            promptShown = false;
                            choosingCharm = true;
                            cursorIndex = 0;
                            bubbleScrollX = slotSprites[3].width / 2;
                            // Tutorial picker: only slot 2 is accepted, whereas the regular path
                            // below accepts any slot with a count above 0.
                            highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                            SceneActions.addMessage("神符能有效的封印住宠物，使得提高炼制成功率", true, false);
                        } else if (GameConfig.isAnyKeyPressed()) {
                            SceneActions.addMessage("按确认键确定", true, false);
                        }
                        break;
                    case 2:
                        if (animator.isFinished()) animator.stop();
                        if (GameConfig.isLeftPressed()) {
                            if (cursorIndex > 0) cursorIndex--;
                            bubbleScrollX = slotSprites[3].width / 2;
                            highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                        } else if (GameConfig.isRightPressed()) {
                            if (cursorIndex < 2) cursorIndex++;
                            bubbleScrollX = slotSprites[3].width / 2;
                            highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                        } else if (GameConfig.isConfirmPressed()) {
                            if (cursorIndex == 2) {
                                choosingCharm = false;
                                GameConfig.inventory.removeItem(GameConfig.inventory.charms[cursorIndex].item);
                                cursorPos = 3;
                                charmIndex = cursorIndex;
                                bonus = GameConfig.inventory.charms[cursorIndex].item.successBonus;
                            } else {
                                SceneActions.addMessage("请选择辉龙神符", true, false);
                            }
                        } else if (GameConfig.isAnyKeyPressed()) {
                            SceneActions.addMessage("请选择辉龙神符", true, false);
                        }
                        break;
                    case 3:
                        // The tutorial path always arrives here with charmIndex 2, so clip 11
                        // starts.
                        animator.setFrame((charmIndex + 1) * 3 + 2);
                        cursorPos = 4;
                        break;
                    case 4:
                        animator.update();
                        if (animator.isFinished()) {
                            cursorPos = 5;
                        }
                        break;
                    case 5: {
                        // Same roll as the regular path: the added 200 is larger than any roll
                        // from nextIntBelow(100) whenever the base rate plus bonus is at least
                        // -100.
                        int threshold = Animator.successRates[pageCount + 1] + bonus;
                        int roll;
                        // the tutorial run is boosted so that it always succeeds
                        if ((roll = Utils.nextIntBelow(100)) < threshold + 200) {
                            cursorPos = 6;
                            animator.setFrame((charmIndex + 1) * 3 + 3);
                        } else {
                            cursorPos = 8;
                            animator.setFrame((charmIndex + 1) * 3 + 4);
                        }
                        break;
                    }
                    case 6:
                        animator.update();
                        if (animator.isFinished()) {
                            cursorPos = 7;
                            animator.setFrame(14);
                        }
                        break;
                    case 7:
                        animator.update();
                        if (animator.isFinished()) {
                            SceneActions.addMessage("转职成功", true, false);
                            // Success raises the level of form slot pageCount + 1 and clears the
                            // tutorial flag, so the next visit runs the regular path.
                            Animator.formLevels[pageCount + 1]++;
                            transforming = false;
                            GameConfig.refineTutorial = false;
                            SceneActions.addMessage("转职后变身更容易击晕敌人", true, false);
                        }
                        break;
                    case 8:
                        animator.update();
                        if (animator.isFinished()) {
                            SceneActions.addMessage("转职失败", true, false);
                            transforming = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (GameConfig.isConfirmPressed()) {
                // The tutorial only transforms page 1; payment happens at once, without the cost
                // dialog, and the sequence starts at step 0 with clip 0.
                if (pageCount == 1) {
                    // The cost index is the current level minus 1: a form at level 1 costs
                    // transformCosts[0].
                    if (Animator.money >= Animator.transformCosts[Animator.formLevels[pageCount + 1] - 1]) {
                        Animator.money -= Animator.transformCosts[Animator.formLevels[pageCount + 1] - 1];
                        transforming = true;
                        cursorPos = 0;
                        animator.setFrame(0);
                        SceneActions.addMessage("转职需要一定数量的金钱", true, false);
                    } else {
                        SceneActions.addMessage("获得足够金钱才能转职", true, false);
                    }
                } else {
                    SceneActions.addMessage("选择灰熊怪", true, false);
                }
            } else if (GameConfig.isUpPressed()) {
                if (pageCount > 0) pageCount--;
            } else if (GameConfig.isDownPressed()) {
                // Down only moves to the next page when its form slot (pageCount + 2) has a
                // nonzero level, so forms that are not unlocked cannot be selected.
                if (pageCount < 2 && Animator.formLevels[pageCount + 2] != 0) pageCount++;
            } else if (GameConfig.isAnyKeyPressed()) {
                SceneActions.addMessage("选择灰熊怪", true, false);
            }
            return;
        }
        // Steps: 0 intro clip, 1 charm question, 2 charm picker, 3 start clip, 4 wait for it, 5
        // roll, 6 success clip, 7 closing clip and level gain, 8 failure clip. Steps 1 and 2 can
        // both skip ahead to 3 without a charm.
        if (transforming) {
            switch (cursorPos) {
                case 0:
                    animator.update();
                    if (animator.isFinished()) {
                        animator.stop();
                        cursorPos = 1;
                        charmIndex = -1;
                        bonus = 0;
                        promptShown = true;
                        wrapHintLines("精炼过程较长，宠物会忍受不了逃跑，是否使用神符?", dialogSprite.width);
                    }
                    break;
                case 1:
                    if (animator.isFinished()) animator.stop();
                    if (GameConfig.isConfirmPressed()) {
                        cursorPos = 2;
                        promptShown = false;
                        choosingCharm = true;
                        cursorIndex = 0;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameConfig.isBackPressed()) {
                        promptShown = false;
                        cursorPos = 3;
                    }
                    break;
                case 2:
                    if (animator.isFinished()) animator.stop();
                    if (GameConfig.isLeftPressed()) {
                        if (cursorIndex > 0) cursorIndex--;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameConfig.isRightPressed()) {
                        if (cursorIndex < 2) cursorIndex++;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameConfig.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameConfig.isConfirmPressed()) {
                        // A charm can only be used if one is held; it is removed now, before the
                        // animation and the roll, so it is spent even if the transform fails.
                        if (GameConfig.inventory.charms[cursorIndex].count > 0) {
                            choosingCharm = false;
                            GameConfig.inventory.removeItem(GameConfig.inventory.charms[cursorIndex].item);
                            cursorPos = 3;
                            charmIndex = cursorIndex;
                            bonus = GameConfig.inventory.charms[cursorIndex].item.successBonus;
                        } else {
                            SceneActions.addMessage("此神符已用完,请选择其他", true, false);
                        }
                    } else if (GameConfig.isBackPressed()) {
                        choosingCharm = false;
                        cursorPos = 3;
                    }
                    break;
                case 3:
                    // Clip index is (charmIndex + 1) * 3 + 2, so each charm gets a block of three
                    // clips: start, success, failure. With no charm (charmIndex -1) the clips are 2,
                    // 3 and 4. Charm 0 uses 5, 6 and 7, and charm 2 uses 11, 12 and 13. Clip 14 is
                    // the shared follow-up after any success.
                    animator.setFrame((charmIndex + 1) * 3 + 2);
                    cursorPos = 4;
                    break;
                case 4:
                    animator.update();
                    if (animator.isFinished()) {
                        cursorPos = 5;
                    }
                    break;
                case 5: {
                    // The chance is the form's base rate plus the charm bonus: a base of 40 with a
                    // bonus of 20 succeeds when the roll is below 60. Success plays clip +3 of the
                    // block and failure clip +4.
                    int threshold = Animator.successRates[pageCount + 1] + bonus;
                    int roll;
                    if ((roll = Utils.nextIntBelow(100)) < threshold) {
                        cursorPos = 6;
                        animator.setFrame((charmIndex + 1) * 3 + 3);
                    } else {
                        cursorPos = 8;
                        animator.setFrame((charmIndex + 1) * 3 + 4);
                    }
                    break;
                }
                case 6:
                    animator.update();
                    if (animator.isFinished()) {
                        cursorPos = 7;
                        animator.setFrame(14);
                    }
                    break;
                case 7:
                    animator.update();
                    if (animator.isFinished()) {
                        SceneActions.addMessage("转职成功", true, false);
                        // The level is raised only after the closing clip ends. If the transformed
                        // form is the equipped one, it is applied to the hero again so its stats
                        // follow the new level.
                        Animator.formLevels[pageCount + 1]++;
                        if (Animator.equippedForm == pageCount + 1) {
                            ((HudMenu) owner.gameplayScreen.getMainHero()).applyForm(pageCount + 1);
                        }
                        transforming = false;
                    }
                    break;
                case 8:
                    animator.update();
                    if (animator.isFinished()) {
                        SceneActions.addMessage("转职失败", true, false);
                        transforming = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Money was checked when the dialog opened; confirm pays it and starts the sequence at
        // step 0 with clip 0.
        if (showHint) {
            if (GameConfig.isConfirmPressed()) {
                Animator.money -= Animator.transformCosts[Animator.formLevels[pageCount + 1] - 1];
                transforming = true;
                cursorPos = 0;
                animator.setFrame(0);
                showHint = false;
            }
            if (GameConfig.isBackPressed()) showHint = false;
            return;
        }
        if (GameConfig.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameConfig.isDownPressed()) {
            if (pageCount < 2 && Animator.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameConfig.isConfirmPressed()) {
            // Level 4 is the highest; below that, the cost for the current level must be
            // affordable before the dialog opens.
            if (Animator.formLevels[pageCount + 1] < 4) {
                if (Animator.money >= Animator.transformCosts[Animator.formLevels[pageCount + 1] - 1]) {
                    showHint = true;
                    wrapHintLines("是否花费" + Animator.transformCosts[Animator.formLevels[pageCount + 1] - 1] + "钱进行转职？(符咒可以增加炼制成功率)", dialogSprite.width);
                } else {
                    SceneActions.addMessage("获得足够金钱才能转职", true, false);
                }
            } else {
                SceneActions.addMessage("已是最高级", true, false);
            }
        } else if (GameConfig.isBackPressed()) {
            setState(22);
        }
    }

    /**
     * Refine page, innermost first: the running animation, the stone picker, then page navigation.
     * Opening the picker needs more than 15 vitality on the form and at least one stone of any
     * kind.
     */
    private void updateRefine() {
        if (refining) {
            // Step 0 plays clip 0, step 1 plays clip 1 and reports success, and step 2 applies the
            // result on the following update and ends the sequence.
            switch (refineStep) {
                case 0:
                    animator.update();
                    if (animator.isFinished()) {
                        refineStep = 1;
                        animator.setFrame(1);
                    }
                    break;
                case 1:
                    animator.update();
                    if (animator.isFinished()) {
                        refineStep = 2;
                        SceneActions.addMessage("炼制成功，天赋已改变", true, false);
                    }
                    break;
                case 2:
                    refining = false;
                    choosingStone = false;
                    // The stone is taken only now, from the slot still named by cursorIndex; its
                    // talentBonus is added to form pageCount + 1, which then loses 15 vitality, so
                    // a form at 30 drops to 15.
                    GameConfig.inventory.removeItem(GameConfig.inventory.talentStones[cursorIndex].item);
                    Animator.talents[pageCount + 1] += GameConfig.inventory.talentStones[cursorIndex].item.talentBonus;
                    Animator.vitality[pageCount + 1] -= 15;
                    // If the hero is transformed and the equipped form falls below 25 vitality,
                    // effect 7 is shown; handleBag shows effect 8 when an item lifts it back to 25
                    // or more.
                    if (Animator.transformed && Animator.vitality[Animator.equippedForm] < 25) {
                        owner.gameplayScreen.getMainHero().showEffect(7, 5);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (choosingStone) {
            if (GameConfig.isLeftPressed()) {
                if (cursorIndex > 0) cursorIndex--;
                bubbleScrollX = slotSprites[3].width / 2;
                highlight = new MessageDrawer(GameConfig.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
            } else if (GameConfig.isRightPressed()) {
                if (cursorIndex < 2) cursorIndex++;
                bubbleScrollX = slotSprites[3].width / 2;
                highlight = new MessageDrawer(GameConfig.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
            } else if (GameConfig.isConfirmPressed()) {
                // Empty stones are refused here, because the picker opens on slot 0 even when only
                // another slot holds stones.
                if (GameConfig.inventory.talentStones[cursorIndex].count > 0) {
                    refining = true;
                    refineStep = 0;
                    animator.setFrame(0);
                } else {
                    SceneActions.addMessage("此天赋石已用完,请选择其他", true, false);
                }
            } else if (GameConfig.isBackPressed()) {
                choosingStone = false;
            }
            return;
        }
        if (GameConfig.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameConfig.isDownPressed()) {
            if (pageCount < 2 && Animator.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameConfig.isConfirmPressed()) {
            // Vitality must exceed 15, the amount one refine removes, so it cannot fall below 1: a
            // form at 16 is left with 1.
            if (Animator.vitality[pageCount + 1] > 15) {
                int index = 0;
                boolean found = false;
                // Linear search for any stone kind with a count above 0.
                while (true) {
                    if (index >= GameConfig.inventory.talentStones.length) break;
                    if (GameConfig.inventory.talentStones[index].count > 0) {
                        found = true;
                        break;
                    }
                    index++;
                }
                if (found) {
                    choosingStone = true;
                    cursorIndex = 0;
                    bubbleScrollX = slotSprites[3].width / 2;
                    highlight = new MessageDrawer(GameConfig.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                } else {
                    SceneActions.addMessage("天赋石已用完,请去商店购买", true, false);
                }
            } else {
                SceneActions.addMessage("肉体虚弱，请使用延寿丹", true, false);
            }
        } else if (GameConfig.isBackPressed()) {
            setState(22);
        }
    }

    /**
     * Equip page: confirm makes the current page's form the equipped one. A transformed hero is
     * reverted first, then Animator.equippedForm is set to pageCount + 1 (0 means none, as
     * handleBag checks) and applyForm updates the hero. In the equip tutorial only page 1 is
     * accepted, and the flag is cleared after equipping.
     */
    private void updateEquip() {
        if (GameConfig.equipTutorial) {
            if (GameConfig.isConfirmPressed()) {
                if (pageCount == 1) {
                    if (Animator.transformed) {
                        ((HudMenu) owner.gameplayScreen.getMainHero()).revertForm();
                    }
                    Animator.equippedForm = pageCount + 1;
                    ((HudMenu) owner.gameplayScreen.getMainHero()).applyForm(pageCount + 1);
                    SceneActions.addMessage("装备成功,游戏中按0键即可变身", true, false);
                    GameConfig.equipTutorial = false;
                } else {
                    SceneActions.addMessage("选择灰熊怪", true, false);
                }
            } else if (GameConfig.isUpPressed()) {
                if (pageCount > 0) pageCount--;
            } else if (GameConfig.isDownPressed()) {
                if (pageCount < 2 && Animator.formLevels[pageCount + 2] != 0) pageCount++;
            } else if (GameConfig.isAnyKeyPressed()) {
                SceneActions.addMessage("选择灰熊怪", true, false);
            }
            return;
        }
        if (GameConfig.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameConfig.isDownPressed()) {
            if (pageCount < 2 && Animator.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameConfig.isConfirmPressed()) {
            if (Animator.transformed) {
                ((HudMenu) owner.gameplayScreen.getMainHero()).revertForm();
            }
            Animator.equippedForm = pageCount + 1;
            ((HudMenu) owner.gameplayScreen.getMainHero()).applyForm(pageCount + 1);
            SceneActions.addMessage("装备成功,游戏中按0键即可变身", true, false);
        } else if (GameConfig.isBackPressed()) {
            setState(22);
        }
    }

    /**
     * True when no entry of Animator.formLevels, entry 0 included, is above 0; an empty array also
     * gives true.
     */
    private static boolean allEvolutionsLocked() {
        for (int index = 0; index < Animator.formLevels.length; index++) {
            if (Animator.formLevels[index] > 0) return false;
        }
        return true;
    }

    /**
     * Evolve material shelf, where the quantity pop-up sells. The amount wraps: Up from the count
     * held goes to 1 and Down from 1 goes to the count held, so with 4 held Up runs 1, 2, 3, 4, 1.
     */
    private void updateEvolveShelf() {
        if (buyQuantityMode) {
            if (GameConfig.isUpPressed()) {
                if (quantity < GameConfig.inventory.evolveMaterials[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameConfig.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameConfig.inventory.evolveMaterials[equipCursor].count;
                }
            }
            if (GameConfig.isConfirmPressed()) {
                // Items are removed one by one, then quantity times the item's base price
                // (item.price, not getPrice) is paid out: 3 at 25 gives 75.
                for (int index = 0; index < quantity; index++) {
                    GameConfig.inventory.removeItem(GameConfig.inventory.evolveMaterials[equipCursor].item);
                }
                Animator.money += quantity * GameConfig.inventory.evolveMaterials[equipCursor].item.price;
                SceneActions.addMessage(new StringBuffer().append(GameConfig.inventory.evolveMaterials[equipCursor].item.name).append("卖出成功").toString(), false, false);
                buyQuantityMode = false;
            }
            if (GameConfig.isBackPressed()) {
                buyQuantityMode = false;
            }
            return;
        }
        // Six slots, five in the first row: Up only from 5, Down only from 0, Left and Right wrap
        // over all six.
        if (GameConfig.isLeftPressed()) {
            equipCursor = (equipCursor + 6 - 1) % 6;
            cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[equipCursor].item.description, evolveClip.width, -1);
            cursorOffset = evolveClip.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isRightPressed()) {
            equipCursor = (equipCursor + 1) % 6;
            cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[equipCursor].item.description, evolveClip.width, -1);
            cursorOffset = evolveClip.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isUpPressed()) {
            if (equipCursor > 4) {
                equipCursor -= 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[equipCursor].item.description, evolveClip.width, -1);
                cursorOffset = evolveClip.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isDownPressed()) {
            if (equipCursor <= 0) {
                equipCursor += 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[equipCursor].item.description, evolveClip.width, -1);
                cursorOffset = evolveClip.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isConfirmPressed()) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.evolveMaterials[equipCursor].count <= 0) {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameConfig.getNumberKey() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.evolveMaterials[equipCursor].count > 0) {
                buyQuantityMode = true;
                quantity = 1;
            }
        } else if (GameConfig.isBackPressed()) {
            setState(18);
        }
    }

    /**
     * This follows the same flow as updateEvolveShelf but on materialShelf, wrapped to bootSlot.
     * Confirm removes items and adds money exactly as there.
     */
    private void updateRefineShelf() {
        if (buyQuantityMode) {
            if (GameConfig.isUpPressed()) {
                if (quantity < GameConfig.inventory.refineMaterials[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameConfig.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameConfig.inventory.refineMaterials[equipCursor].count;
                }
            }
            // Same sale rule as the evolve shelf: selling 2 at price 30 adds 60 money.
            if (GameConfig.isConfirmPressed()) {
                for (int index = 0; index < quantity; index++) {
                    GameConfig.inventory.removeItem(GameConfig.inventory.refineMaterials[equipCursor].item);
                }
                Animator.money += quantity * GameConfig.inventory.refineMaterials[equipCursor].item.price;
                SceneActions.addMessage(new StringBuffer().append(GameConfig.inventory.refineMaterials[equipCursor].item.name).append("卖出成功").toString(), false, false);
                buyQuantityMode = false;
            }
            if (GameConfig.isBackPressed()) {
                buyQuantityMode = false;
            }
            return;
        }
        // The description is wrapped to bootSlot, the clip box drawRefineShelf scrolls it in.
        if (GameConfig.isLeftPressed()) {
            equipCursor = (equipCursor + 6 - 1) % 6;
            cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[equipCursor].item.description, bootSlot.width, -1);
            cursorOffset = bootSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isRightPressed()) {
            equipCursor = (equipCursor + 1) % 6;
            cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[equipCursor].item.description, bootSlot.width, -1);
            cursorOffset = bootSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isUpPressed()) {
            if (equipCursor > 4) {
                equipCursor -= 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[equipCursor].item.description, bootSlot.width, -1);
                cursorOffset = bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isDownPressed()) {
            if (equipCursor <= 0) {
                equipCursor += 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[equipCursor].item.description, bootSlot.width, -1);
                cursorOffset = bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isConfirmPressed()) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.refineMaterials[equipCursor].count <= 0) {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameConfig.getNumberKey() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.refineMaterials[equipCursor].count > 0) {
                buyQuantityMode = true;
                quantity = 1;
            }
        } else if (GameConfig.isBackPressed()) {
            setState(18);
        }
    }

    /**
     * Item shelf with two dialogs checked before the grid: the sell pop-up and the use dialog.
     * Both act on the left soft key rather than confirm, and Back closes either.
     */
    private void handleBag() {
        if (buyQuantityMode) {
            if (GameConfig.isUpPressed()) {
                if (quantity < GameConfig.inventory.consumables[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameConfig.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameConfig.inventory.consumables[equipCursor].count;
                }
            }

            // Selling removes each item and then pays item.price per unit: 5 at 10 gives 50.
            if (GameConfig.isLeftSoftPressed()) {
                for (int index = 0; index < quantity; index++) {
                    GameConfig.inventory.removeItem(GameConfig.inventory.consumables[equipCursor].item);
                }

                Animator.money = Animator.money + quantity * GameConfig.inventory.consumables[equipCursor].item.price;
                SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.name + "卖出成功", false, false);
                buyQuantityMode = false;
            }

            if (GameConfig.isBackPressed()) {
                buyQuantityMode = false;
            }

            return;
        }

        if (useConfirm) {
            if (GameConfig.isLeftSoftPressed()) {
                // The first nonzero effect field decides what the item does, in this order: spirit
                // amount, HP percent, MP percent, form vitality gain. A value already full refuses
                // the item and keeps it.
                if (GameConfig.inventory.consumables[equipCursor].item.spiritAmount != 0) {
                    if (GameConfig.playerStats.spirit < 100) {
                        // Spirit gains a flat amount capped at 100: 80 plus 30 gives 100.
                        GameConfig.playerStats.spirit = GameConfig.playerStats.spirit + GameConfig.inventory.consumables[equipCursor].item.spiritAmount;
                        if (GameConfig.playerStats.spirit > 100) {
                            GameConfig.playerStats.spirit = 100;
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.consumables[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.getEffectText(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.name + "已满", false, false);
                    }
                } else if (GameConfig.inventory.consumables[equipCursor].item.hpPercent != 0) {
                    if (GameConfig.playerStats.hp < GameConfig.playerStats.getStat(7)) {
                        // HP gains a percentage of the maximum from getStat(7), capped at that
                        // maximum: with a maximum of 500, 20 percent adds 100; integer division
                        // rounds the gain down.
                        GameConfig.playerStats.hp = GameConfig.playerStats.hp + GameConfig.playerStats.getStat(7) * GameConfig.inventory.consumables[equipCursor].item.hpPercent / 100;
                        if (GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                            GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.consumables[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.getEffectText(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.name + "已满", false, false);
                    }
                } else if (GameConfig.inventory.consumables[equipCursor].item.mpPercent != 0) {
                    if (GameConfig.playerStats.mp < GameConfig.playerStats.getStat(8)) {
                        // MP works the same way against the maximum from getStat(8).
                        GameConfig.playerStats.mp = GameConfig.playerStats.mp + GameConfig.playerStats.getStat(8) * GameConfig.inventory.consumables[equipCursor].item.mpPercent / 100;
                        if (GameConfig.playerStats.mp > GameConfig.playerStats.getStat(8)) {
                            GameConfig.playerStats.mp = GameConfig.playerStats.getStat(8);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.consumables[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.getEffectText(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.name + "已满", false, false);
                    }
                } else if (GameConfig.inventory.consumables[equipCursor].item.growthGain != 0) {
                    // Vitality items need an equipped form (equippedForm 0 means none) and are
                    // capped at 100 for that form.
                    if (Animator.equippedForm == 0) {
                        SceneActions.addMessage("未学会变身", false, false);
                    } else if (Animator.vitality[Animator.equippedForm] < 100) {
                        Animator.vitality[Animator.equippedForm] = Animator.vitality[Animator.equippedForm] + GameConfig.inventory.consumables[equipCursor].item.growthGain;
                        if (Animator.vitality[Animator.equippedForm] > 100) {
                            Animator.vitality[Animator.equippedForm] = 100;
                        }

                        // Effect 8 is shown when the item lifts a transformed hero's form back to
                        // 25 or more, the threshold updateRefine uses for effect 7.
                        if (Animator.transformed && Animator.vitality[Animator.equippedForm] >= 25) {
                            this.owner.gameplayScreen.getMainHero().showEffect(8, 6);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.consumables[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.getEffectText(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.consumables[equipCursor].item.name + "已满", false, false);
                    }
                }

                // The dialog closes after any use attempt, including a refused one.
                useConfirm = false;
            }

            if (GameConfig.isBackPressed()) {
                useConfirm = false;
            }

            return;
        }

        // Same seven-slot grid as the first purchase panel.
        if (GameConfig.isLeftPressed()) {
            equipCursor = (equipCursor + 7 - 1) % 7;
            cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[equipCursor].item.description, this.armorSlot.width, -1);
            cursorOffset = this.armorSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isRightPressed()) {
            equipCursor = (equipCursor + 1) % 7;
            cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[equipCursor].item.description, this.armorSlot.width, -1);
            cursorOffset = this.armorSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.isUpPressed()) {
            if (equipCursor > 4) {
                equipCursor = equipCursor - 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[equipCursor].item.description, this.armorSlot.width, -1);
                cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isDownPressed()) {
            if (equipCursor < 2) {
                equipCursor = equipCursor + 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[equipCursor].item.description, this.armorSlot.width, -1);
                cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.isConfirmPressed()) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.consumables[equipCursor].count > 0) {
                useConfirm = true;
                wrapHintLines("是否使用" + GameConfig.inventory.consumables[equipCursor].item.name, dialogSprite.width);
            } else {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameConfig.getNumberKey() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.consumables[equipCursor].count > 0) {
                buyQuantityMode = true;
                quantity = 1;
            }
        } else if (GameConfig.isBackPressed()) {
            setState(18);
        }
    }

    private void closeMenu() {
        // On the world map the pages of its menu (the shop, 28) close onto the map.
        if (this == this.owner.mapScreen && this.state != 11) {
            setState(11);
            return;
        }
        // Any other case hands control back to the gameplay screen.
        this.owner.setState(this.owner.gameplayScreen, true, false, true);
        GameMain.clearCutsceneQueue();
    }

    /**
     * While isDirty is set, an overwrite prompt is pending. OK or confirm writes the slot in
     * menuIndex, cancel dismisses, and both clear the flag.
     */
    private void handleSave() {
        if (isDirty) {
            if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
                this.owner.overlayManager.saveSlot(menuIndex);
                isDirty = false;
            }

            if (GameConfig.isBackPressed()) {
                isDirty = false;
            }

            return;
        }

        // On the tab row Left opens the purchase page (28) and Right the system menu (7), and Down
        // returns to the slot list.
        if (onTabRow) {
            if (GameConfig.isLeftPressed()) {
                holdTicks = 0;
                setState(28);
            } else if (GameConfig.isRightPressed()) {
                holdTicks = 0;
                setState(7);
            }

            if (GameConfig.isDownPressed()) {
                onTabRow = false;
            }

            return;
        }

        // Slots 0..2 without wrapping.
        if (GameConfig.isUpPressed()) {
            if (menuIndex > 0) {
                --menuIndex;
            }
        } else if (GameConfig.isDownPressed() && menuIndex < 2) {
            ++menuIndex;
        }

        if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
            // Slots 0 and 1 are written at once when empty and ask first when used. Slot 2 asks
            // with a different message when its saveTypes entry is 2.
            if (menuIndex <= 1) {
                if (GameConfig.saveExists[menuIndex]) {
                    isDirty = true;
                    wrapHintLines("已有存档，是否覆盖？", dialogSprite.width);
                } else {
                    this.owner.overlayManager.saveSlot(menuIndex);
                }
            } else if (GameConfig.saveExists[menuIndex]) {
                if (GameConfig.saveTypes[menuIndex] == 2) {
                    isDirty = true;
                    wrapHintLines("此存档为自动存档,手动记录后可能被覆盖,是否记录？", dialogSprite.width);
                } else {
                    isDirty = true;
                    wrapHintLines("已有存档，是否覆盖？", dialogSprite.width);
                }
            } else {
                this.owner.overlayManager.saveSlot(menuIndex);
            }
        }

        // Back leaves the save page for the world map page.
        if (GameConfig.isBackPressed()) {
            setState(11);
        }
    }

    /**
     * World map input. Arrows move the cursor 8 pixels per update and scroll the map when the
     * cursor passes the screen centre; only when no arrow is pressed does the cursor snap to a
     * stage and the other keys count.
     */
    private void moveMap() {
        // A held arrow keeps moving the cursor: only the idle path below clears the keys.
        this.consumeKeys = false;
        if (GameConfig.isUpPressed()) {
            stageFocused = false;
            // The cursor stays roughly within 10..350 on each axis: from 11, one step up reaches
            // 3, where it stops.
            if (this.cursorY > 10) {
                this.cursorY = this.cursorY - 8;
                // Scrolls back only while the map's top edge is below 30, the same limit
                // selectStage clamps to.
                if (this.cursorY + this.mapY < GameConfig.screenHeight / 2 && this.mapY < 30) {
                    this.mapY = this.mapY + 8;
                }
            }
        } else if (GameConfig.isDownPressed()) {
            stageFocused = false;
            if (this.cursorY < 350) {
                this.cursorY = this.cursorY + 8;
                // Scrolls only while the map has not reached screenHeight - 360: with a 320-pixel
                // screen, mapY stops near -40.
                if (this.cursorY + this.mapY > GameConfig.screenHeight / 2 && this.mapY > GameConfig.screenHeight - 360) {
                    this.mapY = this.mapY - 8;
                }
            }
        } else if (GameConfig.isLeftPressed()) {
            stageFocused = false;
            if (this.cursorX > 10) {
                this.cursorX = this.cursorX - 8;
                // Scrolls right only while mapX is below -10.
                if (this.cursorX + this.mapX < GameConfig.screenWidth / 2 && this.mapX < -10) {
                    this.mapX = this.mapX + 8;
                }
            }
        } else if (GameConfig.isRightPressed()) {
            stageFocused = false;
            if (this.cursorX < 350) {
                this.cursorX = this.cursorX + 8;
                if (this.cursorX + this.mapX > GameConfig.screenWidth / 2 && this.mapX > GameConfig.screenWidth - 360) {
                    this.mapX = this.mapX - 8;
                }
            }
        } else {
            int index = 0;

            // Snap the cursor onto the first unlocked stage marker closer than 25 pixels
            while (index < stageTable.length && index <= GameConfig.stage) {
                int dx = stageTable[index][1] - this.cursorX;
                int dy = stageTable[index][2] - cursorY;
                if (Utils.isqrt(dx * dx + dy * dy) < 25) {
                    this.cursorX = stageTable[index][1];
                    cursorY = stageTable[index][2];
                    stageFocused = true;
                    focusedStage = index;
                    break;
                }

                ++index;
            }

            // Entering a stage: save mode 0 marks play inside a level, the gameplay screen takes
            // over, progress is set to the stage, its map file is loaded and the gameplay screen
            // restarts at its state 0.
            if (stageFocused && GameConfig.isConfirmPressed()) {
                GameConfig.saveMode = 0;
                this.owner.setState(this.owner.gameplayScreen, true, true, true);
                LevelProgress.setProgress(focusedStage);
                // The focused row must have a map file in column 1 of mapTable.
                SceneActions.loadMap(this.owner, mapTable[focusedStage][1], -1, -1);
                this.owner.gameplayScreen.state = 0;
                GameMain.clearCutsceneQueue();
            }

            // Key 0 opens the save page, matching the hint the map label shows when no stage is
            // focused.
            if (GameConfig.getNumberKey() == 0) {
                setState(6);
            }

            // The left soft key opens the map's menu on the task list ("点击左软键可以直接查看当前任务").
            if (GameConfig.isLeftSoftPressed()) {
                setState(4);
            }

            // Opened with key 3 from inside a level (saveMode 0), Back returns to it.
            if (GameConfig.isBackPressed() && GameConfig.saveMode == 0) {
                closeMenu();
            }

            // Keys are cleared only on this idle path, so held arrows keep moving the cursor
            // above.
            GameConfig.clearKeys();
        }
    }

    /**
     * Load page. Slot 0 loads at once, and slot 1 asks first when its saveTypes entry is 2. After
     * loading, save mode 0 resumes the gameplay screen at its state 2; any other mode opens the
     * map screen's map page and focuses the stage of LevelProgress.level.
     */
    private void handleLoad() {
        if (hasPending) {
            if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.saveMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                    this.owner.gameplayScreen.state = 2;
                } else {
                    this.owner.setState(this.owner.mapScreen, true, true, false);
                    this.owner.mapScreen.setState(11);
                    // The map screen is focused on the loaded level's map file, which also sets
                    // save mode 1.
                    this.owner.mapScreen.selectStage(mapTable[LevelProgress.level][1]);
                }

                hasPending = false;
            }

            if (GameConfig.isBackPressed()) {
                hasPending = false;
            }

            return;
        }

        if (GameConfig.isUpPressed()) {
            // Two slots, wrapping in both directions.
            confirmIndex = (confirmIndex + 2 - 1) % 2;
        } else if (GameConfig.isDownPressed()) {
            confirmIndex = (confirmIndex + 1) % 2;
        }

        // Empty slots ignore confirm.
        if ((GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) && GameConfig.saveExists[confirmIndex]) {
            if (confirmIndex == 0) {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.saveMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                    this.owner.gameplayScreen.state = 2;
                } else {
                    this.owner.setState(this.owner.mapScreen, true, true, false);
                    this.owner.mapScreen.setState(11);
                    this.owner.mapScreen.selectStage(mapTable[LevelProgress.level][1]);
                }
            } else if (GameConfig.saveTypes[1] == 2) {
                this.hasPending = true;
                wrapHintLines("此存档为自动存档，读取后将返回世界地图，是否读取？", dialogSprite.width);
            } else {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.saveMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                    this.owner.gameplayScreen.state = 2;
                } else {
                    this.owner.setState(this.owner.mapScreen, true, true, false);
                    this.owner.mapScreen.setState(11);
                    this.owner.mapScreen.selectStage(mapTable[LevelProgress.level][1]);
                }
            }
        }

        if (GameConfig.isBackPressed()) {
            // Back returns to the system menu without setState.
            this.state = 7;
        }
    }

    /**
     * System menu. With a sub-panel open (hasLoaded), input goes to it: 1 save slots with the same
     * prompts as the save page, 2 music on or off, 3 manual help scroll; row 0 has no panel and
     * ignores keys. Otherwise the tab row or the five rows get the keys.
     */
    private void handleMainMenu() {
        if (hasLoaded) {
            switch (mainMenuIndex) {
                case 0:
                default:
                    return;
                case 1:
                    // Overwrite prompt, handled as in handleSave but for archiveIndex.
                    if (isDirty) {
                        if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
                            this.owner.overlayManager.saveSlot(archiveIndex);
                            isDirty = false;
                        }

                        if (GameConfig.isBackPressed()) {
                            isDirty = false;
                        }

                        return;
                    }

                    if (GameConfig.isUpPressed()) {
                        if (archiveIndex > 0) {
                            --archiveIndex;
                        }
                    } else if (GameConfig.isDownPressed() && archiveIndex < 2) {
                        ++archiveIndex;
                    }

                    if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
                        if (archiveIndex <= 1) {
                            if (GameConfig.saveExists[archiveIndex]) {
                                isDirty = true;
                                wrapHintLines("已有存档，是否覆盖？", dialogSprite.width);
                            } else {
                                this.owner.overlayManager.saveSlot(archiveIndex);
                            }
                        } else if (GameConfig.saveExists[archiveIndex]) {
                            if (GameConfig.saveTypes[archiveIndex] == 2) {
                                isDirty = true;
                                wrapHintLines("此存档为自动存档,手动记录后可能被覆盖,是否记录？", dialogSprite.width);
                            } else {
                                isDirty = true;
                                wrapHintLines("已有存档，是否覆盖？", dialogSprite.width);
                            }
                        } else {
                            this.owner.overlayManager.saveSlot(archiveIndex);
                        }
                    }

                    if (GameConfig.isBackPressed()) {
                        hasLoaded = false;
                    }

                    return;
                case 2:
                    if (GameConfig.isUpPressed()) {
                        if (archiveIndex > 0) {
                            --archiveIndex;
                        }
                    } else if (GameConfig.isDownPressed() && archiveIndex <= 0) {
                        ++archiveIndex;
                    }

                    if (!GameConfig.isConfirmPressed() && !GameConfig.isLeftSoftPressed()) {
                        if (GameConfig.isBackPressed()) {
                            hasLoaded = false;
                        }
                    } else {
                        if (archiveIndex == 0) {
                            GameConfig.musicOn = true;
                            this.owner.updateMusic();
                        } else {
                            GameConfig.musicOn = false;
                            this.owner.stopMusic();
                        }

                        hasLoaded = false;
                    }

                    return;
                case 3:
                    if (GameConfig.isUpPressed()) {
                        // Held keys keep scrolling, one font height per update, from 0 up to the
                        // first step not below the text height minus the area height: 20 lines of
                        // 12 pixels in a 100-pixel area stop at 144.
                        consumeKeys = false;
                        if (helpOffset > 0) {
                            helpOffset = helpOffset - GameConfig.font.getHeight();
                        }
                    }

                    if (GameConfig.isDownPressed()) {
                        consumeKeys = false;
                        int total = helpLines2.length * GameConfig.font.getHeight();
                        if (helpOffset < total - helpArea.height) {
                            helpOffset = helpOffset + GameConfig.font.getHeight();
                        }
                    }

                    if (GameConfig.isBackPressed()) {
                        hasLoaded = false;
                    }
            }
        } else if (onTabRow) {
            if (GameConfig.isLeftPressed()) {
                holdTicks = 0;
                setState(6);
            } else if (GameConfig.isRightPressed()) {
                holdTicks = 0;
                setState(4);
            }

            if (GameConfig.isDownPressed()) {
                onTabRow = false;
            }

        } else {
            if (GameConfig.isUpPressed()) {
                if (mainMenuIndex > 0) {
                    --mainMenuIndex;
                } else {
                    // Up from the first row moves to the tab row.
                    onTabRow = true;
                }
            } else if (GameConfig.isDownPressed() && mainMenuIndex < 4) {
                ++mainMenuIndex;
            }

            if (GameConfig.isConfirmPressed() || GameConfig.isLeftSoftPressed()) {
                switch (mainMenuIndex) {
                    case 0:
                        // 继续游戏 goes back to the map.
                        setState(11);
                        break;
                    default:
                        break;
                    case 1:
                        // The save and music panels open on row 0.
                        archiveIndex = 0;
                        hasLoaded = true;
                        break;
                    case 2:
                        archiveIndex = 0;
                        hasLoaded = true;
                        break;
                    case 3:
                        // '|' separates the lines of the help text; each is wrapped to the help
                        // area width and the result is copied into helpLines2 before page 9 shows
                        // it.
                        String info = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
                        String[] infoLines = Utils.splitString(info, "|");
                        Vector lines = new Vector();

                        for (int i = 0; i < infoLines.length; ++i) {
                            String[] wrapped = Utils.wrapText(GameConfig.font, infoLines[i], helpArea.width);

                            for (int l = 0; l < wrapped.length; ++l) {
                                lines.addElement(wrapped[l]);
                                System.err.println(wrapped[l]);
                            }
                        }

                        this.helpLines2 = new String[lines.size()];
                        lines.copyInto(this.helpLines2);
                        setState(9);
                        break;
                    case 4:
                        // Returning to the title releases the gameplay screen's resources first.
                        this.owner.gameplayScreen.release();
                        this.owner.setState(this.owner.titleScreen, true, true, true);
                }
            }

        }
    }

    /**
     * Route list input. While onTabRow, left and right switch screens and down returns to the
     * list.
     */
    private void handleTaskList() {
        // On the tab row Left opens the load page (8) and Right the purchase page (28), and Down
        // returns to the task list.
        if (onTabRow) {
            if (GameConfig.isLeftPressed()) {
                holdTicks = 0;
                setState(8);
            } else if (GameConfig.isRightPressed()) {
                holdTicks = 0;
                setState(28);
            }

            if (GameConfig.isDownPressed()) {
                onTabRow = false;
            }

        } else {
            if (GameConfig.isUpPressed()) {
                if (listIndex > 0) {
                    --listIndex;
                    // The description is wrapped again for the new task, and listScroll drops when
                    // the selection reaches the first visible row: with listScroll 2, moving from
                    // 3 to 2 gives 2 - 2 = 0, so listScroll becomes 1.
                    wrapTextLines(GameConfig.tasks[listIndex].description, taskDescRect.width);
                    if (listIndex - listScroll <= 0 && listScroll > 0) {
                        --listScroll;
                    }
                } else {
                    onTabRow = true;
                }
            }

            // Down stops at tasks.length - 2. When the selection passes the middle row listScroll
            // follows, so moving from 1 to 2 with listScroll 0 makes it 1 and keeps the selection
            // in the middle; listScroll stays below tasks.length - 4.
            if (GameConfig.isDownPressed() && listIndex < GameConfig.tasks.length - 2) {
                ++listIndex;
                wrapTextLines(GameConfig.tasks[listIndex].description, taskDescRect.width);
                if (listIndex - listScroll > 1 && listScroll < GameConfig.tasks.length - 4) {
                    ++listScroll;
                }
            }

        }
    }

    public final void paint(Graphics graphics) {
        // The world map and its pages are drawn without the released game view.
        if (state > 11 && this != owner.mapScreen) {
            owner.gameplayScreen.paintWorld(graphics);
        }
        // Each page draws its background frame at the screen centre and then its contents; dialogs
        // and pop-ups come last so they cover the page.
        switch (state) {
        default:
            break;

        // Page 13 only draws the "/LDL" animation; update() has no case for it.
        case 13:
            animator.draw(graphics, originX, originY);
            break;

        case 14:
            // Character menu: frame 0 background, the row highlight (frame 23) at the selected
            // row, frame 28 on top, then money and the row's marquee text.
            assets.getFrame(0).draw(graphics, originX, originY);
            headerText.draw(graphics, originX + headerRects[0].x, originY + headerRects[0].y + (headerRects[0].height - GameConfig.fontHeight) / 2, 0);
            headerText.draw(graphics, originX + headerRects[1].x, originY + headerRects[1].y + (headerRects[1].height - GameConfig.fontHeight) / 2, 1);
            assets.getFrame(23).draw(graphics, originX + rowSprites[menuSelect].x, originY + rowSprites[menuSelect].y);
            assets.getFrame(28).draw(graphics, originX, originY);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBounds.x + countBounds.width / 2, originY + countBounds.y + countBounds.height / 2, 1, 2, 0);
            graphics.setColor(ColorCodes.COLORS[0]);
            drawTextInRect(graphics, helpTexts[menuSelect], 0, saveItem, scrollX);
            // scroll the text leftwards and wrap it around once it has left the box
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(helpTexts[menuSelect]))
                scrollX = saveItem.width;
            break;

        case 15:
            assets.getFrame(4).draw(graphics, originX, originY);
            // Frame 0 of the character animation, standing 10 pixels above the bottom of the
            // portrait box.
            characterSprite.setFrame(0, -1);
            characterSprite.draw(graphics, originX + portraitBounds.x + portraitBounds.width / 2, originY + portraitBounds.y + portraitBounds.height - 10);
            GlyphRenderer.drawDigits3(graphics, String.valueOf(GameConfig.playerStats.level), originX + footerSprite.x, originY + footerSprite.y, 0, 0);
            String s = null;
            // Seven value boxes, each filled from one stat or a "current/maximum" pair; the switch
            // covers exactly indexes 0..6.
            for (int i = 0; i < autoFlags.length; i++) {
                switch (i) {
                case 0:
                    s = GameConfig.playerStats.getStat(6) + "/" + GameConfig.playerStats.getStat(9);
                    break;

                case 1:
                    s = GameConfig.playerStats.getStat(1) + "/" + GameConfig.playerStats.getStat(7);
                    break;

                case 2:
                    s = GameConfig.playerStats.getStat(2) + "/" + GameConfig.playerStats.getStat(8);
                    break;

                case 3:
                    s = GameConfig.playerStats.spirit + "/" + GameConfig.playerStats.maxSpirit;
                    break;

                case 4:
                    s = GameConfig.playerStats.getStat(3) + "";
                    break;

                case 5:
                    s = GameConfig.playerStats.getStat(4) + "";
                    break;

                case 6:
                    s = GameConfig.playerStats.getStat(5) + "";
                    break;
                }
                GlyphRenderer.drawSymbols(graphics, s, originX + autoFlags[i].x + autoFlags[i].width / 2, originY + autoFlags[i].y, 1, 0, 2);
            }

            drawIcon(graphics, Animator.getKind(), backButton);
            graphics.setColor(colorTable[Animator.getKind()]);
            // Weapon level within its tier, 1..3: weaponLevel 4 shows level 2.
            graphics.drawString(Animator.getWeaponName() + " " + (Animator.weaponLevel % 3 + 1) + "\u7EA7", originX + confirmButton.x + (confirmButton.width - GameConfig.font.stringWidth(Animator.getWeaponName() + " " + (Animator.weaponLevel % 3 + 1) + "\u7EA7")) / 2, originY + confirmButton.y + confirmButton.height - GameConfig.fontHeight, 0);
            graphics.setColor(colorTable[0]);
            graphics.drawString(SkillCost.getSkillName(0) + " " + (GameConfig.skillLevels[0] + 1) + "\u7EA7", originX + helpButton.x + (helpButton.width - GameConfig.font.stringWidth(SkillCost.getSkillName(0) + " " + (GameConfig.skillLevels[0] + 1) + "\u7EA7")) / 2, originY + helpButton.y + helpButton.height - GameConfig.fontHeight, 0);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + cancelButton.x + cancelButton.width / 2, originY + cancelButton.y + cancelButton.height / 2, 1, 2, 0);
            break;

        case 18:
            assets.getFrame(1).draw(graphics, originX, originY);
            headerText.draw(graphics, originX + headerRects[0].x, originY + headerRects[0].y + (headerRects[0].height - GameConfig.fontHeight) / 2, 0);
            headerText.draw(graphics, originX + headerRects[1].x, originY + headerRects[1].y + (headerRects[1].height - GameConfig.fontHeight) / 2, 1);
            assets.getFrame(23).draw(graphics, originX + rowSprites[branchIndex].x, originY + rowSprites[branchIndex].y);
            assets.getFrame(29).draw(graphics, originX, originY);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBounds.x + countBounds.width / 2, originY + countBounds.y + countBounds.height / 2, 1, 2, 0);
            graphics.setColor(ColorCodes.COLORS[0]);
            drawTextInRect(graphics, captions[branchIndex], 0, saveItem, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(captions[branchIndex]))
                scrollX = saveItem.width;
            break;

        case 4:
            drawTaskList(graphics);
            break;

        case 7:
            drawSystemMenu(graphics);
            break;

        case 9:
            drawHelpScroll(graphics);
            break;

        case 10:
            drawArchiveText(graphics);
            break;

        case 11:
            drawWorldMap(graphics);
            break;

        case 8:
            drawLoadMenu(graphics);
            break;

        case 6:
            drawSavePage(graphics);
            break;

        case 19:
            drawItemShelf(graphics);
            break;

        case 21:
            drawEvolveShelf(graphics);
            break;

        case 22:
            drawFormMenu(graphics);
            break;

        case 23:
            drawEquip(graphics);
            break;

        case 20:
            drawRefineShelf(graphics);
            break;

        case 24:
            drawRefine(graphics);
            break;

        case 25:
            drawTransform(graphics);
            break;

        case 17:
            drawSkills(graphics);
            break;

        case 16:
            drawForgeInfo(graphics);
            break;

        case 26:
            drawEvolve(graphics);
            break;

        case 27:
            drawOptions(graphics);
            break;

        case 28:
            drawItemPurchase(graphics);
        }
    }

    /** 绘制道具购买界面 */
    private void drawItemPurchase(Graphics graphics) {
        // Frame 35 is the list and frame 36 lies over it; an open panel's frame (37, 38 or 44)
        // covers both, and frame 39, the quantity pop-up, goes on top.
        assets.getFrame(35).draw(graphics, originX, originY);
        graphics.setColor(ColorCodes.COLORS[0]);
        String s = "购买道具";
        graphics.drawString(s, originX + thornSprite.x + (thornSprite.width - GameConfig.font.stringWidth(s)) / 2, originY + thornSprite.y, 0);
        assets.getFrame(23).draw(graphics, originX + itemABounds[hoverIndex].x, originY + itemABounds[hoverIndex].y);
        assets.getFrame(36).draw(graphics, originX, originY);
        GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + footerBounds.x + footerBounds.width / 2, originY + footerBounds.y + footerBounds.height / 2, 1, 2, 0);
        if (inGroupAShop) {
            assets.getFrame(37).draw(graphics, originX, originY);
            // the selection frame blinks
            if (blinkTick % 3 != 0)
                assets.getFrame(25).draw(graphics, originX + itemBBounds[groupAIndex].x - 3, originY + itemBBounds[groupAIndex].y - 3);
            // The description scrolls upward inside the clip one pixel per frame and restarts at
            // the box bottom once it has fully left the top; the clip is then reset to the whole
            // screen.
            graphics.setClip(originX + buyItem.x, originY + buyItem.y, buyItem.width, buyItem.height);
            cursorSprite.draw(graphics, originX + buyItem.x, originY + buyItem.y + cursorOffset);
            cursorOffset--;
            if (cursorOffset < -cursorSprite.height)
                cursorOffset = buyItem.height;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(ColorCodes.COLORS[0]);
            // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT in the MIDP Graphics constants,
            // so the two labels sit bottom-aligned at opposite ends of the box.
            graphics.drawString("5\u952E\u8D2D\u4E70", originX + boulderSprite.x, originY + boulderSprite.y + boulderSprite.height, 36);
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.consumables[groupAIndex].count + "\u4E2A", originX + boulderSprite.x + boulderSprite.width, originY + boulderSprite.y + boulderSprite.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsB.x + countBoundsB.width / 2, originY + countBoundsB.y + countBoundsB.height / 2, 1, 2, 0);
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.consumables[groupAIndex].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.consumables[groupAIndex].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                // The total is an int product of quantity and unit price, for example 5 × 120 =
                // 600. portableShopPrices selects which price getPrice returns.
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.consumables[groupAIndex].item.getPrice(portableShopPrices)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
        // The second and third panels share frame 38's slot rects and text boxes; only their
        // background frame (38 or 44), cursor and inventory array differ.
        if (inGroupBShop) {
            assets.getFrame(38).draw(graphics, originX, originY);
            if (blinkTick % 3 != 0)
                assets.getFrame(25).draw(graphics, originX + copperSprites[groupBIndex].x - 3, originY + copperSprites[groupBIndex].y - 3);
            graphics.setClip(originX + buyGroupItem.x, originY + buyGroupItem.y, buyGroupItem.width, buyGroupItem.height);
            cursorSprite.draw(graphics, originX + buyGroupItem.x, originY + buyGroupItem.y + cursorOffset);
            cursorOffset--;
            if (cursorOffset < -cursorSprite.height)
                cursorOffset = buyGroupItem.height;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(ColorCodes.COLORS[0]);
            graphics.drawString("5\u952E\u8D2D\u4E70", originX + buyLabelBounds.x, originY + buyLabelBounds.y + buyLabelBounds.height, 36);
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.refineMaterials[groupBIndex].count + "\u4E2A", originX + buyLabelBounds.x + buyLabelBounds.width, originY + buyLabelBounds.y + buyLabelBounds.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsC.x + countBoundsC.width / 2, originY + countBoundsC.y + countBoundsC.height / 2, 1, 2, 0);
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.refineMaterials[groupBIndex].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.refineMaterials[groupBIndex].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.refineMaterials[groupBIndex].item.getPrice(portableShopPrices)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
        if (inGroupCShop) {
            assets.getFrame(44).draw(graphics, originX, originY);
            if (blinkTick % 3 != 0)
                assets.getFrame(25).draw(graphics, originX + copperSprites[dialogCursor].x - 3, originY + copperSprites[dialogCursor].y - 3);
            graphics.setClip(originX + buyGroupItem.x, originY + buyGroupItem.y, buyGroupItem.width, buyGroupItem.height);
            cursorSprite.draw(graphics, originX + buyGroupItem.x, originY + buyGroupItem.y + cursorOffset);
            cursorOffset--;
            if (cursorOffset < -cursorSprite.height)
                cursorOffset = buyGroupItem.height;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(ColorCodes.COLORS[0]);
            graphics.drawString("5\u952E\u8D2D\u4E70", originX + buyLabelBounds.x, originY + buyLabelBounds.y + buyLabelBounds.height, 36);
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.evolveMaterials[dialogCursor].count + "\u4E2A", originX + buyLabelBounds.x + buyLabelBounds.width, originY + buyLabelBounds.y + buyLabelBounds.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsC.x + countBoundsC.width / 2, originY + countBoundsC.y + countBoundsC.height / 2, 1, 2, 0);
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.evolveMaterials[dialogCursor].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.evolveMaterials[dialogCursor].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.evolveMaterials[dialogCursor].item.getPrice(portableShopPrices)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
    }

    /** 绘制选项界面 */
    private void drawOptions(Graphics graphics) {
        // Options page: the same layout as the other three menus with frame 31 as its overlay; the
        // return-to-title and music dialogs are drawn over it with frame 16.
        assets.getFrame(3).draw(graphics, originX, originY);
        headerText.draw(graphics, originX + headerRects[0].x, originY + headerRects[0].y + (headerRects[0].height - GameConfig.fontHeight) / 2, 0);
        headerText.draw(graphics, originX + headerRects[1].x, originY + headerRects[1].y + (headerRects[1].height - GameConfig.fontHeight) / 2, 1);
        assets.getFrame(23).draw(graphics, originX + rowSprites[saveMenuIndex].x, originY + rowSprites[saveMenuIndex].y);
        assets.getFrame(31).draw(graphics, originX, originY);
        GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBounds.x + countBounds.width / 2, originY + countBounds.y + countBounds.height / 2, 1, 2, 0);
        graphics.setColor(ColorCodes.COLORS[0]);
        drawTextInRect(graphics, hintTexts[saveMenuIndex], 0, saveItem, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth(hintTexts[saveMenuIndex]))
            scrollX = saveItem.width;
        if (armed) {
            assets.getFrame(16).draw(graphics, originX, originY);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String)helpLines.elementAt(i);
                graphics.setFont(GameConfig.font);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString(s, originX + dialogSprite.x + (dialogSprite.width - GameConfig.font.stringWidth(s)) / 2, originY + dialogSprite.y + i * GameConfig.fontHeight, 0);
            }

        }
        if (inSoundToggle) {
            assets.getFrame(16).draw(graphics, originX, originY);
            String s1 = "\u97F3\u4E50";
            // The label prefix is chosen by GameConfig.musicOn.
            if (GameConfig.musicOn)
                s1 = "\u5173\u95ED" + s1;
            else
                s1 = "\u5F00\u542F" + s1;
            graphics.setFont(GameConfig.font);
            graphics.setColor(ColorCodes.COLORS[0]);
            graphics.drawString(s1, originX + dialogSprite.x + (dialogSprite.width - GameConfig.font.stringWidth(s1)) / 2, originY + dialogSprite.y, 0);
        }
    }

    /**
     * Evolution page. The stats view shows the weapon info from helpLines, the current and next
     * weapon icons and three stats of each; the cost view shows the essence, money and material
     * needed, each label switching to color 65280 once enough is held.
     */
    private void drawEvolve(Graphics g) {
        int dh;
        if (!this.evolving) {
            this.assets.getFrame(13).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.helpLines.size(); ++i) {
                String msg = (String) this.helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(msg, this.originX + this.evolveItem.x
                        + (this.evolveItem.width - GameConfig.font.stringWidth(msg)) / 2,
                        this.originY + this.evolveItem.y + i * GameConfig.lineHeight, 0);
            }
            this.drawIcon(g, Animator.getKind(), this.descRect2);
            // The next weapon's icon comes from Animator.iconFor(kind + 1).
            this.drawIcon(g, Animator.iconFor(Animator.getKind() + 1), this.hintRect2);
            // Three stats per weapon kind: the current kind's values in cloudSprites and the next
            // kind's in nextStatRects.
            for (dh = 0; dh < 3; ++dh) {
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.valueAt(Animator.getKind(), dh)),
                        this.originX + this.cloudSprites[dh].x,
                        this.originY + this.cloudSprites[dh].y + this.cloudSprites[dh].height / 2, 4, 2, 1);
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.valueAt(Animator.getKind() + 1, dh)),
                        this.originX + this.nextStatRects[dh].x,
                        this.originY + this.nextStatRects[dh].y + this.nextStatRects[dh].height / 2, 4, 2, 1);
            }
            String msgWhite = "5键查看升级材料";
            // Weapon kinds 0 and 1 prefix the hint with the skill the next weapon brings.
            if (Animator.getKind() == 0) {
                msgWhite = new StringBuffer().append("获得下级武器将拥有'横扫千军'技能，").append(msgWhite).toString();
            }
            if (Animator.getKind() == 1) {
                msgWhite = new StringBuffer().append("获得下级武器将拥有'灭天无双'技能，").append(msgWhite).toString();
            }
            this.drawTextInRect(g, msgWhite, 0, this.scrollRect, this.scrollX);
            this.scrollX -= 2;
            if (this.scrollX < -GameConfig.font.stringWidth(msgWhite)) {
                this.scrollX = this.scrollRect.width;
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                    this.originX + this.footerRect.x + this.footerRect.width / 2,
                    this.originY + this.footerRect.y + this.footerRect.height / 2, 1, 2, 0);
        }
        if (this.evolving) {
            this.assets.getFrame(14).draw(g, this.originX, this.originY);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), this.originX + this.scrollSprite.x + this.scrollSprite.width / 2,
                    this.originY + this.scrollSprite.y + this.scrollSprite.height / 2, 1, 2, 0);
            g.setColor(ColorCodes.COLORS[0]);
            if (Animator.essence >= Animator.getEssenceCost()) {
                g.setColor(65280);
            }

            g.drawString("精元", this.originX + this.bookSprite.x
                            + (this.bookSprite.width - GameConfig.font.stringWidth("精元")) / 2,
                    this.originY + this.bookSprite.y, 0);
            g.setColor(ColorCodes.COLORS[0]);
            if (Animator.money >= Animator.getMoneyCost())
                g.setColor(65280);

            g.drawString("金钱", this.originX + this.goldRect.x
                            + (this.goldRect.width - GameConfig.font.stringWidth("金钱")) / 2,
                    this.originY + this.goldRect.y, 0);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getEssenceCost()),
                    this.originX + this.bottomIcon.x + this.bottomIcon.width / 2,
                    this.originY + this.bottomIcon.y + this.bottomIcon.height / 2, 1, 2, 2);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getMoneyCost()),
                    this.originX + this.goldValueRect.x + this.goldValueRect.width / 2,
                    this.originY + this.goldValueRect.y + this.goldValueRect.height / 2, 1, 2, 2);
            String dh2 = Animator.getMaterialName();
            if (!dh2.equals("无")) {
                // Uses the index found by name to pick a sprite from materialFrames, which has 6
                // entries. The selected name must match an equipment within the first 6 slots; a
                // miss returns -1 and fails here.
                this.assets.sheet.frames[this.materialFrames[ShopScreen.findEvolveMaterialIndex()]]
                        .draw(g, this.originX + this.flowerSprite.x + 1, this.originY + this.flowerSprite.y + 1,
                                (byte) 0);
                Equipment equ = ShopScreen.findEvolveMaterial();
                g.setColor(ColorCodes.COLORS[0]);
                // Green once the equipment's level reaches Animator.getMaterialCount().
                if (equ.count >= Animator.getMaterialCount()) {
                    g.setColor(65280);
                }

                g.drawString(dh2, this.originX + this.fruitSprite.x
                        + (this.fruitSprite.width - GameConfig.font.stringWidth(dh2)) / 2,
                        this.originY + this.fruitSprite.y, 0);
                GlyphRenderer.drawSymbols(g,
                        new StringBuffer().append(equ.count).append("/").append(Animator.getMaterialCount())
                                .toString(),
                        this.originX + this.nectarSprite.x + this.nectarSprite.width / 2,
                        this.originY + this.nectarSprite.y + this.nectarSprite.height / 2, 1, 2, 2);
            } else {
                // With no material required, only the name is drawn, without a count.
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(dh2, this.originX + this.fruitSprite.x
                                + (this.fruitSprite.width - GameConfig.font.stringWidth(dh2)) / 2,
                        this.originY + this.fruitSprite.y, 0);
            }
            this.drawTextInRect(g, "升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。", 0, this.dewSprite, this.scrollX);
            this.scrollX -= 2;
            if (this.scrollX < -GameConfig.font.stringWidth("升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。")) {
                this.scrollX = this.dewSprite.width;
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                    this.originX + this.footerRect.x + this.footerRect.width / 2,
                    this.originY + this.footerRect.y + this.footerRect.height / 2, 1, 2, 0);
        }
    }

    // Equipment whose item name matches the currently selected name, or null
    private static Equipment findEvolveMaterial() {
        for (int i = 0; i < GameConfig.inventory.evolveMaterials.length; ++i) {
            if (!GameConfig.inventory.evolveMaterials[i].item.name.equals(Animator.getMaterialName()))
                continue;
            return GameConfig.inventory.evolveMaterials[i];
        }
        return null;
    }

    // Index of that equipment, or -1
    private static int findEvolveMaterialIndex() {
        // This must use the same match rule as findEvolveMaterial so the sprite index and the
        // level shown describe the same equipment.
        for (int j = 0; j < GameConfig.inventory.evolveMaterials.length; ++j) {
            if (!GameConfig.inventory.evolveMaterials[j].item.name.equals(Animator.getMaterialName()))
                continue;
            return j;
        }
        return -1;
    }

    /**
     * Transform page. The page marker (frame 24) sits on the selected form, frame 42 covers each
     * form whose level is 0, and the info box shows the stun value at the current level and, below
     * level 4, at the next. Dialogs and the animation are drawn last.
     */
    private void drawTransform(Graphics g) {
        this.assets.getFrame(12).draw(g, this.originX, this.originY);
        this.assets.getFrame(24).draw(g, this.originX + this.cornerSprites[this.pageCount].x,
                this.originY + this.cornerSprites[this.pageCount].y);
        this.assets.getFrame(32).draw(g, this.originX, this.originY);
        for (int i = 0; i < 3; ++i) {
            if (Animator.formLevels[i + 1] != 0)
                continue;
            this.assets.getFrame(42).draw(g, this.originX + this.cornerSprites[i].x,
                    this.originY + this.cornerSprites[i].y);
        }
        // pageCount picks from formFrames, which has 3 entries, and from the 3-entry per-page
        // sprite arrays, so it must stay in 0..2.
        this.assets.sheet.frames[this.formFrames[this.pageCount]].draw(g, this.originX + this.iconRect3.x,
                this.originY + this.iconRect3.y, (byte) 0);
        // Frame 41 marks a form whose experience exceeds what its current level needs; expToNext
        // is read at level - 1.
        if (Animator.formExp[this.pageCount + 1] > Animator.expToNext[Animator.formLevels[this.pageCount + 1] - 1]) {
            this.assets.getFrame(41).draw(g, this.originX + this.outerFrame.x, this.originY + this.outerFrame.y);
        }
        g.setColor(ColorCodes.COLORS[0]);
        g.drawString(this.statLabels[this.pageCount][0],
                this.originX + this.glowSprite.x
                        + (this.glowSprite.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][0])) / 2,
                this.originY + this.glowSprite.y, 0);
        g.drawString("当前",
                this.originX + this.infoRect.x + (this.infoRect.width - GameConfig.font.stringWidth("当前")) / 2,
                this.originY + this.infoRect.y, 0);
        g.drawString(new StringBuffer().append("击晕值").append(Animator.stunValues[
                        Animator.formLevels[this.pageCount + 1]]).toString(),
                this.originX + this.infoRect.x + (this.infoRect.width - GameConfig.font.stringWidth(
                        new StringBuffer().append("击晕值").append(Animator.stunValues[
                                Animator.formLevels[this.pageCount + 1]]).toString())) / 2,
                this.originY + this.infoRect.y + GameConfig.lineHeight, 0);
        if (Animator.formLevels[this.pageCount + 1] < 4) {
            g.drawString(new StringBuffer().append("转职后").append(Animator.stunValues[
                    Animator.formLevels[this.pageCount + 1] + 1]).toString(),
                    this.originX + this.infoRect.x + (this.infoRect.width - GameConfig.font.stringWidth(
                            new StringBuffer().append("转职后").append(Animator.stunValues[
                                    Animator.formLevels[this.pageCount
                                            + 1] + 1]).toString())) / 2,
                    this.originY + this.infoRect.y + (GameConfig.lineHeight << 1), 0);
        } else {
            g.drawString("等级已满",
                    this.originX + this.infoRect.x + (this.infoRect.width - GameConfig.font.stringWidth("等级已满")) / 2,
                    this.originY + this.infoRect.y + (GameConfig.lineHeight << 1), 0);
        }
        // At level 4 the experience and the cost read "0" instead of table values.
        String color = String.valueOf(new StringBuffer().append(Animator.formExp[this.pageCount + 1])
                .append("/").append(Animator.expToNext[Animator.formLevels[this.pageCount + 1] - 1])
                .toString());
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "0";
        }
        GlyphRenderer.drawSymbols(g, color, this.originX + this.countRect2.x + this.countRect2.width / 2,
                this.originY + this.countRect2.y + this.countRect2.height / 2, 1, 2, 2);
        color = String.valueOf(
                Animator.transformCosts[Animator.formLevels[this.pageCount + 1] - 1]);
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "0";
        }
        GlyphRenderer.drawSymbols(g, color, this.originX + this.borderSprite.x + this.borderSprite.width / 2,
                this.originY + this.borderSprite.y + this.borderSprite.height / 2, 1, 2, 2);
        color = "5键开始精炼转职";
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "职业已满";
        }
        g.drawString(color, this.originX + this.flameSprite.x
                        + (this.flameSprite.width - GameConfig.font.stringWidth(color)) / 2,
                this.originY + this.flameSprite.y, 0);
        this.drawTextInRect(g, this.getStunHint(this.pageCount), 0, this.hintRect, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(this.getStunHint(this.pageCount))) {
            this.scrollX = this.hintRect.width;
        }
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                this.originX + this.mistSprite.x + this.mistSprite.width / 2,
                this.originY + this.mistSprite.y + this.mistSprite.height / 2, 1, 2, 0);
        // The animation covers the page: the screen is filled with color 0 and "/LDL" is drawn at
        // the centre.
        if (this.transforming) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.animator.draw(g, this.originX, this.originY);
        }
        if (this.choosingCharm) {
            this.assets.getFrame(19).draw(g, this.originX, this.originY);
            // Each slot shows how many of its charm are held.
            for (int i = 0; i < 3; ++i) {
                GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.charms[i].count),
                        this.originX + this.slotSprites[i].x + this.slotSprites[i].width,
                        this.originY + this.slotSprites[i].y + this.slotSprites[i].height, 8, 32);
            }
            if (this.blinkTick % 3 != 0) {
                this.assets.getFrame(25).draw(g, this.originX + this.slotSprites[this.cursorIndex].x - 3,
                        this.originY + this.slotSprites[this.cursorIndex].y - 3);
            }
            // The effect text scrolls left inside strip 3 by 2 pixels per frame and restarts at
            // the strip's right edge once fully out.
            g.setClip(this.originX + this.slotSprites[3].x, this.originY + this.slotSprites[3].y,
                    this.slotSprites[3].width, this.slotSprites[3].height);
            this.highlight.draw(g, this.originX + this.slotSprites[3].x + this.bubbleScrollX,
                    this.originY + this.slotSprites[3].y);
            this.bubbleScrollX -= 2;
            if (this.bubbleScrollX < -this.highlight.width) {
                this.bubbleScrollX = this.slotSprites[3].width;
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // promptShown and showHint draw the same dialog from helpLines; the update flow sets only
        // one of them at a time.
        if (this.promptShown) {
            this.assets.getFrame(16).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.helpLines.size(); ++i) {
                String msg = (String) this.helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(msg, this.originX + this.dialogSprite.x
                        + (this.dialogSprite.width - GameConfig.font.stringWidth(msg)) / 2,
                        this.originY + this.dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
        if (this.showHint) {
            this.assets.getFrame(16).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.helpLines.size(); ++i) {
                String msg = (String) this.helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(msg, this.originX + this.dialogSprite.x
                        + (this.dialogSprite.width - GameConfig.font.stringWidth(msg)) / 2,
                        this.originY + this.dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
    }

    /**
     * Refine page: the same layout as the transform page, with the multiplier from formatRate, the
     * vitality value and bar, and the stone picker and animation drawn over it.
     */
    private void drawRefine(Graphics g) {
        this.assets.getFrame(11).draw(g, this.originX, this.originY);
        this.assets.getFrame(24).draw(g, this.originX + this.bannerSprites[this.pageCount].x,
                this.originY + this.bannerSprites[this.pageCount].y);
        this.assets.getFrame(32).draw(g, this.originX, this.originY);
        for (int i = 0; i < 3; ++i) {
            if (Animator.formLevels[i + 1] != 0)
                continue;
            this.assets.getFrame(42).draw(g, this.originX + this.bannerSprites[i].x,
                    this.originY + this.bannerSprites[i].y);
        }
        this.assets.sheet.frames[this.formFrames[this.pageCount]].draw(g, this.originX + this.refinePictureRect.x,
                this.originY + this.refinePictureRect.y, (byte) 0);
        g.setColor(ColorCodes.COLORS[0]);
        g.drawString(this.statLabels[this.pageCount][0],
                this.originX + this.nameRect2.x
                        + (this.nameRect2.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][0])) / 2,
                this.originY + this.nameRect2.y, 0);
        g.drawString(new StringBuffer().append(this.statLabels[this.pageCount][1]).append(ShopScreen.formatRate(
                this.pageCount)).toString(),
                this.originX + this.costRect.x
                        + (this.costRect.width - GameConfig.font.stringWidth(new StringBuffer().append(this.statLabels[this.pageCount][1]).append(ShopScreen.formatRate(this.pageCount)).toString())) / 2,
                this.originY + this.costRect.y, 0);
        g.drawString(this.statLabels[this.pageCount][2],
                this.originX + this.costRect.x
                        + (this.costRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][2])) / 2,
                this.originY + this.costRect.y + GameConfig.lineHeight, 0);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.vitality[this.pageCount + 1]),
                this.originX + this.percentRect.x + this.percentRect.width / 2,
                this.originY + this.percentRect.y + this.percentRect.height / 2, 1, 2, 2);
        g.setColor(0);
        // The frame draws the bar full; a rectangle in color 0 covers the part beyond the
        // vitality: with width 100 and vitality 60 it starts 60 pixels in and is 41 wide.
        g.fillRect(this.originX + this.barRect.x
                        + Animator.vitality[this.pageCount + 1] * this.barRect.width / 100,
                this.originY + this.barRect.y,
                (101 - Animator.vitality[this.pageCount + 1]) * this.barRect.width / 100,
                this.barRect.height);
        String msg = "5键选择天赋石。每次在炽热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！";
        this.drawTextInRect(g, msg, 0, this.bottomBanner, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(msg)) {
            this.scrollX = this.bottomBanner.width;
        }
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                this.originX + this.centerBanner.x + this.centerBanner.width / 2,
                this.originY + this.centerBanner.y + this.centerBanner.height / 2, 1, 2, 0);
        if (this.choosingStone) {
            this.assets.getFrame(18).draw(g, this.originX, this.originY);
            for (int i = 0; i < 3; ++i) {
                GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.talentStones[i].count),
                        this.originX + this.slotSprites[i].x + this.slotSprites[i].width,
                        this.originY + this.slotSprites[i].y + this.slotSprites[i].height, 8, 32);
            }
            if (this.blinkTick % 3 != 0) {
                this.assets.getFrame(25).draw(g, this.originX + this.slotSprites[this.cursorIndex].x - 3,
                        this.originY + this.slotSprites[this.cursorIndex].y - 3);
            }
            g.setClip(this.originX + this.slotSprites[3].x, this.originY + this.slotSprites[3].y,
                    this.slotSprites[3].width, this.slotSprites[3].height);
            this.highlight.draw(g, this.originX + this.slotSprites[3].x + this.bubbleScrollX,
                    this.originY + this.slotSprites[3].y);
            this.bubbleScrollX -= 2;
            if (this.bubbleScrollX < -this.highlight.width) {
                this.bubbleScrollX = this.slotSprites[3].width;
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (this.refining) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.animator.draw(g, this.originX, this.originY);
        }
    }

    /**
     * Equip page: the same layout again, with frame 40 marking the page of the equipped form
     * (equippedForm - 1).
     */
    private void drawEquip(Graphics g) {
        this.assets.getFrame(10).draw(g, this.originX, this.originY);
        this.assets.getFrame(24).draw(g, this.originX + this.materialSprites[this.pageCount].x,
                this.originY + this.materialSprites[this.pageCount].y);
        this.assets.getFrame(32).draw(g, this.originX, this.originY);
        for (int i = 0; i < 3; ++i) {
            if (Animator.formLevels[i + 1] != 0)
                continue;
            this.assets.getFrame(42).draw(g, this.originX + this.materialSprites[i].x,
                    this.originY + this.materialSprites[i].y);
        }
        this.assets.sheet.frames[this.formFrames[this.pageCount]].draw(g, this.originX + this.iconRect.x,
                this.originY + this.iconRect.y, (byte) 0);
        if (this.pageCount == Animator.equippedForm - 1) {
            this.assets.getFrame(40).draw(g, this.originX + this.maxLevelRect.x, this.originY + this.maxLevelRect.y);
        }
        g.setColor(ColorCodes.COLORS[0]);
        g.drawString(this.statLabels[this.pageCount][0],
                this.originX + this.nameRect.x
                        + (this.nameRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][0])) / 2,
                this.originY + this.nameRect.y, 0);
        g.drawString(new StringBuffer().append(this.statLabels[this.pageCount][1]).append(ShopScreen.formatRate(
                this.pageCount)).toString(),
                this.originX + this.descRect.x
                        + (this.descRect.width - GameConfig.font.stringWidth(new StringBuffer().append(this.statLabels[this.pageCount][1]).append(ShopScreen.formatRate(this.pageCount)).toString())) / 2,
                this.originY + this.descRect.y + 2, 0);
        g.drawString(this.statLabels[this.pageCount][2],
                this.originX + this.descRect.x
                        + (this.descRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][2])) / 2,
                this.originY + this.descRect.y + GameConfig.lineHeight + 2, 0);
        String color = String.valueOf(new StringBuffer().append(Animator.formExp[this.pageCount + 1])
                .append("/").append(Animator.expToNext[Animator.formLevels[this.pageCount + 1] - 1])
                .toString());
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "0";
        }
        GlyphRenderer.drawSymbols(g, color, this.originX + this.countRect.x + this.countRect.width / 2,
                this.originY + this.countRect.y + this.countRect.height / 2, 1, 2, 2);
        g.drawString("5键装备变身",
                this.originX + this.actionRect.x
                        + (this.actionRect.width - GameConfig.font.stringWidth("5键装备变身")) / 2,
                this.originY + this.actionRect.y, 0);
        this.drawTextInRect(g, this.getStunHint(this.pageCount), 0, this.lotusSprite, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(this.getStunHint(this.pageCount))) {
            this.scrollX = this.lotusSprite.width;
        }
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                this.originX + this.bladeSprite.x + this.bladeSprite.width / 2,
                this.originY + this.bladeSprite.y + this.bladeSprite.height / 2, 1, 2, 0);
    }

    /**
     * The form name at index i is inserted into a fixed sentence. monsterTypes must hold an entry for
     * every page index.
     */
    private String getStunHint(int i) {
        return new StringBuffer().append("可以将").append(this.monsterTypes[i])
                .append("敌人击晕。转职后不仅能力大幅提升，也更容易将对应的敌人击晕。").toString();
    }

    // Rate as "whole.fraction" from a value in hundredths
    private static String formatRate(int i) {
        // Maps page 0..2 to Animator.talents[1..3]. The result is a value in hundredths split at
        // the decimal point: with bonus 0, page 0 gives 125, shown as "1.25". Page 2 scales its
        // bonus by 10, so bonus 3 gives 150 and "1.50". Any page outside 0..2 returns null.
        String rate = null;
        if (i == 0) {
            int pct = 125 + Animator.talents[1];
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        } else if (i == 1) {
            int pct = 125 + Animator.talents[2];
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        } else if (i == 2) {
            int pct = 120 + Animator.talents[3] * 10;
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        }
        return rate;
    }

    /**
     * Form menu: the shared menu layout with frame 30; its header lines are centred using
     * lineHeight.
     */
    private void drawFormMenu(Graphics g) {
        this.assets.getFrame(2).draw(g, this.originX, this.originY);
        this.headerText.draw(g, this.originX + this.headerRects[0].x,
                this.originY + this.headerRects[0].y + (this.headerRects[0].height - GameConfig.lineHeight) / 2, 0);
        this.headerText.draw(g, this.originX + this.headerRects[1].x,
                this.originY + this.headerRects[1].y + (this.headerRects[1].height - GameConfig.lineHeight) / 2, 1);
        this.assets.getFrame(23).draw(g, this.originX + this.rowSprites[this.formIndex].x,
                this.originY + this.rowSprites[this.formIndex].y);
        this.assets.getFrame(30).draw(g, this.originX, this.originY);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                this.originX + this.countBounds.x + this.countBounds.width / 2,
                this.originY + this.countBounds.y + this.countBounds.height / 2, 1, 2, 0);
        g.setColor(ColorCodes.COLORS[0]);
        this.drawTextInRect(g, this.descriptions[this.formIndex], 0, this.saveItem, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(this.descriptions[this.formIndex])) {
            this.scrollX = this.saveItem.width;
        }
    }

    private void drawEvolveShelf(Graphics g) {
        this.assets.getFrame(9).draw(g, originX, originY);
        // Each evolve material slot shows its count; the blinking frame 25 marks equipCursor three
        // pixels outside the slot.
        for (int i = 0; i < evolveSlots.length; i++) {
            GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.evolveMaterials[i].count),
                    originX + evolveSlots[i].x + evolveSlots[i].width,
                    originY + evolveSlots[i].y + evolveSlots[i].height, 8, 32);
        }
        if (blinkTick % 3 != 0)
            this.assets.getFrame(25).draw(g, originX + evolveSlots[equipCursor].x - 3, originY + evolveSlots[equipCursor].y - 3);

        // 提示滚动
        drawTextInRect(g, "铁匠处武器进化时使用,7键卖出", 0, evolveArea, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth("铁匠处武器进化时使用,7键卖出")) {
            scrollX = evolveArea.width;
        }
        g.setClip(originX + evolveClip.x, originY + evolveClip.y, evolveClip.width, evolveClip.height);
        cursorSprite.draw(g, originX + evolveClip.x, originY + evolveClip.y + cursorOffset);
        cursorOffset--;
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = evolveClip.height;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money), originX + evolveIcon.x + evolveIcon.width / 2,
                originY + evolveIcon.y + evolveIcon.height / 2, 1, 2, 0);
        // The sell pop-up shows the amount and quantity times item.price, the sum
        // updateEvolveShelf pays.
        if (this.buyQuantityMode) {
            this.assets.getFrame(39).draw(g, this.originX, this.originY);
            g.setColor(ColorCodes.COLORS[0]);
            g.drawString(new StringBuffer().append("卖出").append(GameConfig.inventory.evolveMaterials[equipCursor].item.name).toString(), originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth(new StringBuffer().append("卖出").append(GameConfig.inventory.evolveMaterials[equipCursor].item.name).toString())) / 2, this.originY + arrowLeft.y, 0);

            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
            g.drawString("获得", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("获得")) / 2, originY + frameTop.y, 0);
            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity * GameConfig.inventory.evolveMaterials[equipCursor].item.price), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
        }
    }

    /**
     * Refine material shelf: drawn like the evolve shelf, using frame 8's rects.
     */
    private void drawRefineShelf(Graphics g) {
        this.assets.getFrame(8).draw(g, originX, originY);
        for (int i = 0; i < equipSprites.length; i++) {
            GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.refineMaterials[i].count),
                    originX + equipSprites[i].x + equipSprites[i].width,
                    originY + equipSprites[i].y + equipSprites[i].height, 8, 32);
        }
        if (blinkTick % 3 != 0)
            this.assets.getFrame(25).draw(g, originX + equipSprites[equipCursor].x - 3, originY + equipSprites[equipCursor].y - 3);

        // 提示滚动
        drawTextInRect(g, "炼妖炉界面炼制变身时使用,7键卖出", 0, helmetSlot, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth("炼妖炉界面炼制变身时使用,7键卖出")) {
            scrollX = helmetSlot.width;
        }
        g.setClip(originX + bootSlot.x, originY + bootSlot.y, bootSlot.width, bootSlot.height);
        cursorSprite.draw(g, originX + bootSlot.x, originY + bootSlot.y + cursorOffset);
        cursorOffset--;
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = bootSlot.height;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money), originX + gloveSlot.x + gloveSlot.width / 2,
                originY + gloveSlot.y + gloveSlot.height / 2, 1, 2, 0);
        if (this.buyQuantityMode) {
            this.assets.getFrame(39).draw(g, this.originX, this.originY);
            g.setColor(ColorCodes.COLORS[0]);
            g.drawString(new StringBuffer().append("卖出").append(GameConfig.inventory.refineMaterials[equipCursor].item.name).toString(), originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth(new StringBuffer().append("卖出").append(GameConfig.inventory.refineMaterials[equipCursor].item.name).toString())) / 2, this.originY + arrowLeft.y, 0);

            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
            g.drawString("获得", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("获得")) / 2, originY + frameTop.y, 0);
            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity * GameConfig.inventory.refineMaterials[equipCursor].item.price), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
        }
    }

    /**
     * Item page. Besides the layout shared with the material pages, it shows the 5-use and 7-sell
     * key labels. The useConfirm dialog is drawn before the quantity overlay, so the quantity overlay
     * ends up on top if both flags are set.
     */
    private void drawItemShelf(Graphics g) {
        this.assets.getFrame(7).draw(g, originX, originY);
        for (int i = 0; i < gemSprites.length; i++) {
            GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.consumables[i].count),
                    originX + gemSprites[i].x + gemSprites[i].width,
                    originY + gemSprites[i].y + gemSprites[i].height, 8, 32);
        }

        if (blinkTick % 3 != 0)
            this.assets.getFrame(25).draw(g, originX + gemSprites[equipCursor].x - 3,
                    originY + gemSprites[equipCursor].y - 3);
        g.setColor(ColorCodes.COLORS[0]);
        // The key labels sit at the two ends of keyLabels; the right one is anchored TOP | RIGHT.
        g.drawString("5键使用", originX + keyLabels.x, originY + keyLabels.y, 0);
        g.drawString("7键卖出", originX + keyLabels.x + keyLabels.width, originY + keyLabels.y, Graphics.TOP | Graphics.RIGHT);
        g.setClip(originX + armorSlot.x, originY + armorSlot.y, armorSlot.width, armorSlot.height);
        cursorSprite.draw(g, originX + armorSlot.x, originY + armorSlot.y + cursorOffset);
        cursorOffset--;
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = armorSlot.height;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
                originX + itemIcon.x + itemIcon.width / 2,
                originY + itemIcon.y + itemIcon.height / 2, 1, 2, 0);
        if (this.useConfirm) {
            this.assets.getFrame(16).draw(g, this.originX, this.originY);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(s, originX + dialogSprite.x + (dialogSprite.width - GameConfig.font.stringWidth(s)) / 2, originY + dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }

        if (this.buyQuantityMode) {
            this.assets.getFrame(39).draw(g, this.originX, this.originY);
            g.setColor(ColorCodes.COLORS[0]);
            g.drawString(new StringBuffer().append("卖出").append(GameConfig.inventory.consumables[equipCursor].item.name).toString(), originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth(new StringBuffer().append("卖出").append(GameConfig.inventory.consumables[equipCursor].item.name).toString())) / 2, this.originY + arrowLeft.y, 0);

            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
            g.drawString("获得", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("获得")) / 2, originY + frameTop.y, 0);
            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity * GameConfig.inventory.consumables[equipCursor].item.price), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
        }
    }

    /**
     * Skill page: names and levels of all three skills, then for the selected one either its costs
     * (levels 0..3), a not-learned notice (-1) or a full-level notice, and its description
     * scrolling in descArea.
     */
    private void drawSkills(Graphics g) {
        this.assets.getFrame(6).draw(g, this.originX, this.originY);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), originX + previewBox.x + previewBox.width / 2,
                originY + previewBox.y + previewBox.height / 2, 1, 2, 1);
        this.assets.getFrame(23).draw(g, originX + essenceSprites[skillCursor].x, originY + essenceSprites[skillCursor].y);

        // 画升级和消耗文字
        assets.getFrame(34).draw(g, originX, originY);
        for (int i = 0; i < 3; i++) {
            g.setColor(ColorCodes.COLORS[0]);
            // Levels are shown plus one, so an unlearned skill (-1) reads 0.
            g.drawString(new StringBuffer().append(SkillCost.getSkillName(i)).append(" ").append(String.valueOf(1 + GameConfig.skillLevels[i])).append("级").toString(), originX + levelLabels[i].x, originY + levelLabels[i].y, 0);
        }

        if (GameConfig.skillLevels[skillCursor] >= 0 && GameConfig.skillLevels[skillCursor] < 4) {
            g.setColor(ColorCodes.COLORS[0]);
            String cost = new StringBuffer().append("升级需求精元:").append(SkillCost.getEssenceCost(skillCursor, GameConfig.skillLevels[skillCursor])).toString();
            g.drawString(cost, originX + leftLabel.x + (leftLabel.width - GameConfig.font.stringWidth(cost)) / 2, originY + leftLabel.y + leftLabel.height - GameConfig.lineHeight, 0);
            cost = new StringBuffer().append("升级需求金钱:").append(SkillCost.getMoneyCost(skillCursor, GameConfig.skillLevels[skillCursor])).toString();
            g.drawString(cost, originX + goldBox.x + (goldBox.width - GameConfig.font.stringWidth(cost)) / 2, originY + goldBox.y + goldBox.height - GameConfig.lineHeight, 0);
            // 这里画文字会向左滚动
            drawTextInRect(g, SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]), 0, descArea, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]))) {
                scrollX = descArea.width;
            }
        } else if (GameConfig.skillLevels[skillCursor] == -1) {
            g.setColor(ColorCodes.COLORS[0]);
            String cost = "此技能尚未学会";
            g.drawString(cost, originX + leftLabel.x + (leftLabel.width - GameConfig.font.stringWidth(cost)) / 2, originY + leftLabel.y + leftLabel.height - GameConfig.lineHeight, 0);
            cost = "此技能尚未学会";
            g.drawString(cost, originX + goldBox.x + (goldBox.width - GameConfig.font.stringWidth(cost)) / 2, originY + goldBox.y + goldBox.height - GameConfig.lineHeight, 0);
            // 这里画文字会向左滚动
            drawTextInRect(g, SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]), 0, descArea, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]))) {
                scrollX = descArea.width;
            }
        } else {
            g.setColor(ColorCodes.COLORS[0]);
            String cost = "等级已满";
            g.drawString(cost, originX + leftLabel.x + (leftLabel.width - GameConfig.font.stringWidth(cost)) / 2, originY + leftLabel.y + leftLabel.height - GameConfig.lineHeight, 0);
            g.drawString("", originX + goldBox.x + (goldBox.width - GameConfig.font.stringWidth(cost)) / 2, originY + goldBox.y + goldBox.height - GameConfig.lineHeight, 0);
            // 这里画文字会向左滚动
            drawTextInRect(g, SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]), 0, descArea, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]))) {
                scrollX = descArea.width;
            }

        }


        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money), originX + essenceBox.x + essenceBox.width / 2,
                originY + essenceBox.y + essenceBox.height / 2, 1, 2, 0);
    }


    /**
     * Forge page: weapon name and tier level, deposited and needed essence, a blinking key hint,
     * essence and money, and a progress bar; while confirming, the upgrade dialog (frame 43) with
     * five bonus rows covers it.
     */
    private void drawForgeInfo(Graphics g) {
        assets.getFrame(5).draw(g, originX, originY);

        // 画图文字信息
        g.setColor(colorTable[Animator.getKind()]);
        String info = new StringBuffer().append(Animator.getWeaponName()).append(" ").append(1 + Animator.weaponLevel % 3).append("级").toString();
        g.drawString(info, originX + levelLabel.x + (levelLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + levelLabel.y + levelLabel.height - GameConfig.lineHeight, 0);

        g.setColor(ColorCodes.COLORS[0]);
        if ((1 + Animator.weaponLevel) % 3 == 0) {
            info = "等级已满";
        } else {
            info = new StringBuffer().append("需求精元:").append(Animator.weaponEssence).append("/").append(Animator.getEssenceCost()).toString();
        }
        g.drawString(info, originX + costLabel.x + (costLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + costLabel.y + costLabel.height - GameConfig.lineHeight, 0);
        keyHintTick++;
        if (keyHintTick == 24) {
            keyHintTick = 0;
        }
        // The 24-frame cycle shows the deposit hint on ticks 0..4 and 6..10 and the withdraw hint
        // on 12..16 and 18..22, with a blank tick after each run, so each hint blinks twice before
        // the other takes over.
        if ((keyHintTick >= 0 && keyHintTick <= 4) || (keyHintTick >= 6 && keyHintTick <= 10)) {
            info = "5键注入";
        } else if ((keyHintTick >= 12 && keyHintTick <= 16) || (keyHintTick >= 18 && keyHintTick <= 22)) {
            info = "7键退回";
        } else {
            info = "";
        }
        g.drawString(info, originX + modeLabel.x + (modeLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + modeLabel.y + modeLabel.height - GameConfig.lineHeight, 0);

        info = "7键退回";
        g.drawString(info, originX + backLabel.x + (backLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + backLabel.y + backLabel.height - GameConfig.lineHeight, 0);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), originX + midIcon.x + midIcon.width / 2,
                originY + midIcon.y + midIcon.height / 2, 1, 2, 1);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money), originX + confirmBox.x + confirmBox.width / 2,
                originY + confirmBox.y + confirmBox.height / 2, 1, 2, 0);

        // 画精元的进度条
        if (Animator.getEssenceCost() > 0) {
            // The bar frame is clipped to the deposited share: width 80 with 30 of 120 deposited
            // shows 20 pixels. The cost test keeps the division from dividing by zero.
            g.setClip(originX + detailBox.x, originY + detailBox.y, detailBox.width * Animator.weaponEssence / Animator.getEssenceCost(), detailBox.height);
            assets.getFrame(33).draw(g, originX, originY);
        }
        // 滚动的说明文字
        drawTextInRect(g, "使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.", 0, tipArea, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth("使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.")) {
            scrollX = tipArea.width;
        }

        if (confirming) {
            assets.getFrame(43).draw(g, originX, originY);
            for (int i = 0; i < 5; i++) {
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getBonus(i, 0)),
                        originX + pearlSprites[i].x + pearlSprites[i].width / 2,
                        originY + pearlSprites[i].y + pearlSprites[i].height / 2, 1, 2, 1);
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getBonus(i, 1)),
                        originX + coralSprites[i].x + coralSprites[i].width / 2,
                        originY + coralSprites[i].y + coralSprites[i].height / 2, 1, 2, 0);
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money), originX + amberSprite.x + amberSprite.width / 2,
                    originY + amberSprite.y + amberSprite.height / 2, 1, 2, 0);

            // 滚动的说明文字
            drawTextInRect(g, "在此将武器升至3级后，即可返回村庄铁匠处进化武器。", 0, rubySprite, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth("在此将武器升至3级后，即可返回村庄铁匠处进化武器。")) {
                scrollX = rubySprite.width;
            }

            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(s, originX + opalSprite.x + (opalSprite.width - GameConfig.font.stringWidth(s)) / 2, originY + opalSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
    }


    /**
     * World map: markers of stages up to GameConfig.stage use frame 2 plus the row's style, the
     * current stage gets frame 1 beside its marker and the focused one frame 0.
     */
    private void drawWorldMap(Graphics g) {
        g.drawImage(this.mapImage, this.mapX, this.mapY, 0);
        for (int i = 0; i < stageTable.length && i <= GameConfig.stage; i++) {
            this.assets.setFrame(2 + stageTable[i][3], -1);
            this.assets.draw(g, this.mapX + stageTable[i][1], this.mapY + stageTable[i][2]);
            if (GameConfig.currentStage == i) {
                this.assets.setFrame(1, -1);
                this.assets.draw(g, this.mapX + stageTable[i][1] + 5, this.mapY + stageTable[i][2]);
            }
            if (this.stageFocused && this.focusedStage == i) {
                this.assets.setFrame(0, -1);
                this.assets.draw(g, this.mapX + stageTable[i][1] + 5, this.mapY + stageTable[i][2]);
            }
        }
        // Without save data, the selection marker is placed at the cursorX/cursorY offset
        // instead of on a stage.
        if (!this.stageFocused) {
            this.assets.setFrame(0, -1);
            this.assets.draw(g, this.mapX + this.cursorX, this.mapY + this.cursorY);
        }
        this.assets.getFrame(24).draw(g, this.originX, this.originY);
        // The label box shows the focused stage's name, or the save key hint when no stage is
        // focused.
        if (this.stageFocused) {
            drawStyledText(g, mapTable[this.focusedStage][0], 0, this.mapLabelRect);
        } else {
            drawStyledText(g, "0键存储游戏", 0, this.mapLabelRect);
        }
    }

    /**
     * Page 10 draws the gameplay screen itself, then, while hasFocus is set, three labels in frame
     * 12's rects with frame 18 behind the first.
     */
    private void drawArchiveText(Graphics g) {
        this.owner.gameplayScreen.paint(g);
        if (this.hasFocus) {
            this.assets.getFrame(12).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.archiveTexts.length; i++) {
                if (i == 0) {
                    this.assets.getFrame(18).draw(g, this.originX + this.archiveRects[0].x, this.originY + this.archiveRects[0].y);
                }
                drawStyledText(g, this.archiveTexts[i], 0, this.archiveRects[i]);
            }
        }
    }

    /**
     * Load page: two slots, the selected one highlighted with frames 17 and 19 and its text in
     * style 1, then three detail lines of the selected slot and, while hasPending, frame 14 with
     * the question from helpLines.
     */
    private void drawLoadMenu(Graphics g) {
        this.assets.getFrame(11).draw(g, this.originX, this.originY);
        drawStyledText(g, "读取游戏", 0, this.loadTitleRect);

        for (int i = 0; i < 2; i++) {
            this.assets.getFrame(21).draw(g, this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
            if (this.confirmIndex == i) {
                this.assets.getFrame(17).draw(g, this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
                this.assets.getFrame(19).draw(g, this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
            }
            String s = "无存档";
            if (GameConfig.saveExists[i]) {
                if (i == 0) {
                    s = "存档一";
                } else {
                    s = "存档二";
                }
            }
            if (this.confirmIndex == i) {
                drawStyledText(g, s, 1, this.loadSlotRects[i]);
            } else {
                drawStyledText(g, s, 0, this.loadSlotRects[i]);
            }
        }
        g.setFont(GameConfig.font);
        drawOutlineText(g, GameConfig.saveDetails[this.confirmIndex], 0, this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + 0 * GameConfig.lineHeight);
        drawOutlineText(g, GameConfig.saveLevels[this.confirmIndex], 0, this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + 1 * GameConfig.lineHeight);
        drawOutlineText(g, GameConfig.saveTitles[this.confirmIndex], 0, this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + 2 * GameConfig.lineHeight);

        if (this.hasPending) {
            this.assets.getFrame(14).draw(g, this.originX, this.originY);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(16116412);
                g.drawString(s, this.originX + dialogSprite.x + (dialogSprite.width - GameConfig.font.stringWidth(s)) / 2, this.originY + dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
    }

    /**
     * Save page: frame 85 with tab 3 highlighted while onTabRow, three slots showing title and
     * level or an empty label, and frame 84 with the prompt while isDirty.
     */
    private void drawSavePage(Graphics g) {
        this.assets.getFrame(85).draw(g, originX, originY);
        if (this.onTabRow) {
            this.assets.getFrame(25).draw(g, this.originX + this.tabRects[3].x + this.tabRects[3].width / 2, this.originY + this.tabRects[3].y + this.tabRects[3].height / 2);
            this.assets.getFrame(88).draw(g, this.originX + this.tabRects[3].x + this.tabRects[3].width / 2, this.originY + this.tabRects[3].y + this.tabRects[3].height / 2);
        }

        for (int i = 0; i < 3; i++) {
            String level = "无存档";
            if (GameConfig.saveExists[i]) {
                level = new StringBuffer().append(GameConfig.saveTitles[i]).append(" ").append(GameConfig.saveLevels[i]).toString();
            }
            if (this.menuIndex == i) {
                this.assets.getFrame(33).drawInRect(g, this.originX, this.originY, this.slotRects[i]);
            }
            drawStyledText(g, level, 1, this.slotRects[i]);
        }

        for (int i = 0; i < 3; i++) {
            GlyphRenderer.drawWords(g, this.archiveLabels[i], originX, originY, this.slotLabelRects[i]);
        }

        if (this.isDirty) {
            this.assets.getFrame(84).draw(g, this.originX, this.originY);
            GlyphRenderer.drawWords(g, "提示", originX, originY, this.hintTitleRect);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(16116412);
                g.drawString(s, originX + dialogSprite.x, originY + dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
    }

    /**
     * Draws the main menu list, then, only when hasLoaded is set, a panel chosen by
     * mainMenuIndex: 1 save slots, 2 music on/off, 3 scrolling help.
     */
    private void drawSystemMenu(Graphics graphics) {
        assets.getFrame(7).draw(graphics, this.originX, this.originY);
        // Tab 4 is highlighted on the tab row, and the row highlight below is hidden there.
        if (this.onTabRow) {
            assets.getFrame(25).draw(graphics, this.originX + this.tabRects[4].x + this.tabRects[4].width / 2, this.originY + this.tabRects[4].y + this.tabRects[4].height / 2);
            assets.getFrame(82).draw(graphics, this.originX + this.tabRects[4].x + this.tabRects[4].width / 2, this.originY + this.tabRects[4].y + this.tabRects[4].height / 2);
        }

        int i;
        for(i = 0; i < this.mainMenuItems.length; ++i) {
            if (this.mainMenuIndex == i && !this.onTabRow) {
                assets.getFrame(31).drawInRect(graphics, this.originX, this.originY, this.menuItemRects[i]);
            }

            GlyphRenderer.drawWords(graphics, this.mainMenuItems[i], this.originX, this.originY, this.menuItemRects[i]);
        }

        if (this.hasLoaded) {
            switch(this.mainMenuIndex) {
                case 1:
                    assets.getFrame(15).draw(graphics, this.originX, this.originY);
                    GlyphRenderer.drawWords(graphics, "存档", this.originX, this.originY, this.pageTitleRect);

                    for(i = 0; i < 3; ++i) {
                        String label = "无存档";
                        if (GameConfig.saveExists[i]) {
                            label = GameConfig.saveTitles[i] + " " + GameConfig.saveLevels[i];
                        }

                        if (this.archiveIndex == i) {
                            assets.getFrame(33).drawInRect(graphics, this.originX, this.originY, this.slotRects[i]);
                        }

                        this.drawStyledText(graphics, label, 1, this.slotRects[i]);
                    }

                    for(i = 0; i < 3; ++i) {
                        GlyphRenderer.drawWords(graphics, this.archiveLabels[i], this.originX, this.originY, this.slotLabelRects[i]);
                    }

                    if (this.isDirty) {
                        assets.getFrame(84).draw(graphics, this.originX, this.originY);
                        GlyphRenderer.drawWords(graphics, "提示", this.originX, this.originY, this.hintTitleRect);

                        for(i = 0; i < this.helpLines.size(); ++i) {
                            String line = (String)this.helpLines.elementAt(i);
                            graphics.setFont(GameConfig.font);
                            graphics.setColor(16116412);
                            graphics.drawString(line, this.originX + this.dialogSprite.x, this.originY + this.dialogSprite.y + i * GameConfig.lineHeight, 0);
                        }

                        return;
                    }
                    break;
                case 2:
                    assets.getFrame(13).draw(graphics, this.originX, this.originY);
                    GlyphRenderer.drawWords(graphics, "音乐设置", this.originX, this.originY, this.pageTitleRect);

                    for(i = 0; i < 2; ++i) {
                        if (this.archiveIndex == i) {
                            assets.getFrame(32).drawInRect(graphics, this.originX, this.originY, this.slotRects[i]);
                        }

                        GlyphRenderer.drawWords(graphics, i == 0 ? "开" : "关", this.originX, this.originY, this.slotRects[i]);
                    }

                    return;
                case 3:
                    int contentHeight = 0;
                    assets.getFrame(8).draw(graphics, this.originX, this.originY);
                    this.drawStyledText(graphics, "游戏帮助", 0, this.pageTitleRect);
                    graphics.setClip(this.originX + this.helpArea.x, this.originY + this.helpArea.y, this.helpArea.width, this.helpArea.height);
                    contentHeight = this.helpLines2.length * graphics.getFont().getHeight();
                    graphics.setColor(16777215);

                    for(int line = 0; line < this.helpLines2.length; ++line) {
                        graphics.drawString(this.helpLines2[line], this.originX + this.helpArea.x, this.originY + this.helpArea.y - this.helpOffset + graphics.getFont().getHeight() * line, 20);
                    }

                    graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
                    // Thumb position is helpBarRect.height × helpOffset / (contentHeight - area
                    // height + 5): with height 100, offset 70, content 240 and area 100 it sits 48
                    // pixels down.
                    assets.getFrame(18).draw(graphics, this.originX + this.helpBarRect.x + this.helpBarRect.width / 2, this.originY + this.helpBarRect.y + this.helpBarRect.height * this.helpOffset / (contentHeight - this.helpArea.height + 5));
            }
        }

    }

    /**
     * Icons are 16 pixels square in one row, and i wraps at the column count: a 128-pixel sheet
     * has 8 columns, so icon 10 is column 2 at x 32. The icon is centred in rect.
     */
    private void drawIcon(Graphics graphics, int i, UiRect rect) {
        int column = i % (this.iconSheet.getWidth() / 16);
        Utils.drawImageClipped(graphics, this.iconSheet, column << 4, 0, 16, 16, this.originX + rect.x + (rect.width - 16) / 2, this.originY + rect.y + (rect.height - 16) / 2, 0);
    }

    /**
     * Draws one line clipped to rect at the given horizontal offset, vertically centred, then
     * resets the clip to the whole canvas.
     */
    private void drawTextInRect(Graphics graphics, String text, int i, UiRect rect, int offset) {
        graphics.setClip(this.originX + rect.x, this.originY + rect.y, rect.width, rect.height);
        graphics.setColor(ColorCodes.COLORS[0]);
        graphics.drawString(text, this.originX + rect.x + offset, this.originY + rect.y + (rect.height - GameConfig.font.getHeight()) / 2, 0);
        graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
    }

    /**
     * Styles 0, 1, and 2 or 3 pick a text and an outline color; any other value leaves both at 0.
     * The outline is the text drawn four times, one pixel left, right, up and down, with the text
     * itself on top, centred in rect.
     */
    private void drawStyledText(Graphics graphics, String text, int i, UiRect rect) {
        int textColor = 0;
        int outlineColor = 0;
        switch(i) {
            case 0:
                textColor = 16777215;
                outlineColor = 7809282;
                break;
            case 1:
                textColor = 454144;
                outlineColor = 1009408;
                break;
            case 2:
            case 3:
                textColor = 16711896;
                outlineColor = 9371789;
        }

        int textX = this.originX + rect.x + (rect.width - GameConfig.font.stringWidth(text)) / 2;
        int textY = this.originY + rect.y + (rect.height - GameConfig.font.getHeight()) / 2;
        graphics.setColor(outlineColor);
        graphics.drawString(text, textX - 1, textY, 0);
        graphics.drawString(text, textX + 1, textY, 0);
        graphics.drawString(text, textX, textY - 1, 0);
        graphics.drawString(text, textX, textY + 1, 0);
        graphics.setColor(textColor);
        graphics.drawString(text, textX, textY, 0);
    }

    /**
     * The same outline drawing with the colors of style 0, placed at a given point instead of
     * centred.
     */
    public static void drawOutlineText(Graphics graphics, String text, int i, int x, int y) {
        graphics.setColor(7809282);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Task page: three rows from listScroll, the selection highlight (frame 29) when not on the
     * tab row, frame 22 over tasks with status 2, then the description and a scroll thumb.
     */
    private void drawTaskList(Graphics graphics) {
        assets.getFrame(4).draw(graphics, this.originX, this.originY);
        if (this.onTabRow) {
            assets.getFrame(25).draw(graphics, this.originX + this.tabRects[1].x + this.tabRects[1].width / 2, this.originY + this.tabRects[1].y + this.tabRects[1].height / 2);
            assets.getFrame(80).draw(graphics, this.originX + this.tabRects[1].x + this.tabRects[1].width / 2, this.originY + this.tabRects[1].y + this.tabRects[1].height / 2);
        }

        int i;
        for(i = 0; i < 3; ++i) {
            // Row i shows task i + listScroll, so listScroll + 2 must be a valid task index.
            if (i + this.listScroll == this.listIndex && !this.onTabRow) {
                assets.getFrame(29).drawInRect(graphics, this.originX, this.originY, this.taskRowRects[i]);
            }

            if (GameConfig.tasks[i + this.listScroll].status == 2) {
                assets.getFrame(22).drawInRect(graphics, this.originX, this.originY, this.taskRowRects[i]);
            }

            this.drawStyledText(graphics, GameConfig.tasks[i + this.listScroll].title, 0, this.taskRowRects[i]);
        }

        // The description scrolls upward 2 pixels per frame only when its height exceeds the box,
        // restarting at the box bottom once it has fully left the top.
        if (this.pendingCount > this.taskDescRect.height) {
            graphics.setClip(this.originX + this.taskDescRect.x, this.originY + this.taskDescRect.y, this.taskDescRect.width, this.taskDescRect.height);

            for(i = 0; i < this.pendingList.size(); ++i) {
                String line = (String)this.pendingList.elementAt(i);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                graphics.drawString(line, this.originX + this.taskDescRect.x + 10, this.originY + this.taskDescRect.y + i * GameConfig.lineHeight + this.pendingIndex, 0);
            }

            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.pendingIndex -= 2;
            if (this.pendingIndex < -this.pendingCount) {
                this.pendingIndex = this.taskDescRect.height;
            }
        } else {
            for(i = 0; i < this.pendingList.size(); ++i) {
                String line = (String)this.pendingList.elementAt(i);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                graphics.drawString(line, this.originX + this.taskDescRect.x + 10, this.originY + this.taskDescRect.y + i * GameConfig.lineHeight, 0);
            }
        }

        // Thumb position is taskBarRect.height × listIndex / (tasks.length - 1): with 9 tasks and
        // listIndex 4 it sits halfway down.
        assets.getFrame(18).draw(graphics, this.originX + this.taskBarRect.x + this.taskBarRect.width / 2, this.originY + this.taskBarRect.y + this.taskBarRect.height * this.listIndex / (GameConfig.tasks.length - 1));
    }

    /**
     * Page 9 scrolls itself one pixel per frame until the text has passed, then restarts at
     * -helpArea.height so it enters again from the bottom.
     */
    private void drawHelpScroll(Graphics graphics) {
        int contentHeight = 0;
        assets.getFrame(23).draw(graphics, this.originX, this.originY);
        this.drawStyledText(graphics, "游戏帮助", 0, this.pageTitleRect);
        graphics.setClip(this.originX + this.helpArea.x, this.originY + this.helpArea.y, this.helpArea.width, this.helpArea.height);
        contentHeight = this.helpLines2.length * graphics.getFont().getHeight();
        if (this.helpOffset < contentHeight) {
            ++this.helpOffset;
        } else {
            this.helpOffset = -this.helpArea.height;
        }

        graphics.setColor(16777215);

        for(int i = 0; i < this.helpLines2.length; ++i) {
            graphics.drawString(this.helpLines2[i], this.originX + this.helpArea.x, this.originY + this.helpArea.y - this.helpOffset + graphics.getFont().getHeight() * i, 20);
        }

        graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
    }

    /**
     * Loads both sprites and the icon sheet, then caches layout rects frame by frame. scrollX,
     * equipCursor, cursorSprite and cursorOffset are set several times on the way; the last values
     * (for the evolve shelf) stand until setState resets them for a page.
     */
    public final void init() {
        this.animator = new AnimationSprite("/LDL");
        this.assets = new AnimationSprite("/UI");
        // Starts on the character menu; the map screen switches to its map page at the end of this
        // method.
        this.state = 14;
        this.dialogSprite = this.assets.getFrame(16).getRect(0);
        this.arrowLeft = this.assets.getFrame(39).getRect(0);
        this.arrowRight = this.assets.getFrame(39).getRect(1);
        this.frameTop = this.assets.getFrame(39).getRect(2);
        this.frameBottom = this.assets.getFrame(39).getRect(3);
        this.slotSprites = this.assets.getFrame(18).getRects(0, 3);
        this.headerRects = this.assets.getFrame(0).getRects(0, 1);
        this.saveItem = this.assets.getFrame(0).getRect(3);
        this.countBounds = this.assets.getFrame(0).getRect(2);
        this.rowSprites = this.assets.getFrame(0).getRects(4, 6);
        this.scrollX = this.saveItem.width / 2;
        // The header text is taken once here and is not rebuilt by any other method.
        this.headerText = new MessageDrawer(getCurrentTaskText(), this.headerRects[0].width, 2);
        this.footerSprite = this.assets.getFrame(4).getRect(2);
        this.portraitBounds = this.assets.getFrame(4).getRect(10);
        this.autoFlags = this.assets.getFrame(4).getRects(3, 9);
        this.backButton = this.assets.getFrame(4).getRect(11);
        this.confirmButton = this.assets.getFrame(4).getRect(1);
        this.cancelButton = this.assets.getFrame(4).getRect(0);
        this.helpButton = this.assets.getFrame(4).getRect(12);
        this.iconSheet = Utils.loadImage("/TU-BAO.png");
        // The character animation's resource name depends on Animator.getCharacterSuffix().
        this.characterSprite = new AnimationSprite("/N_00-" + Animator.getCharacterSuffix());
        this.midIcon = this.assets.getFrame(5).getRect(5);
        this.levelLabel = this.assets.getFrame(5).getRect(1);
        this.costLabel = this.assets.getFrame(5).getRect(2);
        this.modeLabel = this.assets.getFrame(5).getRect(3);
        this.backLabel = this.assets.getFrame(5).getRect(4);
        this.tipArea = this.assets.getFrame(5).getRect(6);
        this.confirmBox = this.assets.getFrame(5).getRect(0);
        this.detailBox = this.assets.getFrame(5).getRect(7);
        this.scrollX = this.tipArea.width / 2;
        this.pearlSprites = this.assets.getFrame(43).getRects(1, 5);
        this.coralSprites = this.assets.getFrame(43).getRects(6, 10);
        this.amberSprite = this.assets.getFrame(43).getRect(0);
        this.opalSprite = this.assets.getFrame(43).getRect(11);
        this.rubySprite = this.assets.getFrame(43).getRect(12);
        this.previewBox = this.assets.getFrame(6).getRect(6);
        this.levelLabels = this.assets.getFrame(6).getRects(3, 5);
        this.leftLabel = this.assets.getFrame(6).getRect(1);
        this.goldBox = this.assets.getFrame(6).getRect(2);
        this.descArea = this.assets.getFrame(6).getRect(7);
        this.essenceBox = this.assets.getFrame(6).getRect(0);
        this.essenceSprites = this.assets.getFrame(6).getRects(8, 10);
        this.scrollX = this.descArea.width / 2;
        this.gemSprites = this.assets.getFrame(7).getRects(2, 8);
        this.keyLabels = this.assets.getFrame(7).getRect(9);
        this.armorSlot = this.assets.getFrame(7).getRect(1);
        this.itemIcon = this.assets.getFrame(7).getRect(0);
        this.scrollX = this.keyLabels.width / 2;
        this.equipCursor = 0;
        this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.equipCursor].item.description, this.armorSlot.width, -1);
        this.cursorOffset = this.armorSlot.height / 2;
        this.equipSprites = this.assets.getFrame(8).getRects(1, 6);
        this.helmetSlot = this.assets.getFrame(8).getRect(8);
        this.bootSlot = this.assets.getFrame(8).getRect(7);
        this.gloveSlot = this.assets.getFrame(8).getRect(0);
        this.scrollX = this.helmetSlot.width / 2;
        this.equipCursor = 0;
        this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.equipCursor].item.description, this.bootSlot.width, -1);
        this.cursorOffset = this.bootSlot.height / 2;
        this.evolveSlots = this.assets.getFrame(9).getRects(1, 6);
        this.evolveArea = this.assets.getFrame(9).getRect(8);
        this.evolveClip = this.assets.getFrame(9).getRect(7);
        this.evolveIcon = this.assets.getFrame(9).getRect(0);
        this.scrollX = this.evolveArea.width / 2;
        this.equipCursor = 0;
        this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.equipCursor].item.description, this.evolveClip.width, -1);
        this.cursorOffset = this.evolveClip.height / 2;
        this.materialSprites = this.assets.getFrame(10).getRects(8, 10);
        this.iconRect = this.assets.getFrame(10).getRect(7);
        this.maxLevelRect = this.assets.getFrame(10).getRect(5);
        this.nameRect = this.assets.getFrame(10).getRect(3);
        this.descRect = this.assets.getFrame(10).getRect(4);
        this.countRect = this.assets.getFrame(10).getRect(6);
        this.actionRect = this.assets.getFrame(10).getRect(1);
        this.lotusSprite = this.assets.getFrame(10).getRect(2);
        this.bladeSprite = this.assets.getFrame(10).getRect(0);
        this.pageCount = 0;
        this.bannerSprites = this.assets.getFrame(11).getRects(7, 9);
        this.refinePictureRect = this.assets.getFrame(11).getRect(6);
        this.nameRect2 = this.assets.getFrame(11).getRect(4);
        this.costRect = this.assets.getFrame(11).getRect(5);
        this.percentRect = this.assets.getFrame(11).getRect(2);
        this.barRect = this.assets.getFrame(11).getRect(3);
        this.bottomBanner = this.assets.getFrame(11).getRect(1);
        this.centerBanner = this.assets.getFrame(11).getRect(0);
        this.pageCount = 0;
        this.cornerSprites = this.assets.getFrame(12).getRects(8, 10);
        this.iconRect3 = this.assets.getFrame(12).getRect(7);
        this.outerFrame = this.assets.getFrame(12).getRect(4);
        this.glowSprite = this.assets.getFrame(12).getRect(2);
        this.infoRect = this.assets.getFrame(12).getRect(3);
        this.countRect2 = this.assets.getFrame(12).getRect(5);
        this.borderSprite = this.assets.getFrame(12).getRect(11);
        this.flameSprite = this.assets.getFrame(12).getRect(6);
        this.hintRect = this.assets.getFrame(12).getRect(1);
        this.mistSprite = this.assets.getFrame(12).getRect(0);
        this.pageCount = 0;
        this.evolveItem = this.assets.getFrame(13).getRect(4);
        this.descRect2 = this.assets.getFrame(13).getRect(5);
        this.hintRect2 = this.assets.getFrame(13).getRect(6);
        this.cloudSprites = this.assets.getFrame(13).getRects(1, 3);
        this.nextStatRects = this.assets.getFrame(13).getRects(8, 10);
        this.scrollRect = this.assets.getFrame(13).getRect(7);
        this.footerRect = this.assets.getFrame(13).getRect(0);
        this.scrollSprite = this.assets.getFrame(14).getRect(5);
        this.bookSprite = this.assets.getFrame(14).getRect(3);
        this.bottomIcon = this.assets.getFrame(14).getRect(8);
        this.goldRect = this.assets.getFrame(14).getRect(1);
        this.goldValueRect = this.assets.getFrame(14).getRect(9);
        this.flowerSprite = this.assets.getFrame(14).getRect(6);
        this.fruitSprite = this.assets.getFrame(14).getRect(2);
        this.nectarSprite = this.assets.getFrame(14).getRect(7);
        this.dewSprite = this.assets.getFrame(14).getRect(4);
        this.assets.getFrame(14).getRect(0);
        this.thornSprite = this.assets.getFrame(35).getRect(1);
        this.itemABounds = this.assets.getFrame(35).getRects(2, 4);
        this.footerBounds = this.assets.getFrame(35).getRect(0);
        this.itemBBounds = this.assets.getFrame(37).getRects(2, 8);
        this.boulderSprite = this.assets.getFrame(37).getRect(9);
        this.buyItem = this.assets.getFrame(37).getRect(1);
        this.countBoundsB = this.assets.getFrame(37).getRect(0);
        this.copperSprites = this.assets.getFrame(38).getRects(1, 6);
        this.buyLabelBounds = this.assets.getFrame(38).getRect(7);
        this.buyGroupItem = this.assets.getFrame(38).getRect(8);
        this.countBoundsC = this.assets.getFrame(38).getRect(0);
        // World-map pages (states 4 to 11).
        this.mapImage = Utils.loadImage("/DDT");
        this.mapLabelRect = this.assets.getFrame(24).getRect(0);
        this.tabRects = this.assets.getFrame(85).getRects(0, 5);
        this.slotRects = this.assets.getFrame(85).getRects(6, 8);
        this.slotLabelRects = this.assets.getFrame(85).getRects(9, 11);
        this.hintTitleRect = this.assets.getFrame(84).getRect(0);
        this.menuItemRects = this.assets.getFrame(7).getRects(10, 14);
        this.pageTitleRect = this.assets.getFrame(15).getRect(0);
        this.helpArea = this.assets.getFrame(8).getRect(9);
        this.helpBarRect = this.assets.getFrame(8).getRect(10);
        this.taskRowRects = this.assets.getFrame(4).getRects(13, 15);
        this.taskDescRect = this.assets.getFrame(4).getRect(16);
        this.taskBarRect = this.assets.getFrame(4).getRect(17);
        this.loadTitleRect = this.assets.getFrame(11).getRect(10);
        this.loadSlotRects = this.assets.getFrame(11).getRects(11, 12);
        this.loadInfoRect = this.assets.getFrame(11).getRect(13);
        this.archiveRects = this.assets.getFrame(12).getRects(12, 14);
        // The world map opens on its map page; after a load it focuses the loaded level's stage.
        if (this == this.owner.mapScreen) {
            this.setState(11);
        }
        // A pending load focuses the map on the loaded level's stage, and the flag is cleared so
        // this happens once.
        if (GameConfig.pendingLoad) {
            GameConfig.pendingLoad = false;
            this.selectStage(mapTable[LevelProgress.level][1]);
        }
    }

    /**
     * Stores the new state and resets that screen's cursor; scrollX is set to half the width of
     * the text rectangle that state uses; 4 wraps the selected task. Other values are only stored.
     */
    public final void setState(int state) {
        this.state = state;
        switch(this.state) {
            case 4:
                // Page 4 wraps the selected task's description but keeps listIndex and listScroll.
                this.wrapTextLines(GameConfig.tasks[this.listIndex].description, this.taskDescRect.width);
                return;
            case 14:
                this.menuSelect = 0;
                this.scrollX = this.saveItem.width / 2;
                // Opening the character menu during a tutorial repeats its instruction.
                if (GameConfig.equipTutorial || GameConfig.refineTutorial) {
                    SceneActions.addMessage("选择炼妖炉", true, false);
                    return;
                }

                return;
            case 15:
                return;
            case 16:
                this.scrollX = this.tipArea.width / 2;
                return;
            case 17:
                this.skillCursor = 0;
                this.scrollX = this.descArea.width / 2;
                return;
            case 18:
                this.branchIndex = 0;
                this.scrollX = this.saveItem.width / 2;
                return;
            case 19:
                this.scrollX = this.keyLabels.width / 2;
                this.equipCursor = 0;
                // Each shelf starts on slot 0 with that slot's description wrapped to the shelf's
                // own clip box.
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.consumables[this.equipCursor].item.description, this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                return;
            case 20:
                this.scrollX = this.helmetSlot.width / 2;
                this.equipCursor = 0;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.refineMaterials[this.equipCursor].item.description, this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                return;
            case 21:
                this.scrollX = this.evolveArea.width / 2;
                this.equipCursor = 0;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.evolveMaterials[this.equipCursor].item.description, this.evolveClip.width, -1);
                this.cursorOffset = this.evolveClip.height / 2;
                return;
            case 22:
                this.formIndex = 0;
                this.scrollX = this.saveItem.width / 2;
                return;
            case 23:
                this.pageCount = 0;
                return;
            case 24:
                this.pageCount = 0;
                return;
            case 25:
                this.pageCount = 0;
                return;
            case 26:
                this.evolving = false;
                // The evolution page starts on the stats view, with the weapon info wrapped into
                // helpLines for drawEvolve.
                this.wrapHintLines(Animator.getWeaponInfo(), this.evolveItem.width);
                return;
            case 27:
                this.armed = false;
                // Page 27 falls through into default, which does nothing.
                this.scrollX = this.saveItem.width / 2;
            default:
        }
    }

    /**
     * Greedy wrapping into pendingList: a character is appended while the line is at most i - 25
     * pixels wide, so a line can end one character wider than that; otherwise the line is stored
     * and the character starts the next. '|' forces a break and is dropped. Afterwards the scroll
     * restarts and pendingCount becomes the text height plus 6, at least 64: 5 lines of 14 pixels
     * give 76.
     */
    private void wrapTextLines(String text, int i) {
        this.pendingList.removeAllElements();
        StringBuffer sb = new StringBuffer();

        for(int index = 0; index < text.length(); ++index) {
            if (GameConfig.font.stringWidth(sb.toString()) <= i - 25 && text.charAt(index) != '|') {
                sb.append(text.charAt(index));
            } else {
                this.pendingList.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(index) != '|') {
                    sb.append(text.charAt(index));
                }
            }
        }

        this.pendingList.addElement(sb.toString());
        this.pendingIndex = 0;
        this.pendingCount = 64;
        if (this.pendingList.size() * GameConfig.lineHeight + 6 > this.pendingCount) {
            this.pendingCount = this.pendingList.size() * GameConfig.lineHeight + 6;
        }

    }

    /**
     * Same wrapping rule as wrapTextLines, into helpLines, without the height bookkeeping.
     */
    private void wrapHintLines(String text, int i) {
        this.helpLines.removeAllElements();
        StringBuffer sb = new StringBuffer();

        for(int index = 0; index < text.length(); ++index) {
            if (GameConfig.font.stringWidth(sb.toString()) <= i - 25 && text.charAt(index) != '|') {
                sb.append(text.charAt(index));
            } else {
                this.helpLines.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(index) != '|') {
                    sb.append(text.charAt(index));
                }
            }
        }

        this.helpLines.addElement(sb.toString());
    }

    /**
     * Frees the three sprites and drops them; init must run again before this screen is updated or
     * drawn.
     */
    public final void release() {
        this.assets.release();
        this.assets = null;
        this.characterSprite.release();
        this.characterSprite = null;
        this.animator.release();
        this.animator = null;
    }

    /**
     * Writes cursorX then cursorY; load reads them in the same order, so the two must change
     * together.
     */
    public final void save(SaveWriter writer) {
        writer.writeInt(this.cursorX);
        writer.writeInt(this.cursorY);
    }

    /**
     * Reads the two ints in the order save writes them.
     */
    public final void load(DataInputStream dataInputStream) throws IOException {
        this.cursorX = dataInputStream.readInt();
        this.cursorY = dataInputStream.readInt();
    }

    /**
     * Pointer input is ignored by this screen.
     */
    public final void onPointerPressed(int type, int value) {
    }

    /**
     * Sets save mode 1, which handleLoad treats as returning to the map, and for the row whose map
     * file matches, focuses that stage and centres the map on it within its limits: with
     * screenWidth 240 and a stage at x 299, 120 - 299 = -179 is raised to 240 - 360 = -120.
     */
    public final void selectStage(String stageName) {
        GameConfig.saveMode = 1;

        for(int i = 0; i < mapTable.length; ++i) {
            if (stageName.equals(mapTable[i][1])) {
                this.focusedStage = i;
                this.cursorX = stageTable[i][1];
                this.cursorY = stageTable[i][2];
                this.stageFocused = true;
                this.mapX = GameConfig.screenWidth / 2 - this.cursorX;
                this.mapY = GameConfig.screenHeight / 2 - this.cursorY;
                if (this.mapX > 0) {
                    this.mapX = 0;
                }

                if (this.mapY > 30) {
                    this.mapY = 30;
                }

                if (this.mapX < GameConfig.screenWidth - 360) {
                    this.mapX = GameConfig.screenWidth - 360;
                }

                if (this.mapY < GameConfig.screenHeight - 360) {
                    this.mapY = GameConfig.screenHeight - 360;
                }
                break;
            }
        }

    }

    /**
     * Row of stageTable whose first column is the given level; GameMain reads its music type.
     */
    public static int levelIndex(int level) {
        for (int i = 0; i < stageTable.length; i++) {
            if (stageTable[i][0] == level) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the description of the task from GameConfig.currentTaskIndex, or a completion
     * message when that index is -1.
     */
    public static String getCurrentTaskText() {
        int index;
        return (index = GameConfig.currentTaskIndex()) == -1 ? "所有任务已完成。" : GameConfig.tasks[index].description;
    }
}
