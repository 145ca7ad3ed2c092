package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hosts several menu screens selected by state (14 to 27); all layout rectangles are read from
 * frames of the "/UI" sprite once in init and reused on every draw.
 */
public final class ShopScreen implements GameScreen {
    private int state;
    private GameMain owner;
    private int blinkTick = 0;
    private boolean inGroupAShop = false;
    private boolean armed = false;
    private boolean evolving = false;
    private boolean showHint = false;
    private boolean musicOn = false;
    private int cursorPos = 0;
    private AnimationSprite animator;
    private boolean dirty;
    private boolean buyQuantityMode = false;
    private boolean isDirty = false;
    private boolean hasPending = false;
    private int[] keyCodes = {131, 132, 135, 136, 134, 133};
    private int pageCount = 0;
    private int formIndex;
    private int cursorOffset;
    private MessageDrawer cursorSprite;
    private int equipCursor;
    private int branchIndex;
    private int skillCursor;
    private int craftCursor;
    private int menuSelect;
    private int scrollX;
    private int mapX;
    private int mapY;
    private int maxHealth;
    private int maxEnergy;
    private boolean hasLoaded;
    private int saveSelected;
    private String[] mainMenuItems;
    private int mainMenuIndex;
    private boolean hasSaveData;
    private String[] archiveLabels;
    private int archiveIndex;
    private int originX;
    private int originY;
    private int listIndex;
    private int listScroll;
    private String[] helpLines2;
    private int helpOffset;
    private AnimationSprite assets;
    private AnimationSprite characterSprite;
    private UiRect dialogSprite;
    private boolean inSubMenu;
    private UiRect arrowLeft;
    private UiRect arrowRight;
    private UiRect frameTop;
    private UiRect frameBottom;
    private UiRect[] slotSprites;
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
    private UiRect titleRect;
    private UiRect nameRect2;
    private UiRect costRect;
    private UiRect percentRect;
    private UiRect barRect;
    private UiRect bottomBanner;
    private UiRect centerBanner;
    private UiRect iconRect3;
    private UiRect outerFrame;
    private UiRect[] cornerSprites;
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
    private Vector pendingList;
    private int pendingCount;
    private int pendingIndex;
    private Vector helpLines;

