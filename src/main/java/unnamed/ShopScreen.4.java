package unnamed;
import java.util.Vector;

/**
 * Menu screen driven by setState codes: bag, save, load, system menu, route list and the world
 * map. Each handler reads the input for one frame and returns.
 */
public final class ShopScreen implements GameScreen {
    private int state;
    private GameMain owner;
    private int blinkTick = 0;
    private boolean armed = false;
    private boolean showHint = false;
    private boolean musicOn = false;
    private int cursorPos = 0;
    private int lastKey = -1;
    private int bonus;
    private Animator animator;
    private boolean dirty;
    private int frameCounter;
    private boolean isLocked;
    private boolean useConfirm = false;
    private boolean sellMode = false;
    private int quantity;
    private boolean confirming = false;
    private boolean animateCursor = true;
    private boolean isDirty = false;
    private boolean hasPending = false;
    private int hoverIndex = 0;
    private String[] hintTexts = {"5键保存游戏", "设置音乐开关。5键进入。", "5键返回主菜单"};
    private int[] keyCodes = {131, 132, 135, 136, 134, 133};
    private int cursorOffset;
    private MessageDrawer cursorSprite;
    private int equipCursor;
    private int mapX;
    private int mapY;
    private int cursorX;
    private int cursorY;
    private boolean stageFocused;
    private int focusedStage;
    private int confirmIndex;
    private int menuIndex;
    private int mainMenuIndex;
    private boolean hasLoaded;
    private int archiveIndex;
    private int holdTicks;
    private int listIndex;
    private int listScroll;
    private String[] helpLines2;
    private int helpOffset;
    private UiRect dialogSprite;
    private boolean inSubMenu;
    private UiRect[] slotSprites;
    private UiRect[] autoFlags;
    private UiRect armorSlot;
    private UiRect flameSprite;
    private UiRect bottomIcon;

    /**
     * Bag input has three exclusive modes, checked in order: sell-quantity picker, use
     * confirmation, then grid navigation. The first two return early, so grid keys are ignored
     * while a prompt is open.
     */
    private void handleBag() {
        if (sellMode) {
            // Quantity cycles between 1 and the stack count. With count 3, up from 3 gives 1 and
            // down from 1 gives 3.
            if (GameConfig.upPressed()) {
                if (quantity < GameConfig.inventory.items[equipCursor].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameConfig.downPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameConfig.inventory.items[equipCursor].count;
                }
            }

            if (GameConfig.okPressed()) {
                // One unit is removed per call, so selling 3 calls removeItem three times. Gold is
                // credited afterwards as quantity * price, e.g. 3 * 40 = 120.
                for (int index = 0; index < quantity; index++) {
                    GameConfig.inventory.removeItem(GameConfig.inventory.items[equipCursor].item);
                }

                PlayerProgress.gold = PlayerProgress.gold + quantity * GameConfig.inventory.items[equipCursor].item.price;
                SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.name + "卖出成功", false, false);
                sellMode = false;
            }

            if (GameConfig.cancelPressed()) {
                sellMode = false;
            }

            return;
        }

