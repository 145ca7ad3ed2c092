package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen
        implements GameScreen {
    private int state;
    private GameMain owner;
    private int blinkTick = 0;
    private boolean inGroupBShop = false;
    private boolean armed = false;
    private boolean inSoundToggle = false;
    private boolean evolving = false;
    private boolean showHint = false;
    private boolean musicOn = false;
    private boolean hasNewItem = false;
    private boolean promptShown = false;
    private int cursorPos = 0;
    private AnimationSprite animator;
    private boolean dirty;
    private boolean isLocked;
    private int cursorIndex = 0;
    private boolean hasPending = false;
    private String[] hintTexts = {"5键保存游戏", "设置音乐开关。5键进入。", "5键返回主菜单"};
    private int[] keyCodes = {131, 132, 135, 136, 134, 133};
    private int pageCount = 0;
    private int[] costValues = {112, 118, 124};
    private String[] formNames;
    private int formIndex;
    private String[] descriptions;
    private String[] captions;
    private int scrollX;
    private int bubbleScrollX;
    private int originX;
    private int originY;
    private AnimationSprite assets;
    private UiRect dialogSprite;
    private UiRect[] slotSprites;
    private MessageDrawer highlight;
    private MessageDrawer coinIcons;
    private UiRect[] coinBounds;
    private UiRect saveItem;
    private UiRect countBounds;
    private UiRect[] rowSprites;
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
    private UiRect itemRect;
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
    private Vector helpLines;
    public boolean needsRedraw;

    private void drawUpgrade(Graphics g) {
        int dh;
        // The upgrade view has two panels. When not evolving it shows current and next stats; when
        // evolving it shows material counts. The flag chooses exactly one.
        if (!this.evolving) {
            this.assets.getFrame(13).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.helpLines.size(); ++i) {
                String msg = (String) this.helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(ColorCodes.COLORS[0]);
                // Centers each line in the box: x + (width - textWidth) / 2. A box 100 wide and a
                // line 40 wide give an offset of 30. Lines stack one lineHeight apart.
                g.drawString(msg, this.originX + this.evolveItem.x
                        + (this.evolveItem.width - GameConfig.font.stringWidth(msg)) / 2,
                        this.originY + this.evolveItem.y + i * GameConfig.lineHeight, 0);
            }
            this.drawIcon(g, Animator.selectedTab(), this.descRect2);
            // The next form's icon and stats, via currentForm + 1, sit beside the current ones.
            // The form after the current one must exist in Animator's tables.
            this.drawIcon(g, Animator.iconFor(Animator.currentForm + 1), this.hintRect2);
            for (dh = 0; dh < 3; ++dh) {
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.valueAt(Animator.currentForm, dh)),
                        this.originX + this.cloudSprites[dh].x,
                        this.originY + this.cloudSprites[dh].y + this.cloudSprites[dh].height / 2, 4, 2, 1);
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.valueAt(Animator.currentForm + 1, dh)),
                        this.originX + this.nextStatRects[dh].x,
                        this.originY + this.nextStatRects[dh].y + this.nextStatRects[dh].height / 2, 4, 2, 1);
            }
            String msgWhite = "5键查看升级材料";
            // Tabs 0 and 1 prepend a skill notice to the prompt. Other tabs get the prompt alone.
            if (Animator.selectedTab() == 0) {
                msgWhite = new StringBuffer().append("获得下级武器将拥有'横扫千军'技能，").append(msgWhite).toString();
            }
            if (Animator.selectedTab() == 1) {
                msgWhite = new StringBuffer().append("获得下级武器将拥有'灭天无双'技能，").append(msgWhite).toString();
            }
            // Marquee: scrollX moves 2 px left per frame. Once the whole text has passed the left
            // edge it restarts at the box's right edge. scrollX is shared by every panel, so
            // switching panels carries the current offset over.
            this.drawTextInRect(g, msgWhite, 0, this.scrollRect, this.scrollX);
            this.scrollX -= 2;
            if (this.scrollX < -GameConfig.font.stringWidth(msgWhite)) {
                this.scrollX = this.scrollRect.width;
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                    this.originX + this.footerRect.x + this.footerRect.width / 2,
                    this.originY + this.footerRect.y + this.footerRect.height / 2, 1, 2, 0);
        }
        if (this.evolving) {
            this.assets.getFrame(14).draw(g, this.originX, this.originY);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), this.originX + this.scrollSprite.x + this.scrollSprite.width / 2,
                    this.originY + this.scrollSprite.y + this.scrollSprite.height / 2, 1, 2, 0);
            g.setColor(ColorCodes.COLORS[0]);
            // 65280 is 0x00FF00, pure green, used when a requirement is met. Otherwise the label
            // keeps the default palette color.
            if (Animator.essence >= Animator.maxEssence()) {
                g.setColor(65280);
            }

            g.drawString("精元", this.originX + this.bookSprite.x
                            + (this.bookSprite.width - GameConfig.font.stringWidth("精元")) / 2,
                    this.originY + this.bookSprite.y, 0);
            g.setColor(ColorCodes.COLORS[0]);
            if (Animator.gold >= Animator.maxGold())
                g.setColor(65280);

            g.drawString("金钱", this.originX + this.goldRect.x
                            + (this.goldRect.width - GameConfig.font.stringWidth("金钱")) / 2,
                    this.originY + this.goldRect.y, 0);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.maxEssence()),
                    this.originX + this.bottomIcon.x + this.bottomIcon.width / 2,
                    this.originY + this.bottomIcon.y + this.bottomIcon.height / 2, 1, 2, 2);
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.maxGold()),
                    this.originX + this.goldValueRect.x + this.goldValueRect.width / 2,
                    this.originY + this.goldValueRect.y + this.goldValueRect.height / 2, 1, 2, 2);
            String dh2 = Animator.selectedName();
            // "无" stands for no selection. Only a real name gets the sprite, the level counter and
            // the green full-level color.
            if (!dh2.equals("无")) {
                // Uses the index found by name to pick a sprite from keyCodes, which has 6
                // entries. The selected name must match an equipment within the first 6 slots; a
                // miss returns -1 and fails here.
                this.assets.sheet.frames[this.keyCodes[ShopScreen.findSelectedWeaponIndex()]]
                        .draw(g, this.originX + this.flowerSprite.x + 1, this.originY + this.flowerSprite.y + 1,
                                (byte) 0);
                // The same name lookup as the index above, so both refer to the first matching
                // entry. If nothing matches this is null and the level read below fails.
                Equipment equ = ShopScreen.findSelectedWeapon();
                g.setColor(ColorCodes.COLORS[0]);
                // Green once the equipment's level reaches Animator.maxLevel().
                if (equ.level >= Animator.maxLevel()) {
                    g.setColor(65280);
                }

                g.drawString(dh2, this.originX + this.fruitSprite.x
                        + (this.fruitSprite.width - GameConfig.font.stringWidth(dh2)) / 2,
                        this.originY + this.fruitSprite.y, 0);
                GlyphRenderer.drawSymbols(g,
                        new StringBuffer().append(equ.level).append("/").append(Animator.maxLevel())
                                .toString(),
                        this.originX + this.nectarSprite.x + this.nectarSprite.width / 2,
                        this.originY + this.nectarSprite.y + this.nectarSprite.height / 2, 1, 2, 2);
            } else {
                g.setColor(ColorCodes.COLORS[0]);
                g.drawString(dh2, this.originX + this.fruitSprite.x
                                + (this.fruitSprite.width - GameConfig.font.stringWidth(dh2)) / 2,
                        this.originY + this.fruitSprite.y, 0);
            }
            // The same marquee as above, with this panel's fixed hint text and its own box width
            // for the restart.
            this.drawTextInRect(g, "升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。", 0, this.dewSprite, this.scrollX);
            this.scrollX -= 2;
            if (this.scrollX < -GameConfig.font.stringWidth("升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。")) {
                this.scrollX = this.dewSprite.width;
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                    this.originX + this.footerRect.x + this.footerRect.width / 2,
                    this.originY + this.footerRect.y + this.footerRect.height / 2, 1, 2, 0);
        }
    }

    // Equipment whose item name matches the currently selected name, or null
    private static Equipment findSelectedWeapon() {
        // Scans in array order and returns the first match, so duplicate names always resolve to
        // the lowest index. Every entry needs a non-null item and name, or the equals call throws.
        for (int i = 0; i < GameConfig.playerData.equipments.length; ++i) {
            if (!GameConfig.playerData.equipments[i].item.name.equals(Animator.selectedName()))
                continue;
            return GameConfig.playerData.equipments[i];
        }
        return null;
    }

    // Index of that equipment, or -1
    private static int findSelectedWeaponIndex() {
        // This must use the same match rule as findSelectedWeapon so the sprite index and the
        // level shown describe the same equipment.
        for (int j = 0; j < GameConfig.playerData.equipments.length; ++j) {
            if (!GameConfig.playerData.equipments[j].item.name.equals(Animator.selectedName()))
                continue;
            return j;
        }
        return -1;
    }

    private void drawSkillLevel(Graphics g) {
        this.assets.getFrame(12).draw(g, this.originX, this.originY);
        this.assets.getFrame(24).draw(g, this.originX + this.cornerSprites[this.pageCount].x,
                this.originY + this.cornerSprites[this.pageCount].y);
        this.assets.getFrame(32).draw(g, this.originX, this.originY);
        // Forms are stored at formLevels[1..3], one above the page index. A level of 0 marks a
        // page with the overlay frame 42.
        for (int i = 0; i < 3; ++i) {
            if (Animator.formLevels[i + 1] != 0)
                continue;
            this.assets.getFrame(42).draw(g, this.originX + this.cornerSprites[i].x,
                    this.originY + this.cornerSprites[i].y);
        }
        // pageCount picks from costValues, which has 3 entries, and from the 3-entry per-page
        // sprite arrays, so it must stay in 0..2.
        this.assets.sheet.frames[this.costValues[this.pageCount]].draw(g, this.originX + this.iconRect3.x,
                this.originY + this.iconRect3.y, (byte) 0);
        // The glow appears only when experience is strictly greater than the requirement; an equal
        // value does not show it.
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
        // stunValues is indexed by the current level and, below level 4, by level + 1, so it needs
        // entries 0..4.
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
        // Both halves are read even at level 4, before the override below. So expToNext needs an
        // entry at index 3, and the form's level must be at least 1 or index -1 is read.
        String color = String.valueOf(new StringBuffer().append(Animator.formExp[this.pageCount + 1])
                .append("/").append(Animator.expToNext[Animator.formLevels[this.pageCount + 1] - 1])
                .toString());
        // At level 4 the counter shows "0" in place of the exp ratio.
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "0";
        }
        GlyphRenderer.drawSymbols(g, color, this.originX + this.countRect2.x + this.countRect.width / 2,
                this.originY + this.countRect2.y + this.countRect2.height / 2, 1, 2, 2);
        // As above, formCost[level - 1] is read before the level-4 override. A level of 0 here
        // would index -1.
        color = String.valueOf(
                Animator.formCost[Animator.formLevels[this.pageCount + 1] - 1]);
        if (Animator.formLevels[this.pageCount + 1] == 4) {
            color = "0";
        }
        GlyphRenderer.drawSymbols(g, color, this.originX + this.borderSprite.x + this.borderSprite.width / 2,
                this.originY + this.borderSprite.y + this.borderSprite.height / 2, 1, 2, 2);
        color = "5键开始精炼转职";
        // At level 4 the action prompt changes to a full-level message.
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
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                this.originX + this.mistSprite.x + this.mistSprite.width / 2,
                this.originY + this.mistSprite.y + this.mistSprite.height / 2, 1, 2, 0);
        // Drawn after the panel so the black fill hides it completely before the animation plays
        // on top.
        if (this.hasNewItem) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.animator.draw(g, this.originX, this.originY);
        }
        if (this.musicOn) {
            this.assets.getFrame(19).draw(g, this.originX, this.originY);
            for (int i = 0; i < 3; ++i) {
                GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.playerData.gemLevels[i].value),
                        this.originX + this.slotSprites[i].x + this.slotSprites[i].width,
                        this.originY + this.slotSprites[i].y + this.slotSprites[i].height, 8, 32);
            }
            // The cursor is drawn only when blinkTick is not a multiple of 3, so it shows on two
            // ticks of every three.
            if (this.blinkTick % 3 != 0) {
                this.assets.getFrame(25).draw(g, this.originX + this.slotSprites[this.cursorIndex].x - 3,
                        this.originY + this.slotSprites[this.cursorIndex].y - 3);
            }
            // Clips to slot 3 so the scrolling highlight cannot spill outside it. The clip must be
            // reset to the full screen afterwards, or everything drawn later is cut to this slot.
            g.setClip(this.originX + this.slotSprites[3].x, this.originY + this.slotSprites[3].y,
                    this.slotSprites[3].width, this.slotSprites[3].height);
            this.highlight.draw(g, this.originX + this.slotSprites[3].x + this.bubbleScrollX,
                    this.originY + this.slotSprites[3].y);
            // The highlight scrolls 2 px per frame and restarts at the slot's right edge once it
            // is fully past the left edge.
            this.bubbleScrollX -= 2;
            if (this.bubbleScrollX < -this.highlight.width) {
                this.bubbleScrollX = this.slotSprites[3].width;
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // The prompt and the hint use the same dialog frame and the same helpLines, so whichever
        // sets helpLines last decides the text of both.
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

    private void drawTemper(Graphics g) {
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
        this.assets.sheet.frames[this.costValues[this.pageCount]].draw(g, this.originX + this.itemRect.x,
                this.originY + this.itemRect.y, (byte) 0);
        g.setColor(ColorCodes.COLORS[0]);
        g.drawString(this.statLabels[this.pageCount][0],
                this.originX + this.nameRect2.x
                        + (this.nameRect2.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][0])) / 2,
                this.originY + this.nameRect2.y, 0);
        g.drawString(new StringBuffer().append(this.statLabels[this.pageCount][1]).append(ShopScreen.formatRate(
                this.pageCount)).toString(),
                this.originX + this.costRect.x
                        + (this.costRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][2])) / 2,
                this.originY + this.costRect.y, 0);
        g.drawString(this.statLabels[this.pageCount][2],
                this.originX + this.costRect.x
                        + (this.costRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][2])) / 2,
                this.originY + this.costRect.y + GameConfig.lineHeight, 0);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.progress[this.pageCount + 1]),
                this.originX + this.percentRect.x + this.percentRect.width / 2,
                this.originY + this.percentRect.y + this.percentRect.height / 2, 1, 2, 2);
        g.setColor(0);
        // Black fill hides the unfilled part of the bar: it starts at progress percent of the
        // width and spans (101 - progress) percent. For width 100 and progress 40 it starts 40 px
        // in and is 61 px wide. At progress 100 it still covers 1 px.
        g.fillRect(this.originX + this.barRect.x
                        + Animator.progress[this.pageCount + 1] * this.barRect.width / 100,
                this.originY + this.barRect.y,
                (101 - Animator.progress[this.pageCount + 1]) * this.barRect.width / 100,
                this.barRect.height);
        String msg = "5键选择天赋石。每次在炽热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！";
        this.drawTextInRect(g, msg, 0, this.bottomBanner, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(msg)) {
            this.scrollX = this.bottomBanner.width;
        }
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                this.originX + this.centerBanner.x + this.centerBanner.width / 2,
                this.originY + this.centerBanner.y + this.centerBanner.height / 2, 1, 2, 0);
        // Selection overlay for the three forge levels; it reuses the slot layout and blink cursor
        // of the gem selector.
        if (this.isLocked) {
            this.assets.getFrame(18).draw(g, this.originX, this.originY);
            for (int i = 0; i < 3; ++i) {
                GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.playerData.forgeLevels[i].value),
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
        // Drawn last so the black full-screen fill and animation cover the panel and the selection
        // overlay.
        if (this.dirty) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.animator.draw(g, this.originX, this.originY);
        }
    }

    private void drawTransform(Graphics g) {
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
        this.assets.sheet.frames[this.costValues[this.pageCount]].draw(g, this.originX + this.iconRect.x,
                this.originY + this.iconRect.y, (byte) 0);
        // Frame 40 marks only the last form page.
        if (this.pageCount == Animator.formCount - 1) {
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
                        + (this.descRect.width - GameConfig.font.stringWidth(this.statLabels[this.pageCount][2])) / 2,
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
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                this.originX + this.bladeSprite.x + this.bladeSprite.width / 2,
                this.originY + this.bladeSprite.y + this.bladeSprite.height / 2, 1, 2, 0);
    }

    /**
     * The form name at index i is inserted into a fixed sentence. formNames must hold an entry for
     * every page index.
     */
    private String getStunHint(int i) {
        return new StringBuffer().append("可以将").append(this.formNames[i])
                .append("敌人击晕。转职后不仅能力大幅提升，也更容易将对应的敌人击晕。").toString();
    }

    // Rate as "whole.fraction" from a value in hundredths
    private static String formatRate(int i) {
        // Maps page 0..2 to Animator.rateBonus[1..3]. The result is a value in hundredths split at
        // the decimal point: with bonus 0, page 0 gives 125, shown as "1.25". Page 2 scales its
        // bonus by 10, so bonus 3 gives 150 and "1.50". Any page outside 0..2 returns null.
        String rate = null;
        if (i == 0) {
            int pct = 125 + Animator.rateBonus[1];
            // The fraction is pct % 100 with no zero padding, so 105 would print as "1.5".
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        } else if (i == 1) {
            int pct = 125 + Animator.rateBonus[2];
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        } else if (i == 2) {
            int pct = 120 + Animator.rateBonus[3] * 10;
            rate = new StringBuffer().append(pct / 100).append(".").append(pct % 100).toString();
        }
        return rate;
    }

    private void drawSkillDetail(Graphics g) {
        this.assets.getFrame(2).draw(g, this.originX, this.originY);
        // The coin icon is centered vertically in its bound: y + (height - lineHeight) / 2. With
        // height 30 and lineHeight 14 that is 8 px down.
        this.coinIcons.draw(g, this.originX + this.coinBounds[0].x,
                this.originY + this.coinBounds[0].y + (this.coinBounds[0].height - GameConfig.lineHeight) / 2, 0);
        this.coinIcons.draw(g, this.originX + this.coinBounds[1].x,
                this.originY + this.coinBounds[1].y + (this.coinBounds[1].height - GameConfig.lineHeight) / 2, 1);
        // formIndex picks the highlighted row and the description shown in the marquee below.
        this.assets.getFrame(23).draw(g, this.originX + this.rowSprites[this.formIndex].x,
                this.originY + this.rowSprites[this.formIndex].y);
        this.assets.getFrame(30).draw(g, this.originX, this.originY);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                this.originX + this.countBounds.x + this.countBounds.width / 2,
                this.originY + this.countBounds.y + this.countBounds.height / 2, 1, 2, 0);
        g.setColor(ColorCodes.COLORS[0]);
        // Scrolls the description for the selected row, using the same 2 px step and restart as
        // the other panels.
        this.drawTextInRect(g, this.descriptions[this.formIndex], 0, this.saveItem, this.scrollX);
        this.scrollX -= 2;
        if (this.scrollX < -GameConfig.font.stringWidth(this.captions[this.formIndex])) {
            this.scrollX = this.saveItem.width;
        }
    }
}
