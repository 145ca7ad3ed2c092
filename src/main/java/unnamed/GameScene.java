/*
 * Runs the in-map play scene: `update` steps a small state machine held in `state`, and `paint`
 * draws the matching screen for the same value. In free play, `update` turns key presses into hero
 * movement, box pushing, attacks, skills, transformation, the pause menu and automatic potion use,
 * then calls `updateEntities` to resolve hits among enemies, heroes, items, effects and drops.
 * `paintWorld` draws the map, pickup messages, nearby names, weather, the shop glow, the intro and
 * the fade, and every overlay screen is drawn on top of it. Heroes must be built by `resetToStart`
 * or `reloadHeroes` before any method that reads `heroes`, and the constructor sets state 2 so the
 * first `update` opens the current map. Most of the data the scene reads and writes is static
 * state in `GameConfig`, `LevelProgress` and `Animator`, shared with the other screens.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the hero party, the enemy, effect, gem and drop collections, the pause-menu and help UI
 * data, and the weather particle arrays for one map scene, all driven through the `GameScreen`
 * update and paint calls.
 */
public final class GameScene implements GameScreen 
{
	public GameMain        game;
	public MapScreen2      map;

	/**
	 * Index into `heroes` of the party leader; `getMainHero`, the input code and the save data all
	 * use it.
	 */
	private int            mainHeroIndex;
	private Actor[] heroes;
	
	public PathFinder     pathFinder;
	public boolean           transitioning = false;
	public AnimationSprite   transitionAnim;
	public boolean           paused        = false;
	/**
	 * Drives both `update` and `paint`: 0 is free play, 1 is the game-over screen, 2 opens the map
	 * and then drops to 0, 3 runs the autosave, 5 draws the shop panel, 6 is the pause menu, and 7
	 * moves to 1 after one frame.
	 */
	public int state;
	private ScriptEffect     eg10Effect;
	private ScriptEffect     eg11Effect;
	private ScriptEffect     eg15Effect;
	private ScriptEffect     eg08Effect;
	private ScriptEffect     eg07Effect;
	/**
	 * Number of heroes `createHeroes` builds; with the value 1 the party is the single
	 * `heroes[0]`.
	 */
	private int              heroCount = 1;
	private boolean          inSubMenu = false;
	private boolean          confirmReturn = false;
	private AnimationSprite uiAnim;
	private UiRect[]         shopRects;
	private UiRect[]   menuRects;
	private UiRect[]         helpRects;
	private UiRect[]         shopItemRects;
	private UiRect[]         skillRects;
	private MessageDrawer    taskText;
	private MessageDrawer    giftHint;
	/**
	 * Screen centre used as the origin of every `UiRect` offset in the menu and shop layouts, so
	 * each rect's x and y are relative to the middle of the screen.
	 */
	private int              centerX              = GameConfig.screenWidth / 2;
	private int              centerY              = GameConfig.canvasHeight / 2;
	private String[]         shopItemNames;
	private String[]         menuNames;
	private int              menuIndex            = 0;
	private int              subIndex             = 0;
	private int              scrollIndex          = 0;
	private boolean          flagH                = false;
	private boolean          musicOn              = false;
	private int              helpScrollMax;
	public Vector         enemies = new Vector();
	public Vector         effects     = new Vector();
	public Vector         gems        = new Vector();
	public Vector         drops     = new Vector();
	/**
	 * Scratch list that `updateEntities` reuses for enemies, effects, gems and drops in turn; it
	 * is emptied after each pass so entries marked in one collection never reach the next one.
	 */
	private Vector toRemove       = new Vector();
	/**
	 * Three-slot pickup log: slot 2 holds the newest line, and `messageTimers` counts down the
	 * frames each slot stays on screen.
	 */
	private String[]         messages             = { "", "", "" };
	private int[]            messageTimers        = new int[3];
	private int              helpSelected = 0;
	/**
	 * Static help pages, one array of wrapped lines per help topic, rebuilt each time the pause
	 * menu opens.
	 */
	private static String[][] helpLines = new String[5][];
	private int              scrollOffset = 0;
	private int              animFrame;
	private String           priceLabel;
	/**
	 * Weather type selected by `setEffect`: 0 for none, 1 for rain, 2 for snow and 3 for fog.
	 */
	private int              effectType = 0;
	private int effectAmount;
	private int effectSpeed;
	public boolean           shopVisible  = false;
	private Sparkle[]        sparkles;
	private AnimationSprite    shopAnim;
	public boolean           visible      = true;
	/**
	 * `fadeMode` picks the fade direction in `paintFade`, and `fadeFrames` counts the 12 fade
	 * frames down to 0.
	 */
	public int               fadeMode     = 0;
	public int               fadeFrames   = 0;
	private Image            fadeImage;
	public static boolean    showIntro    = false;
	private int              introTick;
	private Image            introImage;
	private String[]         introLines;
	private int              introY = 55;
	private int              particleCount;
	private int              particleMinLen;
	private int              particleRange;
	private int              particleSpeed;
	private int[]            rainX;
	private int[]            rainY;
	private int[]            rainTimer;
	private boolean[]        snowLeft;
	private int[]            snowX;
	private int[]            snowY;
	private int[]            snowSpeed;
	private int[]            snowVy;
	private int[]            snowSize;
	private int              snowTick;
	private Image            fogTile;
	private Image fogImage1;
	private Image fogImage2;
	private int[]            fogX;
	private int[]            fogY;
	private boolean[]        fogFirstImage;
	private int[]            fogSpeed;
	private int              gustTimer;
	private int              gustDirection;
	private Vector           wrappedLines = new Vector();
	/**
	 * Two touch rectangles stored as {left, top, right, bottom}: a 40 by 30 pixel box in the
	 * bottom-left corner and another in the bottom-right corner, read by `onPointerPressed`.
	 */
	private int[][] hitBoxes;
	
	/**
	 * Loads the fade tile, builds the helpers that need this scene, and leaves `state` at 2 so
	 * that the first `update` calls `openMap`. Heroes are not created here; `resetToStart` or
	 * `reloadHeroes` must run before the first update or paint.
	 */
	public GameScene(GameMain gameMain) {
	    shopItemNames = new String[] { "精元2000", "金钱5000", "5倍经验", "武器", "超级礼包" };
	    menuNames = new String[] { "随身商店", "返回游戏", "返回大地图", "游戏设置", "游戏帮助" };
		helpSelected = 0;
		scrollOffset = 0;
		animFrame = 0;
		shopVisible = false;
		visible = true;
		fadeMode = 0;
		fadeFrames = 0;
		fadeImage = Utils.loadImage("/heipingtu.png");
		introTick = 0;
		introLines = new String[] { "我拜别师父，", "踏上筋斗云离开方寸山，", "驾着筋斗云不知飞了多久。", "终于，", "眼前出现了一个小村庄，", "我决定下去休息一番。", "而从这个决定开始，", "三界即将被我改变！" };
		introY = 55;
	    hitBoxes = new int[][] { { 0, GameConfig.screenHeight - 30, 40, GameConfig.screenHeight }, { GameConfig.screenWidth - 40, GameConfig.screenHeight - 30, GameConfig.screenWidth, GameConfig.screenHeight } };
		game = gameMain;
		pathFinder = new PathFinder(this);
		map = new MapScreen2(this);
		state = 2;
		effectType = 0;
		initEffects();
		// Pre-wraps the revive prompt into `wrappedLines` against the canvas width minus 20.
		wrapMessage("耗费1200精元即可原地满血满怒复活！并升级1次（满级99），是否复活？", GameConfig.canvasWidth - 20);
	}
		
	/**
	 * Creates the five script effects only when `eg10Effect` is null, so repeated calls from the
	 * constructor and `init` build them once; `release` nulls them so the next `init` rebuilds
	 * them.
	 */
	private void initEffects() {
	  if ( eg10Effect == null )
	  {
	    eg10Effect = new ScriptEffect( null, null, null );
	    eg10Effect.setup( 2, 0, 0, 0, 0, "EG10" );
	    eg11Effect = new ScriptEffect( null, null, null );
	    eg11Effect.setup( 2, 0, 0, 0, 0, "EG11" );
	    eg15Effect = new ScriptEffect( null, null, null );
	    eg15Effect.setup( 22, 0, 0, 0, 0, "EG15" );
	    eg08Effect = new ScriptEffect( null, null, null );
	    eg08Effect.setup( 2, 0, 0, 0, 0, "EG08" );
	    eg07Effect = new ScriptEffect( null, null, null );
	    eg07Effect.setup( 2, 0, 0, 0, 0, "EG07" );
	  }
	}
	
