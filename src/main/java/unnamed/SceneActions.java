package unnamed;

import java.io.DataInputStream;

public final class SceneActions {
    public static int delay = 9;

    /**
     * Linear search over GameConfig.templates; returns the first template whose name matches
     * exactly, or null when none does.
     */
    public static Template findTemplateByName(String name) {
        Template[] templateList = GameConfig.templates;
        int i = 0;
        while (i < templateList.length) {
            Template template;
            if ((template = templateList[i]).name.equals(name)) {
                return template;
            }
            ++i;
        }
        return null;
    }

    /**
     * Returns null when n is at or past the end; a negative n is not checked and throws.
     */
    public static Template getTemplateAt(int n) {
        Template[] array = GameConfig.templates;
        if (n < array.length) {
            return array[n];
        }
        return null;
    }

    public static Variable findVariable(String s) {
        return (Variable) GameConfig.variables.get(s);
    }

    /**
     * Globals win over locals: a frame variable with the same name as a GameConfig variable is
     * never reached here.
     */
    protected static Variable lookupVariable(final ScriptFrame scriptFrame, final String s) {
        Variable findVariable;
        if ((findVariable = findVariable(s)) == null) {
            findVariable = findLocalVariable(scriptFrame, s);
        }
        return findVariable;
    }

    /**
     * Searches the frame's local variables before its choice variables, so a local shadows a
     * choice with the same name.
     */
    protected static Variable findLocalVariable(final ScriptFrame scriptFrame, final String s) {
        int n = 0;
        while (n < scriptFrame.localVars.size()) {
            if (((Variable)scriptFrame.localVars.elementAt(n)).name.equals(s)) {
                return (Variable)scriptFrame.localVars.elementAt(n);
            }
            ++n;
        }
        int n2 = 0;
        while (n2 < scriptFrame.choices.size()) {
            if (((Variable)scriptFrame.choices.elementAt(n2)).name.equals(s)) {
                return (Variable)scriptFrame.choices.elementAt(n2);
            }
            ++n2;
        }
        return null;
    }

    /**
     * Variable implements IntSetter, so the lookup result is returned unchanged and may be null
     * when the name is unknown.
     */
    public static IntSetter resolveVariable(final ScriptFrame scriptFrame, final String s) {
        return lookupVariable(scriptFrame, s);
    }

    /**
     * Strips color-code characters from the expanded text, records each one's color and position
     * in the stripped text, then wraps the remainder to width n.
     */
    private static void playText(final ScriptFrame scriptFrame, final String s, final int n) {
        final String str = expandVariables(scriptFrame, s);
        int count = 0;
        int i = 0;
        while (i < str.length()) {
            if (ColorCodes.indexOfCode(str.charAt(i)) != -1) {
                ++count;
            }
            ++i;
        }
        // These arrays are replaced on every call, so the colors of the previous text are
        // discarded.
        GameConfig.stepColors = new int[count];
        GameConfig.colorSteps = new int[count];
        int n2 = 0;
        final StringBuffer sb = new StringBuffer();
        int n3 = 0;
        while (n3 < str.length()) {
            final char char2;
            final int index;
            if ((index = ColorCodes.indexOfCode(char2 = str.charAt(n3))) != -1) {
                GameConfig.stepColors[n2] = ColorCodes.COLORS[index];
                // The offset is the index in the stripped text; for "DabRc" the codes get offsets
                // 0 and 2.
                GameConfig.colorSteps[n2] = n3 - n2++;
            }
            else {
                sb.append(char2);
            }
            ++n3;
        }
        GameConfig.helpLines = Utils.wrapText(GameConfig.font, sb.toString(), n);
        int j = 0;
        while (j < GameConfig.helpLines.length) {
            if (Config.debug) {
                System.out.println(GameConfig.helpLines[j]);
            }
            ++j;
        }
    }

    /**
     * Same as playText except that splitLines wraps adaptively and ignores the width n.
     */
    private static void showText(final ScriptFrame scriptFrame, final String s, final int n) {
        final String s2 = expandVariables(scriptFrame, s);
        GameConfig.helpLines = splitLines(s2, n);
        int i = 0;
        while (i < GameConfig.helpLines.length) {
            ++i;
        }
    }

