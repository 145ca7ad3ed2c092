package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements GameScreen
{
	private int state; 
	private GameMain owner;

    private int blinkTick = 0;
	
	private boolean inGroupAShop = false;
	private boolean inGroupBShop = false;
	private boolean inBattle = false;
	private boolean armed = false;
	private boolean inSoundToggle = false;
	private boolean evolving = false;
	private boolean showHint = false;
	private boolean musicOn = false;
	private boolean hasNewItem = false;
	private boolean promptShown = false;
	private int cursorPos = 0;
	private int lastKey = -1;
	private int bonus;
	private AnimationSprite panelSprite;
	private boolean dirty;
	private int frameCounter;
	private boolean isLocked;
	private int cursorIndex = 0;
	private boolean selling = false;
	private boolean buyQuantityMode = false;
	private int quantity;
	private boolean confirming = false;
	private boolean animateCursor = true;
	private boolean isDirty = false;
	private boolean hasPending = false;
	private int hoverIndex = 0;
	private int groupAIndex = 0;
	private int groupBIndex = 0;
	private int dialogCursor = 0;
	private int saveMenuIndex = 0;
	
	private String[] hintTexts = new String[] {
			"5键保存游戏",
			"设置音乐开关。5键进入。", "5键返回主菜单"				
	};

	private int[] keyCodes = {131, 132, 135, 136, 134, 133};
	private int pageCount = 0;
	
	private int[] costValues = new int[] {112, 118, 124 };
	private String[][] statLabels = new String[][] {
			new String[] { "集中", "攻击×", "防御×0.8" },
			new String[] { "坚守", "防御×", "暴击×0.8" },
			new String[] { "敏捷", "暴击×", "攻击×0.8" } };
	private String[] monsterTypes = { "大体形", "地下", "空中" };
	private int formIndex = 0;
	/**
	 * The three entries follow the formIndex choices, which open states 23, 24 and 25.
	 */
	private String[] descriptions = {"选择需要的装备的变身，装备完之后即可按9键使用。5键进入。",
			"使用天赋石炼制可以增强变身的天赋，没有天赋石时不能使用。5键进入。",
			"精炼可以让变身发生质的变化，不仅能力大幅提升，还能轻松的将敌人击晕。5键进入。"
	};
	private int cursorOffset = 0;
	private MessageDrawer cursorSprite;
	private int equipCursor = 0;
	private int branchIndex = 0;
	/**
	 * The three entries follow the branchIndex choices, which open states 19, 20 and 21.
	 */
	private String[] captions = {
			"使用和出售各种药品。5键进入。",
			"炼制时候才能用的物品，这里只能出售。5键进入。",
			"头目掉落的物品，城里铁匠处升级武器时用到。5键进入。",
	 };
	private int skillCursor = 0;
	private int craftCursor = 0;
	private int[] colorTable = new int[] {
			0xFEFF9B, 0x00FF00, 0x0000FF, 0x6600FF, 
			0xFF6600, 0xFF0000, 0xFF0000 };
	private int menuSelect = 0;
	private int scrollX = 0;
	private int bubbleScrollX = 0;
	/**
	 * The three entries follow the menuSelect choices, which open states 15, 16 and 17.
	 */
	private String[] helpTexts = {
			"5键查看人物的基本属性，还包括武器和吸魂心法的等级以及当前的经验等等。",
			"使用精元和金钱可以将武器升到3级，之后在主城铁匠处可以进化。5键进入。",
			"使用精元和金钱可以升级技能。5键进入。"
	};
	private int mapX;
	private int mapY;
	private int maxHealth = 100;
	private int maxEnergy = 100;

	/**
	 * The first column of each row equals its row index. There is one row per mapTable entry, 14
	 * in all.
	 */
	private static int[][] stageTable ={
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
	 * Only the first five entries have a second element (a .map file). Reading index 1 of any
	 * later entry would throw.
	 */
	private static String[][] mapTable = { { "洛阳", "map1.map" }, { "薛夫人府", "map5.map" }, { "铜狮岭", "map6.map" },
			{ "燕京", "map13.map" }, { "破庙", "map15.map" }, { "洛河平原" }, { "金陵" }, { "小树林" },
			{ "鬼隐洞" }, { "珠光宝气阁" }, { "镜心幻境" }, { "花月楼" }, { "平王府" }, { "青衣楼旧址" } };


	private boolean hasSaveData = false;
	private int saveSelected = -1;
	private boolean hasFocus = true;
	private String[] archiveTexts = { "强化武器", "强化防具", "强化靴子" };
	private int confirmIndex = 0;
	private int menuIndex = 0;
	private String[] mainMenuItems = { "继续游戏", "游戏存档", "音乐设置", "游戏帮助", "返回主菜单" };
	private int mainMenuIndex = 0;
	private boolean hasLoaded = false;
	private String[] archiveLabels = {"存档一", "存档二", "自动存档"};
	private int archiveIndex = 0;
	private int originX = GameConfig.screenWidth / 2;
	private int originY = GameConfig.screenHeight / 2;
	private int holdTicks = 0;
	private int listIndex;
	private int listScroll = 0;
	private String[] helpLines2;
	private int helpOffset;
	private AnimationSprite assets;
	private AnimationSprite characterSprite;
	private UiRect dialogSprite;
	private int sceneTimer = 0;
	private boolean inSubMenu = false;
	
	private UiRect arrowLeft;
	private UiRect arrowRight;
	private UiRect frameTop;
	private UiRect frameBottom;
	private UiRect[] slotSprites;
	private MessageDrawer highlight;
	private MessageDrawer coinIcons;
	private UiRect[] coinBounds;
	private UiRect saveItem;
	private UiRect countBounds;
	private UiRect[] rowSprites;
	private UiRect footerSprite;
	private UiRect portraitBounds;
	private UiRect[] autoFlags;
	private UiRect backButton;
	private UiRect confirmButton;
	private UiRect cancelButton;
	private UiRect helpButton;
	private Image background;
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
	private UiRect[] essenceSprites;
	private UiRect[] gemSprites;
	private UiRect keyLabels;
	private UiRect armorSlot;
	private UiRect itemIcon;
	private UiRect[] equipSprites;
	private UiRect helmetSlot;
	private UiRect bootSlot;
	private UiRect gloveSlot;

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
	private UiRect unitBounds;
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
	private Vector pendingList = new Vector();
	private int pendingCount = 0;
	private int pendingIndex = 0;
	
	private Vector helpLines = new Vector();
	public boolean needsRedraw = false;

	static {
		// Runs once, when the class is first initialized.
		SpriteDrawer.loadImage("/num0.png");
	}
	
	public ShopScreen(GameMain owner) {
		String[] formNames = { "媚妖", "灰熊怪", "精细鬼"};
		String[][] actionLabels= {{"装备", "喂养", "出售",}, {"使用", "快捷键", "出售",}};
		String[] statNames = {  "生命", "怒气", "攻击", "防御", "暴击", "等级", "经验" };
		int[][] softKeyAreas = {{0, 301, 30, 320}, {200, 295, 238, 320}};
		int[][] dialogButtonAreas = {{25, 274, 72, 299}, {172, 275, 218, 298}};
		int[][] confirmButtonAreas = {{39, 177, 85, 199}, {153, 180, 206, 201}};
		this.owner = owner;
	}
	
	public final void update() {
		// Counts 0 to 119 and wraps, giving a repeating 120-frame cycle.
		if (++this.blinkTick == 120) {
			this.blinkTick = 0;
		}
		this.animateCursor = true;
		switch (this.state) {
			case 4:
				this.updateMapSelect();
				break;
			case 6: 
				this.updateSaveSlots();
				break;
			case 7: 
				this.updatePauseMenu();
				break;
			case 8: 
				this.updateSoundSettings();
				break;
			case 9: 
				// Confirm and Back both return to the pause menu (state 7).
				if (GameConfig.isConfirmPressed() || GameConfig.isBackPressed()) {
					this.state = 7;
				}
				break;
			case 11:
				this.updateHelpScreen();
				break;
			case 14: 
				// While either tutorial flag is set, only Right (to state 18) is accepted here.
				// Any other key just repeats the prompt.
				if (!GameConfig.equipTutorial && !GameConfig.refineTutorial) {
					if (GameConfig.isUpPressed()) {
						// Adding 3 before subtracting keeps the modulo non-negative, so 0 wraps to
						// 2.
						this.menuSelect = (this.menuSelect + 3 - 1) % 3;
						// Moving the selection restarts the text scroll at half the box width.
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
					// Left and Right cycle the tabs: 27, 14, 18, 22, and back to 27.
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
			case 16:
				if (this.confirming) {
					if (GameConfig.isConfirmPressed()) {
						// Level is checked before money. Money is deducted only when both checks
						// pass, and the invested essence is then cleared as consumed.
						if (GameConfig.player.level >= Animator.requiredLevel()) {
							if (Animator.money >= Animator.upgradeCost()) {
								Animator.money -= Animator.upgradeCost();
								Animator.weaponEssence = 0;
								Animator.upgradeWeapon();
								SceneActions.addMessage("升级成功" + Animator.weaponName(), true, false);
							} else {
								SceneActions.addMessage("金钱不足", true, false);
							}
						} else {
							SceneActions.addMessage("等级不够", true, false);
						}
						// The dialog closes whether or not the upgrade succeeded.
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
					// Weapon levels 2, 5, 8 and so on end a tier. Confirming there only shows the
					// blacksmith message and spends nothing.
					if ((Animator.weaponLevel + 1) % 3 == 0) {
						SceneActions.addMessage("等级已满，请去铁匠处进化武器", true, false);
					} else {
						this.animateCursor = false;
						if (Animator.weaponEssence < Animator.requiredEssence()) {
							// deposit step grows with the amount already invested
							int sc = 0;
							// The deposit step depends on how much is already invested: 1 below
							// 10, 10 below 100, 100 from 100 up to 9999.
							if (Animator.weaponEssence < 10) {
								sc = 1;
							} else if (Animator.weaponEssence < 100) {
								sc = 10;
							} else if (Animator.weaponEssence >= 100 && Animator.weaponEssence < 1000) {
								sc = 100;
							} else if (Animator.weaponEssence >= 1000 && Animator.weaponEssence < 10000) {
								sc = 100;
							}
							// The step is capped twice, first by what the upgrade still needs,
							// then by the essence on hand. For example, with 95 invested, 100
							// required and 3 held: the step of 10 becomes 5, then 3.
							if (Animator.weaponEssence + sc > Animator.requiredEssence()) {
								sc = Animator.requiredEssence() - Animator.weaponEssence;
							}
							if (Animator.essence < sc) {
								sc = Animator.essence;
							}
							// Essence only moves between the pool and the weapon, so their sum
							// stays the same.
							Animator.essence -= sc;
							Animator.weaponEssence += sc;
						} else {
							// When enough essence is invested, confirming opens a money dialog
							// instead of depositing more.
							this.wrapHintLines("精元足够,是否花费" + Animator.upgradeCost() + "金钱升级？", this.dialogSprite.width);
							this.confirming = true;
							this.animateCursor = true;
							this.scrollX = this.rubySprite.width / 2;
						}
					}
				}
				// key 7 takes invested essence back
				if (GameConfig.getKeyCode() == 7) {
					this.animateCursor = false;
					if (Animator.weaponEssence > 0) {
						// Withdrawal uses the same step sizes as deposit. For example, 150
						// invested returns 100 to the pool.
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
			case 17:
				if (GameConfig.isUpPressed()) {
					this.skillCursor = (this.skillCursor + 3 - 1) % 3;
					this.scrollX = this.descArea.width / 2;
				} else if (GameConfig.isDownPressed()) {
					this.skillCursor = (this.skillCursor + 1) % 3;
					this.scrollX = this.descArea.width / 2;
				} else if (GameConfig.isConfirmPressed()) {
					// Only levels 0 to 3 can be raised. A negative level means the skill is not
					// learned, and 4 or more is max.
					if (GameConfig.skillLevels[this.skillCursor] >= 0 && GameConfig.skillLevels[this.skillCursor] < 4) {
						if (Animator.essence >= SkillCost.essenceCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor])) {
							if (Animator.money >= SkillCost.moneyCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor])) {
								// Essence and money are deducted together, only after both checks
								// pass.
								Animator.essence -= SkillCost.essenceCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor]);
								Animator.money -= SkillCost.moneyCost(this.skillCursor, GameConfig.skillLevels[this.skillCursor]);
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
				// During a tutorial this tab only forwards to state 22.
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
				this.updateMedicines();
				break;
			case 20:
				this.updateMaterials();
				break;
			case 21:
				this.updateBossItems();
				break;
			case 22:
				if (GameConfig.refineTutorial) {
					if (GameConfig.isUpPressed()) {
						this.formIndex = (this.formIndex + 3 - 1) % 3;
						this.scrollX = this.saveItem.width / 2;
					} else if (GameConfig.isDownPressed()) {
						this.formIndex = (this.formIndex + 1) % 3;
						this.scrollX = this.saveItem.width / 2;
					} else if (GameConfig.isConfirmPressed()) {
						// In the refine tutorial, only the third form (index 2) leads on to state
						// 25.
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
						// No form screen opens while every evolution is locked.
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
								// The third form also needs job change unlocked before state 25
								// opens.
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
				this.updateFormEquip();
				break;
			case 24:
				this.updateTalentRefine();
				break;
			case 25:
				this.updateJobChange();
				break;
			case 26:
				this.updateCombine();
				break;
			case 27:
				this.updateSystemTab();
				break;
			case 28:
				this.updatePopup();
				break;
			default:
				break;
		}
		// Steps that clear animateCursor (the essence deposit and withdraw in state 16) skip
		// resetKeys for this frame, so the key state is carried into the next update.
		if (this.animateCursor) {
			GameConfig.resetKeys();
		}
	}
}