	/**
	 * Replaces the party with `heroCount` new `HudMenu` actors, each disabled with behaviour 0,
	 * and points `GameConfig.mainHero` at the first one. `setMainHero` must follow to enable a
	 * leader and chain the rest.
	 */
	private void createHeroes() {
		heroes = new Actor[heroCount];
		for (int i = 0; i < heroCount; ++i) {
			heroes[i] = new HudMenu(i, null, pathFinder, map);
			heroes[i].setBehavior(0);
			heroes[i].enabled = false;
		}
		GameConfig.mainHero = heroes[0];
	}
	
	/**
	 * Returns null until `createHeroes` has run; after that, it returns the hero at
	 * `mainHeroIndex` without a range check.
	 */
	public final Actor getMainHero()
	{
		if ( heroes == null )
		{
			return null;
		}
		return heroes[mainHeroIndex];
	}

	/**
	 * Makes the chosen hero the enabled leader with behaviour 0 and no predecessor, then chains
	 * the others in array order, each with behaviour 4 and linked to the hero before it. Example
	 * with three heroes and index 1: hero 1 leads, hero 0 follows hero 1, and hero 2 follows hero
	 * 0.
	 */
	public final void setMainHero(int index)
	{
		if ( Config.debug )
		{
			System.out.println( "==================setMainHero " + index );
		}
		mainHeroIndex = index;
		Actor prev = heroes[index];
		prev.enabled = true;
		prev.setBehavior( 0 );
		prev.linkPrevious( null );
		for ( int i = 0; i < heroes.length; i++ )
		{
			if ( index != i )
			{
				if ( Config.debug )
				{
					System.out.println( heroes[i].id + " follow " + prev.id );
				}
				heroes[i].setBehavior( 4 );
				heroes[i].linkPrevious( prev );
				prev = heroes[i];
			}
		}
		GameConfig.mainHeroIndex = index;
		GameConfig.mainHero = heroes[index];
	}

