package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen that paints itself over the gameplay view. The integer state picks which panel
 * render draws, and the boolean flags pick the pop-ups drawn over the item-purchase and options
 * panels.
 */
public final class ShopScreen implements GameScreen {
    private int state;
    private ScreenController owner;
    private int blinkTick = 0;
    private boolean inGroupAShop = false;
    private boolean inGroupBShop = false;
    private boolean inBattle = false;
    private boolean armed = false;
    private boolean inSoundToggle = false;
    private boolean showHint = false;
    private boolean hasNewItem = false;
    private boolean promptShown = false;
    private boolean waiting = false;
    private boolean needsRedraw;
    private boolean isLocked;
    private boolean selling = false;
    private boolean buyQuantityMode = false;
    private int quantity;
    private boolean confirming = false;
    private boolean selected = true;
    private boolean isDirty = false;
    private boolean hasPending = false;
    private int hoverIndex = 0;
    private int groupAIndex = 0;
    private int groupBIndex = 0;
    private int dialogCursor = 0;
    private int saveMenuIndex = 0;
    private String hintTexts[] = {
        "5\u952e\u4fdd\u5b58\u6e38\u620f",
        "\u8bbe\u7f6e\u97f3\u4e50\u5f00\u5173\u30025\u952e\u8fdb\u5165\u3002",
        "5\u952e\u8fd4\u56de\u4e3b\u83dc\u5355"
    };
    private int keyCodes[] = {
        131, 132, 135, 136, 134, 133
    };
    private int cursorOffset;
    private MessageDrawer cursorSprite;
    private int branchIndex;
    private String captions[];
    private int saveAnimationIndex;
    private int colorTable[];
    private int menuSelect;
    private int scrollX;
    private String helpTexts[];
    private int originX;
    private int originY;
    private AnimationSprite assets;
    private AnimationSprite characterSprite;
    private UiRect dialogSprite;
    private UiRect arrowLeft;
    private UiRect arrowRight;
    private UiRect frameTop;
    private UiRect frameBottom;
    private MessageDrawer coinIcons;
    private UiRect coinBounds[];
    private UiRect saveItem;
    private UiRect countBounds;
    private UiRect rowSprites[];
    private UiRect footerSprite;
    private UiRect portraitBounds;
    private UiRect autoFlags[];
    private UiRect backButton;
    private UiRect confirmButton;
    private UiRect cancelButton;
    private UiRect helpButton;
    private UiRect bottomIcon;
    private UiRect thornSprite;
    private UiRect itemABounds[];
    private UiRect footerBounds;
    private UiRect itemBBounds[];
    private UiRect boulderSprite;
    private UiRect buyItem;
    private UiRect countBoundsB;
    private UiRect copperSprites[];
    private UiRect buyLabelBounds;
    private UiRect buyGroupItem;
    private UiRect countBoundsC;
    private Vector helpLines;
    public boolean specialPrice;