    private static void showLines(final String s, final int n) {
        GameConfig.helpLines = splitLines(s, n);
        int i = 0;
        while (i < GameConfig.helpLines.length) {
            if (Config.debug) {
                System.out.println(GameConfig.helpLines[i]);
            }
            ++i;
        }
    }

    /**
     * Counts the codes first so the color arrays can be sized exactly before the second pass fills
     * them.
     */
    private static String[] splitLines(final String s, final int n) {
        int count = 0;
        int i = 0;
        while (i < s.length()) {
            if (ColorCodes.indexOfCode(s.charAt(i)) != -1) {
                ++count;
            }
            ++i;
        }
        GameConfig.stepColors = new int[count];
        GameConfig.colorSteps = new int[count];
        int n2 = 0;
        final StringBuffer sb = new StringBuffer();
        int n3 = 0;
        while (n3 < s.length()) {
            final char char2;
            final int index;
            if ((index = ColorCodes.indexOfCode(char2 = s.charAt(n3))) != -1) {
                GameConfig.stepColors[n2] = ColorCodes.COLORS[index];
                GameConfig.colorSteps[n2] = n3 - n2++;
            }
            else {
                sb.append(char2);
            }
            ++n3;
        }
        // The width argument n is not passed on; wrapping here depends only on the font and the
        // text.
        return Utils.wrapTextAdaptive(GameConfig.font, sb.toString());
    }

    // Replaces each [name] in the text with the value of that variable
    public static String expandVariables(final ScriptFrame scriptFrame, final String s) {
        // 91 is '['; text without one is returned unchanged and nothing is looked up.
        if (s.indexOf(91) == -1) {
            return s;
        }
        final StringBuffer sb = new StringBuffer();
        int open = s.indexOf(91);
        int close = 0;
        sb.append(s.substring(0, open));
        int n = open + 1;
        while (n < s.length()) {
            if (s.charAt(n) == ']') {
                close = n;
                // An unknown name makes lookupVariable return null, so this throws on a bracketed
                // name no variable matches.
                sb.append(lookupVariable(scriptFrame, s.substring(open + 1, close)).getValue());
            }
            if (s.charAt(n) == '[') {
                open = n;
                sb.append(s.substring(close + 1, open));
            }
            ++n;
        }
        // 93 is ']'; text after the last closing bracket is appended, e.g. "a[x]b" with x=5 gives
        // "a5b".
        sb.append(s.substring(s.lastIndexOf(93) + 1));
        return sb.toString();
    }

    /**
     * When b2 is set and the queue held nothing before, the new message starts playing at once;
     * otherwise it waits its turn.
     */
    public static void addMessage(final String s, final boolean b, final boolean b2) {
        final Message message = new Message(s, b);
        GameConfig.cutsceneQueue.addElement(message);
        if (b2 && GameConfig.cutsceneQueue.size() == 1) {
            GameMain.playNextCutscene();
        }
    }

    public static void addChoice(final String s) {
        GameConfig.messageQueue.addElement(s);
        GameConfig.messageVisible = true;
        // A timer past 30 makes the next paint take the toast from the queue at once.
        GameConfig.messageTimer = 31;
    }

    public static void applyAction(final GameScene gameScene, final int n, final int n2, final int effect) {
        gameScene.setEffect(n, n2, effect);
    }

