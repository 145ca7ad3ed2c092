/*
 * Static actions that script instructions call: template and variable lookup, [name] placeholder
 * expansion, colored text layout for speech, prompts, dialogs and credits, message queues,
 * scene-file loading, and camera, effect, music, sprite, shake and flash settings. Many methods
 * return nothing and instead write static fields in GameConfig and GameMain, which painting and
 * update code read later. Text layout expands variables where asked, removes color-code characters
 * into GameConfig.stepColors and colorSteps, and wraps the rest into GameConfig.helpLines. Each
 * speech or prompt releases the previous overlay animation before it creates a new one.
 */
package unnamed;

import java.io.DataInputStream;

public final class SceneActions {
    /**
     * Starts at 9; showSpeech sets it to 5, or to the digit parsed from the text's suffix.
     */
    public static int delay = 9;

    /**
     * Linear scan over GameConfig.templates; the first template whose name matches is returned,
     * and null when none does.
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
     * Returns null when index is at or past the end; a negative index is not checked and throws.
     */
    public static Template getTemplateAt(int index) {
        Template[] templateList = GameConfig.templates;
        if (index < templateList.length) {
            return templateList[index];
        }
        return null;
    }

    /**
     * Returns whatever the global variable table maps the name to, cast to Variable.
     */
    public static Variable findVariable(String name) {
        return (Variable) GameConfig.variables.get(name);
    }

    /**
     * Global variables win over the frame's own, so a frame variable sharing a global's name is
     * reached only when the global lookup yields null; null when neither has the name.
     */
    protected static Variable lookupVariable(final ScriptFrame scriptFrame, final String name) {
        Variable variable;
        if ((variable = findVariable(name)) == null) {
            variable = findLocalVariable(scriptFrame, name);
        }
        return variable;
    }

    /**
     * Searches the frame's local variables before its scoped variables, so a local shadows a
     * scoped variable with the same name.
     */
    protected static Variable findLocalVariable(final ScriptFrame scriptFrame, final String name) {
        int i = 0;
        while (i < scriptFrame.localVars.size()) {
            if (((Variable)scriptFrame.localVars.elementAt(i)).name.equals(name)) {
                return (Variable)scriptFrame.localVars.elementAt(i);
            }
            ++i;
        }
        int j = 0;
        while (j < scriptFrame.scopedVars.size()) {
            if (((Variable)scriptFrame.scopedVars.elementAt(j)).name.equals(name)) {
                return (Variable)scriptFrame.scopedVars.elementAt(j);
            }
            ++j;
        }
        return null;
    }

    /**
     * Hands the variable back as an IntSetter so the caller can assign but not read; a null lookup
     * result passes straight through.
     */
    public static IntSetter resolveVariable(final ScriptFrame scriptFrame, final String name) {
        return lookupVariable(scriptFrame, name);
    }

    /**
     * Strips color-code characters from the expanded text, records each one's color and position
     * in the stripped text, then wraps the remainder to the width.
     */
    private static void playText(final ScriptFrame scriptFrame, final String text, final int width) {
        // Expansion runs before codes are counted, so code letters arriving from variable values
        // are treated as color codes too.
        final String expanded = expandVariables(scriptFrame, text);
        // A first pass counts the codes so both color arrays can be allocated at exactly that
        // size.
        int count = 0;
        int i = 0;
        while (i < expanded.length()) {
            // Any of the code letters counts, so a capital such as B or W in ordinary wording is
            // also removed as a color code.
            if (ColorCodes.indexOfCode(expanded.charAt(i)) != -1) {
                ++count;
            }
            ++i;
        }
        GameConfig.stepColors = new int[count];
        GameConfig.colorSteps = new int[count];
        int codeIndex = 0;
        final StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (pos < expanded.length()) {
            final char c;
            final int index;
            if ((index = ColorCodes.indexOfCode(c = expanded.charAt(pos))) != -1) {
                GameConfig.stepColors[codeIndex] = ColorCodes.COLORS[index];
                // The stored step is the position in the stripped text, which is pos minus the
                // codes already removed; for "DabRc" D gets step 0 and R gets 3 - 1 = 2, the index
                // of c in "abc".
                GameConfig.colorSteps[codeIndex] = pos - codeIndex++;
            }
            else {
                sb.append(c);
            }
            ++pos;
        }
        // Wrapping uses the shared font and the given width; the lines are printed only when
        // Config.debug is on.
        GameConfig.helpLines = Utils.wrapText(GameConfig.font, sb.toString(), width);
        int j = 0;
        while (j < GameConfig.helpLines.length) {
            if (Config.debug) {
                System.out.println(GameConfig.helpLines[j]);
            }
            ++j;
        }
    }