    /**
     * The gameplay screen is drawn first on every frame, so each state paints only its own panel
     * on top of it. Unmatched state values leave just the gameplay view.
     */
    public final void render(Graphics graphics) {
        owner.gameplayScreen.draw(graphics);
        switch (state) {
        default:
            break;

        case 13:
            ((AnimationSprite) null).draw(graphics, originX, originY);
            break;

        case 14:
            assets.getFrame(0).draw(graphics, originX, originY);
            // Centres a line of text vertically in its box: a box 20 high with fontHeight 12 puts
            // the text 4 pixels below the box top.
            coinIcons.drawItem(graphics, originX + coinBounds[0].x, originY + coinBounds[0].y + (coinBounds[0].height - GameConfig.fontHeight) / 2, 0);
            coinIcons.drawItem(graphics, originX + coinBounds[1].x, originY + coinBounds[1].y + (coinBounds[1].height - GameConfig.fontHeight) / 2, 1);
            // Frame 23 is the highlight for the selected row. It is drawn before frame 28, so
            // frame 28 lands on top of it. menuSelect must be a valid index into both rowSprites
            // and helpTexts.
            assets.getFrame(23).draw(graphics, originX + rowSprites[menuSelect].x, originY + rowSprites[menuSelect].y);
            assets.getFrame(28).draw(graphics, originX, originY);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBounds.x + countBounds.width / 2, originY + countBounds.y + countBounds.height / 2, 1, 2, 0);
            graphics.setColor(ColorCodes.COLORS[0]);
            drawTextInRect(graphics, helpTexts[menuSelect], 0, saveItem, scrollX);
            // scroll the text leftwards and wrap it around once it has left the box
            scrollX -= 2;
            // The wrap happens only once the whole string has passed the left edge. With a
            // 60-pixel string, scrollX runs down to -62 and then jumps to saveItem.width, so the
            // text re-enters from the right. scrollX is one field shared by every marquee panel,
            // so switching panels continues from the current offset.
            if (scrollX < -GameConfig.font.stringWidth(helpTexts[menuSelect]))
                scrollX = saveItem.width;
            break;

        case 15:
            assets.getFrame(4).draw(graphics, originX, originY);
            characterSprite.setAction(0, -1);
            // The portrait is centred horizontally in portraitBounds, and its anchor point sits 10
            // pixels above the bottom of the box.
            characterSprite.drawAnchored(graphics, originX + portraitBounds.x + portraitBounds.width / 2, originY + portraitBounds.y + portraitBounds.height - 10);
            GlyphRenderer.drawDigits3(graphics, String.valueOf(GameConfig.player.quantity), originX + footerSprite.x, originY + footerSprite.y, 0, 0);
            String s = null;
            // s carries over between iterations, so if autoFlags held more than seven entries the
            // extra slots would repeat the last value.
            for (int i = 0; i < autoFlags.length; i++) {
                switch (i) {
                case 0:
                    // Pairs are shown as current/maximum. Rows 4 to 6 show a single value.
                    s = GameConfig.player.getStat(6) + "/" + GameConfig.player.getStat(9);
                    break;

                case 1:
                    s = GameConfig.player.getStat(1) + "/" + GameConfig.player.getStat(7);
                    break;

                case 2:
                    s = GameConfig.player.getStat(2) + "/" + GameConfig.player.getStat(8);
                    break;

                case 3:
                    s = GameConfig.player.value + "/" + GameConfig.player.maxValue;
                    break;

                case 4:
                    s = GameConfig.player.getStat(3) + "";
                    break;

                case 5:
                    s = GameConfig.player.getStat(4) + "";
                    break;

                case 6:
                    s = GameConfig.player.getStat(5) + "";
                    break;
                }
                GlyphRenderer.drawSymbols(graphics, s, originX + autoFlags[i].x + autoFlags[i].width / 2, originY + autoFlags[i].y, 1, 0, 2);
            }

            drawIcon(graphics, Animator.getKind(), backButton);
            // getKind() must be a valid index into colorTable.
            graphics.setColor(colorTable[Animator.getKind()]);
            // The displayed level is rank % 3 + 1, which is always 1 to 3. For example, a rank of
            // 4 shows level 2. The same string is built twice, once to draw it and once to measure
            // it for centring.
            graphics.drawString(GameConfig.player.getName() + " " + (Animator.rank % 3 + 1) + "\u7EA7", originX + confirmButton.x + (confirmButton.width - GameConfig.font.stringWidth(GameConfig.player.getName() + " " + (Animator.rank % 3 + 1) + "\u7EA7")) / 2, originY + confirmButton.y + confirmButton.height - GameConfig.fontHeight, 0);
            graphics.setColor(colorTable[0]);
            // levels[0] is stored zero-based, so 1 is added for display.
            graphics.drawString(SkillCost.getName(0) + " " + (GameConfig.levels[0] + 1) + "\u7EA7", originX + helpButton.x + (helpButton.width - GameConfig.font.stringWidth(SkillCost.getName(0) + " " + (GameConfig.levels[0] + 1) + "\u7EA7")) / 2, originY + helpButton.y + helpButton.height - GameConfig.fontHeight, 0);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + cancelButton.x + cancelButton.width / 2, originY + cancelButton.y + cancelButton.height / 2, 1, 2, 0);
            break;

        case 18:
            assets.getFrame(1).draw(graphics, originX, originY);
            coinIcons.drawItem(graphics, originX + coinBounds[0].x, originY + coinBounds[0].y + (coinBounds[0].height - GameConfig.fontHeight) / 2, 0);
            coinIcons.drawItem(graphics, originX + coinBounds[1].x, originY + coinBounds[1].y + (coinBounds[1].height - GameConfig.fontHeight) / 2, 1);
            // Same layout as state 14, but the rows and captions are indexed by branchIndex and
            // the overlay is frame 29.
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
            drawScrollList(graphics);
            break;

