package unnamed;

/**
 * Menu screen with three input handlers: a shop with three item panels, a save/settings menu, and
 * weapon evolution. Each handler consumes at most one level of nested mode per call, innermost
 * first.
 */
public final class ShopScreen implements GameScreen {
    private int index;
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
    private int cursorPos = 0;
    private int lastKey = -1;
    private AnimationSprite animator;
    private int frameCounter;
    private boolean isLocked;
    private boolean buyQuantityMode = false;
    private int quantity;
    private boolean hasPending = false;
    private int hoverIndex = 0;
    private int groupAIndex = 0;
    private int groupBIndex = 0;
    private int dialogCursor = 0;
    private int saveMenuIndex = 0;
    private String[] hintTexts = {"5键保存游戏",
            "设置音乐开关。5键进入。",
            "5键返回主菜单"};
    private int[] keyCodes = {131, 132, 135, 136, 134, 133};
    private int cursorOffset;
    private MessageDrawer cursorSprite;
    private int scrollX;
    private UiRect dialogSprite;
    private UiRect[] slotSprites;
    private UiRect saveItem;
    private UiRect armorSlot;
    private UiRect bootSlot;
    private UiRect evolveFixed;
    private UiRect evolveItem;
    private UiRect syncItem;
    private UiRect fruitResult;
    private UiRect evolveToggle;
    private UiRect buyItem;
    private UiRect buyGroupItem;
    public boolean needsRedraw;