	/**
	 * Advances one frame of the scene. In state 0 the first pending condition wins and ends the
	 * frame: the intro, then a transition animation, then an active dialog, then locked controls,
	 * and only then normal input.
	 */
	public final void update() {
		switch (state) {
		case 0:
			if (showIntro) {
				// Each intro line takes 20 ticks to appear. With 8 lines, skipping is allowed
				// after tick 160, and the intro ends on its own after tick 220.
				introTick++;			
				if ( introTick > introLines.length * 20 && GameConfig.isBackPressed() ) 
				{
					introTick = 0;
					showIntro = false;
					introImage = null;
					GameConfig.clearKeys();
				}
				if ( introTick > introLines.length * 20 + 60 ) 
				{
					introTick = 0;
					showIntro = false;
					introImage = null;
				}
				break;
			}
			// The map stays locked until the transition animation finishes, and the animation is
			// released as soon as it does.
			if (transitioning) {
				transitionAnim.advance(0, -1);
				if (transitionAnim.isFinished()) {
					transitioning = false;
					map.locked = false;
					transitionAnim.release();
					transitionAnim = null;
				}
				break;
			}
			// While a dialog is active, entities keep moving but no input is read.
			if (GameConfig.dialogMode && GameConfig.dialog.active) {
				updateEntities();
				break;
			}
			// When movement or action is locked, only the left soft key works: it opens the shop
			// screen in its state 14. Any other key shows a hint message.
			if (GameConfig.inputEnabled && (GameConfig.movementLocked || GameConfig.actionLocked)) {
				if (GameConfig.isLeftSoftPressed()) {
					game.setState(game.shopScreen, false, true, false);
					game.shopScreen.setState(14);
				} else if (GameConfig.isAnyKeyPressed()) {
					SceneActions.addMessage("按左软键进入菜单", true, false);
				}
				updateEntities();
				break;
			}
			if (GameConfig.inputEnabled) {
				Entity trigger;
				boolean fired;
				// Tries each map trigger in order while the leader is allowed to trigger, and
				// stops at the first one that fires, so at most one trigger fires per frame.
				for (int i = 0; i < map.triggers.size(); i++) {
					trigger = (Entity) map.triggers.elementAt(i);
					if (getMainHero().canTrigger()) {
						fired = trigger.tryFire(this);
						if (fired)
							break;
					}
				}
				// A direction press while the hero's action is below 2 reports the hero's tile and
				// facing to the map.
				if ((GameConfig.isUpPressed() || GameConfig.isDownPressed() || GameConfig.isRightPressed() || GameConfig.isLeftPressed())
						&& heroes[mainHeroIndex].action < 2)
					map.onTouch(heroes[mainHeroIndex].x, heroes[mainHeroIndex].y, heroes[mainHeroIndex].getDirection());
				// The remaining input is read only when the leader is idle: not frozen, with no
				// queued moves or steps, and not busy.
				if (!heroes[mainHeroIndex].frozen && heroes[mainHeroIndex].pendingMoves == 0
						&& heroes[mainHeroIndex].pendingSteps == 0 && !heroes[mainHeroIndex].isBusy()) {
					// Confirm pushes the first `Box` in the actor list that sits on the hero's
					// tile or on the next tile; if no box qualifies, the hero attacks instead.
					if (GameConfig.isConfirmPressed()) {
						Actor hero = getMainHero();
						Actor scan = map.actors.head;
						boolean pushed;
						while (true) {
							if (scan == null) {
								pushed = false;
								break;
							}
							if (scan.id == Box.TYPE) {
								if (!scan.equals(hero) && (hero.isNextTile(scan.tileX, scan.tileY)
										|| scan.tileX == hero.tileX && scan.tileY == hero.tileY)) {
									if (Config.debug) {
										System.out.println("towards box");
									}
									((Box) scan).push();
									pushed = true;
									break;
								}
							}
							scan = scan.next;
						}
						if (!pushed) {
							heroes[mainHeroIndex].attack();
						}
					} else if (GameConfig.getNumberKey() == 1) {
						if (LevelProgress.stage < 19) {
							if (GameConfig.inIllusion) {
								if (!Animator.transformed && heroes[mainHeroIndex].canCast()) {
									heroes[mainHeroIndex].castSkill(1);
								}
							} else if (!Animator.transformed && heroes[mainHeroIndex].canCast()) {
								if (!Animator.transformed && GameConfig.skillLevels[1] >= 0) {
									if (heroes[mainHeroIndex].stats.getStat(2) >= SkillCost.cost(1, GameConfig.skillLevels[1])) {
										heroes[mainHeroIndex].stats.mp -= SkillCost.cost(1, GameConfig.skillLevels[1]);
										heroes[mainHeroIndex].castSkill(1);
									} else {
										SceneActions.addToast("灵力不足");
									}
								} else {
									SceneActions.addToast("需要学习");
								}
							}
						}
					} else if (GameConfig.getNumberKey() == 9) {
						if (!GameConfig.inIllusion && LevelProgress.stage < 19) {
							if (heroes[mainHeroIndex].canCast()) {
								if (Animator.transformed) {
									if (heroes[mainHeroIndex].stats.getStat(2) >= SkillCost.cost(2, GameConfig.skillLevels[2])) {
										heroes[mainHeroIndex].stats.mp -= SkillCost.cost(2, GameConfig.skillLevels[2]);
										heroes[mainHeroIndex].castSkill(2);
									} else
										SceneActions.addToast("灵力不足");
								} else if (GameConfig.skillLevels[2] >= 0) {
									if (heroes[mainHeroIndex].stats.getStat(2) >= SkillCost.cost(2, GameConfig.skillLevels[2])) {
										heroes[mainHeroIndex].stats.mp -= SkillCost.cost(2, GameConfig.skillLevels[2]);
										heroes[mainHeroIndex].castSkill(2);
									} else
										SceneActions.addToast("灵力不足");
								} else
									SceneActions.addToast("需要学习");
							}
						} else if (Animator.transformed && heroes[mainHeroIndex].canCast())
							heroes[mainHeroIndex].castSkill(2);
					} else if (GameConfig.getNumberKey() == 3) {
						if (!GameConfig.inIllusion)
							game.setState(game.mapScreen, false, true, false);
						GameConfig.clearKeys();
					} else if (GameConfig.getNumberKey() == 7) {
						if (!GameConfig.inIllusion && LevelProgress.stage < 19) {
							if (!Animator.transformed && heroes[mainHeroIndex].canCast()) {
								if (!Animator.transformed) {
									if (heroes[mainHeroIndex].stats.spirit >= SkillCost.cost(0, GameConfig.skillLevels[0])) {
										heroes[mainHeroIndex].stats.spirit -= SkillCost.cost(0, GameConfig.skillLevels[0]);
										heroes[mainHeroIndex].castSkill(0);
									} else
										SceneActions.addToast("元神不足");
								}
							}
						}
					} else if (GameConfig.isUpPressed()
							|| GameConfig.isDownPressed()
							|| GameConfig.isRightPressed()
							|| GameConfig.isLeftPressed()
							|| GameConfig.getNumberKey() == 0) {
						// The direction checks are separate `if` statements, so two held
						// directions each issue a move in the same frame.
						if (GameConfig.isUpPressed())
							heroes[mainHeroIndex].moveUp(map, false);
						if (GameConfig.isDownPressed())
							heroes[mainHeroIndex].moveDown(map, false);
						if (GameConfig.isLeftPressed())
							heroes[mainHeroIndex].moveLeft(map, false);
						if (GameConfig.isRightPressed())
							heroes[mainHeroIndex].moveRight(map, false);

						// Key 0 transforms the hero only below stage 19, only if the equipped form
						// has a level above 0, and inside an illusion only after the level's
						// progress passes 5.
						if (GameConfig.getNumberKey() == 0
								&& (!GameConfig.inIllusion || LevelProgress.current.progress > 5)) {
							if (LevelProgress.stage < 19) {
								if (Animator.formLevels[Animator.equippedForm] > 0) {
									((HudMenu) heroes[mainHeroIndex]).transform();
								}
							}
						}
					} else if (!GameConfig.isStarPressed() && !GameConfig.isPoundPressed()) {
						if (GameConfig.isLeftSoftPressed()) {
							if (!GameConfig.inIllusion) {
								game.setState(game.shopScreen, false, true, false);
								game.shopScreen.setState(14);
							}
						} else if (GameConfig.isBackPressed()) {
							state = 6;
							menuIndex = 0;
							uiAnim = new AnimationSprite("/UI_JFD");
							shopRects = uiAnim.getFrame(5).getRects();
							shopItemRects = uiAnim.getFrame(6).getRects();
							skillRects = uiAnim.getFrame(7).getRects();
							menuRects = uiAnim.getFrame(1).getRects();
							helpRects = uiAnim.getFrame(3).getRects();
							taskText = new MessageDrawer(ShopScreen.getCurrentTaskText(), menuRects[0].width, 2);
							giftHint = new MessageDrawer("每消费满6元可免费领取", shopItemRects[4].width, -1);
							// Rebuilds the help pages: each text is split at '|' into paragraphs,
							// each paragraph is wrapped to the width of the help text rect, and
							// all the lines are flattened into one array per topic.
							for (int i = 0; i < 5; i++) {
							    String text = MainMenuScreen.helpTexts[i];
								String[] paragraphs = Utils.splitString( text, "|" );
								Vector lines = new Vector();
								for (int j = 0; j < paragraphs.length; j++) {
									String[] wrapped = Utils.wrapText(GameConfig.font, paragraphs[j], helpRects[1].width);
									for (int k = 0; k < wrapped.length; k++)
										lines.addElement(wrapped[k]);
								}

								String[] page = new String[lines.size()];
								lines.copyInto(page);
								helpLines[i] = page;
							}
							GameConfig.clearKeys();
						}
					}
					// Potions are used automatically only on frames when the leader was idle.
					useConsumables();
				}
			}
			updateEntities();
			// The camera recentres on the hero only while no manual camera offset is set.
			if (GameConfig.cameraOffsetX == 0 && GameConfig.cameraOffsetY == 0)
				map.centerOnHero();
			break;
		// Game-over screen: entities keep updating behind it, and confirm returns to the title
		// menu. Keys are cleared every frame, so a press is never carried over.
		case 1:
			if (GameConfig.cameraOffsetX == 0 && GameConfig.cameraOffsetY == 0)
				map.centerOnHero();
			updateEntities();
			if (GameConfig.isConfirmPressed()) {
				state = 0;
				game.titleScreen.returnToMenu(2);
				game.setState(game.titleScreen, true, true, true);
			}
			GameConfig.clearKeys();
			break;
		// Opens the map once and drops straight into free play.
		case 2:
			openMap();
			state = 0;
			break;
		case 3:
			autoSave();
			break;
		case 5:
			break;
		case 6:
			updateHelpMenu();
			break;
		// Clears the keys and moves to the game-over state a frame later, so a key still held when
		// the hero dies does not dismiss that screen at once.
		case 7:
			state = 1;
			GameConfig.clearKeys();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the pause menu in three layers, checked in priority order: the return-to-map
	 * confirmation, then the help pages, then the main option list.
	 */
	private void updateHelpMenu() {
		if (confirmReturn) {
			if (GameConfig.isConfirmPressed()) {
				// Returning to the world map costs 150 money and hands off to state 3, which
				// autosaves. Without enough money a message is shown and the confirmation closes.
				if (Animator.money >= 150) {
					Animator.money -= 150;
					state = 3;
				} else {
					SceneActions.addMessage("钱不够无法返回", true, false);
				}
				confirmReturn = false;
				GameConfig.clearKeys();
			}
			if ( GameConfig.isBackPressed() )
			{
				confirmReturn = false;
				GameConfig.clearKeys();
			}
		} else if (inSubMenu) {
			// Scrolls 4 pixels per press. The limit is the page height minus the view height: 20
			// lines of 16 px give 320, and a 200 px view gives a limit of 120.
			if (GameConfig.isUpPressed() && scrollOffset > 0)
				scrollOffset -= 4;
			if (GameConfig.isDownPressed()
					&& scrollOffset < helpScrollMax
							- helpRects[1].height)
				scrollOffset += 4;
			if (GameConfig.isLeftPressed()) {
				// Adding 5 before the modulo keeps the index positive when stepping left from page
				// 0: (0 - 1 + 5) % 5 = 4. Changing page resets the scroll and recomputes the page
				// height.
				helpSelected = (helpSelected - 1 + 5) % 5;
				scrollOffset = 0;
				helpScrollMax = helpLines[helpSelected].length * GameConfig.font.getHeight();
				GameConfig.clearKeys();

			}
			if (GameConfig.isRightPressed()) {
				helpSelected = (helpSelected + 1 + 5) % 5;
				scrollOffset = 0;
				helpScrollMax = helpLines[helpSelected].length * GameConfig.font.getHeight();
				GameConfig.clearKeys();

			}
			if (GameConfig.isBackPressed()) {
				inSubMenu = false;
				GameConfig.clearKeys();
			}
		} else {
			// Moves the cursor up or down through the five menu names, wrapping at both ends.
			if (GameConfig.isUpPressed())
				menuIndex = (menuIndex - 1 + menuNames.length)
						% menuNames.length;
			if (GameConfig.isDownPressed())
				menuIndex = (menuIndex + 1 + menuNames.length)
						% menuNames.length;
			if (GameConfig.isConfirmPressed()) {
				switch (menuIndex) {
				// Opens the portable shop (shop state 28) with `portableShopPrices` set, except
				// inside an illusion.
				case 0:
					if (GameConfig.inIllusion) {
						SceneActions.addMessage("幻境无法进入",
								true, false);
					} else {
						game.setState(game.shopScreen, false,
								true, true);
						game.shopScreen.setState(28);
						game.shopScreen.portableShopPrices = true;
					}
					break;
				case 1:
					state = 0;
					break;
				// Return to the world map is refused in an illusion, at stage 19 or above, and at
				// stage 8. In a level of type 3 it is allowed before the boss spawns, and after
				// that only when `returnAllowed` is set; everywhere else it asks for confirmation.
				case 2:
					if (GameConfig.inIllusion)
						SceneActions.addMessage("幻境无法返回",
								true, false);
					else if (LevelProgress.stage >= 19 || LevelProgress.stage == 8)
						SceneActions.addMessage("此处不能返回",
								true, false);
					else if (LevelProgress.current.type == 3) {
						if (!map.bossSpawned)
							confirmReturn = true;
						else if (GameConfig.returnAllowed)
							confirmReturn = true;
						else if (!GameConfig.returnAllowed)
							SceneActions.addMessage(
									"此处不能返回", true, false);
					} else {
						confirmReturn = true;
					}
					break;
				case 3:
					if (GameConfig.isConfirmPressed()) {
						// The condition both flips `GameConfig.musicOn` and tests the new value:
						// on restarts the music, off stops it, and each shows a message.
						if (GameConfig.musicOn = !GameConfig.musicOn) {
							game.updateMusic();
							SceneActions.addMessage(
									"音乐开启", true, false);
						} else {
							game.stopMusic();
							SceneActions.addMessage(
									"音乐关闭", true, false);
						}
					}
					break;
				case 4:
					// Opens the help pages on the last topic viewed and sizes its scroll range.
					inSubMenu = true;
					helpScrollMax = helpLines[helpSelected].length * GameConfig.font.getHeight();
					break;
				default:
					break;
				}
			}
			GameConfig.isLeftSoftPressed();
			// Back closes the menu and returns to free play; the keys are then cleared on every
			// frame in the main list.
			if ( GameConfig.isBackPressed() )
			{
				state = 0;
			}
			GameConfig.clearKeys();
		}
	}

	/**
	 * Uses at most one potion of each kind per call, and only while the leader is not dying and
	 * auto-use is on. Health and mana refill when they fall below 35% of their maximum; spirit
	 * refills when it falls below a flat 40.
	 */
	private void useConsumables() {
		if (((HudMenu) getMainHero()).dying)
			return;
		if (!GameConfig.autoUseItems)
			return;
		Item2 item;
		// Example: max HP 400 gives a threshold of 400 * 35 / 100 = 140. At 100 HP, a potion with
		// `hpPercent` 50 adds 200, reaching 300, and the result is capped at the maximum.
		if (GameConfig.playerStats.getStat(1) < (GameConfig.playerStats.getStat(7) * 35 / 100)
				&& (item = GameConfig.inventory.findByType(0)) != null) {
			if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
				GameConfig.playerStats.hp += item.hpPercent * GameConfig.playerStats.getStat(7) / 100;
				if (GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7))
					GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
				GameConfig.inventory.removeItem(item);
				// When the potion used was the last one of its type, a second toast tells the
				// player to buy more.
				if (GameConfig.inventory.findByType(0) == null) {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
					SceneActions.addToast( "请进右软购买生命道具");
				} else {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
				}
			}
		}
		// Mana follows the same steps with stats 2 and 8 and the item's `mpPercent`.
		if (GameConfig.playerStats.getStat(2) < (GameConfig.playerStats.getStat(8) * 35 / 100)
				&& (item = GameConfig.inventory.findByType(1)) != null) {
			if (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
				GameConfig.playerStats.mp += item.mpPercent * GameConfig.playerStats.getStat(8) / 100;
				if (GameConfig.playerStats.mp > GameConfig.playerStats.getStat(8))
					GameConfig.playerStats.mp = GameConfig.playerStats.getStat(8);
				GameConfig.inventory.removeItem(item);
				if (GameConfig.inventory.findByType(1) == null) {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
					SceneActions.addToast( "请进右软购买灵力道具");
				} else {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
				}
			}
		}
		// Spirit uses a fixed amount per item rather than a percentage, capped at `maxSpirit`.
		if (GameConfig.playerStats.spirit < 40
				&& (item = GameConfig.inventory.findByType(2)) != null) {
			if (GameConfig.playerStats.spirit < GameConfig.playerStats.maxSpirit) {
				GameConfig.playerStats.spirit += item.spiritAmount;
				if (GameConfig.playerStats.spirit > GameConfig.playerStats.maxSpirit)
					GameConfig.playerStats.spirit = GameConfig.playerStats.maxSpirit;
				GameConfig.inventory.removeItem(item);
				if (GameConfig.inventory.findByType(2) == null) {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
					SceneActions.addToast( "请进右软购买元神道具");
				} else {
					SceneActions.addToast(new StringBuffer()
							.append("已使用").append(item.name)
							.toString());
				}
			}
		}
	}