    /**
     * Same as playText except that splitLines wraps adaptively and ignores the width.
     */
    private static void showText(final ScriptFrame scriptFrame, final String text, final int width) {
        final String expanded = expandVariables(scriptFrame, text);
        GameConfig.helpLines = splitLines(expanded, width);
        int i = 0;
        while (i < GameConfig.helpLines.length) {
            ++i;
        }
    }

    /**
     * Takes the text as it is, with no variable expansion, and prints the wrapped lines only in
     * debug mode.
     */
    private static void showLines(final String text, final int width) {
        GameConfig.helpLines = splitLines(text, width);
        int i = 0;
        while (i < GameConfig.helpLines.length) {
            if (Config.debug) {
                System.out.println(GameConfig.helpLines[i]);
            }
            ++i;
        }
    }

    /**
     * Extracts colors the same way playText does and writes the same shared arrays, so only the
     * most recently laid-out text keeps its color steps.
     */
    private static String[] splitLines(final String text, final int width) {
        int count = 0;
        int i = 0;
        while (i < text.length()) {
            if (ColorCodes.indexOfCode(text.charAt(i)) != -1) {
                ++count;
            }
            ++i;
        }
        GameConfig.stepColors = new int[count];
        GameConfig.colorSteps = new int[count];
        int codeIndex = 0;
        final StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (pos < text.length()) {
            final char c;
            final int index;
            if ((index = ColorCodes.indexOfCode(c = text.charAt(pos))) != -1) {
                GameConfig.stepColors[codeIndex] = ColorCodes.COLORS[index];
                // Same step rule as playText: "aGb" gives one step at 1, the index of b in "ab".
                GameConfig.colorSteps[codeIndex] = pos - codeIndex++;
            }
            else {
                sb.append(c);
            }
            ++pos;
        }
        // The width argument is not passed on; wrapping here depends only on the font and the
        // text.
        return Utils.wrapTextAdaptive(GameConfig.font, sb.toString());
    }

    // Replaces each [name] in the text with the value of that variable
    public static String expandVariables(final ScriptFrame scriptFrame, final String text) {
        // Text with no opening bracket is returned unchanged.
        if (text.indexOf(91) == -1) {
            return text;
        }
        final StringBuffer sb = new StringBuffer();
        // Text before the first bracket is copied first; for "Hi [a] and [b]!" with a = 3 and b =
        // 7 the loop appends "Hi ", 3, " and ", 7, and the tail "!" gives "Hi 3 and 7!".
        int open = text.indexOf(91);
        int close = 0;
        sb.append(text.substring(0, open));
        int i = open + 1;
        while (i < text.length()) {
            if (text.charAt(i) == ']') {
                close = i;
                // The name must resolve: lookupVariable returns null otherwise, and getValue on it
                // then throws a NullPointerException.
                sb.append(lookupVariable(scriptFrame, text.substring(open + 1, close)).getValue());
            }
            // The text between the previous closing bracket and this opening bracket is copied
            // verbatim.
            if (text.charAt(i) == '[') {
                open = i;
                sb.append(text.substring(close + 1, open));
            }
            ++i;
        }
        // Everything after the last closing bracket is appended once the loop ends.
        sb.append(text.substring(text.lastIndexOf(93) + 1));
        return sb.toString();
    }

    /**
     * When playNow is set and the queue held nothing before, the new message starts playing at once;
     * otherwise it waits its turn.
     */
    public static void addMessage(final String text, final boolean skippable, final boolean playNow) {
        final Message message = new Message(text, skippable);
        GameConfig.cutsceneQueue.addElement(message);
        // A size of 1 right after the add means the queue was empty, so nothing else is already
        // playing.
        if (playNow && GameConfig.cutsceneQueue.size() == 1) {
            GameMain.playNextCutscene();
        }
    }

