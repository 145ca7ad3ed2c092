package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen implements GameScreen {
    private int state; // 状态
    private GameMain owner;
    private int blinkTick = 0; // 闪烁计数
    private boolean showHint = false; // 是否显示提示
    private boolean musicOn = false; // 是否开启音乐
    private boolean hasNewItem = false; // 是否有新物品
    private boolean promptShown = false; // 是否显示提示
    private boolean dirty; // 是否需要重绘
    private boolean isLocked; // 是否锁定
    private boolean selling = false; // 是否正在出售
    private boolean buyQuantityMode = false; // 是否购买数量
    private int quantity; // 购买数量
    private boolean confirming = false; // 是否正在确认
    private boolean animateCursor = true; // 是否动画光标
    private boolean isDirty = false; // 是否需要重绘
    private boolean hasPending = false; // 是否有待处理操作
    /**
     * The looping cursor offset is likewise shared by the evolve, refine and item pages.
     */
    private int cursorOffset;
    private MessageDrawer cursorSprite; // 光标精灵
    private int equipCursor; // 武器光标
    private int skillCursor;
    private int craftCursor; // 炼制光标
    private int[] colorTable; // 颜色表
    private int menuSelect;
    /**
     * One scroll offset is shared by every page, so switching pages carries the current offset
     * over instead of restarting the hint.
     */
    private int scrollX; // 滚动X
    private String[] helpTexts; // 帮助文本
    private int mapX;
    private int mapY;
    private int maxHealth;
    private int maxEnergy;
    private boolean hasSaveData; // 是否有存档数据
    private int saveSelected; // 存档选中
    private boolean hasFocus; // 是否有焦点
    private String[] archiveTexts; // 存档文本
    private int confirmIndex; // 确认索引
    private int menuIndex;
    private String[] archiveLabels; // 存档标签
    private int originX; // 起始X
    private int originY; // 起始Y
    private AnimationSprite assets; // 素材
    private AnimationSprite characterSprite; // 角色精灵
    private UiRect dialogSprite; // 对话框精灵
    private boolean inSubMenu; // 是否在子菜单
    private UiRect arrowLeft; // 左箭头
    private UiRect arrowRight; // 右箭头
    private UiRect frameTop;
    private UiRect frameBottom;
    private UiRect midIcon; // 中间图标
    private UiRect levelLabel; // 等级标签
    private UiRect costLabel; // 花费标签
    private UiRect modeLabel; // 模式标签
    private UiRect backLabel; // 返回标签
    private UiRect tipArea; // 提示区域
    private UiRect confirmBox; // 确认框
    private UiRect detailBox; // 详情框
    private UiRect previewBox; // 预览框
    private UiRect[] levelLabels; // 等级标签
    private UiRect leftLabel; // 左标签
    private UiRect goldBox; // 资源框
    private UiRect descArea; // 描述区域
    private UiRect essenceBox; // 精灵框
    private UiRect[] essenceSprites; // 精灵
    private UiRect[] gemSprites; // 精灵
    private UiRect keyLabels; // 键标签
    private UiRect armorSlot; // 盔甲槽
    private UiRect itemIcon; // 物品图标
    private UiRect[] equipSprites; // 装备精灵
    private UiRect helmetSlot; // 头盔槽
    private UiRect bootSlot; // 鞋槽
    private UiRect gloveSlot; // 手套槽
    private UiRect[] evolveSlots; // 进化槽
    private UiRect evolveArea; // 进化区域
    private UiRect evolveClip; // 进化裁剪
    private UiRect evolveIcon; // 进化图标
    private UiRect bottomIcon;
    private UiRect[] pearlSprites; // 珍珠精灵
    private UiRect[] coralSprites; // 珊瑚精灵
    private UiRect amberSprite;
    private UiRect opalSprite; // 猫眼石精灵
    private UiRect rubySprite; // 红宝石精灵
    private Vector helpLines; // 帮助行

    /**
     * Draws the evolve-material page: per-slot counts, the blinking selection, the scrolling hint,
     * the looping sprite, gold, and the sell-quantity overlay. evolveMaterials must be at least as
     * long as evolveSlots, and equipCursor must index both.
     */
    private void drawEvolveList(Graphics g) {
        this.assets.getFrame(9).draw(g, originX, originY);
        for (int i = 0; i < evolveSlots.length; i++) {
            GlyphRenderer.drawDigits4(g, String.valueOf(GameConfig.inventory.evolveMaterials[i].count),
                    originX + evolveSlots[i].x + evolveSlots[i].width,
                    originY + evolveSlots[i].y + evolveSlots[i].height, 8, 32);
        }
        // The selection frame is skipped when blinkTick is a multiple of 3, so it shows on two
        // ticks out of every three. blinkTick is not advanced here.
        if (blinkTick % 3 != 0)
            this.assets.getFrame(25).draw(g, originX + evolveSlots[equipCursor].x - 3, originY + evolveSlots[equipCursor].y - 3);

        // 提示滚动
        drawTextInRect(g, "铁匠处武器进化时使用,7键卖出", 0, evolveArea, scrollX);
        // scrollX moves 2 px left per paint. Once it passes minus the measured text width, it
        // restarts at the area's right edge so the hint re-enters from the right.
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth("炼妖炉界面炼制变身时使用,7键卖出")) {
            scrollX = evolveArea.width;
        }
        // The clip keeps the scrolling sprite inside evolveClip. It must be set before the draw
        // and widened again afterwards.
        g.setClip(originX + evolveClip.x, originY + evolveClip.y, evolveClip.width, evolveClip.height);
        cursorSprite.draw(g, originX + evolveClip.x, originY + evolveClip.y + cursorOffset);
        cursorOffset--;
        // The sprite rises 1 px per paint. When it has fully left the top of the clip (offset
        // below minus its height), it restarts at the clip's bottom edge, giving an endless upward
        // loop.
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = evolveClip.height;
        }
        // Restoring the full-screen clip here keeps the gold count and the sell overlay drawn
        // after it from being cut off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold), originX + evolveIcon.x + evolveIcon.width / 2,
                originY + evolveIcon.y + evolveIcon.height / 2, 1, 2, 0);
        if (this.buyQuantityMode) {
            this.assets.getFrame(39).draw(g, this.originX, this.originY);
            g.setColor(ColorCodes.COLORS[0]);
            // Text is centred with left + (width − textWidth) / 2. For example, a 120 px box and a
            // 40 px string start 40 px in.
            g.drawString(new StringBuffer().append("卖出").append(GameConfig.inventory.evolveMaterials[equipCursor].item.name).toString(), originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth(new StringBuffer().append("卖出").append(GameConfig.inventory.evolveMaterials[equipCursor].item.name).toString())) / 2, this.originY + arrowLeft.y, 0);

            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
            g.drawString("获得", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("获得")) / 2, originY + frameTop.y, 0);
            // The payout is quantity times unit price, for example 3 × 50 = 150.
            GlyphRenderer.drawSymbols(g, String.valueOf(this.quantity * GameConfig.inventory.evolveMaterials[equipCursor].item.price), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
        }
    }

    /**
     * Same layout as the evolve page, but for refine materials. refineMaterials must cover every
     * equipSprites index, and equipCursor must be valid for both.
     */
    private void drawRefineList(Graphics g) {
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
        // The clip confines the scrolling sprite to bootSlot and is widened again right after the
        // draw.
        g.setClip(originX + bootSlot.x, originY + bootSlot.y, bootSlot.width, bootSlot.height);
        cursorSprite.draw(g, originX + bootSlot.x, originY + bootSlot.y + cursorOffset);
        cursorOffset--;
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = bootSlot.height;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold), originX + gloveSlot.x + gloveSlot.width / 2,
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
     * key labels. The selling dialog is drawn before the quantity overlay, so the quantity overlay
     * ends up on top if both flags are set.
     */
    private void drawSellList(Graphics g) {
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
        g.drawString("5键使用", originX + keyLabels.x, originY + keyLabels.y, 0);
        g.drawString("7键卖出", originX + keyLabels.x + keyLabels.width, originY + keyLabels.y, Graphics.TOP | Graphics.RIGHT);
        // The clip confines the scrolling sprite to armorSlot and is widened again right after the
        // draw.
        g.setClip(originX + armorSlot.x, originY + armorSlot.y, armorSlot.width, armorSlot.height);
        cursorSprite.draw(g, originX + armorSlot.x, originY + armorSlot.y + cursorOffset);
        cursorOffset--;
        if (cursorOffset < -cursorSprite.height) {
            cursorOffset = armorSlot.height;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold),
                originX + itemIcon.x + itemIcon.width / 2,
                originY + itemIcon.y + itemIcon.height / 2, 1, 2, 0);
        if (this.selling) {
            this.assets.getFrame(16).draw(g, this.originX, this.originY);
            // Each dialog line is centred and placed one lineHeight below the previous one. With
            // lineHeight 14, the third line sits 28 px down.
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
     * Skill upgrade page. skillCursor must index essenceSprites and GameConfig.skillLevels.
     */
    private void drawSkillLevel2(Graphics g) {
        this.assets.getFrame(6).draw(g, this.originX, this.originY);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), originX + previewBox.x + previewBox.width / 2,
                originY + previewBox.y + previewBox.height / 2, 1, 2, 1);
        this.assets.getFrame(23).draw(g, originX + essenceSprites[skillCursor].x, originY + essenceSprites[skillCursor].y);

        // 画升级和消耗文字
        assets.getFrame(34).draw(g, originX, originY);
        // This page always lists exactly three skills, so levelLabels and GameConfig.skillLevels
        // need at least three entries.
        for (int i = 0; i < 3; i++) {
            g.setColor(ColorCodes.COLORS[0]);
            // The shown level is stored level plus one, so level 0 reads 1级.
            g.drawString(new StringBuffer().append(SkillCost.getSkillName(i)).append(" ").append(String.valueOf(1 + GameConfig.skillLevels[i])).append("级").toString(), originX + levelLabels[i].x, originY + levelLabels[i].y, 0);
        }

        // Stored levels 0..3 show the next upgrade cost, -1 means not learned, and any other value
        // falls through to the full-level branch. SkillCost cost lookups are only reached with a
        // level in 0..3.
        if (GameConfig.skillLevels[skillCursor] >= 0 && GameConfig.skillLevels[skillCursor] < 4) {
            g.setColor(ColorCodes.COLORS[0]);
            String cost = new StringBuffer().append("升级需求精元:").append(SkillCost.getEssenceCost(skillCursor, GameConfig.skillLevels[skillCursor])).toString();
            g.drawString(cost, originX + leftLabel.x + (leftLabel.width - GameConfig.font.stringWidth(cost)) / 2, originY + leftLabel.y + leftLabel.height - GameConfig.lineHeight, 0);
            cost = new StringBuffer().append("升级需求金钱:").append(SkillCost.getGoldCost(skillCursor, GameConfig.skillLevels[skillCursor])).toString();
            g.drawString(cost, originX + goldBox.x + (goldBox.width - GameConfig.font.stringWidth(cost)) / 2, originY + goldBox.y + goldBox.height - GameConfig.lineHeight, 0);
            // 这里画文字会向左滚动
            drawTextInRect(g, SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]), 0, descArea, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(SkillCost.getDescription(skillCursor, GameConfig.skillLevels[skillCursor]))) {
                scrollX = tipArea.width;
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
            if (scrollX < -GameConfig.font.stringWidth(cost)) {
                scrollX = descArea.width;
            }

        }


        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold), originX + essenceBox.x + essenceBox.width / 2,
                originY + essenceBox.y + essenceBox.height / 2, 1, 2, 0);
    }


    /**
     * Forge page: weapon level, essence requirement, a blinking key hint, an essence progress bar
     * and a scrolling tip. The confirming overlay is drawn last so it covers everything else.
     */
    private void drawForgeInfo(Graphics g) {
        assets.getFrame(5).draw(g, originX, originY);

        // 画图文字信息
        g.setColor(colorTable[Animator.getColorIndex()]);
        // The displayed level cycles 1..3 from weaponLevel % 3, so weaponLevel 4 shows 2级 and
        // weaponLevel 5 shows 3级.
        String info = new StringBuffer().append(Animator.getWeaponName()).append(" ").append(1 + GameConfig.animator.weaponLevel % 3).append("级").toString();
        g.drawString(info, originX + levelLabel.x + (levelLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + levelLabel.y + levelLabel.height - GameConfig.lineHeight, 0);

        g.setColor(ColorCodes.COLORS[0]);
        // This is true for weaponLevel 2, 5, 8…, the same values that display 3级 above, so a full
        // weapon never shows an essence requirement.
        if ((1 + GameConfig.animator.weaponLevel) % 3 == 0) {
            info = "等级已满";
        } else {
            info = new StringBuffer().append("需求精元:").append(GameConfig.animator.storedEssence).append("/").append(GameConfig.animator.getRequiredEssence()).toString();
        }
        g.drawString(info, originX + costLabel.x + (costLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + costLabel.y + costLabel.height - GameConfig.lineHeight, 0);
        // This counter advances once per paint and only in this method, so the label timing
        // follows the frame rate.
        craftCursor++;
        if (craftCursor == 24) {
            craftCursor = 0;
        }
        // The counter walks a 24-frame cycle: frames 0–4 and 6–10 show the inject key and frames
        // 12–16 and 18–22 show the return key. The blank frames 5, 11, 17 and 23 make each label
        // blink twice before the other takes over.
        if ((craftCursor >= 0 && craftCursor <= 4) || (craftCursor >= 6 && craftCursor <= 10)) {
            info = "5键注入";
        } else if ((craftCursor >= 12 && craftCursor <= 16) || (craftCursor >= 18 && craftCursor <= 22)) {
            info = "7键退回";
        } else {
            info = "";
        }
        g.drawString(info, originX + modeLabel.x + (modeLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + modeLabel.y + modeLabel.height - GameConfig.lineHeight, 0);

        info = "7键退回";
        g.drawString(info, originX + backLabel.x + (backLabel.width - GameConfig.font.stringWidth(info)) / 2, originY + backLabel.y + backLabel.height - GameConfig.lineHeight, 0);

        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.essence), originX + midIcon.x + midIcon.width / 2,
                originY + midIcon.y + midIcon.height / 2, 1, 2, 1);
        GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold), originX + confirmBox.x + confirmBox.width / 2,
                originY + confirmBox.y + confirmBox.height / 2, 1, 2, 0);

        // 画精元的进度条
        if (GameConfig.animator.getRequiredEssence() > 0) {
            // The clip width grows with stored essence. For example, width 100 with 30 of 60
            // essence gives 100*30/60 = 50 px. Multiplying before dividing matters, since 30/60
            // alone is 0 in integer math. The check above keeps a zero requirement from dividing
            // by zero.
            g.setClip(originX + detailBox.x, originY + detailBox.y, detailBox.width * GameConfig.animator.storedEssence / GameConfig.animator.getRequiredEssence(), detailBox.height);
            assets.getFrame(33).draw(g, originX, originY);
        }
        // 滚动的说明文字
        drawTextInRect(g, "使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.", 0, tipArea, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth(helpTexts[menuSelect])) {
            scrollX = tipArea.width;
        }

        if (confirming) {
            assets.getFrame(43).draw(g, originX, originY);
            // The overlay lists five rows, each with two bonus columns, so pearlSprites and
            // coralSprites need at least five entries.
            for (int i = 0; i < 5; i++) {
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getBonus(i, 0)),
                        originX + pearlSprites[i].x + pearlSprites[i].width / 2,
                        originY + pearlSprites[i].y + pearlSprites[i].height / 2, 1, 2, 1);
                GlyphRenderer.drawSymbols(g, String.valueOf(Animator.getBonus(i, 1)),
                        originX + coralSprites[i].x + coralSprites[i].width / 2,
                        originY + coralSprites[i].y + coralSprites[i].height / 2, 1, 2, 0);
            }
            GlyphRenderer.drawSymbols(g, String.valueOf(Animator.gold), originX + amberSprite.x + amberSprite.width / 2,
                    originY + amberSprite.y + amberSprite.height / 2, 1, 2, 0);

            // 滚动的说明文字
            drawTextInRect(g, "在此将武器升至3级后，即可返回村庄铁匠处进化武器。", 0, rubySprite, scrollX);
            scrollX -= 2;
            if (scrollX < -GameConfig.font.stringWidth(helpTexts[menuSelect])) {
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


    private void drawSaveMenu(Graphics g) {
        g.drawImage(null, this.mapX, this.mapY, 0);
        // Both bounds apply: unlockedStage is an inclusive index, and the table length stops the
        // loop if it exceeds the table.
        for (int i = 0; i < stageTable.length && i <= GameConfig.unlockedStage; i++) {
            ((AnimationSprite) null).setAction(2 + stageTable[i][3], -1);
            ((AnimationSprite) null).draw(g, this.mapX + stageTable[i][1], this.mapY + stageTable[i][2]);
            // The current-stage marker is drawn before the selection marker at the same offset, so
            // the selection shows on top.
            if (GameConfig.currentStage == i) {
                ((AnimationSprite) null).setAction(1, -1);
                ((AnimationSprite) null).draw(g, this.mapX + stageTable[i][1] + 5, this.mapY + stageTable[i][2]);
            }
            if (this.hasSaveData && this.saveSelected == i) {
                ((AnimationSprite) null).setAction(0, -1);
                ((AnimationSprite) null).draw(g, this.mapX + stageTable[i][1] + 5, this.mapY + stageTable[i][2]);
            }
        }
        // Without save data, the selection marker is placed at the maxHealth/maxEnergy offset
        // instead of on a stage.
        if (!this.hasSaveData) {
            ((AnimationSprite) null).setAction(0, -1);
            ((AnimationSprite) null).draw(g, this.mapX + this.maxHealth, this.mapY + this.maxEnergy);
        }
        this.assets.getFrame(24).draw(g, this.originX, this.originY);
        if (this.hasSaveData) {
            drawStyledText(g, mapTable[this.saveSelected][0], 0, null);
        } else {
            drawStyledText(g, "0键存储游戏", 0, null);
        }
    }

    /**
     * The gameplay screen is painted first so this panel overlays the live game view.
     */
    private void drawArchiveText(Graphics g) {
        this.owner.gameplayScreen.paint(g);
        if (this.hasFocus) {
            this.assets.getFrame(12).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.archiveTexts.length; i++) {
                if (i == 0) {
                    this.assets.getFrame(18).draw(g, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y);
                }
                drawStyledText(g, this.archiveTexts[i], 0, null);
            }
        }
    }

    /**
     * The load menu shows exactly two slots; confirmIndex picks the slot whose details are listed
     * below.
     */
    private void drawLoadMenu(Graphics g) {
        this.assets.getFrame(11).draw(g, this.originX, this.originY);
        drawStyledText(g, "读取游戏", 0, null);

        for (int i = 0; i < 2; i++) {
            this.assets.getFrame(21).draw(g, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y);
            if (this.confirmIndex == i) {
                this.assets.getFrame(17).draw(g, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y);
                this.assets.getFrame(19).draw(g, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y);
            }
            // An empty slot keeps the "无存档" label; only existing saves get a slot name.
            String s = "无存档";
            if (GameConfig.saveExists[i]) {
                if (i == 0) {
                    s = "存档一";
                } else {
                    s = "存档二";
                }
            }
            // Only the selected slot uses text style 1.
            if (this.confirmIndex == i) {
                drawStyledText(g, s, 1, null);
            } else {
                drawStyledText(g, s, 0, null);
            }
        }
        g.setFont(GameConfig.font);
        // The detail, level and title lines stack one lineHeight apart.
        drawOutlineText(g, GameConfig.saveDetails[this.confirmIndex], 0, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y + 0 * GameConfig.lineHeight);
        drawOutlineText(g, GameConfig.saveLevels[this.confirmIndex], 0, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y + 1 * GameConfig.lineHeight);
        drawOutlineText(g, GameConfig.saveTitles[this.confirmIndex], 0, this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y + 2 * GameConfig.lineHeight);

        // The pending dialog is drawn after the slot list so it covers it.
        if (this.hasPending) {
            this.assets.getFrame(14).draw(g, this.originX, this.originY);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(16116412);
                g.drawString(s, this.originX + ((UiRect) null).x + (dialogSprite.width - GameConfig.font.stringWidth(s)) / 2, this.originY + ((UiRect) null).y + i * GameConfig.lineHeight, 0);
            }
        }
    }

    private void drawHintPanel(Graphics g) {
        this.assets.getFrame(85).draw(g, originX, originY);
        if (this.inSubMenu) {
            this.assets.getFrame(25).draw(g, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
            this.assets.getFrame(88).draw(g, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
        }

        // This panel lists three slots, so saveExists, saveTitles and saveLevels need at least
        // three entries.
        for (int i = 0; i < 3; i++) {
            String level = "无存档";
            if (GameConfig.saveExists[i]) {
                level = new StringBuffer().append(GameConfig.saveTitles[i]).append(" ").append(GameConfig.saveLevels[i]).toString();
            }
            if (this.menuIndex == i) {
                this.assets.getFrame(33).draw(g, this.originX, this.originY, null);
            }
            drawStyledText(g, level, 1, null);
        }

        // archiveLabels needs at least three entries.
        for (int i = 0; i < 3; i++) {
            GlyphRenderer.drawWords(g, this.archiveLabels[i], originX, originY, null);
        }

        // The hint dialog is drawn last so it covers the slot list.
        if (this.isDirty) {
            this.assets.getFrame(84).draw(g, this.originX, this.originY);
            GlyphRenderer.drawWords(g, "提示", originX, originY, null);
            for (int i = 0; i < helpLines.size(); i++) {
                String s = (String) helpLines.elementAt(i);
                g.setFont(GameConfig.font);
                g.setColor(16116412);
                g.drawString(s, originX + dialogSprite.x, originY + dialogSprite.y + i * GameConfig.lineHeight, 0);
            }
        }
    }
}