        case 7:
            drawSubMenu(graphics);
            break;

        case 9:
            drawHelpScroll(graphics);
            break;

        case 10:
            drawArchiveText(graphics);
            break;

        case 11:
            drawSaveMenu(graphics);
            break;

        case 8:
            drawLoadMenu(graphics);
            break;

        case 6:
            drawHintPanel(graphics);
            break;

        case 19:
            drawSellList(graphics);
            break;

        case 21:
            drawEvolveList(graphics);
            break;

        case 22:
            drawSkillDetail(graphics);
            break;

        case 23:
            drawTransform(graphics);
            break;

        case 20:
            drawRefineList(graphics);
            break;

        case 24:
            drawTemper(graphics);
            break;

        case 25:
            drawSkillLevel(graphics);
            break;

        case 17:
            drawSkillLevel2(graphics);
            break;

        case 16:
            drawForgeInfo(graphics);
            break;

        case 26:
            drawUpgrade(graphics);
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
        assets.getFrame(35).draw(graphics, originX, originY);
        graphics.setColor(ColorCodes.COLORS[0]);
        String s = "购买道具";
        graphics.drawString(s, originX + thornSprite.x + (thornSprite.width - GameConfig.font.stringWidth(s)) / 2, originY + thornSprite.y, 0);
        // The hover highlight is drawn before frame 36 so that frame 36 lands on top of it.
        // hoverIndex must index itemABounds.
        assets.getFrame(23).draw(graphics, originX + itemABounds[hoverIndex].x, originY + itemABounds[hoverIndex].y);
        assets.getFrame(36).draw(graphics, originX, originY);
        GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + footerBounds.x + footerBounds.width / 2, originY + footerBounds.y + footerBounds.height / 2, 1, 2, 0);
        // The three purchase pop-ups are tested independently. If more than one flag is set, each
        // pop-up draws and cursorOffset moves once per pop-up in the same frame.
        if (inGroupAShop) {
            assets.getFrame(37).draw(graphics, originX, originY);
            // the selection frame blinks
            if (blinkTick % 3 != 0)
                assets.getFrame(25).draw(graphics, originX + itemBBounds[groupAIndex].x - 3, originY + itemBBounds[groupAIndex].y - 3);
            // The clip confines the scrolling cursorSprite to buyItem. It is reset to the full
            // screen right afterwards, otherwise the labels below would be cut off.
            graphics.setClip(originX + buyItem.x, originY + buyItem.y, buyItem.width, buyItem.height);
            cursorSprite.draw(graphics, originX + buyItem.x, originY + buyItem.y + cursorOffset);
            // Scrolls up one pixel per frame. Once the sprite has fully left the top of the box
            // (offset below -height), it restarts at the bottom edge. cursorOffset is shared by
            // all three pop-ups.
            cursorOffset--;
            if (cursorOffset < -cursorSprite.height)
                cursorOffset = buyItem.height;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(ColorCodes.COLORS[0]);
            // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so these two strings sit on
            // the box's bottom edge at opposite ends.
            graphics.drawString("5\u952E\u8D2D\u4E70", originX + boulderSprite.x, originY + boulderSprite.y + boulderSprite.height, 36);
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.groupA[groupAIndex].count + "\u4E2A", originX + boulderSprite.x + boulderSprite.width, originY + boulderSprite.y + boulderSprite.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsB.x + countBoundsB.width / 2, originY + countBoundsB.y + countBoundsB.height / 2, 1, 2, 0);
            // The quantity pop-up is drawn last so it covers the list. Both its name and its price
            // come from the entry at groupAIndex.
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.groupA[groupAIndex].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.groupA[groupAIndex].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                // The total is an int product of quantity and unit price, for example 5 × 120 =
                // 600. specialPrice selects which price getPrice returns.
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.groupA[groupAIndex].item.getPrice(specialPrice)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
        // Group B uses copperSprites, buyGroupItem, buyLabelBounds and countBoundsC, which the
        // third pop-up also uses. Group A instead uses itemBBounds, buyItem, boulderSprite and
        // countBoundsB.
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
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.groupB[groupBIndex].count + "\u4E2A", originX + buyLabelBounds.x + buyLabelBounds.width, originY + buyLabelBounds.y + buyLabelBounds.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsC.x + countBoundsC.width / 2, originY + countBoundsC.y + countBoundsC.height / 2, 1, 2, 0);
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.groupB[groupBIndex].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.groupB[groupBIndex].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.groupB[groupBIndex].item.getPrice(specialPrice)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
        // This pop-up is laid out like group B, but its data comes from groupC at dialogCursor.
        // dialogCursor must therefore be a valid index into both groupC and copperSprites.
        if (inBattle) {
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
            graphics.drawString("\u5DF2\u6709" + GameConfig.inventory.groupC[dialogCursor].count + "\u4E2A", originX + buyLabelBounds.x + buyLabelBounds.width, originY + buyLabelBounds.y + buyLabelBounds.height, 40);
            GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBoundsC.x + countBoundsC.width / 2, originY + countBoundsC.y + countBoundsC.height / 2, 1, 2, 0);
            if (buyQuantityMode) {
                assets.getFrame(39).draw(graphics, originX, originY);
                graphics.setColor(ColorCodes.COLORS[0]);
                graphics.drawString("\u8D2D\u4E70" + GameConfig.inventory.groupC[dialogCursor].item.name, originX + arrowLeft.x + (arrowLeft.width - GameConfig.font.stringWidth("\u8D2D\u4E70" + GameConfig.inventory.groupC[dialogCursor].item.name)) / 2, originY + arrowLeft.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity), originX + arrowRight.x + arrowRight.width / 2, originY + arrowRight.y + arrowRight.height / 2, 1, 2, 2);
                graphics.drawString("\u9700\u8981", originX + frameTop.x + (frameTop.width - GameConfig.font.stringWidth("\u9700\u8981")) / 2, originY + frameTop.y, 0);
                GlyphRenderer.drawSymbols(graphics, String.valueOf(quantity * GameConfig.inventory.groupC[dialogCursor].item.getPrice(specialPrice)), originX + frameBottom.x + frameBottom.width / 2, originY + frameBottom.y + frameBottom.height / 2, 1, 2, 0);
            }
        }
    }

    /** 绘制选项界面 */
    private void drawOptions(Graphics graphics) {
        assets.getFrame(3).draw(graphics, originX, originY);
        coinIcons.drawItem(graphics, originX + coinBounds[0].x, originY + coinBounds[0].y + (coinBounds[0].height - GameConfig.fontHeight) / 2, 0);
        coinIcons.drawItem(graphics, originX + coinBounds[1].x, originY + coinBounds[1].y + (coinBounds[1].height - GameConfig.fontHeight) / 2, 1);
        // saveMenuIndex must stay below hintTexts.length (3), because it indexes both hintTexts
        // and rowSprites.
        assets.getFrame(23).draw(graphics, originX + rowSprites[saveMenuIndex].x, originY + rowSprites[saveMenuIndex].y);
        assets.getFrame(31).draw(graphics, originX, originY);
        GlyphRenderer.drawSymbols(graphics, String.valueOf(Animator.money), originX + countBounds.x + countBounds.width / 2, originY + countBounds.y + countBounds.height / 2, 1, 2, 0);
        graphics.setColor(ColorCodes.COLORS[0]);
        drawTextInRect(graphics, hintTexts[saveMenuIndex], 0, saveItem, scrollX);
        scrollX -= 2;
        if (scrollX < -GameConfig.font.stringWidth(hintTexts[saveMenuIndex]))
            scrollX = saveItem.width;
        // The armed dialog and the sound dialog share frame 16 and dialogSprite. If both flags are
        // set, the sound text is drawn over the help lines.
        if (armed) {
            assets.getFrame(16).draw(graphics, originX, originY);
            // Each help line is centred on its own and placed one fontHeight below the previous
            // one, starting at the top of dialogSprite. Lines past the dialog's height are not
            // clipped.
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
            // The prefix is chosen from the current musicOn value, so the label changes each time
            // the setting flips.
            if (GameConfig.musicOn)
                s1 = "\u5173\u95ED" + s1;
            else
                s1 = "\u5F00\u542F" + s1;
            graphics.setFont(GameConfig.font);
            graphics.setColor(ColorCodes.COLORS[0]);
            graphics.drawString(s1, originX + dialogSprite.x + (dialogSprite.width - GameConfig.font.stringWidth(s1)) / 2, originY + dialogSprite.y, 0);
        }
    }
}
