package unnamed;

/**
 * Per-frame input and state handling for the transform, refine, equip and item-shelf menus. Back
 * from the form menus goes to state 22, and from the shelves to state 18.
 */
public final class ShopScreen implements GameScreen
{
    private int mode;

    private GameMain owner;

    private int blinkTick = 0;

    /**
     * True while the cost confirmation dialog is open.
     */
    private boolean showHint = false;

    /**
     * True only while the charm picker (step 2) is open.
     */
    private boolean musicOn = false;

    /**
     * True while a transform sequence is running; the input branches below are skipped until it
     * clears.
     */
    private boolean hasNewItem = false;

    private boolean promptShown = false;

    /**
     * Step of the transform sequence, 0..8, meaningful only while hasNewItem is true.
     */
    private int cursorPos = 0;

    /**
     * Index of the charm used in the current transform, or -1 for none. It selects the clip set.
     */
    private int lastKey = -1;

    /**
     * Success bonus of the chosen charm; 0 when none was used.
     */
    private int bonus;

    private Animator animator;

    /**
     * True while the refine animation and result steps run; frameCounter holds the step, 0..2.
     */
    private boolean dirty;
    private int frameCounter;

    /**
     * True while the talent stone picker is open.
     */
    private boolean isLocked;

    private int cursorIndex = 0;

    /**
     * Quantity selection flag shared by both shelf menus.
     */
    private boolean buyQuantityMode = false;
    private int quantity;

    private int[] keyCodes = {131, 132, 135, 136, 134, 133};
    /**
     * Selected form, 0..2; the form arrays are indexed at pageCount + 1.
     */
    private int pageCount = 0;
    private int cursorOffset;

    private MessageDrawer cursorSprite;
    /**
     * Selected shelf slot, 0..5.
     */
    private int equipCursor;
    private int bubbleScrollX;

    private UiRect dialogSprite;

    private UiRect[] slotSprites;

    private MessageDrawer highlight;
    private UiRect bootSlot;
    private UiRect evolveClip;
    private UiRect countRect2;
    private UiRect flameSprite;
    private UiRect bottomIcon;