	/**
	 * Swaps 0 with 1 and 2 with 3, and maps any other value to 0. It is used to turn the hero to
	 * face whatever hit it.
	 */
	private static int mirrorDirection(int dir) {
		switch (dir) {
		case 0:
			return 1;
		case 1:
			return 0;
		case 2:
			return 3;
		case 3:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Pushes a pickup line into the three-slot log: the oldest line drops out, and the new one
	 * gets 20 frames in slot 2.
	 */
	public final void addMessage(String message) {
		for (int i = 0; i < 2; i++) {
			messages[i] = messages[i + 1];
			messageTimers[i] = messageTimers[i + 1];
		}
		messages[2] = message;
		messageTimers[2] = 20;
	}

	/**
	 * Runs one frame of world simulation in a fixed order: enemy contact and hero attacks, actor
	 * movement, effect culling, gem pickups and item hits, then drop collection. Each removal pass
	 * goes through `toRemove` so that no `Vector` is changed while it is being walked.
	 */
	private void updateEntities() {
		if (GameConfig.enemiesActive) {
			for (int i = 0; i < enemies.size(); i++) {
				// Every entry in `enemies` is cast to `Boss`. Enemies in action 11 or 12 neither
				// hurt nor take hits.
				Boss boss = (Boss) enemies.elementAt(i);
				boss.update();
				if (boss.action != 11 && boss.action != 12) {
					// Contact on the two enemy checks turns the hero away from the enemy's facing
					// and calls `takeHit` with 0 or 1000; only the first matching check applies.
					if (boss.collides(getMainHero(), 1, 0)) {
						getMainHero().setDirection(mirrorDirection(boss.getDirection()));
						getMainHero().takeHit(0, 0, boss);
					} else if (boss.collides(getMainHero(), 2, 0)) {
						getMainHero().setDirection(mirrorDirection(boss.getDirection()));
						getMainHero().takeHit(0, 1000, boss);
					}
					// The hero's attack checks go from 4 down to 1, and only the first match
					// damages the enemy.
					if (boss.collides(getMainHero(), 0, 4))
						boss.takeHit(getMainHero().getDirection(), 1000, getMainHero());
					else if (boss.collides(getMainHero(), 0, 3))
						boss.takeHit(getMainHero().getDirection(), 1, getMainHero());
					else if (boss.collides(getMainHero(), 0, 2))
						boss.takeHit(getMainHero().getDirection(), 1000, getMainHero());
					else if (boss.collides(getMainHero(), 0, 1)) {
						boss.takeHit(getMainHero().getDirection(), 0, getMainHero());
						getMainHero();
					}
				}
			}

			// Removes from the map each enemy that matches an entry in `toRemove`, then empties
			// the list for the effects pass.
			for (int i = 0; i < toRemove.size(); i++) {
				for (int j = 0; j < enemies.size(); j++) {
					if (enemies.elementAt(j).equals(
							toRemove.elementAt(i))) {
						Boss boss = (Boss) enemies.elementAt(j);
						map.removeActor(boss);
						break;
					}
				}
			}
			toRemove.removeAllElements();
		}
		// Moves every actor in the map's linked list, the heroes included.
		for (Actor a = this.map.actors.head; a != null; a = a.next) {
			a.updateMovement(this.map);
		}
		// Effects that have left the camera view or are dead are marked, then taken out of both
		// `effects` and the map's actor list.
		for (int i = 0; i < effects.size(); i++) {
			ScriptEffect eff = (ScriptEffect) effects.elementAt(i);
			eff.update();
			if (!eff.overlapsView(map.cameraX, map.cameraY, GameConfig.canvasWidth,
					GameConfig.canvasHeight))
				toRemove.addElement(eff);
			else if (eff.dead)
				toRemove.addElement(eff);
		}

		for (int i = 0; i < toRemove.size(); i++) {
			for (int j = 0; j < effects.size(); j++) {
				if (effects.elementAt(j) == toRemove.elementAt(i)) {
					ScriptEffect eff = (ScriptEffect) effects.elementAt(j);
					effects.removeElement(eff);
					map.actors.remove(eff);
					break;
				}
			}
		}
		toRemove.removeAllElements();
		// A gem is marked for removal when it is off screen, disabled or dead; every other path
		// ends in `continue` and skips the mark.
		for (int i = 0; i < gems.size(); i++) {
			Item item = (Item) gems.elementAt(i);
			if (item.overlapsView(map.cameraX, map.cameraY, GameConfig.canvasWidth, GameConfig.canvasHeight)) {
				if (item.enabled && !item.dead) {
					if (item.kind == 1) {
						// Type 299 is an essence pickup: it is collected once the hero is within
						// 10, and disabling it stops a second pickup before the gem is removed.
						if (item.typeId == 299) {
							if (item.isNear(getMainHero(), 10)) {
								item.enabled = false;
								// Example: a player at level 17 and an item at level 10 gives 17 -
								// 4 - 10 = 3 levels over, so a reward of 50 becomes 50 * 40 / 100
								// = 20. At level 20 the factor falls below zero, and the reward is
								// raised to 1.
								int reward = item.stats.reward;
								// reward shrinks by 20% per level the player is above the item's level
								if (GameConfig.playerStats.level - 4 > item.stats.level
										&& (reward = reward * (100 - (GameConfig.playerStats.level - 4 - item.stats.level) * 20) / 100) <= 0) {
									reward = 1;
								}
								Animator.essence += reward;
								addMessage(new StringBuffer()
										.append("精元x").append(reward)
										.toString());
								// Form experience for categories 4, 5 and 6 gets the item's full
								// reward, not the reduced essence amount.
								switch (item.stats.category) {
								case 4:
									Animator.formExp[2] += item.stats.reward;
									break;
								case 5:
									Animator.formExp[1] += item.stats.reward;
									break;
								case 6:
									Animator.formExp[3] += item.stats.reward;
									break;
								default:
									break;
								}
							}
							continue;
						}
						// Other kind 1 items hurt the hero, pushing it in direction 2 or 3
						// depending on which way the item faces; kind 0 items hurt every enemy in
						// the same way.
						if (item.collides(getMainHero(), 1, 0)) {
							getMainHero().takeHit(item.facing == 0 ? 2 : 3, 0, item);
							continue;
						}
						if (item.collides(getMainHero(), 2, 0)) {
							getMainHero().takeHit(item.facing == 0 ? 2 : 3, 1000, item);
						}
						continue;
					}
					if (item.kind == 0) {
						for (int j1 = 0; j1 < enemies.size(); j1++) {
							Boss boss = (Boss) enemies.elementAt(j1);
							if (item.collides(boss, 1, 0))
								boss.takeHit(item.facing == 0 ? 2 : 3, 0, item);
							else if (item.collides(boss, 2, 0)) {
								boss.takeHit(item.facing == 0 ? 2 : 3, 1000, item);
							}
						}
					}
					continue;
				}
			}
			toRemove.addElement(item);
		}

		for (int i = 0; i < toRemove.size(); i++) {
			for (int j = 0; j < gems.size(); j++) {
				if (gems.elementAt(j).equals(toRemove.elementAt(i))) {
					Item item = (Item) gems.elementAt(j);
					gems.removeElement(item);
					map.actors.remove(item);
					break;
				}
			}
		}
		toRemove.removeAllElements();
		// A drop is removed as soon as it is dead. If it was collected, an item named as money
		// adds its amount to the purse, and any other item goes into the inventory.
		for (int i = 0; i < drops.size(); i++) {
			Drop drop = (Drop) drops.elementAt(i);
			if (drop.dead) {
				if (drop.collected) {
					if (drop.item.name.equals( "金钱")) {
						Animator.money += drop.item.amount;
						addMessage(new StringBuffer()
								.append("金钱x").append(drop.item.amount)
								.toString());
					} else {
						GameConfig.inventory.addItem(drop.item);
						addMessage(new StringBuffer()
								.append(drop.item.name)
								.append("x1").toString());
					}
				}
				toRemove.addElement(drop);
			} else {
				drop.tick();
			}
		}
		for (int i = 0; i < toRemove.size(); i++) {
			for (int j = 0; j < drops.size(); j++) {
				if (drops.elementAt(j).equals(toRemove.elementAt(i))) {
					Drop drop = (Drop) drops.elementAt(j);
					drops.removeElement(drop);
					break;
				}
			}
		}
		toRemove.removeAllElements();
	}

	/**
	 * Draws the screen for `state`. Every case draws the world first and then its overlay, and
	 * states without a case draw nothing.
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			paintWorld(g);
			break;

		case 1:
			paintWorld(g);
			g.setColor( 0 );
			g.fillRect( 0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight );
			g.setFont( GameConfig.boldFont );
			// Game over covers the world with a black fill and draws two centred lines in colour.
			MessageDrawer.drawTextColored( g, "英雄请重新来过！", GameConfig.canvasWidth / 2, GameConfig.canvasHeight / 2, 65, -16777216, -65536 );
			g.setFont( GameConfig.font );
			MessageDrawer.drawTextColored( g, "按5键退出", GameConfig.canvasWidth / 2, GameConfig.canvasHeight - 10, 65, -16777216, -65536 );
			break;

		case 5: {
			paintWorld(g);
			uiAnim.getFrame(5).draw(g, GameConfig.canvasWidth / 2, GameConfig.screenHeight / 2);
			String text = "超值商店";
			// Centres the title in `shopRects[0]`. The text is drawn at four one-pixel offsets in
			// the outline colour and then in white on top, which gives it an outline.
			int drawX = centerX + shopRects[0].x + (shopRects[0].width - GameConfig.font.stringWidth(text)) / 2;
			int drawY = centerY + shopRects[0].y;
			g.setColor(16777215);
			g.setColor(255);
			g.drawString(text, drawX + 1, drawY, 0);
			g.drawString(text, drawX - 1, drawY, 0);
			g.drawString(text, drawX, drawY + 1, 0);
			g.drawString(text, drawX, drawY - 1, 0);
			g.setColor(16777215);
			g.drawString(text, drawX, drawY, 0);
			// Shop rows use `shopRects[i + 2]`, with the name drawn at the left and the price
			// right-aligned (anchor 24). Row 3 shows the current weapon's name and a label set by
			// its state, row 4 blinks red whenever `animFrame % 4 < 2`, and row 2 keeps the
			// default label.
			for (int i = 0; i < shopItemNames.length; i++) {
				if (i == 0)
					uiAnim.getFrame(2).draw(g,
							centerX + shopRects[i + 2].x,
							centerY + shopRects[i + 2].y);
				if (i == 3) {
					shopItemNames[i] =
							Animator.nameOf( Animator.weaponTable[ Animator.weaponIndex() ][ 0 ] );
				}
				g.drawString(shopItemNames[i],
						centerX + shopRects[i + 2].x + 2,
						centerY + shopRects[i + 2].y
								+ (shopRects[i + 2].height - GameConfig.font.getHeight()) / 2, 0);
				priceLabel = "2元";
				if (i == 3) {
					if ( Animator.weaponState() == 0 )
					{
						priceLabel = "未开启";
					}
					else if ( Animator.weaponState() == 2 )
					{
						priceLabel = "已购买";
					}
					else
					{
						priceLabel = "金钱";
					}
				} else if (i != 2) {
					if (i == 4) {
						priceLabel = "免费";
						if (animFrame % 4 < 2)
							g.setColor(0xff0000);
					}
				}
				g.drawString(priceLabel,
						centerX + shopRects[i + 2].x + shopRects[i + 2].width - 2,
						centerY + shopRects[i + 2].y
								+ (shopRects[i + 2].height - GameConfig.font.getHeight()) / 2, 24);
			}

			// The blink counter wraps at 120, so the modulo-4 pattern keeps repeating.
			animFrame++;
			if (animFrame >= 120)
				animFrame = 0;
			// Draws the player's money as glyphs centred in `shopRects[1]`.
			GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
					centerX + shopRects[1].x + shopRects[1].width / 2,
					centerY + shopRects[1].y + shopRects[1].height / 2, 1, 2, 0);
			break;
		}

		// Pause menu: the task text is drawn in the first two rects, the cursor frame marks
		// `menuIndex`, option 0 is drawn red and the rest white, and the money goes in
		// `menuRects[2]`.
		case 6:
			paintWorld(g);
			uiAnim.getFrame(1).draw(g, GameConfig.canvasWidth / 2, GameConfig.screenHeight / 2);
			taskText.draw(g,
					centerX + menuRects[0].x,
					centerY + menuRects[0].y + (menuRects[0].height - GameConfig.lineHeight) / 2,
					0);
			taskText.draw(g,
					centerX + menuRects[1].x,
					centerY + menuRects[1].y + (menuRects[1].height - GameConfig.lineHeight) / 2,
					1);
			for (int i = 0; i < menuNames.length; i++) {
				if (i == menuIndex)
					uiAnim.getFrame(2).draw(g,
							centerX + menuRects[i + 3].x,
							centerY + menuRects[i + 3].y);
				if (i == 0)
					g.setColor(0xff0000);
				else
					g.setColor(0xffffff);
				int tx = centerX + menuRects[i + 3].x + (menuRects[i + 3].width - GameConfig.font.stringWidth(menuNames[i])) / 2;
				int ty = centerY + menuRects[i + 3].y + (menuRects[i + 3].height - GameConfig.font.getHeight()) / 2;
				g.drawString(menuNames[i], tx, ty, 0);
			}

			GlyphRenderer.drawSymbols(g, String.valueOf(Animator.money),
					centerX + menuRects[2].x + menuRects[2].width / 2,
					centerY + menuRects[2].y + menuRects[2].height / 2,
					1, 2, 0);
			if (inSubMenu) {
				uiAnim.getFrame(3).draw(g, centerX, centerY);
				int textCx = centerX + helpRects[0].x + (helpRects[0].width - GameConfig.font.stringWidth("游戏帮助")) / 2;
				int textCy = centerY + helpRects[0].y + (helpRects[0].height - GameConfig.font.getHeight()) / 2;
	            g.setColor( 4854016 );
	            g.drawString( "游戏帮助", textCx - 1, textCy, 0 );
	            g.drawString( "游戏帮助", textCx + 1, textCy, 0 );
	            g.drawString( "游戏帮助", textCx, textCy - 1, 0 );
	            g.drawString( "游戏帮助", textCx, textCy + 1, 0 );
	            g.setColor( 16769155 );
	            g.drawString( "游戏帮助", textCx, textCy, 0 );
				// Clips the drawing to the help text rect, so lines moved up by `scrollOffset` are
				// cut at its edges. The clip is then reset to the full canvas before the page
				// counter is drawn.
				g.setClip(centerX + helpRects[1].x, centerY
						+ helpRects[1].y, helpRects[1].width,
						helpRects[1].height);
				g.setColor(0xffffff);
				for (int i = 0; i < helpLines[helpSelected].length; i++)
					g.drawString(helpLines[helpSelected][i],
							centerX + helpRects[1].x, centerY
									+ helpRects[1].y
									- scrollOffset
									+ g.getFont().getHeight() * i, 20);

				g.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
				int pageX = centerX + helpRects[2].x + (helpRects[2].width / 2);
				GlyphRenderer.drawSymbols(g, String.valueOf(helpSelected
						+ 1 + "/" + helpLines.length), pageX, centerY
						+ helpRects[2].y + helpRects[2].height / 2, 1, 2, 0);
			}
			// The confirmation dialog is drawn last, over the help page, and its two lines are
			// centred on the canvas.
			if (confirmReturn) {
				uiAnim.getFrame(4).draw(g, centerX, centerY);
				g.setFont(GameConfig.font);
				g.setColor(0xffffff);
				g.drawString("是否花费金钱150", (GameConfig.canvasWidth - GameConfig.font.stringWidth("是否花费金钱150")) / 2, GameConfig.canvasHeight / 2 - GameConfig.lineHeight, 0);
				g.drawString("返回大地图？", (GameConfig.canvasWidth - GameConfig.font.stringWidth("返回大地图？")) / 2, GameConfig.canvasHeight / 2, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Draws the world layer and everything shown over it, in order, with the fade drawn last so it
	 * covers all the rest.
	 */
	public final void paintWorld(Graphics g) {
		map.paint(g, 0, 0, true);
		for (int i = 0; i < gems.size(); i++) {
			Item item = (Item) gems.elementAt(i);
			if (item.overlapsView(map.cameraX, map.cameraY, GameConfig.canvasWidth, GameConfig.canvasHeight) && item.visible
					&& !item.dead && item.kind == 1 && item.typeId == 299 && item.isNear(getMainHero(), 30)) {
				item.drawOverlay(g, map.cameraX, map.cameraY);
			}
		}
		// Timers are decremented here, so a message lasts 20 painted frames. Anchor 40
		// right-aligns each line on its baseline; slot 2 sits at canvasHeight - 33, and each older
		// slot is one font height plus 1 higher.
		for (int i = 2; i >= 0; i--) {
			messageTimers[i]--;
			if (messageTimers[i] > 0) {
				String message = messages[i];
				int x = GameConfig.screenWidth - 4;
				int y = GameConfig.canvasHeight - 33 - (2 - i) * (GameConfig.font.getHeight() + 1);
				g.setFont(GameConfig.font);
				g.setColor(4854016);
				g.drawString(message, x - 1, y, 40);
				g.drawString(message, x + 1, y, 40);
				g.drawString(message, x, y - 1, 40);
				g.drawString(message, x, y + 1, 40);
				g.setColor(16769155);
				g.drawString(message, x, y, 40);
			}
		}
		// Shows a name box for the first actor, other than the hero, that is visible, ahead of the
		// hero and closer than 32. The loop stops at that actor even if its name is empty.
		for (Actor a = map.actors.head; a != null; a = a.next) {
			if (a.id != getMainHero().id) {
				if (a.visible
						&& getMainHero().isAhead(a)
						&& getMainHero().distanceTo(a) < 32) {
					int centerX = GameConfig.canvasWidth >> 1;
					if (a.spriteName != null && !a.spriteName.equals( "" ) )
					{
						int recWidth = GameConfig.font.stringWidth( a.spriteName ) + 10;
						int recHeight = GameConfig.lineHeight + 10;
						int recX = ( GameConfig.canvasWidth - GameConfig.font.stringWidth( a.spriteName ) >> 1 ) - 5;
						int recY = GameConfig.lineHeight;
						MessageDrawer.drawBox( g, recX, recY, recWidth, recHeight, 8046847, 1148086 );
						g.setColor( 0xFFFFFF );
						MessageDrawer.drawText( g, a.spriteName, centerX, GameConfig.lineHeight + 5, 17 );
					}
					break;
				}
			}
		}
		if (effectType > 0) {
			switch (effectType) {
			// Each frame every raindrop draws a new random streak, slanted by the speed. When a
			// drop's timer is 0, the end of its streak becomes a splash point and the timer
			// restarts at 3.
			case 1: {
				g.setColor(0xffffff);
				for (int i = 0; i < particleCount; i++) {
					int x = Utils.nextPositiveInt() % GameConfig.canvasWidth;
					int y = Utils.nextPositiveInt() % GameConfig.canvasHeight;
					int rainLen = Utils.nextPositiveInt() % particleRange + particleMinLen;
					g.drawLine(x - rainLen * particleSpeed / 10, y, x, y + rainLen);
					if (rainTimer[i] == 0) {
						rainX[i] = x;
						rainY[i] = y + rainLen;
						rainTimer[i] = 3;
					} else {
						rainTimer[i]--;
					}
				}

				for (int i = 0; i < particleCount; i++) {
					if (rainTimer[i] > 1) {
						g.drawLine(rainX[i] - 3 - rainTimer[i], rainY[i] - 3, rainX[i] - 3 - rainTimer[i], rainY[i] - 3);
						g.drawLine(rainX[i] + 3 + rainTimer[i], rainY[i] - 3, rainX[i] + 3 + rainTimer[i], rainY[i] - 3);
					}
					// The ripple changes size with the timer: at 3 the ellipse is 10 by 6, at 2 it
					// is 7 by 4, and at 0 it is 1 by 0.
					g.drawArc(rainX[i] - rainTimer[i], rainY[i] + (6 - rainTimer[i]), 10 - (3 - rainTimer[i]) * 3, 6 - (3 - rainTimer[i] << 1), 0, 360);
				}
				break;
			}
			case 2: {
				// While a gust is active, every flake moves one extra pixel per frame in the
				// gust's direction; a new 120-frame gust starts only when `Utils.rollRare(1, 100)`
				// succeeds.
				if (gustTimer > 0) {
					--gustTimer;
					switch (gustDirection) {
					case 0:
						for (int i = 0; i < snowY.length; i++)
							snowY[i]++;
						break;

					case 1:
						for (int i = 0; i < snowY.length; i++)
							snowY[i]--;
						break;

					case 2:
						for (int i = 0; i < snowX.length; i++)
							snowX[i]--;
						break;

					case 3:
						for (int i = 0; i < snowX.length; i++)
							snowX[i]++;
						break;

					default:
						break;
					}

				} else {
					gustTimer = Utils.rollRare(1, 100) ? 120 : 0;
					if (gustTimer > 0)
						gustDirection = Utils.nextPositiveInt() % 4;
				}
				g.setColor(0xffffff);
				for (int i = 0; i < snowX.length; i++)
					g.drawRect(snowX[i], snowY[i], snowSize[i], snowSize[i]);

				// (snowTick + 20) % 19 equals (snowTick + 1) % 19, so a random subset of flakes
				// gets a new drift every 19 frames.
				snowTick = (snowTick + 20) % 19;
				if (snowTick == 0) {
					int start = Utils.nextPositiveInt() % 10;
					int step = Utils.nextPositiveInt() % 10 + 1;
					for (int i = start; i < snowX.length; i += step) {
						snowLeft[i] = Utils.nextPositiveInt() % 2 == 0;
						snowSpeed[i] = Utils.nextPositiveInt() % 2 + effectSpeed;
						snowVy[i] = 1 + Utils.nextPositiveInt() % 2;
					}

				}
				for (int i = 0; i < snowX.length; i++) {
					snowY[i] += snowVy[i];
					snowX[i] = snowLeft[i] ? snowX[i] - snowSpeed[i] : snowX[i] + snowSpeed[i];
					snowX[i] %= GameConfig.canvasWidth;
					// A flake that falls past the bottom edge respawns at the top with a new x,
					// drift, fall speed and size.
					if (snowY[i] >= GameConfig.canvasHeight) {
						snowY[i] = 0;
						snowX[i] = Utils.nextPositiveInt() % GameConfig.canvasWidth;
						snowLeft[i] = Utils.nextPositiveInt() % 2 == 0;
						snowSpeed[i] = Utils.nextPositiveInt() % 2 + effectSpeed;
						snowVy[i] = 1 + Utils.nextPositiveInt() % 2;
						snowSize[i] = Utils.nextPositiveInt() % 3 <= 0 ? 1 : 0;
					}
				}

				break;
			}
			case 3: {
				paintFog(g);
				break;
			}
			default:
				break;
			}
		}

		// While the shop glow is on, its animation advances and is drawn at the canvas centre, and
		// every sparkle updates.
		if (shopVisible) {
			shopAnim.advance(0, -1);
			shopAnim.draw(g, GameConfig.canvasWidth / 2, GameConfig.canvasHeight / 2);
			for (int i = 0; i < sparkles.length; i++)
				sparkles[i].update();
		}
		if (Config.showTriggers) {
			for (int i = 0; i < map.triggers.size(); i++) {
				Entity entity = (Entity) map.triggers.elementAt(i);
				int camX = map.cameraX;
				int camY = map.cameraY;
				g.setColor(-16776961);
				g.drawRect(entity.bounds.x - camX,
						entity.bounds.y - camY,
						entity.bounds.width, entity.bounds.height);
			}
		}
		// The intro covers the world with black. It reveals one line every 20 ticks over a centred
		// image between 30-pixel bars at the top and bottom, and shows the skip label once all
		// lines are out.
		if ( showIntro )
		{
			g.setColor( 0 );
			g.fillRect( 0, 0, 240, 320 );
			g.setColor( 0xFFFFFF );
			g.drawString( "CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0 );
			g.drawImage( introImage, GameConfig.canvasWidth / 2 - introImage.getWidth() / 2, GameConfig.canvasHeight / 2 - introImage.getHeight() / 2, 0 );
			g.setColor( 0 );
			g.fillRect( 0, 0, GameConfig.canvasWidth, 30 );
			g.fillRect( 0, GameConfig.canvasHeight - 30, GameConfig.canvasWidth, 30 );
			for ( int i = 0; i < introLines.length && i < introTick / 20; i++ )
			{
				g.setColor( 0 );
				int x = ( GameConfig.canvasWidth - GameConfig.font.stringWidth( introLines[i] ) ) / 2 ;
				g.drawString( introLines[i], x - 1, introY + GameConfig.lineHeight * i, 0 );
				g.drawString( introLines[i], x + 1, introY + GameConfig.lineHeight * i, 0 );
				g.drawString( introLines[i], x, introY + GameConfig.lineHeight * i - 1, 0 );
				g.drawString( introLines[i], x, introY + GameConfig.lineHeight * i + 1, 0 );
				g.setColor( 0xFFFFFF );
				g.drawString( introLines[i], x, introY + GameConfig.lineHeight * i, 0 );
			}
			g.setColor( 0xFFFFFF );
			if ( introTick > introLines.length * 20 )
			{
				g.drawString( "跳过", GameConfig.screenWidth - GameConfig.font.stringWidth( "跳过" ), GameConfig.screenHeight - GameConfig.lineHeight, 0 );
			}
		}
		paintFade(g);
	}

	/**
	 * Starts a 12-frame fade in the given direction; `paintFade` counts it down.
	 */
	public final void setFadeMode(int mode) {
		fadeMode = mode;
		fadeFrames = 12;
	}

	/**
	 * Covers the canvas with 60 by 80 tiles of the fade image; the grid goes one tile past each
	 * edge, so a width of 240 gives 5 columns. Mode 0 stacks the tiles `fadeFrames` times, from 12
	 * down to 1, and other modes stack them 12 - fadeFrames times, from 0 up to 11. Once their
	 * frames run out, the other modes fill the canvas black on every frame.
	 */
	private void paintFade(Graphics g) {
		if (fadeMode == 0) {
			if (fadeFrames > 0) {
				for (int i = 0; i < fadeFrames; i++) {
					for (int y = 0; y <= GameConfig.canvasHeight / 80; y++) {
						for (int x = 0; x <= GameConfig.canvasWidth / 60; x++)
							g.drawImage(fadeImage, x * 60, y * 80, 0);

					}

				}

				fadeFrames--;
			}
		} 
		else if (fadeFrames > 0) {
			for (int i = 0; i < 12 - fadeFrames; i++) {
				for (int y = 0; y <= GameConfig.canvasHeight / 80; y++) {
					for (int x = 0; x <= GameConfig.canvasWidth / 60; x++)
						g.drawImage(fadeImage, x * 60, y * 80, 0);

				}

			}

			fadeFrames--;
		} else {
			g.setColor(0);
			g.fillRect(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
		}
	}

	public final void setVisible(boolean vis) {
		visible = vis;
	}

	/**
	 * Turning the shop glow on creates 40 sparkles the first time, in two rows of 20 spaced 24 px
	 * apart starting at y 320 and 480, and loads its animation if needed. Turning it off releases
	 * the animation but keeps the sparkles.
	 */
	public final void setShopVisible(boolean vis) {
		shopVisible = vis;
		if (shopVisible && sparkles == null) {
			sparkles = new Sparkle[40];
			for (int i = 0; i < sparkles.length; i++) {
				sparkles[i] = new Sparkle();
				sparkles[i].init(24 * (i % 20), 320 + ( i / 20) * 160, i % 2);
			}

		}
		if (shopVisible && shopAnim == null)
			shopAnim = new AnimationSprite("/A_05");
		if (!shopVisible && shopAnim != null) {
			shopAnim.release();
			shopAnim = null;
		}
	}

	/**
	 * Loads the intro image. The static `showIntro` flag makes both `update` and `paintWorld`
	 * switch to intro handling until it ends or is skipped.
	 */
	public final void startIntro() {
		showIntro = true;
		introImage = Utils.loadImage("/DDT");
	}

	/**
	 * First frees the arrays of the weather currently in use, then stores the new type, amount and
	 * speed and allocates that weather's particles.
	 */
	public final void setEffect(int type, int amount, int speed) {
		switch (effectType) {
		case 1:
			rainX = null;
			rainY = null;
			rainTimer = null;
			break;
		case 2:
			snowX = null;
			snowY = null;
			snowSpeed = null;
			snowVy = null;
			snowSize = null;
			break;
		case 3:
			fogX = null;
			fogY = null;
			fogFirstImage = null;
			fogImage1 = null;
			fogImage2 = null;
			break;
		default:
			break;
		}
		effectType = type;
		effectAmount = amount;
		effectSpeed = speed;
		switch (effectType) {
		case 1:
			// Rain uses amount * 10 drops and snow uses amount << 6 (amount * 64) flakes; fog uses
			// amount blobs directly.
			particleCount = effectAmount * 10;
			particleMinLen = 10;
			particleRange = 30 - Math.abs(effectSpeed) * 5;
			particleSpeed = effectSpeed;
			rainX = new int[particleCount];
			rainY = new int[particleCount];
			rainTimer = new int[particleCount];
			for (int i = 0; i < particleCount; i++)
				rainTimer[i] = Utils.nextPositiveInt() % 3;
			break;
		case 2:
			particleCount = effectAmount << 6;
			snowX = new int[particleCount];
			snowY = new int[particleCount];
			snowLeft = new boolean[particleCount];
			snowSpeed = new int[particleCount];
			snowVy = new int[particleCount];
			snowSize = new int[particleCount];
			for (int i = 0; i < snowX.length; i++) {
				snowX[i] = Utils.nextPositiveInt() % GameConfig.canvasWidth;
				snowY[i] = Utils.nextPositiveInt() % GameConfig.canvasHeight;
				snowLeft[i] = Utils.random.nextInt() % 2 == 0;
				snowSpeed[i] = Utils.nextPositiveInt() % 2 + effectSpeed;
				snowVy[i] = 1 + Utils.nextPositiveInt() % 2;
				snowSize[i] = Utils.nextPositiveInt() % 3 <= 0 ? 1 : 0;
			}

			break;
		case 3:
			// Fog uses a background tile from the map plus two cloud images, and places each cloud
			// at a random spot in map pixels rather than screen pixels.
			fogTile = map.getImage("UI_02", 0);
			fogImage1 = Utils.loadImage("/fog01.png");
			fogImage2 = Utils.loadImage("/fog02.png");
			particleCount = effectAmount;
			fogSpeed = new int[particleCount];
			fogX = new int[particleCount];
			fogY = new int[particleCount];
			fogFirstImage = new boolean[particleCount];
			for (int i = 0; i < particleCount; i++) {
				fogX[i] = Utils.nextIntBelow(map.pixelWidth);
				fogY[i] = Utils.nextIntBelow(map.pixelHeight);
				fogFirstImage[i] = Utils.coinFlip();
				// nextSignedBelow(10) at or below zero sends the blob left at -speed, otherwise
				// right at +speed.
				fogSpeed[i] = Utils.nextSignedBelow(10) <= 0 ? -effectSpeed
						: effectSpeed;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Tiles the background one extra tile past the right and bottom edges. Each cloud is then
	 * drawn relative to the camera and moved by its speed.
	 */
	private void paintFog(Graphics g) {
		for (int i = 0; i < GameConfig.canvasWidth / fogTile.getWidth() + 1; i++) {
			for (int j = 0; j < GameConfig.canvasHeight / fogTile.getHeight() + 1; j++)
				g.drawImage(fogTile, i * fogTile.getWidth(), j
						* fogTile.getHeight(), 20);

		}

		for (int i = 0; i < particleCount; i++) {
			g.drawImage(fogFirstImage[i] ? fogImage1 : fogImage2, fogX[i]
					- map.cameraX, fogY[i] - map.cameraY, 20);
			fogX[i] += fogSpeed[i];
			// A cloud that leaves the map on one side re-enters from the other side at a new
			// random height, placed just off the edge by its own image width.
			if (fogX[i] > map.pixelWidth) {
				fogX[i] = -(fogFirstImage[i] ? fogImage1
						.getWidth() : fogImage2.getWidth());
				fogY[i] = Utils.nextIntBelow(map.pixelHeight);
			} else if ((fogFirstImage[i] ? fogImage1.getWidth()
					: fogImage2.getWidth())
					+ fogX[i] < 0) {
				fogX[i] = map.pixelWidth;
				fogY[i] = Utils.nextIntBelow(map.pixelHeight);
			}
		}

	}

	/**
	 * Starts a new game: it resets the record counts, the variables and the battle state, then
	 * rebuilds the party and enables the current leader.
	 */
	public final void resetToStart() {
		if (Config.debug)
			System.out
					.println("MapManager.initDefaultStart()");
		for (int i = 0; i < GameConfig.records.length; i++)
			GameConfig.records[i].count = 0;
		GameConfig.variables.clear();
		BattleScreen.reset();
		createHeroes();
		for ( int i = 0; i < heroes.length; i++ )
		{
			heroes[i].enabled = false;
		}
		setMainHero( this.mainHeroIndex );
		GameConfig.progressIndex = 0;
	}

	/**
	 * Rebuilds the party and its follow chain from the saved `mainHeroIndex`; `load` uses it after
	 * reading the save.
	 */
	public final void reloadHeroes() {
		if (Config.debug)
			System.out
					.println("MapManager.initDefaultStart()");
		createHeroes();
		for ( int i = 0; i < heroes.length; i++ )
		{
			heroes[i].enabled = false;
		}
		setMainHero( mainHeroIndex );
	}

	/**
	 * Picks the hero's start tile and facing before loading the map. Stage 19 and up, or a left
	 * exit whose neighbour cell has type 500, gives tile (5, 17) facing 3; a right exit into such
	 * a cell gives (43, 17) facing 2; stage 0 always gives (43, 17). In other cases the existing
	 * `Config.startX` and `startY` are kept.
	 */
	public final void openMap() {
		if (LevelProgress.stage >= 19) {
			getMainHero().setDirection(3);
			Config.startX = 5;
			Config.startY = 17;
		} else if (LevelProgress.current.exits[2] == 1
				&& LevelProgress.column - 1 >= 0
				&& LevelProgress.grid[LevelProgress.row][LevelProgress.column - 1] != null
				&& LevelProgress.grid[LevelProgress.row][LevelProgress.column - 1].type == 500) {
			getMainHero().setDirection(3);
			Config.startX = 5;
			Config.startY = 17;
		} else if (LevelProgress.current.exits[3] == 1
				&& LevelProgress.column + 1 < LevelProgress.grid[0].length
				&& LevelProgress.grid[LevelProgress.row][LevelProgress.column + 1] != null
				&& LevelProgress.grid[LevelProgress.row][LevelProgress.column + 1].type == 500) {
			getMainHero().setDirection(2);
			Config.startX = 43;
			Config.startY = 17;
		}
		if (LevelProgress.stage == 0) {
			getMainHero().setDirection(2);
			Config.startX = 43;
			Config.startY = 17;
		}
		SceneActions.loadMap( game, LevelProgress.current.mapName, Config.startX, Config.startY );
		// After the map loads, the scene script named by `Config.sceneName` is loaded and run with
		// the leader.
		BattleScreen.run(BattleScreen.loadScript(
				(new StringBuffer()).append("/").append(Config.sceneName).toString(),
				heroes[mainHeroIndex], true));
	}

	/**
	 * Writes the leader index and then the map state; `load` must read them back in the same
	 * order.
	 */
	public final void save(SaveWriter writer) {
		writer.writeInt(mainHeroIndex);
		map.saveState(writer);
	}

	public final void load(DataInputStream in) throws IOException
	{
		// Reads the leader index first, then the map's start position, and rebuilds the heroes
		// last so they pick up the restored index.
		mainHeroIndex = in.readInt();
		map.readStartPosition( in );
		reloadHeroes();
	}

	/**
	 * Clears each hero's list links and detaches it before adding it, so no hero keeps a link into
	 * the old list.
	 */
	public final void addHeroesTo(ActorList actorList) {
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].previous = null;
			heroes[i].next = null;
		}

		for (int i = 0; i < heroes.length; i++) {
			heroes[i].detach();
			actorList.add(heroes[i]);
		}

	}

	/**
	 * Puts every hero on the same point; the follow chain spreads them out again as they move.
	 */
	public final void moveHeroes(int x, int y) {
		for (int i = 0; i < heroes.length; i++)
			heroes[i].setPosition(x, y);

	}

	/**
	 * Releases the game's resources and clears the map. The five effects are disposed together,
	 * with `eg10Effect` standing for the whole set, and nulled so `initEffects` will build them
	 * again.
	 */
	public final void release() {
		game.releaseResources();
		map.clear();
		if (eg10Effect != null) {
			eg10Effect.dispose();
			eg10Effect = null;
			eg11Effect.dispose();
			eg11Effect = null;
			eg15Effect.dispose();
			eg15Effect = null;
			eg08Effect.dispose();
			eg08Effect = null;
			eg07Effect.dispose();
			eg07Effect = null;
		}
	}

	/**
	 * Rebuilds the map images and recreates the effects after a `release`.
	 */
	public final void init() {
		map.rebuildImages();
		initEffects();
	}

	public final void clearHeroQueues()
	{
		for (int i = 0; i < heroes.length; i++) {
			Actor hero = heroes[i];
			// runQueue is cleared only when moveQueue exists; both counters are reset either way.
			if (hero.moveQueue != null) {
				hero.moveQueue.removeAllElements();
				hero.runQueue.removeAllElements();
			}
			hero.pendingSteps = 0;
			hero.pendingMoves = 0;
		}
	}

	/**
	 * Updates the leader, clears the message queue, switches to the world map screen and saves to
	 * slot 0, with `saveMode` set to 2 during the save and 1 afterwards.
	 */
	private void autoSave() 
	{
		((HudMenu) getMainHero()).update();
		GameMain.clearMessageQueue();
		game.setState( game.mapScreen, true, true, true );
		GameConfig.saveMode = 2;
		game.overlayManager.saveSlot(0);
		GameMain.saveData();
		SceneActions.addMessage("已自动存档", false, false);
		GameConfig.saveMode = 1;
		GameConfig.autoSaved = true;
	}
	
	// splits the text at '|' or when a line gets wider than maxWidth - 25
	private void wrapMessage(String text, int maxWidth)
	{
	    // The lines build up in `wrappedLines`. The width is checked before each character is
	    // appended, so a character that arrives after the limit is reached starts the next line,
	    // and '|' itself is dropped. The last line is always added, even when it is empty.
	    wrappedLines.removeAllElements();
	    StringBuffer line = new StringBuffer();

	     for (int i = 0; i < text.length(); i++) {
	         if (GameConfig.font.stringWidth(line.toString()) <= maxWidth - 25
	                 && text.charAt(i) != '|') {
	             line.append(text.charAt(i));

	         } else {
	             wrappedLines.addElement(line.toString());

	             line.delete(0, line.toString().length());
	             if (text.charAt(i) != '|') {
	                 line.append(text.charAt(i));
	             }

	         }

	     }

	     wrappedLines.addElement(line.toString());
	}
	
	/**
	 * With touch enabled, each press inside a corner box sends the matching key code: -6 for the
	 * left box and -7 for the right box. During the intro the right box sends -7 even when touch
	 * is off.
	 */
	public final void onPointerPressed( int x, int y )
	{
        if (GameConfig.touchEnabled) {
            if (Utils.inBounds(new Point(x, y), hitBoxes[0])) {
                GameConfig.pressKey(-6);
            }
            if (Utils.inBounds(new Point(x, y), hitBoxes[1])) {
                GameConfig.pressKey(-7);
            }
        }
        if(showIntro && Utils.inBounds(new Point(x,y), hitBoxes[1])) {
            GameConfig.pressKey(-7);
        }
	}
}