    public static void addToast(final String text) {
        // Toasts use messageQueue, a separate queue from the cutscene messages of addMessage.
        GameConfig.messageQueue.addElement(text);
        GameConfig.messageVisible = true;
        // A timer past 30 makes the next paint take the toast from the queue at once.
        GameConfig.messageTimer = 31;
    }

    public static void setEffect(final GameScene gameScene, final int type, final int amount, final int speed) {
        gameScene.setEffect(type, amount, speed);
    }

    public static void showSpeech(final ScriptFrame scriptFrame, final int speakerIndex, final int frame, final String source) {
        String text;
        String body;
        // Any '[' takes the suffix branch, including one from a [name] placeholder; the source
        // must then end in three characters whose middle one is a digit, or parseInt throws.
        if (source.indexOf("[") == -1) {
            text = (body = source);
            delay = 5;
        }
        else {
            // For "Hello[3]" the body is "Hello" and the digit is "3", so delay becomes 3; only a
            // single digit is read.
            body = source.substring(0, source.length() - 3);
            final String digit = source.substring(source.length() - 2, source.length() - 1);
            // This print is not gated by Config.debug.
            System.out.println(body + " " + digit);
            text = body;
            delay = Integer.parseInt(digit);
        }
        // Stored before the sign check, so a negative speaker index is recorded as well.
        GameConfig.speakerIndex = speakerIndex;
        // A negative speakerIndex skips the overlay setup but still marks the text pending and
        // resets the reveal.
        if (speakerIndex >= 0) {
            String file;
            // Speakers with an empty file name fall back to the "/H_06" animation.
            if ((file = GameConfig.speakers[speakerIndex].file).equals("")) {
                // The old overlay animation is released before the replacement is created, so only
                // one is held.
                GameMain.hintText = GameConfig.speakers[speakerIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/H_06");
                // The frame is selected first, then width limits and dialog rectangles are taken
                // from that same frame.
                GameMain.overlayAnim.setFrame(frame, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, frame);
                GameMain.dialogRects = (GameMain.overlayAnim.getFrame(frame).getRects());
                // The width is the screen minus a margin on each side; a 240-pixel screen with a
                // margin of 10 gives 220.
                showText(scriptFrame, text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
            else {
                GameMain.hintText = GameConfig.speakers[speakerIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/" + file);
                GameMain.overlayAnim.setFrame(frame, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, frame);
                GameMain.dialogRects = (GameMain.overlayAnim.getFrame(frame).getRects());
                showText(scriptFrame, text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
        }
        // Resetting charsRevealed makes the new text reveal again from its first character.
        GameConfig.textDialog = true;
        GameMain.charsRevealed = 0;
        GameConfig.requestRepaint();
    }

    /**
     * Same as showSpeech but does not expand variables, parse a delay suffix or mark text pending;
     * it sets dialogActive instead.
     */
    public static void showSpeechLines(final int speakerIndex, final int frame, final String text) {
        GameConfig.speakerIndex = speakerIndex;
        if (speakerIndex >= 0) {
            String file;
            if ((file = GameConfig.speakers[speakerIndex].file).equals("")) {
                GameMain.hintText = GameConfig.speakers[speakerIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/H_06");
                GameMain.overlayAnim.setFrame(frame, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, frame);
                GameMain.dialogRects = (GameMain.overlayAnim.getFrame(frame).getRects());
                // The raw text goes to showLines, so [name] placeholders are shown literally.
                showLines(text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
            else {
                GameMain.hintText = GameConfig.speakers[speakerIndex].hint;
                if (GameMain.overlayAnim != null) {
                    GameMain.overlayAnim.release();
                    GameMain.overlayAnim = null;
                }
                GameMain.overlayAnim = new AnimationSprite("/" + file);
                GameMain.overlayAnim.setFrame(frame, 1);
                Utils.setWidthLimits(GameMain.overlayAnim, frame);
                GameMain.dialogRects = (GameMain.overlayAnim.getFrame(frame).getRects());
                showLines(text, GameConfig.screenWidth - (GameMain.textMargin << 1));
            }
        }
        // Unlike showSpeech this sets dialogActive, and it leaves delay unchanged.
        GameMain.dialogActive = true;
        GameMain.charsRevealed = 0;
        GameConfig.requestRepaint();
    }

    public static void showPrompt(final ScriptFrame scriptFrame, final String str, final String labelLeft, final String labelRight) {
        if (GameMain.overlayAnim != null) {
            GameMain.overlayAnim.release();
            GameMain.overlayAnim = null;
        }
        (GameMain.overlayAnim = new AnimationSprite("/CHIFAN")).setFrame(0, 1);
        // The leading D gives the start the first color; if str already opens with a code, both
        // land on step 0, as "Rhi" becomes "DRhi" with steps 0 and 1 - 1 = 0.
        playText(scriptFrame, "D" + str, GameConfig.screenWidth - (GameMain.textMargin << 1));
        GameConfig.labelLeft = labelLeft;
        GameConfig.labelRight = labelRight;
        // Unlike the speech methods this does not call requestRepaint.
        GameConfig.helpVisible = true;
        GameMain.charsRevealed = 0;
    }

    public static void showDialog(final ScriptFrame scriptFrame, String str, final String[] dialogOptions) {
        boolean noCode = true;
        int i = 0;
        while (i < ColorCodes.COLOR_CODES.length) {
            // Reading charAt(0) requires a non-empty str; an empty string throws here.
            if (str.charAt(0) == ColorCodes.COLOR_CODES[i]) {
                noCode = false;
                break;
            }
            ++i;
        }
        // Text without a leading color code gets the default one
        if (noCode) {
            str = 'D' + str;
        }
        // Dialog text gets three quarters of the screen minus both margins: 240 gives 180 - 20 =
        // 160 with a margin of 10.
        playText(scriptFrame, str, (GameConfig.screenWidth >> 2) * 3 - (GameMain.textMargin << 1));
        GameConfig.menuOptions = dialogOptions;
        GameConfig.optionsVisible = true;
    }

    public static void showCredits(final GameMain gameMain, final ScriptFrame scriptFrame) {
        String animName;
        // String 0 names an optional skip animation; an empty name leaves gameMain.skipAnim as it
        // was.
        if (!(animName = scriptFrame.getString(0)).equals("")) {
            gameMain.skipAnim = new AnimationSprite("/" + animName);
        }
        playText(scriptFrame, scriptFrame.getString(1), GameConfig.screenWidth - (GameMain.textMargin << 1));
        GameConfig.creditsVisible = true;
        // The credits start at x 20 with scrollY at the full screen height.
        GameConfig.textX = 20;
        GameConfig.scrollY = GameConfig.screenHeight;
    }

    public static void startScript(final String name) {
        // The name gets a leading slash as a resource path and runs under GameConfig.scriptRole;
        // finished is set before the frame is handed to run.
        final ScriptFrame script = BattleScreen.loadScript("/" + name, GameConfig.scriptRole, false);
        script.finished = true;
        BattleScreen.run(script);
    }

    /**
     * The trigger covers (x, y, width, height) and points at actor actorId, which is registered
     * under roleName first.
     */
    public static void addTrigger(final MapScreen2 mapScreen2, final int x, final int y, final int width, final int height, final int kind, final boolean onKey, final String roleName, final int actorId, final boolean persistent) {
        // The actor is registered under roleName before the trigger is built, with the same
        // persistent flag that the trigger receives.
        final Actor actor = mapScreen2.actors.getActor(actorId);
        BattleScreen.registerRole(roleName, actor, persistent);
        if (Config.debug) {
            System.out.println("find role " + actor.roleName);
        }
        final Entity trigger;
        (trigger = new Entity(onKey, actor)).role = roleName;
        trigger.bounds = new UiRect(x, y, width, height);
        trigger.persistent = persistent;
        trigger.kind = kind;
        // The trigger covers the given rectangle in map coordinates and is appended after any
        // existing triggers.
        mapScreen2.triggers.addElement(trigger);
    }

    public static void loadMap(final GameMain gameMain, final String mapName, final int playerX, final int playerY) {
        // BattleScreen state is reset before the new map loads with the player placed at the given
        // position.
        BattleScreen.reset();
        gameMain.gameplayScreen.map.load(mapName, playerX, playerY, false, true);
    }

    public static void loadGame(final GameMain gameMain, final int slot) {
        gameMain.overlayManager.loadSlot(slot);
        // The flags passed to setState depend on whether gameplay was the previous state: (false,
        // false, true) when it was, otherwise (true, true, true).
        if (gameMain.gameplayScreen.equals(gameMain.previousState)) {
            gameMain.setState(gameMain.gameplayScreen, false, false, true);
        }
        else {
            gameMain.setState(gameMain.gameplayScreen, true, true, true);
        }
    }

    public static void saveGame(final GameMain gameMain, final int playerPanelIndex) {
        // Calls saveSlot for each index whose enabledFlags entry is false; when every entry is
        // true, nothing is saved.
        int i = 0;
        while (i < GameConfig.enabledFlags.length) {
            if (!GameConfig.enabledFlags[i]) {
                gameMain.overlayManager.saveSlot(i);
            }
            ++i;
        }
    }

    public static void setMainHero(final GameScene gameScene, final int mainHero) {
        gameScene.setMainHero(mainHero);
    }

    public static MenuScreen loadScene(final GameMain gameMain, final String name) {
        final MenuScreen menuScreen = gameMain.menuScreen;
        String str = name;
        // A bare name gets the extension, so "intro" opens "/intro.scene".
        if (!str.endsWith(".scene")) {
            str = str + ".scene";
        }
        // Read order: short sceneId, UTF map file name, byte entry count and entries, byte record
        // count and type-tagged records, then the scene logic.
        final DataInputStream stream = Utils.openResource("/" + str);
        try {
            menuScreen.sceneId = stream.readShort();
            String mapFile;
            // An empty map name gives a scene of type 0 with no map; any other name gives type 1.
            if ((mapFile = stream.readUTF()).equals("")) {
                menuScreen.type = 0;
                menuScreen.ownsMap = false;
            }
            else {
                menuScreen.type = 1;
                if (!mapFile.endsWith(".map")) {
                    mapFile = mapFile + ".map";
                }
                // A scene naming the map already loaded in gameplay reuses it as a sub-map and
                // does not own it; any other map is loaded fresh at 0, 0 and owned.
                if (menuScreen.game.gameplayScreen.map != null && mapFile.equals(menuScreen.game.gameplayScreen.map.mapName)) {
                    menuScreen.menuMap = menuScreen.game.gameplayScreen.map;
                    menuScreen.menuMap.isSubMap = true;
                    menuScreen.ownsMap = false;
                }
                else {
                    (menuScreen.menuMap = new MapScreen2(menuScreen.game.gameplayScreen)).load(mapFile, 0, 0, true, false);
                    menuScreen.ownsMap = true;
                }
            }
            // readByte is signed, so a stored count above 127 reads negative and the array
            // allocation throws into the catch below.
            final byte count = stream.readByte();
            final SceneEntry[] entries = new SceneEntry[count];
            int overlayCount = 0;
            int backCount = 0;
            int frontCount = 0;
            // The first pass only counts types (0 front, 1 back, any other value overlay) so the
            // three arrays can be sized exactly.
            for (int i = 0; i < count; ++i) {
                final SceneEntry sceneEntry;
                (sceneEntry = new SceneEntry(i, menuScreen)).read(stream);
                entries[i] = sceneEntry;
                if (sceneEntry.type == 0) {
                    ++frontCount;
                }
                else if (sceneEntry.type == 1) {
                    ++backCount;
                }
                else {
                    ++overlayCount;
                }
            }
            menuScreen.entries = entries;
            menuScreen.backEntries = new SceneEntry[backCount];
            menuScreen.frontEntries = new SceneEntry[frontCount];
            menuScreen.overlayEntries = new SceneEntry[overlayCount];
            int backIndex = 0;
            int frontIndex = 0;
            int overlayIndex = 0;
            // The second pass fills each layer array in file order.
            for (int i = 0; i < count; ++i) {
                if (entries[i].type == 1) {
                    menuScreen.backEntries[backIndex] = entries[i];
                    ++backIndex;
                }
                else if (entries[i].type == 0) {
                    menuScreen.frontEntries[frontIndex] = entries[i];
                    ++frontIndex;
                }
                else {
                    menuScreen.overlayEntries[overlayIndex] = entries[i];
                    ++overlayIndex;
                }
            }
            // Only map scenes pass their sprites on, using layer numbers 0 front, 1 back and 2
            // overlay, the same numbering setSpriteVisible uses.
            if (menuScreen.type == 1) {
                menuScreen.menuMap.addSpritesTo(menuScreen.frontEntries, 0);
                menuScreen.menuMap.addSpritesTo(menuScreen.backEntries, 1);
                menuScreen.menuMap.addSpritesTo(menuScreen.overlayEntries, 2);
            }
            final byte recordCount = stream.readByte();
            menuScreen.records = new ShortRecord[recordCount];
            for (int i = 0; i < recordCount; ++i) {
                ShortRecord shortRecord = null;
                // A type byte other than 0 or 1 stores a null record and reads no body for it.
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
                menuScreen.records[i] = shortRecord;
            }
            menuScreen.logic = new SceneLogic();
            menuScreen.logic.read(stream, menuScreen);
        }
        catch (Exception ex) {
            ErrorHandler.handle();
        }
        // Errors from close are ignored.
        try {
            stream.close();
        }
        catch (Exception ex) {
        }
        final MenuScreen current;
        (current = gameMain.menuScreen).ready = true;
        current.elapsed = 0;
        // A scene that owns its map switches state with (true, true, true); one without its own
        // map uses (false, true, false).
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
        // Prints a fixed message, only when Config.debug is on; the two similar methods below
        // behave the same way.
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void logUnimplementedB() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void walkTo(final Actor actor, final int x, final int y) {
        actor.walkTo(x, y);
    }

    public static void spawnEnemy(final GameScene gameScene, final int bossType, final int tileX, final int tileY) {
        final Boss boss = new Boss(gameScene.getMainHero(), gameScene.pathFinder, gameScene.map);
        // Tiles are 16 pixels, and the spawn point is offset inside the tile: tile (3, 2) gives
        // pixel (56, 38).
        boss.spawnAt(bossType, (tileX << 4) + 8, (tileY << 4) + 6);
        gameScene.map.addEnemy(boss);
        // Only phases 0 to 3 turn on camera following; the first such boss becomes map.boss, and
        // later ones do not replace it.
        if (boss.phase >= 0 && boss.phase <= 3) {
            gameScene.map.cameraFollowing = true;
            if (gameScene.map.boss == null) {
                gameScene.map.boss = boss;
                gameScene.map.boss.cameraLocked = false;
            }
        }
    }

    public static void returnToScene(final GameMain gameMain) {
        // blankUpdates is set before the state switch so the menu screen sees it on return.
        gameMain.menuScreen.blankUpdates = 10;
        gameMain.setState(gameMain.menuScreen, true, true, true);
    }

    public static void endScene(final GameMain gameMain) {
        // Only sets a flag; the menu screen acts on it later.
        gameMain.menuScreen.pendingExit = true;
    }

    public static void setShake(final int shakeFrames, final int step) {
        GameMain.shakeFrames = shakeFrames;
        // The step is narrowed to a byte, so values outside -128..127 wrap around, as 200 becomes
        // -56.
        GameMain.shakeStep = (byte)step;
        GameMain.shakeOffset = 0;
    }

    public static void setPause(final int pauseFrames, final int frameCounter) {
        GameMain.pauseFrames = pauseFrames;
        GameMain.frameCounter = frameCounter;
    }

    public static void startFlash(final int flashTimer, final int flashColorA, final int flashColorB) {
        // flashMode is 0 only for one fixed flashColorB value and 1 for every other.
        if (flashColorB == 6636321) {
            GameMain.flashMode = 0;
        }
        else {
            GameMain.flashMode = 1;
        }
        // The timer is doubled, so 15 becomes 30.
        GameMain.flashTimer = flashTimer << 1;
        GameMain.flashColorA = flashColorA;
        GameMain.flashColorB = flashColorB;
    }

    public static void setSplashTimer(final int splashTimer) {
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

    public static void setDebugDraw(final GameMain gameMain, final boolean debugDraw) {
        gameMain.gameplayScreen.map.debugDraw = debugDraw;
    }

    public static void setWipeTarget(final GameMain gameMain, final int x, final int y, final int width, final int height) {
        // Arguments are percentages of the screen; multiplying before dividing keeps precision, as
        // 33 on a 176-pixel height gives 5808 / 100 = 58.
        gameMain.targetWipeX = x * GameConfig.screenWidth / 100;
        gameMain.targetWipeY = y * GameConfig.screenHeight / 100;
        gameMain.targetWipeW = width * GameConfig.screenWidth / 100;
        gameMain.targetWipeH = height * GameConfig.screenHeight / 100;
    }

    public static void showBubble(final GameMain gameMain, final int actorId, final int frame) {
        // A negative frame does nothing, and an actor id with no actor is ignored too.
        if (frame < 0) {
            return;
        }
        Actor actor;
        if ((actor = gameMain.gameplayScreen.map.actors.getActor(actorId)) != null) {
            actor.bubbleActive = true;
            actor.bubbleFrame = frame;
        }
    }

    public static void playBgm(final GameMain gameMain, final String name, final int n) {
        // The previous player is stopped, closed and dropped before a new one is created and
        // started.
        if (gameMain.musicPlayer != null) {
            gameMain.musicPlayer.stop();
            gameMain.musicPlayer.close();
            gameMain.musicPlayer = null;
        }
        (gameMain.musicPlayer = new BgmPlayer(name, (byte) 0)).play();
    }

    public static void stopBgm(final GameMain gameMain) {
        // Stops playback but keeps the player reference, so the next playBgm closes it.
        if (gameMain.musicPlayer != null) {
            gameMain.musicPlayer.stop();
        }
    }

    public static void setSpriteVisible(final GameMain gameMain, final int layer, final int index, final boolean visible) {
        // Layers 0, 1 and 2 select front, back and overlay sprites; any other layer is ignored,
        // and the index is not range-checked.
        switch (layer) {
            case 0: {
                gameMain.gameplayScreen.map.frontSprites[index].visible = visible;
                return;
            }
            case 1: {
                gameMain.gameplayScreen.map.backSprites[index].visible = visible;
                return;
            }
            case 2: {
                gameMain.gameplayScreen.map.overlaySprites[index].visible = visible;
                break;
            }
            default: {
                break;
            }
        }
    }

    public static AnimatedSprite addSprite(final GameMain gameMain, final String resource, final int extra, final int x, final int y, final int layer, final int action) {
        final AnimatedSprite animatedSprite;
        (animatedSprite = new AnimatedSprite(resource, action, extra)).setPosition(x, y);
        gameMain.gameplayScreen.map.addSpriteTo(animatedSprite, layer);
        return animatedSprite;
    }

    public static Effect createEffect(final String file, final String label, final int action, final int loopCount, final int x, final int y) {
        final AnimationSprite animation = new AnimationSprite("/" + file);
        final Effect effect;
        (effect = new Effect(animation, loopCount, x, y, action)).label = label;
        GameConfig.overlayLayers.addElement(effect);
        return effect;
    }

    public static void centerCamera(final GameMain gameMain, final int x, final int y) {
        // Addition binds tighter than the shift, so half of screen plus tile size is used: x 300,
        // width 240, tile 16 and cameraX 100 give 300 - 128 - 100 = 72.
        GameConfig.cameraOffsetX = x - (GameConfig.screenWidth + MapScreen2.getTileSize() >> 1) - gameMain.gameplayScreen.map.cameraX;
        GameConfig.cameraOffsetY = y - (GameConfig.screenHeight + MapScreen2.getTileSizeAlt() >> 1) - gameMain.gameplayScreen.map.cameraY;
    }

    public static void turnActor(final Actor actor, final int x, final int y) {
        actor.setTurnTarget(x, y);
    }

    public static void centerMap(final GameMain gameMain, final int mapX, final int mapY) {
        // Horizontal centering uses viewWidth and vertical uses screenHeight; clampCamera then
        // adjusts the result.
        gameMain.gameplayScreen.map.cameraX = mapX - (GameConfig.viewWidth >> 1);
        gameMain.gameplayScreen.map.cameraY = mapY - (GameConfig.screenHeight >> 1);
        gameMain.gameplayScreen.map.clampCamera();
    }
}