    private void updateTransform() {
        if (GameState.transformTutorial) {
            if (hasNewItem) {
                switch (cursorPos) {
                    case 0:
                        animator.update();
                        if (animator.isFinished()) {
                            animator.stop();
                            cursorPos = 1;
                            lastKey = -1;
                            bonus = 0;
                            promptShown = true;
                            wrapHintLines("精炼过程较长，宠物会忍受不了逃跑，是否使用神符?", dialogSprite.width);
                        }
                        break;
                    case 1:
                        if (animator.isFinished()) animator.stop();
                        // In the tutorial only confirm moves on; any other key repeats the
                        // instruction instead of allowing a skip.
                        if (GameState.isConfirmPressed()) {
                            cursorPos = 2;
                            promptShown = false;
                            musicOn = true;
                            cursorIndex = 0;
                            // The bubble scroll restarts at half the slot width whenever the
                            // displayed effect text changes.
                            bubbleScrollX = slotSprites[3].width / 2;
                            highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                            SceneActions.addMessage("神符能有效的封印住宠物，使得提高炼制成功率", true, false);
                        } else if (GameState.isAnyKeyPressed()) {
                            SceneActions.addMessage("按确认键确定", true, false);
                        }
                        break;
                    case 2:
                        if (animator.isFinished()) animator.stop();
                        if (GameState.isLeftPressed()) {
                            if (cursorIndex > 0) cursorIndex--;
                            bubbleScrollX = slotSprites[3].width / 2;
                            highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                        } else if (GameState.isRightPressed()) {
                            // The picker assumes at least three charms.
                            if (cursorIndex < 2) cursorIndex++;
                            bubbleScrollX = slotSprites[3].width / 2;
                            highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                        } else if (GameState.isConfirmPressed()) {
                            // The tutorial accepts only charm 2 and does not check its count
                            // before removing one.
                            if (cursorIndex == 2) {
                                musicOn = false;
                                GameState.inventory.removeOne(GameState.inventory.charms[cursorIndex].item);
                                cursorPos = 3;
                                lastKey = cursorIndex;
                                bonus = GameState.inventory.charms[cursorIndex].item.successBonus;
                            } else {
                                SceneActions.addMessage("请选择辉龙神符", true, false);
                            }
                        } else if (GameState.isAnyKeyPressed()) {
                            SceneActions.addMessage("请选择辉龙神符", true, false);
                        }
                        break;
                    case 3:
                        // Step 3 lasts one frame: it starts the clip and moves on, so both the
                        // charm path and the Back path share it.
                        animator.play((lastKey + 1) * 3 + 2);
                        cursorPos = 4;
                        break;
                    case 4:
                        animator.update();
                        if (animator.isFinished()) {
                            cursorPos = 5;
                        }
                        break;
                    case 5: {
                        int threshold = PlayerData.successRates[pageCount + 1] + bonus;
                        int roll;
                        // the tutorial run is boosted so that it always succeeds
                        if ((roll = Utils.nextIntBelow(100)) < threshold + 200) {
                            cursorPos = 6;
                            animator.play((lastKey + 1) * 3 + 3);
                        } else {
                            cursorPos = 8;
                            animator.play((lastKey + 1) * 3 + 4);
                        }
                        break;
                    }
                    case 6:
                        animator.update();
                        if (animator.isFinished()) {
                            cursorPos = 7;
                            animator.play(14);
                        }
                        break;
                    case 7:
                        animator.update();
                        if (animator.isFinished()) {
                            SceneActions.addMessage("转职成功", true, false);
                            PlayerData.formLevels[pageCount + 1]++;
                            hasNewItem = false;
                            // Success ends the tutorial. On failure at step 8 the flag stays set,
                            // so the tutorial branch runs again.
                            GameState.transformTutorial = false;
                            SceneActions.addMessage("转职后变身更容易击晕敌人", true, false);
                        }
                        break;
                    case 8:
                        animator.update();
                        if (animator.isFinished()) {
                            SceneActions.addMessage("转职失败", true, false);
                            hasNewItem = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (GameState.isConfirmPressed()) {
                // The tutorial accepts only pageCount 1 and skips the level-cap and
                // confirmation-dialog steps of the normal path.
                if (pageCount == 1) {
                    // transformCosts is indexed by current level minus one, so a level-1 form pays
                    // transformCosts[0]. The selected form's level must be at least 1, or the
                    // index becomes -1.
                    if (PlayerData.money >= PlayerData.transformCosts[PlayerData.formLevels[pageCount + 1] - 1]) {
                        PlayerData.money -= PlayerData.transformCosts[PlayerData.formLevels[pageCount + 1] - 1];
                        hasNewItem = true;
                        cursorPos = 0;
                        animator.play(0);
                        SceneActions.addMessage("转职需要一定数量的金钱", true, false);
                    } else {
                        SceneActions.addMessage("获得足够金钱才能转职", true, false);
                    }
                } else {
                    SceneActions.addMessage("选择灰熊怪", true, false);
                }
            } else if (GameState.isUpPressed()) {
                if (pageCount > 0) pageCount--;
            } else if (GameState.isDownPressed()) {
                // pageCount 0..2 selects form slot pageCount + 1, so slot 0 of formLevels is never
                // listed here. Moving down is allowed only when the next slot's level is non-zero.
                // For example, from pageCount 1 it checks formLevels[3].
                if (pageCount < 2 && PlayerData.formLevels[pageCount + 2] != 0) pageCount++;
            } else if (GameState.isAnyKeyPressed()) {
                SceneActions.addMessage("选择灰熊怪", true, false);
            }
            return;
        }
        if (hasNewItem) {
            switch (cursorPos) {
                case 0:
                    animator.update();
                    if (animator.isFinished()) {
                        animator.stop();
                        cursorPos = 1;
                        lastKey = -1;
                        bonus = 0;
                        promptShown = true;
                        wrapHintLines("精炼过程较长，宠物会忍受不了逃跑，是否使用神符?", dialogSprite.width);
                    }
                    break;
                case 1:
                    if (animator.isFinished()) animator.stop();
                    if (GameState.isConfirmPressed()) {
                        cursorPos = 2;
                        promptShown = false;
                        musicOn = true;
                        cursorIndex = 0;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameState.isBackPressed()) {
                        promptShown = false;
                        cursorPos = 3;
                    }
                    break;
                case 2:
                    if (animator.isFinished()) animator.stop();
                    if (GameState.isLeftPressed()) {
                        if (cursorIndex > 0) cursorIndex--;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameState.isRightPressed()) {
                        if (cursorIndex < 2) cursorIndex++;
                        bubbleScrollX = slotSprites[3].width / 2;
                        highlight = new MessageDrawer(GameState.inventory.charms[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                    } else if (GameState.isConfirmPressed()) {
                        if (GameState.inventory.charms[cursorIndex].count > 0) {
                            musicOn = false;
                            GameState.inventory.removeOne(GameState.inventory.charms[cursorIndex].item);
                            cursorPos = 3;
                            lastKey = cursorIndex;
                            bonus = GameState.inventory.charms[cursorIndex].item.successBonus;
                        } else {
                            SceneActions.addMessage("此神符已用完,请选择其他", true, false);
                        }
                    } else if (GameState.isBackPressed()) {
                        musicOn = false;
                        cursorPos = 3;
                    }
                    break;
                case 3:
                    // Clip index is (lastKey + 1) * 3 + 2, so each charm gets a block of three
                    // clips: start, success, failure. With no charm (lastKey -1) the clips are 2,
                    // 3 and 4. Charm 0 uses 5, 6 and 7, and charm 2 uses 11, 12 and 13. Clip 14 is
                    // the shared follow-up after any success.
                    animator.play((lastKey + 1) * 3 + 2);
                    cursorPos = 4;
                    break;
                case 4:
                    animator.update();
                    if (animator.isFinished()) {
                        cursorPos = 5;
                    }
                    break;
                case 5: {
                    int threshold = PlayerData.successRates[pageCount + 1] + bonus;
                    int roll;
                    if ((roll = Utils.nextIntBelow(100)) < threshold) {
                        cursorPos = 6;
                        animator.play((lastKey + 1) * 3 + 3);
                    } else {
                        cursorPos = 8;
                        animator.play((lastKey + 1) * 3 + 4);
                    }
                    break;
                }
                case 6:
                    animator.update();
                    if (animator.isFinished()) {
                        cursorPos = 7;
                        animator.play(14);
                    }
                    break;
                case 7:
                    animator.update();
                    if (animator.isFinished()) {
                        SceneActions.addMessage("转职成功", true, false);
                        PlayerData.formLevels[pageCount + 1]++;
                        // The form is re-applied only when the upgraded form is the equipped one,
                        // so the gameplay actor picks up the new level.
                        if (PlayerData.equippedForm == pageCount + 1) {
                            ((HudMenu) owner.gameplayScreen.getActor()).applyForm(pageCount + 1);
                        }
                        hasNewItem = false;
                    }
                    break;
                case 8:
                    animator.update();
                    if (animator.isFinished()) {
                        SceneActions.addMessage("转职失败", true, false);
                        hasNewItem = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (showHint) {
            if (GameState.isConfirmPressed()) {
                // The cost is paid before the roll and is never refunded on failure. The
                // affordability check happened when the dialog opened at the confirm branch below.
                PlayerData.money -= PlayerData.transformCosts[PlayerData.formLevels[pageCount + 1] - 1];
                hasNewItem = true;
                cursorPos = 0;
                animator.play(0);
                showHint = false;
            }
            if (GameState.isBackPressed()) showHint = false;
            return;
        }
        if (GameState.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameState.isDownPressed()) {
            if (pageCount < 2 && PlayerData.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameState.isConfirmPressed()) {
            // The level cap of 4 keeps the cost index within 0..2. It also means formLevels never
            // passes 4 through this path.
            if (PlayerData.formLevels[pageCount + 1] < 4) {
                if (PlayerData.money >= PlayerData.transformCosts[PlayerData.formLevels[pageCount + 1] - 1]) {
                    showHint = true;
                    wrapHintLines("是否花费" + PlayerData.transformCosts[PlayerData.formLevels[pageCount + 1] - 1] + "钱进行转职？(符咒可以增加炼制成功率)", dialogSprite.width);
                } else {
                    SceneActions.addMessage("获得足够金钱才能转职", true, false);
                }
            } else {
                SceneActions.addMessage("已是最高级", true, false);
            }
        } else if (GameState.isBackPressed()) {
            setState(22);
        }
    }

    private void updateRefine() {
        if (dirty) {
            switch (frameCounter) {
                case 0:
                    animator.update();
                    if (animator.isFinished()) {
                        frameCounter = 1;
                        animator.play(1);
                    }
                    break;
                case 1:
                    animator.update();
                    if (animator.isFinished()) {
                        frameCounter = 2;
                        SceneActions.addMessage("炼制成功，天赋已改变", true, false);
                    }
                    break;
                case 2:
                    dirty = false;
                    isLocked = false;
                    // The stone is consumed and its bonus applied here, after the animation, not
                    // at confirm. Leaving mid-animation therefore costs nothing.
                    GameState.inventory.removeOne(GameState.inventory.talentStones[cursorIndex].item);
                    PlayerData.talents[pageCount + 1] += GameState.inventory.talentStones[cursorIndex].item.talentBonus;
                    // Vitality is charged only after both clips finish. Entry requires vitality
                    // above 15, so one refine leaves at least 1 (for example 16 becomes 1).
                    PlayerData.vitality[pageCount + 1] -= 15;
                    // This reacts to the equipped form's vitality, not the refined one, and only
                    // while transformed.
                    if (PlayerData.transformed && PlayerData.vitality[PlayerData.equippedForm] < 25) {
                        owner.gameplayScreen.getActor().showEffect(7, 5);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (isLocked) {
            if (GameState.isLeftPressed()) {
                if (cursorIndex > 0) cursorIndex--;
                bubbleScrollX = slotSprites[3].width / 2;
                highlight = new MessageDrawer(GameState.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
            } else if (GameState.isRightPressed()) {
                if (cursorIndex < 2) cursorIndex++;
                bubbleScrollX = slotSprites[3].width / 2;
                highlight = new MessageDrawer(GameState.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
            } else if (GameState.isConfirmPressed()) {
                if (GameState.inventory.talentStones[cursorIndex].count > 0) {
                    dirty = true;
                    frameCounter = 0;
                    animator.play(0);
                } else {
                    SceneActions.addMessage("此天赋石已用完,请选择其他", true, false);
                }
            } else if (GameState.isBackPressed()) {
                isLocked = false;
            }
            return;
        }
        if (GameState.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameState.isDownPressed()) {
            if (pageCount < 2 && PlayerData.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameState.isConfirmPressed()) {
            // Refining always succeeds; there is no roll, unlike transforming.
            if (PlayerData.vitality[pageCount + 1] > 15) {
                int index = 0;
                boolean found = false;
                while (true) {
                    // This scan only decides whether the picker may open. The picker still starts
                    // at index 0 even if that stone is empty, and the count is checked again on
                    // confirm.
                    if (index >= GameState.inventory.talentStones.length) break;
                    if (GameState.inventory.talentStones[index].count > 0) {
                        found = true;
                        break;
                    }
                    index++;
                }
                if (found) {
                    isLocked = true;
                    cursorIndex = 0;
                    bubbleScrollX = slotSprites[3].width / 2;
                    highlight = new MessageDrawer(GameState.inventory.talentStones[cursorIndex].item.getEffectText(), Integer.MAX_VALUE, -1);
                } else {
                    SceneActions.addMessage("天赋石已用完,请去商店购买", true, false);
                }
            } else {
                SceneActions.addMessage("肉体虚弱，请使用延寿丹", true, false);
            }
        } else if (GameState.isBackPressed()) {
            setState(22);
        }
    }

    private void updateEquip() {
        if (GameState.equipTutorial) {
            if (GameState.isConfirmPressed()) {
                if (pageCount == 1) {
                    if (PlayerData.transformed) {
                        ((HudMenu) owner.gameplayScreen.getActor()).revertForm();
                    }
                    PlayerData.equippedForm = pageCount + 1;
                    ((HudMenu) owner.gameplayScreen.getActor()).applyForm(pageCount + 1);
                    SceneActions.addMessage("装备成功,游戏中按0键即可变身", true, false);
                    GameState.equipTutorial = false;
                } else {
                    SceneActions.addMessage("选择灰熊怪", true, false);
                }
            } else if (GameState.isUpPressed()) {
                if (pageCount > 0) pageCount--;
            } else if (GameState.isDownPressed()) {
                if (pageCount < 2 && PlayerData.formLevels[pageCount + 2] != 0) pageCount++;
            } else if (GameState.isAnyKeyPressed()) {
                SceneActions.addMessage("选择灰熊怪", true, false);
            }
            return;
        }
        if (GameState.isUpPressed()) {
            if (pageCount > 0) pageCount--;
        } else if (GameState.isDownPressed()) {
            if (pageCount < 2 && PlayerData.formLevels[pageCount + 2] != 0) pageCount++;
        } else if (GameState.isConfirmPressed()) {
            // Revert runs before equippedForm changes, so the actor leaves the old form before the
            // new one is applied.
            if (PlayerData.transformed) {
                ((HudMenu) owner.gameplayScreen.getActor()).revertForm();
            }
            PlayerData.equippedForm = pageCount + 1;
            ((HudMenu) owner.gameplayScreen.getActor()).applyForm(pageCount + 1);
            SceneActions.addMessage("装备成功,游戏中按0键即可变身", true, false);
        } else if (GameState.isBackPressed()) {
            setState(22);
        }
    }

    /**
     * Returns true only when no entry of formLevels is above 0, including when the array is empty.
     */
    private static boolean allEvolutionsLocked() {
        for (int index = 0; index < PlayerData.formLevels.length; index++) {
            if (PlayerData.formLevels[index] > 0) return false;
        }
        return true;
    }

    private void updateSellMenu() {
        if (buyQuantityMode) {
            if (GameState.isUpPressed()) {
                // Quantity cycles through 1..count: Up past count returns to 1, and Down below 1
                // goes to count. The mode opens only when count > 0, so the range is never empty.
                if (quantity < GameState.inventory.itemShelf[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameState.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameState.inventory.itemShelf[equipCursor].count;
                }
            }
            if (GameState.isConfirmPressed()) {
                // Items are removed one at a time, then money is credited as quantity * price in
                // one step.
                for (int index = 0; index < quantity; index++) {
                    GameState.inventory.removeOne(GameState.inventory.itemShelf[equipCursor].item);
                }
                PlayerData.money += quantity * GameState.inventory.itemShelf[equipCursor].item.price;
                SceneActions.addMessage(new StringBuffer().append(GameState.inventory.itemShelf[equipCursor].item.name).append("卖出成功").toString(), false, false);
                buyQuantityMode = false;
            }
            // This is checked after confirm in the same frame; both simply close the mode.
            if (GameState.isBackPressed()) {
                buyQuantityMode = false;
            }
            return;
        }
        if (GameState.isLeftPressed()) {
            // Adding 6 before subtracting keeps the remainder non-negative, so slot 0 wraps to 5.
            equipCursor = (equipCursor + 6 - 1) % 6;
            // Every cursor move rebuilds the description, wraps it to evolveClip's width, and
            // resets its offset to half that clip's height.
            cursorSprite = new MessageDrawer(GameState.inventory.itemShelf[equipCursor].item.getDescription(), evolveClip.width, -1);
            cursorOffset = evolveClip.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameState.isRightPressed()) {
            equipCursor = (equipCursor + 1) % 6;
            cursorSprite = new MessageDrawer(GameState.inventory.itemShelf[equipCursor].item.getDescription(), evolveClip.width, -1);
            cursorOffset = evolveClip.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameState.isUpPressed()) {
            // Up only moves from slot 5 to 0 and Down only from 0 to 5. Other slots ignore
            // vertical keys.
            if (equipCursor > 4) {
                equipCursor -= 5;
                cursorSprite = new MessageDrawer(GameState.inventory.itemShelf[equipCursor].item.getDescription(), evolveClip.width, -1);
                cursorOffset = evolveClip.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameState.isDownPressed()) {
            if (equipCursor <= 0) {
                equipCursor += 5;
                cursorSprite = new MessageDrawer(GameState.inventory.itemShelf[equipCursor].item.getDescription(), evolveClip.width, -1);
                cursorOffset = evolveClip.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameState.isConfirmPressed()) {
            GameMain.clearCutsceneQueue();
            if (GameState.inventory.itemShelf[equipCursor].count <= 0) {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameState.getPressedNumber() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameState.inventory.itemShelf[equipCursor].count > 0) {
                buyQuantityMode = true;
                quantity = 1;
            }
        } else if (GameState.isBackPressed()) {
            setState(18);
        }
    }

    /**
     * This follows the same flow as updateSellMenu but on materialShelf, wrapped to bootSlot.
     * Confirm removes items and adds money exactly as there.
     */
    private void updateBuyMenu() {
        if (buyQuantityMode) {
            if (GameState.isUpPressed()) {
                if (quantity < GameState.inventory.materialShelf[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameState.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameState.inventory.materialShelf[equipCursor].count;
                }
            }
            if (GameState.isConfirmPressed()) {
                for (int index = 0; index < quantity; index++) {
                    GameState.inventory.removeOne(GameState.inventory.materialShelf[equipCursor].item);
                }
                PlayerData.money += quantity * GameState.inventory.materialShelf[equipCursor].item.price;
                SceneActions.addMessage(new StringBuffer().append(GameState.inventory.materialShelf[equipCursor].item.name).append("卖出成功").toString(), false, false);
                buyQuantityMode = false;
            }
            if (GameState.isBackPressed()) {
                buyQuantityMode = false;
            }
            return;
        }
        if (GameState.isLeftPressed()) {
            equipCursor = (equipCursor + 6 - 1) % 6;
            cursorSprite = new MessageDrawer(GameState.inventory.materialShelf[equipCursor].item.getDescription(), bootSlot.width, -1);
            cursorOffset = bootSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameState.isRightPressed()) {
            equipCursor = (equipCursor + 1) % 6;
            cursorSprite = new MessageDrawer(GameState.inventory.materialShelf[equipCursor].item.getDescription(), bootSlot.width, -1);
            cursorOffset = bootSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameState.isUpPressed()) {
            if (equipCursor > 4) {
                equipCursor -= 5;
                cursorSprite = new MessageDrawer(GameState.inventory.materialShelf[equipCursor].item.getDescription(), bootSlot.width, -1);
                cursorOffset = bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameState.isDownPressed()) {
            if (equipCursor <= 0) {
                equipCursor += 5;
                cursorSprite = new MessageDrawer(GameState.inventory.materialShelf[equipCursor].item.getDescription(), bootSlot.width, -1);
                cursorOffset = bootSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameState.isConfirmPressed()) {
            GameMain.clearCutsceneQueue();
            if (GameState.inventory.materialShelf[equipCursor].count <= 0) {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameState.getPressedNumber() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameState.inventory.materialShelf[equipCursor].count > 0) {
                buyQuantityMode = true;
                quantity = 1;
            }
        } else if (GameState.isBackPressed()) {
            setState(18);
        }
    }
}