    /**
     * A text ending in a bracketed suffix such as "Hello[7]" has its last three characters removed
     * and the single digit before the ']' used as the delay (7); a two-digit suffix is not parsed.
     */
    public static void enterMap(final ScriptFrame scriptFrame, final int entryIndex, final int n, final String s) {
        Object overlayAnim = null;
        String text;
        String substring;
        if (s.indexOf("[") == -1) {
            text = (substring = s);
            delay = 5;
        }
        else {
            // The suffix is assumed to be exactly three characters long, '[' plus one digit plus
            // ']'.
            substring = s.substring(0, s.length() - 3);
            final String substring2 = s.substring(s.length() - 2, s.length() - 1);
            System.out.println(substring + " " + substring2);
            text = substring;
            delay = Integer.parseInt(substring2);
        }
        GameConfig.entryIndex = entryIndex;
        // A negative entryIndex skips the overlay setup but still marks the text pending and
        // resets the reveal.
        if (entryIndex >= 0) {
            String file;
            // Map entries with an empty file name fall back to the "/H_06" animation.
            if ((file = GameConfig.mapEntries[entryIndex].file).equals("")) {
                GameMain.hintText = GameConfig.mapEntries[entryIndex].hint;
                if (GameMain.overlayAnim != null) {
                    // The old overlay is disposed before being replaced so its resources are
                    // released.
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/H_06");
                GameMain.overlayAnim.setFrame(n, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, n);
                GameMain.hudSprites = (GameMain.overlayAnim.getFrame(n).getRects());
                showText(scriptFrame, text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
            else {
                GameMain.hintText = GameConfig.mapEntries[entryIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/" + file);
                GameMain.overlayAnim.setFrame(n, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, n);
                GameMain.hudSprites = (GameMain.overlayAnim.getFrame(n).getRects());
                showText(scriptFrame, text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
        }
        GameConfig.textDialog = true;
        GameMain.charsRevealed = 0;
        GameConfig.requestRepaint();
    }

    /**
     * Same as enterMap but does not expand variables, parse a delay suffix or mark text pending;
     * it sets dialogActive instead.
     */
    public static void enterMapById(final int entryIndex, final int n, final String s) {
        GameConfig.entryIndex = entryIndex;
        if (entryIndex >= 0) {
            String file;
            if ((file = GameConfig.mapEntries[entryIndex].file).equals("")) {
                GameMain.hintText = GameConfig.mapEntries[entryIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/H_06");
                GameMain.overlayAnim.setFrame(n, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, n);
                GameMain.hudSprites = (GameMain.overlayAnim.getFrame(n).getRects());
                showLines(s, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
            else {
                GameMain.hintText = GameConfig.mapEntries[entryIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/" + file);
                GameMain.overlayAnim.setFrame(n, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, n);
                GameMain.hudSprites = (GameMain.overlayAnim.getFrame(n).getRects());
                showLines(s, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
        }
        GameMain.dialogActive = true;
        GameMain.charsRevealed = 0;
        GameConfig.requestRepaint();
    }

    public static void startCutscene(final ScriptFrame scriptFrame, final String str, final String pendingArg1, final String pendingArg2) {
        if (GameMain.overlayAnim != null) {
            GameMain.overlayAnim.release();
            GameMain.overlayAnim = null;
        }
        (GameMain.overlayAnim = new AnimationSprite("/CHIFAN")).setFrame(0, 1);
        // Prefixing 'D' makes the text start in the default color even when str has no code of its
        // own.
        playText(scriptFrame, "D" + str, GameConfig.screenWidth - (GameMain.textMargin << 1));
        GameConfig.labelLeft = pendingArg1;
        GameConfig.labelRight = pendingArg2;
        GameConfig.helpVisible = true;
        GameMain.charsRevealed = 0;
    }

    /**
     * str must be non-empty, because charAt(0) is read before any check.
     */
    public static void showDialog(final ScriptFrame scriptFrame, String str, final String[] dialogOptions) {
        boolean b = true;
        int n = 0;
        while (n < ColorCodes.COLOR_CODES.length) {
            if (str.charAt(0) == ColorCodes.COLOR_CODES[n]) {
                b = false;
                break;
            }
            ++n;
        }
        // Text without a leading color code gets the default one
        if (b) {
            str = 'D' + str;
        }
        // The dialog text is wrapped to three quarters of the screen width minus both margins,
        // leaving room for the options.
        playText(scriptFrame, str, (GameConfig.screenWidth >> 2) * 3 - (GameMain.textMargin << 1));
        GameConfig.menuOptions = dialogOptions;
        GameConfig.optionsVisible = true;
    }

    /**
     * String 0 names an optional skip animation, with an empty string meaning none; string 1 is
     * the text to show.
     */
    public static void showScript(final GameMain gameMain, final ScriptFrame scriptFrame) {
        String string;
        if (!(string = scriptFrame.getString(0)).equals("")) {
            gameMain.skipAnim = new AnimationSprite("/" + string);
        }
        playText(scriptFrame, scriptFrame.getString(1), GameConfig.screenWidth - (GameMain.textMargin << 1));
        GameConfig.creditsVisible = true;
        GameConfig.textX = 20;
        GameConfig.scrollY = GameConfig.screenHeight;
    }

    public static void openScene(final String s) {
        // The script is marked finished before it runs.
        final ScriptFrame script = BattleScreen.loadScript("/" + s, GameConfig.scriptTable, false);
        script.finished = true;
        BattleScreen.run(script);
    }

    /**
     * The trigger covers the rectangle (n, n2, n3, n4) and points at actor n5, which is registered
     * under roleName first.
     */
    public static void addRole(final MapScreen2 mapScreen2, final int n, final int n2, final int n3, final int n4, final int kind, final boolean b, final String roleName, final int n5, final boolean persistent) {
        final Actor actor = mapScreen2.actors.getActor(n5);
        BattleScreen.registerRole(roleName, actor, persistent);
        if (Config.debug) {
            System.out.println("find role " + actor.roleName);
        }
        final Entity trigger;
        (trigger = new Entity(b, actor)).role = roleName;
        trigger.bounds = new UiRect(n, n2, n3, n4);
        trigger.persistent = persistent;
        trigger.kind = kind;
        mapScreen2.triggers.addElement(trigger);
    }

    public static void loadMap(final GameMain gameMain, final String s, final int playerX, final int playerY) {
        BattleScreen.reset();
        gameMain.gameplayScreen.map.load(s, playerX, playerY, false, true);
    }

    public static void setMapState(final GameMain gameMain, final int n) {
        gameMain.overlayManager.loadSlot(n);
        // The transition flags depend on whether the gameplay screen was already the previous
        // state.
        if (gameMain.gameplayScreen.equals(gameMain.previousState)) {
            gameMain.setState(gameMain.gameplayScreen, false, false, true);
        }
        else {
            gameMain.setState(gameMain.gameplayScreen, true, true, true);
        }
    }

    /**
     * playerPanelIndex is not used; every disabled flag index is added to the overlay manager.
     */
    public static void refreshSelection(final GameMain gameMain, final int playerPanelIndex) {
        int i = 0;
        while (i < GameConfig.enabledFlags.length) {
            if (!GameConfig.enabledFlags[i]) {
                gameMain.overlayManager.saveSlot(i);
            }
            ++i;
        }
    }

    public static void selectItem(final GameScene gameScene, final int mainHero) {
        gameScene.setMainHero(mainHero);
    }

    public static MenuScreen loadScene(final GameMain gameMain, final String s) {
        final MenuScreen menuScreen = gameMain.menuScreen;
        String str = s;
        // The ".scene" and ".map" extensions are appended only when missing, so names work with or
        // without them.
        if (!str.endsWith(".scene")) {
            str = str + ".scene";
        }
        final DataInputStream stream = Utils.openResource("/" + str);
        try {
            menuScreen.sceneId = stream.readShort();
            String string;
            if ((string = stream.readUTF()).equals("")) {
                menuScreen.type = 0;
                menuScreen.ownsMap = false;
            }
            else {
                menuScreen.type = 1;
                if (!string.endsWith(".map")) {
                    string = string + ".map";
                }
                // Reuses the gameplay map when the scene refers to the map already loaded and does
                // not take ownership, so it must not be unloaded with the scene.
                if (menuScreen.game.gameplayScreen.map != null && string.equals(menuScreen.game.gameplayScreen.map.mapName)) {
                    menuScreen.menuMap = menuScreen.game.gameplayScreen.map;
                    menuScreen.menuMap.isSubMap = true;
                    menuScreen.ownsMap = false;
                }
                else {
                    (menuScreen.menuMap = new MapScreen2(menuScreen.game.gameplayScreen)).load(string, 0, 0, true, false);
                    menuScreen.ownsMap = true;
                }
            }
            // The count is a signed byte, so a value above 127 reads as negative and the array
            // allocation throws.
            final byte count = stream.readByte();
            final SceneEntry[] entries = new SceneEntry[count];
            int n = 0;
            int n2 = 0;
            int n3 = 0;
            // The first pass only counts entries by type so the three typed arrays can be sized
            // exactly.
            for (int n4 = 0; n4 < count; ++n4) {
                final SceneEntry sceneEntry;
                (sceneEntry = new SceneEntry(n4, menuScreen)).read(stream);
                entries[n4] = sceneEntry;
                if (sceneEntry.type == 0) {
                    ++n3;
                }
                else if (sceneEntry.type == 1) {
                    ++n2;
                }
                else {
                    ++n;
                }
            }
            menuScreen.entries = entries;
            menuScreen.typeOne = new SceneEntry[n2];
            menuScreen.typeZero = new SceneEntry[n3];
            menuScreen.otherEntries = new SceneEntry[n];
            int n5 = 0;
            int n6 = 0;
            int n8 = 0;
            for (int n7 = 0; n7 < count; ++n7) {
                if (entries[n7].type == 1) {
                    menuScreen.typeOne[n5] = entries[n7];
                    ++n5;
                }
                else if (entries[n7].type == 0) {
                    menuScreen.typeZero[n6] = entries[n7];
                    ++n6;
                }
                else {
                    menuScreen.otherEntries[n8] = entries[n7];
                    ++n8;
                }
            }
            if (menuScreen.type == 1) {
                menuScreen.menuMap.addSpritesTo(menuScreen.typeZero, 0);
                menuScreen.menuMap.addSpritesTo(menuScreen.typeOne, 1);
                menuScreen.menuMap.addSpritesTo(menuScreen.otherEntries, 2);
            }
            final byte b = stream.readByte();
            menuScreen.records = new ShortRecord[b];
            for (int n9 = 0; n9 < b; ++n9) {
                ShortRecord shortRecord = null;
                // An unknown record kind leaves a null slot in records.
                switch (stream.readByte()) {
                    case 0: {
                        (shortRecord = new ShortRecordA()).read(stream);
                        break;
                    }
                    case 1: {
                        (shortRecord = new ShortRecordB()).read(stream);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                menuScreen.records[n9] = shortRecord;
            }
            menuScreen.logic = new SceneLogic();
            menuScreen.logic.read(stream, menuScreen);
        }
        catch (Exception ex) {
            ErrorHandler.handle();
        }
        try {
            stream.close();
        }
        catch (Exception ex) {
        }
        final MenuScreen current;
        (current = gameMain.menuScreen).ready = true;
        current.sceneIndex = 0;
        // The state-change flags differ depending on whether the scene loaded its own map.
        if (current.ownsMap) {
            current.game.setState(current.game.menuScreen, true, true, true);
        }
        else {
            current.game.setState(current.game.menuScreen, false, true, false);
        }
        Config.sceneDelay = 50;
        return gameMain.menuScreen;
    }

    public static void logUnimplemented() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void logUnimplementedB() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setPosition(final Actor actor, final int x, final int y) {
        actor.walkTo(x, y);
    }

    public static void createActor(final GameScene gameScene, final int bossType, final int tileX, final int tileY) {
        final Boss boss = new Boss(gameScene.getMainHero(), gameScene.sceneManager, gameScene.map);
        final String string = "E0" + bossType;
        // Tiles are 16 px wide; the boss is placed 8 px right and 6 px down inside the tile, so
        // tile (2,3) gives (40,54).
        boss.spawnAt(bossType, (tileX << 4) + 8, (tileY << 4) + 6);
        gameScene.map.addOverlayActor(boss);
        // Only phases 0 to 3 make the camera follow, and only the first such boss becomes the map
        // boss.
        if (boss.phase >= 0 && boss.phase <= 3) {
            gameScene.map.cameraFollowing = true;
            if (gameScene.map.boss == null) {
                gameScene.map.boss = boss;
                gameScene.map.boss.cameraLocked = false;
            }
        }
    }

    public static void enableSkip(final GameMain gameMain) {
        gameMain.menuScreen.transitionAnim = 10;
        gameMain.setState(gameMain.menuScreen, true, true, true);
    }

    public static void setSkipFlag(final GameMain gameMain) {
        gameMain.menuScreen.pendingExit = true;
    }

    public static void setShake(final int shakeFrames, final int n) {
        GameMain.shakeFrames = shakeFrames;
        GameMain.shakeStep = (byte)n;
        GameMain.shakeOffset = 0;
    }

    public static void setScreenSize(final int pauseFrames, final int frameCounter) {
        GameMain.pauseFrames = pauseFrames;
        GameMain.frameCounter = frameCounter;
    }

    public static void setViewport(final int flashTimer, final int flashColorA, final int flashColorB) {
        // This one color value selects flash mode 0 and every other value selects mode 1; the
        // timer is stored doubled.
        if (flashColorB == 6636321) {
            GameMain.flashMode = 0;
        }
        else {
            GameMain.flashMode = 1;
        }
        GameMain.flashTimer = flashTimer << 1;
        GameMain.flashColorA = flashColorA;
        GameMain.flashColorB = flashColorB;
    }

    public static void setCounter(final int splashTimer) {
        GameMain.splashTimer = splashTimer;
    }

    public static void logUnimplementedC() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void noop() {
    }

    public static void setSuppressRender(final GameMain gameMain, final boolean suppressRender) {
        gameMain.setSuppressRender(suppressRender);
    }

    public static void setVisibleFlag(final GameMain gameMain, final boolean debugDraw) {
        gameMain.gameplayScreen.map.debugDraw = debugDraw;
    }

    /**
     * The arguments are percentages of the screen; for example 50 on a 240-wide screen gives 120.
     */
    public static void setBounds(final GameMain gameMain, final int n, final int n2, final int n3, final int n4) {
        gameMain.targetWipeX = n * GameConfig.screenWidth / 100;
        gameMain.targetWipeY = n2 * GameConfig.screenHeight / 100;
        gameMain.targetWipeW = n3 * GameConfig.screenWidth / 100;
        gameMain.targetWipeH = n4 * GameConfig.screenHeight / 100;
    }

    public static void setSelected(final GameMain gameMain, final int n, final int n2) {
        // A negative frame leaves the bubble untouched.
        if (n2 < 0) {
            return;
        }
        Actor actor;
        if ((actor = gameMain.gameplayScreen.map.actors.getActor(n)) != null) {
            actor.bubbleActive = true;
            actor.bubbleFrame = n2;
        }
    }

    public static void playBgm(final GameMain gameMain, final String s, final int n) {
        if (gameMain.musicPlayer != null) {
            gameMain.musicPlayer.stop();
            gameMain.musicPlayer.close();
            gameMain.musicPlayer = null;
        }
        (gameMain.musicPlayer = new BgmPlayer(s, (byte) 0)).play();
    }

    public static void stopBgm(final GameMain gameMain) {
        if (gameMain.musicPlayer != null) {
            gameMain.musicPlayer.stop();
        }
    }

    public static void setFlagByType(final GameMain gameMain, final int n, final int n2, final boolean visible) {
        // Type 0 selects front sprites, 1 back sprites and 2 overlay sprites; any other type does
        // nothing.
        switch (n) {
            case 0: {
                final Character character = gameMain.gameplayScreen.map.frontSprites[n2];
                character.visible = visible;
                return;
            }
            case 1: {
                final Character character = gameMain.gameplayScreen.map.backSprites[n2];
                character.visible = visible;
                return;
            }
            case 2: {
                final Character character = gameMain.gameplayScreen.map.overlaySprites[n2];
                character.visible = visible;
                break;
            }
            default: {
                break;
            }
        }
    }

    public static AnimatedSprite addSprite(final GameMain gameMain, final String resource, final int x, final int y, final int priority, final int n, final int spriteType) {
        final AnimatedSprite animatedSprite;
        (animatedSprite = new AnimatedSprite(resource, spriteType, x)).setPosition(y, priority);
        gameMain.gameplayScreen.map.addSpriteTo(animatedSprite, n);
        return animatedSprite;
    }

    public static Effect createEffect(final String file, final String label, final int priority, final int loopCount, final int playerX, final int playerY) {
        final AnimationSprite animation = new AnimationSprite("/" + file);
        final Effect effect;
        (effect = new Effect(animation, loopCount, playerX, playerY, priority)).label = label;
        GameConfig.overlayLayers.addElement(effect);
        return effect;
    }

    public static void centerCamera(final GameMain gameMain, final int n, final int n2) {
        // The screen size plus one tile is halved; for example (240+16)>>1 = 128, because + binds
        // tighter than >>.
        GameConfig.cameraOffsetX = n - (GameConfig.screenWidth + MapScreen2.getTileSize() >> 1) - gameMain.gameplayScreen.map.cameraX;
        GameConfig.cameraOffsetY = n2 - (GameConfig.screenHeight + MapScreen2.getTileSizeAlt() >> 1) - gameMain.gameplayScreen.map.cameraY;
    }

    public static void turnActor(final Actor actor, final int playerX, final int playerY) {
        actor.setTurnTarget(playerX, playerY);
    }

    public static void centerMap(final GameMain gameMain, final int mapX, final int mapY) {
        // Centers the camera on the point and then clamps it to the map edges.
        gameMain.gameplayScreen.map.cameraX = mapX - (GameConfig.viewWidth >> 1);
        gameMain.gameplayScreen.map.cameraY = mapY - (GameConfig.screenHeight >> 1);
        gameMain.gameplayScreen.map.clampCamera();
    }
}