    /**
     * Modes nest as panel, then quantity entry. Back only leaves the innermost active mode,
     * because each branch returns before the outer checks run.
     */
    private void handleShopInput() {
        if (this.inGroupAShop) {
            if (this.buyQuantityMode) {
                // a slot holds at most 99 of an item
                if (GameConfig.isUpPressed()) {
                    // Caps the order so that stock plus order never exceeds 99. With 95 held,
                    // quantity can rise only to 4.
                    if (this.quantity < 99 - GameConfig.inventory.groupA[this.groupAIndex].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    // A full slot is caught here rather than by the up key. At 99 held the cap is
                    // 0, so quantity stays at its starting 1 and must be refused on confirm.
                    if (GameConfig.inventory.groupA[this.groupAIndex].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.groupA[this.groupAIndex].item.getPrice(this.needsRedraw)) {
                        // Items are added one unit per call, quantity times.
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.groupA[this.groupAIndex].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.groupA[this.groupAIndex].item.getPrice(this.needsRedraw);
                        SceneActions.addMessage("购买成功", false, false);
                        this.buyQuantityMode = false;
                    } else {
                        // Quantity mode stays open when money is short, so the player can lower
                        // the count and retry. A full slot closes it instead.
                        SceneActions.addMessage("金钱不足", false, false);
                    }
                }
                if (GameConfig.isBackPressed()) {
                    this.buyQuantityMode = false;
                }
                // Returning here keeps the same key press from also moving the grid cursor.
                return;
            }
            // items are laid out five to a row
            if (GameConfig.isLeftPressed()) {
                // This panel has seven items, indices 0 to 6. Adding 7 before subtracting keeps
                // the value non-negative, since Java's % keeps the sign. Left from 0 wraps to 6.
                this.groupAIndex = (this.groupAIndex + 7 - 1) % 7;
                // Every cursor move rebuilds the description text at the panel width and recentres
                // its offset.
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupA[this.groupAIndex].item.getDescription(this.needsRedraw), this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                GameMain owner = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.groupAIndex = (this.groupAIndex + 1) % 7;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupA[this.groupAIndex].item.getDescription(this.needsRedraw), this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                GameMain owner2 = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                // Only the second row (5 and 6) can move up, landing on 0 or 1.
                if (this.groupAIndex > 4) {
                    this.groupAIndex -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupA[this.groupAIndex].item.getDescription(this.needsRedraw), this.armorSlot.width, -1);
                    this.cursorOffset = this.armorSlot.height / 2;
                    GameMain owner3 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                // The second row holds only indices 5 and 6, so down is allowed just from 0 and 1.
                if (this.groupAIndex < 2) {
                    this.groupAIndex += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupA[this.groupAIndex].item.getDescription(this.needsRedraw), this.armorSlot.width, -1);
                    this.cursorOffset = this.armorSlot.height / 2;
                    GameMain owner4 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                GameMain owner5 = this.owner;
                GameMain.clearCutsceneQueue();
                // Quantity always restarts at 1 when quantity entry opens.
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            // Back is checked after the move branch, so it still leaves the panel on the same
            // frame as a move.
            if (GameConfig.isBackPressed()) {
                this.inGroupAShop = false;
            }
            return;
        }
        if (this.inGroupBShop) {
            if (this.buyQuantityMode) {
                if (GameConfig.isUpPressed()) {
                    if (this.quantity < 99 - GameConfig.inventory.groupB[this.groupBIndex].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    if (GameConfig.inventory.groupB[this.groupBIndex].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.groupB[this.groupBIndex].item.getPrice(this.needsRedraw)) {
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.groupB[this.groupBIndex].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.groupB[this.groupBIndex].item.getPrice(this.needsRedraw);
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
                // This panel has six items, indices 0 to 5. Left from 0 wraps to 5.
                this.groupBIndex = (this.groupBIndex + 6 - 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupB[this.groupBIndex].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain owner5 = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.groupBIndex = (this.groupBIndex + 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupB[this.groupBIndex].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain owner6 = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                // Only index 5 sits on the second row; up takes it to 0.
                if (this.groupBIndex > 4) {
                    this.groupBIndex -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupB[this.groupBIndex].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain owner7 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                // Index 0 is the only one with an item below it (5).
                if (this.groupBIndex <= 0) {
                    this.groupBIndex += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupB[this.groupBIndex].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain owner8 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                GameMain owner9 = this.owner;
                GameMain.clearCutsceneQueue();
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            if (GameConfig.isBackPressed()) {
                this.inGroupBShop = false;
            }
            return;
        }
        if (this.inBattle) {
            if (this.buyQuantityMode) {
                if (GameConfig.isUpPressed()) {
                    // The third panel uses groupC, indexed by dialogCursor, with the same 99 cap
                    // and six-item layout as groupB.
                    if (this.quantity < 99 - GameConfig.inventory.groupC[this.dialogCursor].count) {
                        ++this.quantity;
                    }
                } else if (GameConfig.isDownPressed() && this.quantity > 1) {
                    --this.quantity;
                }
                if (GameConfig.isConfirmPressed()) {
                    if (GameConfig.inventory.groupC[this.dialogCursor].count == 99) {
                        SceneActions.addMessage("物品数目已达上限，无法购买", false, false);
                        this.buyQuantityMode = false;
                    } else if (Animator.money >= this.quantity * GameConfig.inventory.groupC[this.dialogCursor].item.getPrice(this.needsRedraw)) {
                        for (int i = 0; i < this.quantity; ++i) {
                            GameConfig.inventory.addItem(GameConfig.inventory.groupC[this.dialogCursor].item);
                        }
                        Animator.money -= this.quantity * GameConfig.inventory.groupC[this.dialogCursor].item.getPrice(this.needsRedraw);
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
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupC[this.dialogCursor].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain owner10 = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isRightPressed()) {
                this.dialogCursor = (this.dialogCursor + 1) % 6;
                this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupC[this.dialogCursor].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                GameMain owner11 = this.owner;
                GameMain.clearCutsceneQueue();
            } else if (GameConfig.isUpPressed()) {
                if (this.dialogCursor > 4) {
                    this.dialogCursor -= 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupC[this.dialogCursor].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain owner12 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isDownPressed()) {
                if (this.dialogCursor <= 0) {
                    this.dialogCursor += 5;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupC[this.dialogCursor].item.getDescription(this.needsRedraw), this.bootSlot.width, -1);
                    this.cursorOffset = this.bootSlot.height / 2;
                    GameMain owner13 = this.owner;
                    GameMain.clearCutsceneQueue();
                }
            } else if (GameConfig.isConfirmPressed()) {
                GameMain owner14 = this.owner;
                GameMain.clearCutsceneQueue();
                this.buyQuantityMode = true;
                this.quantity = 1;
            }
            if (GameConfig.isBackPressed()) {
                this.inBattle = false;
            }
            return;
        }
        // Top level lists the three panels; up and down wrap over indices 0 to 2.
        if (GameConfig.isUpPressed()) {
            this.hoverIndex = (this.hoverIndex + 3 - 1) % 3;
        } else if (GameConfig.isDownPressed()) {
            this.hoverIndex = (this.hoverIndex + 1) % 3;
        } else if (GameConfig.isConfirmPressed()) {
            // Entering a panel resets its cursor to the first item, builds that item's description
            // and sets quantity to 1 before the panel flag is raised.
            switch (this.hoverIndex) {
                case 0: {
                    this.groupAIndex = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupA[this.groupAIndex].item.getDescription(this.needsRedraw), this.buyItem.width, -1);
                    this.inGroupAShop = true;
                    this.quantity = 1;
                    break;
                }
                case 1: {
                    this.groupBIndex = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupB[this.groupBIndex].item.getDescription(this.needsRedraw), this.buyGroupItem.width, -1);
                    this.inGroupBShop = true;
                    this.quantity = 1;
                    break;
                }
                case 2: {
                    this.dialogCursor = 0;
                    this.cursorSprite = new MessageDrawer(GameConfig.inventory.groupC[this.dialogCursor].item.getDescription(this.needsRedraw), this.buyGroupItem.width, -1);
                    this.inBattle = true;
                    this.quantity = 1;
                    break;
                }
            }
        }
        // Back at the top level closes the shop through refreshMenu.
        if (GameConfig.isBackPressed()) {
            this.refreshMenu();
        }
    }

    /**
     * Three modes: the music toggle, the return-to-title confirmation, and the list itself. Each
     * inner mode returns early so Back only exits that mode.
     */
    private void handleSaveMenuInput() {
        if (this.inSoundToggle) {
            if (GameConfig.isConfirmPressed()) {
                // Each confirm flips the flag and immediately starts or stops music to match it.
                GameConfig.musicEnabled = !GameConfig.musicEnabled;
                if (GameConfig.musicEnabled) {
                    this.owner.updateMusic();
                } else {
                    this.owner.stopMusic();
                }
            } else if (GameConfig.isBackPressed()) {
                this.inSoundToggle = false;
            }
            return;
        }
        // Armed is set by list entry 2. A second confirm resets the global state and the gameplay
        // screen before the title screen is shown on page 2.
        if (this.armed) {
            if (GameConfig.isConfirmPressed()) {
                ShopScreen shop = this;
                GameConfig.resetState();
                shop.owner.gameplayScreen.reset();
                shop.owner.titleScreen.setPage(2);
                shop.owner.setState(shop.owner.titleScreen, true, true, false);
            } else if (GameConfig.isBackPressed()) {
                this.armed = false;
            }
            return;
        }
        if (GameConfig.isUpPressed()) {
            this.saveMenuIndex = (this.saveMenuIndex + 3 - 1) % 3;
            // Each move recentres scrollX to half the item width.
            this.scrollX = this.saveItem.width / 2;
        } else if (GameConfig.isDownPressed()) {
            this.saveMenuIndex = (this.saveMenuIndex + 1) % 3;
            this.scrollX = this.saveItem.width / 2;
        } else if (GameConfig.isConfirmPressed()) {
            switch (this.saveMenuIndex) {
                case 0: {
                    // saving is only allowed outside of battle scenes
                    if (LevelProgress.sceneId >= 19) {
                        // Slot 0 is selected before saveData runs.
                        this.owner.overlayManager.setSlot(0);
                        GameMain owner = this.owner;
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
                    this.armed = true;
                    // The question text is wrapped to the dialog width while the confirmation is
                    // pending.
                    this.wrapHintLines("是否返回主菜单?", this.dialogSprite.width);
                    break;
                }
            }
        } else if (GameConfig.isBackPressed()) {
            this.refreshMenu();
        } else if (GameConfig.isLeftPressed()) {
            this.setState(22);
        } else if (GameConfig.isRightPressed()) {
            this.setState(14);
        }
    }

    /**
     * Two stages. The first confirm checks level and weapon level. The second checks essence,
     * money and materials, and spends them only if all pass.
     */
    private void handleEvolveInput() {
        if (this.evolving) {
            if (GameConfig.isConfirmPressed()) {
                // The checks run in order: essence, money, materials. Nothing is deducted until
                // every check has passed.
                if (Animator.essence < GameConfig.player.getEssenceCost()) {
                    SceneActions.addMessage("精元不足，无法进化", true, false);
                } else if (Animator.money < GameConfig.player.getMoneyCost()) {
                    SceneActions.addMessage("金钱不足，无法进化", true, false);
                } else {
                    String weapon;
                    // "无" means this step needs no material
                    if ((weapon = GameConfig.player.getMaterialName()).equals("无")) {
                        Animator.essence -= GameConfig.player.getEssenceCost();
                        Animator.money -= GameConfig.player.getMoneyCost();
                        Animator.evolve();
                        SceneActions.addMessage("进化成功" + Animator.getWeaponName(), true, false);
                        this.owner.gameplayScreen.getPlayer().refreshWeapon();
                        // Reaching weapon level 3 or 6 announces a skill and clears that skill's
                        // cooldown slot, 1 or 2.
                        if (Animator.weaponLevel == 3) {
                            SceneActions.addMessage("1键释放技能横扫千军", true, false);
                            GameConfig.skillCooldowns[1] = 0;
                        } else if (Animator.weaponLevel == 6) {
                            SceneActions.addMessage("9键释放技能灭天无双", true, false);
                            GameConfig.skillCooldowns[2] = 0;
                        }
                        // Evolving mode ends on success and the hint is rebuilt with the new
                        // weapon info. A failed check leaves the mode open.
                        this.evolving = false;
                        this.wrapHintLines(Animator.getWeaponInfo(), this.evolveItem.width);
                    } else {
                        Equipment material;
                        // The held count must cover the full requirement. Units are then removed
                        // one at a time.
                        if ((material = this.findSelectedWeapon()).count < GameConfig.player.getMaterialCount()) {
                            SceneActions.addMessage("材料不足，无法进化", true, false);
                        } else {
                            int i = 0;
                            while (i < GameConfig.player.getMaterialCount()) {
                                GameConfig.inventory.removeItem(material.item);
                                ++i;
                            }
                            Animator.essence -= GameConfig.player.getEssenceCost();
                            Animator.money -= GameConfig.player.getMoneyCost();
                            Animator.evolve();
                            SceneActions.addMessage("进化成功" + Animator.getWeaponName(), true, false);
                            this.owner.gameplayScreen.getPlayer().refreshWeapon();
                            if (Animator.weaponLevel == 3) {
                                SceneActions.addMessage("获得技能:横扫千军,1键释放", true, false);
                                GameConfig.skillCooldowns[1] = 0;
                            } else if (Animator.weaponLevel == 6) {
                                SceneActions.addMessage("获得技能:灭天无双,9键释放", true, false);
                                GameConfig.skillCooldowns[2] = 0;
                            }
                            this.evolving = false;
                            this.wrapHintLines(Animator.getWeaponInfo(), this.evolveItem.width);
                        }
                    }
                }
            } else if (GameConfig.isBackPressed()) {
                this.evolving = false;
            }
            // Returning here keeps Back from also closing the screen on the frame it cancels
            // evolving.
            return;
        } else if (GameConfig.isConfirmPressed()) {
            if (GameConfig.player.level < GameConfig.player.getRequiredLevel()) {
                SceneActions.addMessage("等级不够", true, false);
            } else if (Animator.weaponLevel % 3 != 2) {
                SceneActions.addMessage("武器等级不满足条件，无法进化", true, false);
            } else {
                this.evolving = true;
                // Entering the confirm stage recentres scrollX to half the toggle width.
                this.scrollX = this.evolveToggle.width / 2;
            }
        }
        if (GameConfig.isBackPressed()) {
            this.refreshMenu();
        }
    }
}