    /**
     * Draws the main menu list, then, only when hasSaveData is set, a panel chosen by
     * mainMenuIndex: 1 save slots, 2 music on/off, 3 scrolling help.
     */
    private void drawSubMenu(Graphics graphics) {
        assets.getFrame(7).draw(graphics, this.originX, this.originY);
        if (this.inSubMenu) {
            assets.getFrame(25).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
            assets.getFrame(82).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
        }

        int i;
        for(i = 0; i < this.mainMenuItems.length; ++i) {
            // The highlight is hidden while a submenu is open, so only one cursor is ever visible.
            if (this.mainMenuIndex == i && !this.inSubMenu) {
                assets.getFrame(31).drawInRect(graphics, this.originX, this.originY, null);
            }

            GlyphRenderer.drawWords(graphics, this.mainMenuItems[i], this.originX, this.originY, null);
        }

        if (this.hasSaveData) {
            switch(this.mainMenuIndex) {
                case 1:
                    assets.getFrame(15).draw(graphics, this.originX, this.originY);
                    GlyphRenderer.drawWords(graphics, "存档", this.originX, this.originY, null);

                    // There are always exactly three save slots; an unused slot shows the fixed
                    // empty label instead of its name and info.
                    for(i = 0; i < 3; ++i) {
                        String label = "无存档";
                        if (GameConfig.saveSlotUsed[i]) {
                            label = GameConfig.saveSlotNames[i] + " " + GameConfig.saveSlotInfo[i];
                        }

                        if (this.archiveIndex == i) {
                            assets.getFrame(33).drawInRect(graphics, this.originX, this.originY, null);
                        }

                        this.drawStyledText(graphics, label, 1, null);
                    }

                    for(i = 0; i < 3; ++i) {
                        GlyphRenderer.drawWords(graphics, this.archiveLabels[i], this.originX, this.originY, null);
                    }

                    // The hint dialog is drawn over the slot panel; each entry of helpLines takes
                    // one lineHeight row, so the row count decides the dialog's text height.
                    if (this.isDirty) {
                        assets.getFrame(84).draw(graphics, this.originX, this.originY);
                        GlyphRenderer.drawWords(graphics, "提示", this.originX, this.originY, null);

                        for(i = 0; i < this.helpLines.size(); ++i) {
                            String line = (String)this.helpLines.elementAt(i);
                            graphics.setFont(GameConfig.font);
                            graphics.setColor(16116412);
                            graphics.drawString(line, this.originX + this.dialogSprite.x, this.originY + this.dialogSprite.y + i * GameConfig.lineHeight, 0);
                        }

                        // Returning here skips the break, so nothing further is drawn once the
                        // dialog is up.
                        return;
                    }
                    break;
                case 2:
                    assets.getFrame(13).draw(graphics, this.originX, this.originY);
                    GlyphRenderer.drawWords(graphics, "音乐设置", this.originX, this.originY, null);

                    // Row 0 is the "on" choice and row 1 the "off" choice; archiveIndex doubles as
                    // the cursor for this two-row list.
                    for(i = 0; i < 2; ++i) {
                        if (this.archiveIndex == i) {
                            assets.getFrame(32).drawInRect(graphics, this.originX, this.originY, null);
                        }

                        GlyphRenderer.drawWords(graphics, i == 0 ? "开" : "关", this.originX, this.originY, null);
                    }

                    return;
                case 3:
                    int contentHeight = 0;
                    assets.getFrame(8).draw(graphics, this.originX, this.originY);
                    this.drawStyledText(graphics, "游戏帮助", 0, null);
                    graphics.setClip(this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y, ((UiRect) null).width, ((UiRect) null).height);
                    // Total text height is lines times font height, for example 20 lines at 12 px
                    // is 240 px, and it drives the scroll thumb position below.
                    contentHeight = this.helpLines2.length * graphics.getFont().getHeight();
                    graphics.setColor(16777215);

                    for(int line = 0; line < this.helpLines2.length; ++line) {
                        graphics.drawString(this.helpLines2[line], this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y - this.helpOffset + graphics.getFont().getHeight() * line, 20);
                    }

                    graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
                    // The thumb moves in proportion to helpOffset: with a 100 px area, 240 px of
                    // content and helpOffset 70, it sits 100*70/145 = 48 px down.
                    assets.getFrame(18).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height * this.helpOffset / (contentHeight - ((UiRect) null).height + 5));
            }
        }

    }

    private void drawIcon(Graphics graphics, int i, UiRect rect) {
        // The icon sheet is one row of 16x16 cells; the index wraps by column count, so on a 160
        // px wide sheet index 13 uses column 3, source x 48. The icon is centred in rect.
        int column = i % (this.background.getWidth() / 16);
        SpriteDrawer.drawRegion(graphics, this.background, column << 4, 0, 16, 16, this.originX + rect.x + (rect.width - 16) / 2, this.originY + rect.y + (rect.height - 16) / 2, 0);
    }

    private void drawTextInRect(Graphics graphics, String text, int i, UiRect rect, int offset) {
        // Text is clipped to rect and vertically centred; offset shifts it from the rect's left
        // edge. The full-canvas clip is restored afterwards so later drawing is not cut off.
        graphics.setClip(this.originX + rect.x, this.originY + rect.y, rect.width, rect.height);
        graphics.setColor(ColorCodes.COLORS[0]);
        graphics.drawString(text, this.originX + rect.x + offset, this.originY + rect.y + (rect.height - GameConfig.font.getHeight()) / 2, 0);
        graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
    }

    /**
     * Draws text centred in rect with a one-pixel outline. Style 0 to 3 picks the fill and outline
     * colours, with 2 and 3 sharing one pair; any other value draws both in black (0).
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
        // The four offset copies form the outline and the fill goes last so it stays on top;
        // reversing the order would hide the fill.
        graphics.setColor(outlineColor);
        graphics.drawString(text, textX - 1, textY, 0);
        graphics.drawString(text, textX + 1, textY, 0);
        graphics.drawString(text, textX, textY - 1, 0);
        graphics.drawString(text, textX, textY + 1, 0);
        graphics.setColor(textColor);
        graphics.drawString(text, textX, textY, 0);
    }

    /**
     * Same outline technique at an explicit position, always with the style-0 colour pair.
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
     * Draws three task rows starting at listScroll, so listScroll + 2 must stay below
     * tasks.length. Rows whose task status is 2 get an extra marker frame.
     */
    private void drawScrollList(Graphics graphics) {
        assets.getFrame(4).draw(graphics, this.originX, this.originY);
        if (this.inSubMenu) {
            assets.getFrame(25).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
            assets.getFrame(80).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height / 2);
        }

        int i;
        for(i = 0; i < 3; ++i) {
            if (i + this.listScroll == this.listIndex && !this.inSubMenu) {
                assets.getFrame(29).drawInRect(graphics, this.originX, this.originY, null);
            }

            if (GameConfig.tasks[i + this.listScroll].status == 2) {
                assets.getFrame(22).drawInRect(graphics, this.originX, this.originY, null);
            }

            this.drawStyledText(graphics, GameConfig.tasks[i + this.listScroll].title, 0, null);
        }

        // Text taller than the area scrolls upward 2 px per draw; once it is fully above the top
        // (pendingIndex below -pendingCount) it restarts just below the area. Shorter text is
        // drawn still.
        if (this.pendingCount > ((UiRect) null).height) {
            graphics.setClip(this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y, ((UiRect) null).width, ((UiRect) null).height);

            for(i = 0; i < this.pendingList.size(); ++i) {
                String line = (String)this.pendingList.elementAt(i);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                graphics.drawString(line, this.originX + ((UiRect) null).x + 10, this.originY + ((UiRect) null).y + i * GameConfig.lineHeight + this.pendingIndex, 0);
            }

            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.pendingIndex -= 2;
            if (this.pendingIndex < -this.pendingCount) {
                this.pendingIndex = ((UiRect) null).height;
            }
        } else {
            for(i = 0; i < this.pendingList.size(); ++i) {
                String line = (String)this.pendingList.elementAt(i);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                graphics.drawString(line, this.originX + ((UiRect) null).x + 10, this.originY + ((UiRect) null).y + i * GameConfig.lineHeight, 0);
            }
        }

        // The thumb runs from the top at listIndex 0 to the bottom at the last task; the divisor
        // needs at least two tasks.
        assets.getFrame(18).draw(graphics, this.originX + ((UiRect) null).x + ((UiRect) null).width / 2, this.originY + ((UiRect) null).y + ((UiRect) null).height * this.listIndex / (GameConfig.tasks.length - 1));
    }

    /**
     * Each call advances the help text by one pixel, so the frame rate sets the scroll speed. Past
     * the end the offset becomes minus the area height, so the text re-enters from the bottom.
     */
    private void drawHelpScroll(Graphics graphics) {
        int contentHeight = 0;
        assets.getFrame(23).draw(graphics, this.originX, this.originY);
        this.drawStyledText(graphics, "游戏帮助", 0, null);
        graphics.setClip(this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y, ((UiRect) null).width, ((UiRect) null).height);
        contentHeight = this.helpLines2.length * graphics.getFont().getHeight();
        if (this.helpOffset < contentHeight) {
            ++this.helpOffset;
        } else {
            this.helpOffset = -((UiRect) null).height;
        }

        graphics.setColor(16777215);

        for(int i = 0; i < this.helpLines2.length; ++i) {
            graphics.drawString(this.helpLines2[i], this.originX + ((UiRect) null).x, this.originY + ((UiRect) null).y - this.helpOffset + graphics.getFont().getHeight() * i, 20);
        }

        graphics.setClip(0, 0, GameConfig.canvasWidth, GameConfig.canvasHeight);
    }

    /**
     * Loads sprites and caches every layout rectangle, then starts in state 14. scrollX,
     * equipCursor, cursorSprite and cursorOffset are assigned several times; the last assignment
     * wins, so afterwards they belong to the third-tier list. setState rebuilds them for states 19
     * to 21.
     */
    public final void init() {
        this.animator = new AnimationSprite("/LDL");
        this.assets = new AnimationSprite("/UI");
        this.state = 14;
        this.dialogSprite = this.assets.getFrame(16).getRect(0);
        this.arrowLeft = this.assets.getFrame(39).getRect(0);
        this.arrowRight = this.assets.getFrame(39).getRect(1);
        this.frameTop = this.assets.getFrame(39).getRect(2);
        this.frameBottom = this.assets.getFrame(39).getRect(3);
        this.slotSprites = this.assets.getFrame(18).getRects(0, 3);
        this.coinBounds = this.assets.getFrame(0).getRects(0, 1);
        this.saveItem = this.assets.getFrame(0).getRect(3);
        this.countBounds = this.assets.getFrame(0).getRect(2);
        this.rowSprites = this.assets.getFrame(0).getRects(4, 6);
        this.scrollX = this.saveItem.width / 2;
        this.coinIcons = new MessageDrawer(getCurrentTaskText(), this.coinBounds[0].width, 2);
        this.footerSprite = this.assets.getFrame(4).getRect(2);
        this.portraitBounds = this.assets.getFrame(4).getRect(10);
        this.autoFlags = this.assets.getFrame(4).getRects(3, 9);
        this.backButton = this.assets.getFrame(4).getRect(11);
        this.confirmButton = this.assets.getFrame(4).getRect(1);
        this.cancelButton = this.assets.getFrame(4).getRect(0);
        this.helpButton = this.assets.getFrame(4).getRect(12);
        this.background = Utils.loadImage("/TU-BAO.png");
        // The character sprite file name depends on Animator.getCharacterSuffix, so it must be
        // loaded after that value is set.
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
        this.cursorSprite = new MessageDrawer(GameConfig.bestiary.firstTier[this.equipCursor].info.description, this.armorSlot.width, -1);
        this.cursorOffset = this.armorSlot.height / 2;
        this.equipSprites = this.assets.getFrame(8).getRects(1, 6);
        this.helmetSlot = this.assets.getFrame(8).getRect(8);
        this.bootSlot = this.assets.getFrame(8).getRect(7);
        this.gloveSlot = this.assets.getFrame(8).getRect(0);
        this.scrollX = this.helmetSlot.width / 2;
        this.equipCursor = 0;
        this.cursorSprite = new MessageDrawer(GameConfig.bestiary.secondTier[this.equipCursor].info.description, this.bootSlot.width, -1);
        this.cursorOffset = this.bootSlot.height / 2;
        this.evolveSlots = this.assets.getFrame(9).getRects(1, 6);
        this.evolveArea = this.assets.getFrame(9).getRect(8);
        this.evolveClip = this.assets.getFrame(9).getRect(7);
        this.evolveIcon = this.assets.getFrame(9).getRect(0);
        this.scrollX = this.evolveArea.width / 2;
        this.equipCursor = 0;
        this.cursorSprite = new MessageDrawer(GameConfig.bestiary.thirdTier[this.equipCursor].info.description, this.evolveClip.width, -1);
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
        this.titleRect = this.assets.getFrame(11).getRect(6);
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
    }

    /**
     * Stores the new state and resets that screen's cursor; scrollX is set to half the width of
     * the text rectangle that state uses. Values outside 14 to 27 are only stored.
     */
    public final void setState(int state) {
        this.state = state;
        switch(this.state) {
            case 14:
                this.menuSelect = 0;
                this.scrollX = this.saveItem.width / 2;
                // Entering state 14 during a tutorial also queues a prompt message.
                if (GameConfig.tutorialActive || GameConfig.tutorialPending) {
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
                // The description wrapper is rebuilt for the first entry of the list, at the width
                // of that screen's text slot.
                this.cursorSprite = new MessageDrawer(GameConfig.bestiary.firstTier[this.equipCursor].info.describe(), this.armorSlot.width, -1);
                this.cursorOffset = this.armorSlot.height / 2;
                return;
            case 20:
                this.scrollX = this.helmetSlot.width / 2;
                this.equipCursor = 0;
                this.cursorSprite = new MessageDrawer(GameConfig.bestiary.secondTier[this.equipCursor].info.describe(), this.bootSlot.width, -1);
                this.cursorOffset = this.bootSlot.height / 2;
                return;
            case 21:
                this.scrollX = this.evolveArea.width / 2;
                this.equipCursor = 0;
                this.cursorSprite = new MessageDrawer(GameConfig.bestiary.thirdTier[this.equipCursor].info.describe(), this.evolveClip.width, -1);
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
                // Rewraps the hint text into helpLines at this screen's width, replacing any
                // earlier lines.
                this.wrapHintLines(Animator.getHintText(), this.evolveItem.width);
                return;
            case 27:
                this.armed = false;
                this.scrollX = this.saveItem.width / 2;
            default:
        }
    }

    /**
     * Greedy wrap: characters are appended while the current line is at most i - 25 px wide. The
     * width is checked before appending, so a line can run one character past that limit. '|'
     * forces a break and is dropped.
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

        // The last line is always added, so empty text still yields one empty line.
        this.pendingList.addElement(sb.toString());
        this.pendingIndex = 0;
        // pendingCount is the scroll height: at least 64, else lines * lineHeight + 6, for example
        // 5 lines at 14 px gives 76. pendingIndex is reset so scrolling starts from the top.
        this.pendingCount = 64;
        if (this.pendingList.size() * GameConfig.lineHeight + 6 > this.pendingCount) {
            this.pendingCount = this.pendingList.size() * GameConfig.lineHeight + 6;
        }

    }

    /**
     * Same wrapping rule as wrapTextLines, writing into helpLines; the previous lines are cleared
     * first.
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
        int textHeight = this.helpLines.size() * GameConfig.lineHeight + 6;
    }

    /**
     * Releases and drops the sprite references; init must run again before this screen draws.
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
     * Writes maxHealth then maxEnergy; load reads them in the same order, so the two must change
     * together.
     */
    public final void save(SaveWriter writer) {
        writer.writeInt(this.maxHealth);
        writer.writeInt(this.maxEnergy);
    }

    public final void load(DataInputStream dataInputStream) throws IOException {
        this.maxHealth = dataInputStream.readInt();
        this.maxEnergy = dataInputStream.readInt();
    }

    public final void onEvent(int type, int value) {
    }

    public final void selectStage(String stageName) {
        // The view mode is switched even when no stage name matches; in that case the stored
        // position is left as it was.
        GameConfig.viewMode = 1;

        for(int i = 0; i < stageNames.length; ++i) {
            // Only the first row whose name column matches is used.
            if (stageName.equals(stageNames[i][1])) {
                this.saveSelected = i;
                this.maxHealth = stageTable[i][1];
                this.maxEnergy = stageTable[i][2];
                this.hasLoaded = true;
                // Centres the stage's point on screen, for example a 240 px screen and x 50 gives
                // 120 - 50 = 70.
                this.mapX = GameConfig.screenWidth / 2 - this.maxHealth;
                this.mapY = GameConfig.screenHeight / 2 - this.maxEnergy;
                // Clamps the offset so the 360 px map stays within view: mapX runs from
                // screenWidth - 360 to 0 and mapY from screenHeight - 360 to 30. The lower bounds
                // are applied last, so they win on screens wider or taller than 360 px. For
                // example x 300 gives -180, raised to -120.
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
     * Returns the completion message when currentTaskIndex is -1, otherwise the current task's
     * description.
     */
    public static String getCurrentTaskText() {
        int index;
        return (index = GameConfig.currentTaskIndex()) == -1 ? "所有任务已完成。" : GameConfig.tasks[index].description;
    }
}