        // Only the first nonzero effect applies, tested in the order hpGain, hpPercent, mpPercent,
        // growthGain. The item is consumed only when the target value was below its cap. Otherwise
        // a "full" message is shown and the item is kept. The prompt closes after OK in every
        // case.
        if (useConfirm) {
            if (GameConfig.okPressed()) {
                if (GameConfig.inventory.items[equipCursor].item.hpGain != 0) {
                    if (GameConfig.player.satiety < 100) {
                        // Satiety is capped at 100. For example, 90 + 30 gives 100, not 120.
                        GameConfig.player.satiety = GameConfig.player.satiety + GameConfig.inventory.items[equipCursor].item.hpGain;
                        if (GameConfig.player.satiety > 100) {
                            GameConfig.player.satiety = 100;
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.items[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.describe(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.getName() + "已满", false, false);
                    }
                } else if (GameConfig.inventory.items[equipCursor].item.hpPercent != 0) {
                    if (GameConfig.player.hp < GameConfig.player.getStat(7)) {
                        // The restore amount is a percentage of getStat(7), truncated by integer
                        // division. With a stat of 250 and 25 percent, 250 * 25 / 100 = 62. The
                        // result is then capped at the stat.
                        GameConfig.player.hp = GameConfig.player.hp + GameConfig.player.getStat(7) * GameConfig.inventory.items[equipCursor].item.hpPercent / 100;
                        if (GameConfig.player.hp > GameConfig.player.getStat(7)) {
                            GameConfig.player.hp = GameConfig.player.getStat(7);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.items[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.describe(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.getName() + "已满", false, false);
                    }
                } else if (GameConfig.inventory.items[equipCursor].item.mpPercent != 0) {
                    if (GameConfig.player.mp < GameConfig.player.getStat(8)) {
                        // Same percentage rule as HP, applied to mp and getStat(8).
                        GameConfig.player.mp = GameConfig.player.mp + GameConfig.player.getStat(8) * GameConfig.inventory.items[equipCursor].item.mpPercent / 100;
                        if (GameConfig.player.mp > GameConfig.player.getStat(8)) {
                            GameConfig.player.mp = GameConfig.player.getStat(8);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.items[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.describe(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.getName() + "已满", false, false);
                    }
                } else if (GameConfig.inventory.items[equipCursor].item.growthGain != 0) {
                    // A transformIndex of 0 is treated as nothing learned. No level is changed and
                    // nothing is consumed.
                    if (PlayerProgress.transformIndex == 0) {
                        SceneActions.addMessage("未学会变身", false, false);
                    } else if (PlayerProgress.transformLevels[PlayerProgress.transformIndex] < 100) {
                        // The level at the current transformIndex rises by growthGain and is
                        // capped at 100, e.g. 95 + 10 gives 100.
                        PlayerProgress.transformLevels[PlayerProgress.transformIndex] = PlayerProgress.transformLevels[PlayerProgress.transformIndex] + GameConfig.inventory.items[equipCursor].item.growthGain;
                        if (PlayerProgress.transformLevels[PlayerProgress.transformIndex] > 100) {
                            PlayerProgress.transformLevels[PlayerProgress.transformIndex] = 100;
                        }

                        // The sound plays on every use that leaves the level at 25 or more while
                        // transformUnlocked is set, not only when the level first crosses 25.
                        if (PlayerProgress.transformUnlocked && PlayerProgress.transformLevels[PlayerProgress.transformIndex] >= 25) {
                            this.owner.gameplayScreen.getAudio().playSound(8, 6);
                        }

                        GameConfig.inventory.removeItem(GameConfig.inventory.items[equipCursor].item);
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.describe(), false, false);
                    } else {
                        SceneActions.addMessage(GameConfig.inventory.items[equipCursor].item.getName() + "已满", false, false);
                    }
                }

                useConfirm = false;
            }

            if (GameConfig.cancelPressed()) {
                useConfirm = false;
            }

            return;
        }

        // The grid has 7 slots. Left and right wrap, so left from 0 goes to 6. Up moves only from
        // slots 5 and 6 to 0 and 1. Down moves only from 0 and 1 to 5 and 6. Every move rebuilds
        // the description drawer at armorSlot width and resets cursorOffset to half the armorSlot
        // height.
        if (GameConfig.leftPressed()) {
            equipCursor = (equipCursor + 7 - 1) % 7;
            cursorSprite = new MessageDrawer(GameConfig.inventory.items[equipCursor].item.getDescription(), this.armorSlot.width, -1);
            cursorOffset = this.armorSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.rightPressed()) {
            equipCursor = (equipCursor + 1) % 7;
            cursorSprite = new MessageDrawer(GameConfig.inventory.items[equipCursor].item.getDescription(), this.armorSlot.width, -1);
            cursorOffset = this.armorSlot.height / 2;
            GameMain.clearCutsceneQueue();
        } else if (GameConfig.upPressed()) {
            if (equipCursor > 4) {
                equipCursor = equipCursor - 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.items[equipCursor].item.getDescription(), this.armorSlot.width, -1);
                cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.downPressed()) {
            if (equipCursor < 2) {
                equipCursor = equipCursor + 5;
                cursorSprite = new MessageDrawer(GameConfig.inventory.items[equipCursor].item.getDescription(), this.armorSlot.width, -1);
                cursorOffset = this.armorSlot.height / 2;
                GameMain.clearCutsceneQueue();
            }
        } else if (GameConfig.confirmPressed()) {
            GameMain.clearCutsceneQueue();
            // The use prompt opens only for a stack with count above 0. An empty slot shows the
            // shop hint instead.
            if (GameConfig.inventory.items[equipCursor].count > 0) {
                useConfirm = true;
                wrapHintLines("是否使用" + GameConfig.inventory.items[equipCursor].item.name, dialogSprite.width);
            } else {
                SceneActions.addMessage("右软键随身商店可购买", false, false);
            }
        } else if (GameConfig.getKey() == 7) {
            GameMain.clearCutsceneQueue();
            if (GameConfig.inventory.items[equipCursor].count > 0) {
                sellMode = true;
                quantity = 1;
            }
        } else if (GameConfig.cancelPressed()) {
            setState(18);
        }
    }

    private void returnToGame() {
        this.owner.setState(this.owner.gameplayScreen, true, false, true);
        GameMain.clearCutsceneQueue();
    }

    /**
     * While isDirty is set, an overwrite prompt is pending. OK or confirm writes the slot in
     * confirmIndex, cancel dismisses, and both clear the flag.
     */
    private void handleSave() {
        if (isDirty) {
            if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
                this.owner.overlayManager.saveSlot(confirmIndex);
                isDirty = false;
            }

            if (GameConfig.cancelPressed()) {
                isDirty = false;
            }

            return;
        }

        // The tab row: left and right switch screens and reset holdTicks, and down returns focus
        // to the list.
        if (inSubMenu) {
            if (GameConfig.leftPressed()) {
                holdTicks = 0;
                setState(28);
            } else if (GameConfig.rightPressed()) {
                holdTicks = 0;
                setState(7);
            }

            if (GameConfig.downPressed()) {
                inSubMenu = false;
            }

            return;
        }

        // menuIndex is clamped to 0..2 with no wrap.
        if (GameConfig.upPressed()) {
            if (menuIndex > 0) {
                --menuIndex;
            }
        } else if (GameConfig.downPressed() && menuIndex < 2) {
            ++menuIndex;
        }

        if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
            // An existing slot always asks before saving, and an empty slot is written at once. On
            // entry 2, a slot whose saveTypes value is 2 gets the auto-save warning instead of the
            // plain overwrite prompt.
            if (menuIndex <= 1) {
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

        if (GameConfig.cancelPressed()) {
            hasLoaded = false;
        }
    }

    /**
     * The cursor moves 8 px per press, only while above 10 or below 350 on that axis. The map
     * scrolls 8 px when the cursor's screen position passes the screen center. The offset is
     * tested before the step, so it can end up to 8 px past its limit. With screenHeight 320, mapY
     * stays near the range -40..30.
     */
    private void moveMap() {
        if (GameConfig.upPressed()) {
            stageFocused = false;
            if (this.cursorY > 10) {
                this.cursorY = this.cursorY - 8;
                if (this.cursorY + this.mapY < GameConfig.screenHeight / 2 && this.mapY < 30) {
                    this.mapY = this.mapY + 8;
                }
            }
        } else if (GameConfig.downPressed()) {
            stageFocused = false;
            if (this.cursorY < 350) {
                this.cursorY = this.cursorY + 8;
                if (this.cursorY + this.mapY > GameConfig.screenHeight / 2 && this.mapY > GameConfig.screenHeight - 360) {
                    this.mapY = this.mapY - 8;
                }
            }
        } else if (GameConfig.leftPressed()) {
            stageFocused = false;
            if (this.cursorX > 10) {
                this.cursorX = this.cursorX - 8;
                if (this.cursorX + this.mapX < GameConfig.screenWidth / 2 && this.mapX < -10) {
                    this.mapX = this.mapX + 8;
                }
            }
        } else if (GameConfig.rightPressed()) {
            stageFocused = false;
            if (this.cursorX < 350) {
                this.cursorX = this.cursorX + 8;
                if (this.cursorX + this.mapX > GameConfig.screenWidth / 2 && this.mapX > GameConfig.screenWidth - 360) {
                    this.mapX = this.mapX - 8;
                }
            }
        } else {
            // This is reached only on a frame with no direction pressed. Any movement has already
            // cleared stageFocused.
            int index = 0;

            // Snap the cursor onto the first unlocked stage marker closer than 25 pixels
            while (index < stageTable.length && index <= GameConfig.stage) {
                int dx = stageTable[index][1] - this.cursorX;
                int dy = stageTable[index][2] - cursorY;
                // The distance uses an integer square root and a strict bound: dx 15, dy 20 gives
                // 25, which does not snap. Only stages up to GameConfig.stage are candidates.
                if ((int) Utils.isqrt((long) (dx * dx + dy * dy)) < 25) {
                    this.cursorX = stageTable[index][1];
                    cursorY = stageTable[index][2];
                    stageFocused = true;
                    focusedStage = index;
                    break;
                }

                ++index;
            }

            // Entering a stage sets targetMode 0 before switching to gameplay, then plays the map
            // from column 1 of mapTable.
            if (stageFocused && GameConfig.confirmPressed()) {
                GameConfig.targetMode = 0;
                this.owner.setState(this.owner.gameplayScreen, true, true, true);
                SceneActions.playMap(this.owner, mapTable[focusedStage][1], -1, -1);
                GameMain.clearCutsceneQueue();
            }

            if (GameConfig.getKey() == 0) {
                setState(6);
            }

            if (GameConfig.okPressed()) {
                this.owner.shopScreen.setState(0);
            }

            // Input is cleared only on this idle path; the direction branches leave it untouched.
            GameConfig.clearInput();
        }
    }

    /**
     * hasPending marks the auto-save load prompt. After any load, targetMode 0 returns to
     * gameplay. Otherwise this screen is shown in state 11 with the gameplay save slot.
     */
    private void handleLoad() {
        if (hasPending) {
            if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.targetMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                } else {
                    this.owner.setState(this.owner.shopScreen, true, true, false);
                    this.owner.shopScreen.setState(11);
                    this.owner.shopScreen.saveState(this.owner.gameplayScreen.saveData.saveSlot);
                }

                hasPending = false;
            }

            if (GameConfig.cancelPressed()) {
                hasPending = false;
            }

            return;
        }

        if (GameConfig.upPressed()) {
            // Two load slots wrap, so up from 0 gives 1.
            confirmIndex = (confirmIndex + 2 - 1) % 2;
        } else if (GameConfig.downPressed()) {
            confirmIndex = (confirmIndex + 1) % 2;
        }

        // Only existing slots load. Slot 0 loads at once, and slot 1 asks first when its saveTypes
        // value is 2.
        if ((GameConfig.confirmPressed() || GameConfig.okPressed()) && GameConfig.saveExists[confirmIndex]) {
            if (confirmIndex == 0) {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.targetMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                } else {
                    this.owner.setState(this.owner.shopScreen, true, true, false);
                    this.owner.shopScreen.setState(11);
                    this.owner.shopScreen.saveState(this.owner.gameplayScreen.saveData.saveSlot);
                }
            } else if (GameConfig.saveTypes[1] == 2) {
                this.hasPending = true;
                wrapHintLines("此存档为自动存档，读取后将返回世界地图，是否读取？", ((UiRect) null).width);
            } else {
                this.owner.overlayManager.loadSlot(confirmIndex);
                if (GameConfig.targetMode == 0) {
                    this.owner.setState(this.owner.gameplayScreen, true, true, false);
                } else {
                    this.owner.setState(this.owner.shopScreen, true, true, false);
                    this.owner.shopScreen.setState(11);
                    this.owner.shopScreen.saveState(this.owner.gameplayScreen.saveData.saveSlot);
                }
            }
        }

        if (GameConfig.cancelPressed()) {
            this.state = 7;
        }
    }

    /**
     * hasLoaded means the sub-page for mainMenuIndex is open. Otherwise input goes to the tab row
     * or the menu list.
     */
    private void handleMainMenu() {
        if (hasLoaded) {
            switch (mainMenuIndex) {
                case 0:
                default:
                    return;
                case 1:
                    if (isDirty) {
                        if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
                            this.owner.overlayManager.saveSlot(archiveIndex);
                            isDirty = false;
                        }

                        if (GameConfig.cancelPressed()) {
                            isDirty = false;
                        }

                        return;
                    }

                    // Save slots use archiveIndex, clamped to 0..2.
                    if (GameConfig.upPressed()) {
                        if (archiveIndex > 0) {
                            --archiveIndex;
                        }
                    } else if (GameConfig.downPressed() && archiveIndex < 2) {
                        ++archiveIndex;
                    }

                    if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
                        if (confirmIndex <= 1) {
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

                    if (GameConfig.cancelPressed()) {
                        hasLoaded = false;
                    }

                    return;
                case 2:
                    if (GameConfig.upPressed()) {
                        if (archiveIndex > 0) {
                            --archiveIndex;
                        }
                    } else if (GameConfig.downPressed() && archiveIndex <= 0) {
                        ++archiveIndex;
                    }

                    if (!GameConfig.confirmPressed() && !GameConfig.okPressed()) {
                        if (GameConfig.cancelPressed()) {
                            hasLoaded = false;
                        }
                    } else {
                        if (archiveIndex == 0) {
                            GameConfig.musicEnabled = true;
                            this.owner.updateMusic();
                        } else {
                            GameConfig.musicEnabled = false;
                            this.owner.stopMusic();
                        }

                        hasLoaded = false;
                    }

                    return;
                case 3:
                    // Help scrolls in steps of one font line. Any scroll stops the cursor
                    // animation.
                    if (GameConfig.upPressed()) {
                        animateCursor = false;
                        if (helpOffset > 0) {
                            helpOffset = helpOffset - GameConfig.font.getHeight();
                        }
                    }

                    if (GameConfig.downPressed()) {
                        animateCursor = false;
                        int total = helpLines2.length * GameConfig.font.getHeight();
                        if (helpOffset < total - ((UiRect) null).height) {
                            helpOffset = helpOffset + GameConfig.font.getHeight();
                        }
                    }

                    if (GameConfig.cancelPressed()) {
                        hasLoaded = false;
                    }
            }
        } else if (inSubMenu) {
            if (GameConfig.leftPressed()) {
                holdTicks = 0;
                setState(6);
            } else if (GameConfig.rightPressed()) {
                holdTicks = 0;
                setState(0);
            }

            if (GameConfig.downPressed()) {
                inSubMenu = false;
            }

        } else {
            // Up at the top entry moves focus to the tab row instead of wrapping. mainMenuIndex is
            // clamped at 4 downward.
            if (GameConfig.upPressed()) {
                if (mainMenuIndex > 0) {
                    --mainMenuIndex;
                } else {
                    inSubMenu = true;
                }
            } else if (GameConfig.downPressed() && mainMenuIndex < 4) {
                ++mainMenuIndex;
            }

            if (GameConfig.confirmPressed() || GameConfig.okPressed()) {
                switch (mainMenuIndex) {
                    case 0:
                    default:
                        break;
                    case 1:
                        // The save and music pages both open with archiveIndex reset to 0.
                        archiveIndex = 0;
                        hasLoaded = true;
                        break;
                    case 2:
                        archiveIndex = 0;
                        hasLoaded = true;
                        break;
                    case 3:
                        String info = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
                        // The help text is split on '|' into paragraphs. Each is wrapped to width,
                        // and all rows are flattened into helpLines2 in order.
                        String[] infoLines = Utils.splitString(info, "|");
                        Vector lines = new Vector();

                        for (int i = 0; i < infoLines.length; ++i) {
                            String[] wrapped = Utils.wrapText(GameConfig.font, infoLines[i], ((UiRect) null).width);

                            for (int l = 0; l < wrapped.length; ++l) {
                                lines.addElement(wrapped[l]);
                                System.err.println(wrapped[l]);
                            }
                        }

                        this.helpLines2 = new String[lines.size()];
                        lines.copyInto(this.helpLines2);
                        hasLoaded = true;
                        break;
                    case 4:
                        // The gameplay screen is released before returning to the title screen.
                        this.owner.gameplayScreen.release();
                        this.owner.setState(this.owner.titleScreen, true, true, true);
                }
            }

        }
    }

    /**
     * Route list input. While inSubMenu, left and right switch screens and down returns to the
     * list.
     */
    private void handleItemList() {
        if (inSubMenu) {
            if (GameConfig.leftPressed()) {
                holdTicks = 0;
                setState(3);
            } else if (GameConfig.rightPressed()) {
                holdTicks = 0;
                setState(28);
            }

            if (GameConfig.downPressed()) {
                inSubMenu = false;
            }

        } else {
            // Moving up re-wraps the selected route's path text. Up from index 0 moves focus to
            // the tab row.
            if (GameConfig.upPressed()) {
                if (listIndex > 0) {
                    --listIndex;
                    wrapTextLines(GameConfig.routes[listIndex].path, ((UiRect) null).width);
                    if (listIndex - listScroll <= 0 && listScroll > 0) {
                        --listScroll;
                    }
                } else {
                    inSubMenu = true;
                }
            }

            // listIndex stops at routes.length - 2 and listScroll at routes.length - 4. With 10
            // routes, the index stays at most 8 and the scroll at most 6.
            if (GameConfig.downPressed() && listIndex < GameConfig.routes.length - 2) {
                ++listIndex;
                wrapTextLines(GameConfig.routes[listIndex].path, ((UiRect) null).width);
                if (listIndex - listScroll > 1 && listScroll < GameConfig.routes.length - 4) {
                    ++listScroll;
                }
            }

        }
    }
}
