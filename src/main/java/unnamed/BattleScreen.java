/*
 * Runs compiled scripts. loadScript reads a file into a ScriptFrame: local variables, labels, then
 * instructions, each with int params and string args. run adds the frame to a shared list. Each
 * update steps every listed frame, and step keeps executing until an instruction yields or the
 * frame ends. A command that calls reset bumps generation, which drops every frame; step and
 * update notice the change and return at once. Global variables live in GameConfig.variables and
 * are saved and loaded by name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The script interpreter: loads script files into ScriptFrames and steps every running frame once
 * per update. Codes below 100 are control flow; 100 and up call the SceneActions commands in the
 * order they are declared there.
 */
public final class BattleScreen {
    /**
     * Static so the static helpers can reach the screens; the constructor sets it.
     */
    private static GameMain game;
    /**
     * Kept in start order: update steps frames in this order and removes the ones that stopped
     * running.
     */
    private static Vector frames = new Vector();
    // Bumped by reset, so a command that resets (a map change) stops the update loop.
    private static int generation;

    public BattleScreen(final GameMain game) {
        BattleScreen.game = game;
        createGlobals();
        // The dialog speakers: portrait sprite ("" = /H_06) and the name in the name box.
        GameConfig.speakers = new Template[] { new Template("guide", "", "土地公"), new Template("townsman", "H_01", "村民") };
    }

    /**
     * The event and engine names must exist before the first dialog writes "choice".
     */
    private static void createGlobals() {
        for (int i = 0; i < EventNames.keys.length; ++i) {
            // An existing variable keeps its value, so calling this after load or reset never
            // zeroes a saved value.
            if (GameConfig.variables.get(EventNames.keys[i]) == null) {
                GameConfig.variables.put(EventNames.keys[i], new Variable(EventNames.keys[i], 0));
            }
        }
        for (int i = 0; i < VarNames.varNames.length; ++i) {
            if (GameConfig.variables.get(VarNames.varNames[i]) == null) {
                GameConfig.variables.put(VarNames.varNames[i], new Variable(VarNames.varNames[i], 0));
            }
        }
    }

    /**
     * A missing or broken file gives an empty frame with loaded false, never null.
     */
    public static ScriptFrame loadScript(final String path, final Actor role, final boolean flag) {
        // Format, read with DataInputStream: a short count of locals, each a UTF name and an int.
        // Then a short count of labels, each a UTF name and two shorts. Then a short count of
        // instructions, each a short code, a byte count of ints and a byte count of UTF strings.
        final ScriptFrame frame = new ScriptFrame(role);
        frame.path = path;
        try {
            final DataInputStream stream = Utils.openResource(path);
            int count = stream.readShort();
            for (int i = 0; i < count; ++i) {
                frame.localVars.addElement(new Variable(stream.readUTF(), stream.readInt()));
            }
            count = stream.readShort();
            for (int i = 0; i < count; ++i) {
                final String name = stream.readUTF();
                frame.labels.put(name, new Label(name, stream.readShort(), stream.readShort()));
            }
            count = stream.readShort();
            // Parallel arrays indexed by instruction number.
            frame.codes = new short[count];
            frame.params = new int[count][];
            frame.args = new String[count][];
            for (int i = 0; i < count; ++i) {
                frame.codes[i] = stream.readShort();
                frame.params[i] = new int[stream.readByte()];
                for (int j = 0; j < frame.params[i].length; ++j) {
                    frame.params[i][j] = stream.readInt();
                }
                frame.args[i] = new String[stream.readByte()];
                for (int j = 0; j < frame.args[i].length; ++j) {
                    frame.args[i][j] = stream.readUTF();
                }
            }
            stream.close();
            frame.loaded = true;
        }
        catch (Exception ex) {
            if (Config.debug) {
                System.out.println("script " + path + " not loaded");
            }
            // Locals and labels read before the failure stay in the frame; the empty code array
            // makes step end the frame on its first call.
            frame.codes = new short[0];
        }
        frame.selectMainLabel();
        return frame;
    }

    public static void run(final ScriptFrame frame) {
        // curIndex is not reset, so a frame run again resumes where it stopped. A wait of code 8
        // or 9 under way starts over, because waiting is cleared.
        frame.running = true;
        frame.ended = false;
        frame.waiting = false;
        // Keeps a frame from being listed, and so stepped, twice per update.
        if (!frames.contains(frame)) {
            frames.addElement(frame);
        }
    }

    public static void registerRole(final String name, final Actor actor, final boolean persistent) {
        // Only the actor's roleName is set here; a null actor is ignored.
        if (actor != null) {
            actor.roleName = name;
        }
    }

    /**
     * Stops every script and drops the effects and exit locks; global variables are kept.
     */
    public static void reset() {
        // Any update or step on the stack compares generation and returns, so none goes on with
        // the replaced list.
        ++generation;
        frames = new Vector();
        GameConfig.overlayLayers.removeAllElements();
        createGlobals();
        GameConfig.dialogMode = false;
        // Leaving script control frees the enemies and unlocks every side of the map.
        GameConfig.enemiesActive = true;
        GameConfig.topLocked = GameConfig.bottomLocked = GameConfig.leftLocked = GameConfig.rightLocked = false;
    }

    /**
     * A level left for the title takes its scripts and their dialogs along.
     */
    public static void endLevel() {
        reset();
        GameConfig.textDialog = GameConfig.optionsVisible = GameConfig.helpVisible = GameConfig.creditsVisible = false;
        GameMain.dialogActive = false;
        GameMain.clearCutsceneQueue();
        GameMain.clearMessageQueue();
    }

    public void update() {
        // Captured so a reset during any step can be detected.
        final int started = generation;
        // Steps a copy, so a frame started by a command during this loop is first stepped on the
        // next update.
        final ScriptFrame[] list = new ScriptFrame[frames.size()];
        frames.copyInto(list);
        for (int i = 0; i < list.length; ++i) {
            step(list[i]);
            if (generation != started) {
                return;
            }
            // Removes the frame that ended from the live list; the copy is left as it is.
            if (!list[i].running) {
                frames.removeElement(list[i]);
            }
        }
        // The hero takes no input while a script with an actor runs, and the enemies hold still.
        final boolean held = GameConfig.dialogMode;
        GameConfig.dialogMode = false;
        for (int i = 0; i < frames.size(); ++i) {
            final ScriptFrame frame = (ScriptFrame) frames.elementAt(i);
            if (frame.role != null) {
                GameConfig.dialogMode = true;
                GameConfig.dialog = frame.role;
            }
        }
        // enemiesActive is written only when dialogMode flips. Entering script control freezes the
        // enemies and leaving it frees them; between flips the value is left alone.
        if (GameConfig.dialogMode != held) {
            GameConfig.enemiesActive = !GameConfig.dialogMode;
        }
    }

    /**
     * Runs one frame until it ends, waits or opens something the player must answer.
     */
    private static void step(final ScriptFrame f) {
        final int started = generation;
        while (f.running) {
            // Running past the last instruction ends the frame the same way code 0 does.
            if (f.curIndex >= f.codes.length) {
                f.ended = true;
                f.running = false;
                return;
            }
            final boolean wait = execute(f);
            // After a reset, f may no longer be on the list, so nothing more is run for it.
            if (generation != started) {
                return;
            }
            if (wait) {
                return;
            }
        }
    }

    /**
     * An unknown name becomes a new global with value 0, so a compare or an add on it works from
     * 0.
     */
    private static Variable lookup(final ScriptFrame f, final String name) {
        Variable variable;
        if ((variable = SceneActions.lookupVariable(f, name)) == null) {
            variable = new Variable(name, 0);
            GameConfig.variables.put(name, variable);
        }
        return variable;
    }

    private static Actor actorAt(final ScriptFrame f, final int n) {
        // A negative id picks the frame's own role. Otherwise it returns the first actor with that
        // id on the current map, or null.
        final int id = f.resolveValue(n);
        if (id < 0) {
            return f.role;
        }
        return game.gameplayScreen.map.actors.getActor(id);
    }

    private static boolean compare(final int a, final int op, final int b) {
        // Operator codes: 0 ==, 1 !=, 2 <, 3 <=, 4 >, and any other value >=. For example, op 2
        // with a = 3 and b = 5 is true.
        switch (op) {
            case 0: return a == b;
            case 1: return a != b;
            case 2: return a < b;
            case 3: return a <= b;
            case 4: return a > b;
            default: return a >= b;
        }
    }

    private static void jump(final ScriptFrame f, final String label) {
        // Only the label's index is used; a jump does not pop scopes.
        f.curIndex = ((Label) f.labels.get(label)).index;
    }

    /**
     * Executes the instruction at curIndex and moves on; true means stop this frame until the
     * next update.
     */
    private static boolean execute(final ScriptFrame f) {
        final int i = f.curIndex;
        if (Config.trace) {
            System.out.println(f.path + ":" + i + " " + f.codes[i] + " " + f);
        }
        switch (f.codes[i]) {
            case 0:
                // Ends the frame by moving curIndex past the last instruction; step then marks it
                // ended.
                f.curIndex = f.codes.length;
                return false;
            case 1:
                // Jumps set curIndex themselves and return before the shared increment at the
                // bottom.
                jump(f, f.getString(0));
                return false;
            case 2:
                // Compares the variable named by arg 1 with param 1 under the operator in param 0.
                // It jumps to the label in arg 0 when the comparison holds, else goes to the next
                // instruction. For example, with op 4 and param 1 = 10, a variable at 12 jumps.
                if (compare(lookup(f, f.getString(1)).getValue(), f.resolveValue(0), f.resolveValue(1))) {
                    jump(f, f.getString(0));
                }
                else {
                    ++f.curIndex;
                }
                return false;
            case 3:
                lookup(f, f.getString(0)).setValue(f.resolveValue(0));
                break;
            case 4: {
                final Variable variable = lookup(f, f.getString(0));
                variable.setValue(variable.getValue() + f.resolveValue(0));
                break;
            }
            case 5:
                f.scopedVars.addElement(new Variable(f.getString(0), f.resolveValue(0)));
                break;
            case 6:
                // The return index is kept as the first scoped variable of the call.
                f.pushScope();
                f.scopedVars.addElement(new Variable("", i + 1));
                jump(f, f.getString(0));
                return false;
            case 7: {
                // Reads element 0 before popScope, so a return must run in the scope its call
                // opened. The return then lands on i + 1, the instruction after the call.
                final int back = ((Variable) f.scopedVars.elementAt(0)).getValue();
                f.popScope();
                f.curIndex = back;
                return false;
            }
            case 8:
                // Waits in wall-clock milliseconds. The first pass sets the deadline and yields,
                // and later passes yield until it is reached. Then waiting is cleared and the same
                // step goes on. With param 500 the frame yields on each update until 500 ms have
                // passed.
                if (!f.waiting) {
                    f.waiting = true;
                    f.timestamp = System.currentTimeMillis() + f.resolveValue(0);
                    return true;
                }
                if (System.currentTimeMillis() < f.timestamp) {
                    return true;
                }
                f.waiting = false;
                break;
            case 9:
                if (!f.waiting) {
                    f.waiting = true;
                    // Waits a number of updates. With param 3 the frame yields on three passes,
                    // the first included, and goes on at the fourth. With 0 or less it does not
                    // wait at all.
                    f.countdown = f.resolveValue(0);
                }
                if (--f.countdown >= 0) {
                    return true;
                }
                f.waiting = false;
                break;
            case 10:
                // Auto captions, answers, messages and toasts all have to be gone.
                if (GameMain.dialogActive || GameConfig.textDialog || GameConfig.optionsVisible
                        || GameConfig.helpVisible || GameConfig.creditsVisible || GameConfig.cutsceneActive
                        || GameConfig.messageVisible) {
                    return true;
                }
                break;
            case 11:
                if (game.menuScreen.ready) {
                    return true;
                }
                break;
            case 12:
                lookup(f, f.getString(0)).setValue(Utils.nextIntBelow(f.resolveValue(0)));
                break;
            case 13:
                System.out.println(f.path + " " + f);
                break;
            case 14: {
                // A negative key means no number key yet, so the frame yields. Once a key is
                // pressed, it is stored in event variable 0 and the keys are cleared, so the same
                // press is not read again.
                final int key = GameConfig.getNumberKey();
                if (key < 0) {
                    return true;
                }
                lookup(f, EventNames.keys[0]).setValue(key);
                GameConfig.clearKeys();
                break;
            }
            case 15:
                // Defines a global only when it is absent, so a value that came from a save is
                // kept.
                if (GameConfig.variables.get(f.getString(0)) == null) {
                    GameConfig.variables.put(f.getString(0), new Variable(f.getString(0), f.resolveValue(0)));
                }
                break;
            case 16:
                for (int k = 0; k < GameConfig.overlayLayers.size(); ++k) {
                    final Object layer = GameConfig.overlayLayers.elementAt(k);
                    // Yields while an Effect labelled with arg 0 is still among the overlay
                    // layers.
                    if (layer instanceof Effect && f.getString(0).equals(((Effect) layer).label)) {
                        return true;
                    }
                }
                break;
            case 17:
                // Opens the in-game menu on a page, as the town blacksmith does with 26.
                game.setState(game.shopScreen, false, true, true);
                game.shopScreen.setState(f.resolveValue(0));
                // Advances before yielding because a return skips the shared increment. The next
                // update resumes at the following instruction, not at this one again.
                ++f.curIndex;
                return true;
            case 18:
                // The boss prompt has been shown: the next boss room spawns its boss and shuts.
                GameConfig.promptShown = true;
                break;
            case 19:
                // Opens the world map's stages up to the given one.
                if (GameConfig.stage < f.resolveValue(0)) {
                    GameConfig.stage = f.resolveValue(0);
                }
                break;
            case 20:
                game.gameplayScreen.setFadeMode(f.resolveValue(0));
                break;
            case 21:
                // A task of the task list is done.
                GameConfig.tasks[f.resolveValue(0)].status = 2;
                break;
            case 22:
                GameConfig.jobChangeUnlocked = true;
                break;
            case 23:
                // While a side is locked only its exit lets the hero out; a map change unlocks.
                GameConfig.topLocked = f.resolveValue(0) != 0;
                GameConfig.bottomLocked = f.resolveValue(1) != 0;
                GameConfig.leftLocked = f.resolveValue(2) != 0;
                GameConfig.rightLocked = f.resolveValue(3) != 0;
                break;
            case 100:
                SceneActions.addMessage(f.getString(0), f.resolveValue(0) != 0, f.resolveValue(1) != 0);
                break;
            case 101:
                SceneActions.addToast(f.getString(0));
                break;
            case 102:
                SceneActions.setEffect(game.gameplayScreen, f.resolveValue(0), f.resolveValue(1), f.resolveValue(2));
                break;
            case 103:
                SceneActions.showSpeech(f, f.resolveValue(0), f.resolveValue(1), f.getString(0));
                // The same advance-then-yield as code 17, so the speech is opened once.
                ++f.curIndex;
                return true;
            case 104:
                SceneActions.showSpeechLines(f.resolveValue(0), f.resolveValue(1), f.getString(0));
                break;
            case 105:
                SceneActions.showPrompt(f, f.getString(0), f.getString(1), f.getString(2));
                ++f.curIndex;
                return true;
            case 106: {
                // Arg 0 is the question and args 1 onward are the options, so a dialog with three
                // options has four args.
                final String[] options = new String[f.args[i].length - 1];
                for (int k = 0; k < options.length; ++k) {
                    options[k] = f.getString(k + 1);
                }
                // Sets event variable 2 to 0 before the dialog opens, so a value from an earlier
                // dialog is not carried into this one.
                lookup(f, EventNames.keys[2]).setValue(0);
                SceneActions.showDialog(f, f.getString(0), options);
                ++f.curIndex;
                return true;
            }
            case 107:
                SceneActions.showCredits(game, f);
                ++f.curIndex;
                return true;
            case 108:
                SceneActions.startScript(f.getString(0));
                break;
            case 109:
                SceneActions.addTrigger(game.gameplayScreen.map, f.resolveValue(0), f.resolveValue(1), f.resolveValue(2), f.resolveValue(3),
                        f.resolveValue(4), f.resolveValue(5) != 0, f.getString(0), f.resolveValue(6), f.resolveValue(7) != 0);
                break;
            case 110: {
                // A map change resets every script, this one too.
                final String map = f.getString(0);
                final int x = f.resolveValue(0);
                final int y = f.resolveValue(1);
                // Advanced before the load: loading the map resets the scripts, and step then
                // returns on the new generation without reaching the shared increment.
                ++f.curIndex;
                LevelProgress.enterMap(map);
                SceneActions.loadMap(game, map, x, y);
                return true;
            }
            case 111:
                SceneActions.loadGame(game, f.resolveValue(0));
                break;
            case 112:
                SceneActions.saveGame(game, f.resolveValue(0));
                break;
            case 113:
                SceneActions.setMainHero(game.gameplayScreen, f.resolveValue(0));
                break;
            case 114: {
                final String name = f.getString(0);
                // Read and advanced first, for the same reason as the map change of code 110.
                ++f.curIndex;
                SceneActions.loadScene(game, name);
                return true;
            }
            case 115:
                SceneActions.logUnimplemented();
                break;
            case 116:
                SceneActions.logUnimplementedB();
                break;
            case 117:
                // Param 0 chooses the actor through actorAt, with a negative value for the role;
                // params 1 and 2 are the target point.
                SceneActions.walkTo(actorAt(f, 0), f.resolveValue(1), f.resolveValue(2));
                break;
            case 118:
                SceneActions.spawnEnemy(game.gameplayScreen, f.resolveValue(0), f.resolveValue(1), f.resolveValue(2));
                break;
            case 119:
                // Advanced before the call, which may reset the scripts, as with code 110.
                ++f.curIndex;
                SceneActions.returnToScene(game);
                return true;
            case 120:
                SceneActions.endScene(game);
                break;
            case 121:
                SceneActions.setShake(f.resolveValue(0), f.resolveValue(1));
                break;
            case 122:
                SceneActions.setPause(f.resolveValue(0), f.resolveValue(1));
                // Yields once after setting the pause, so the frame goes on at the next
                // instruction on a later update.
                ++f.curIndex;
                return true;
            case 123:
                SceneActions.startFlash(f.resolveValue(0), f.resolveValue(1), f.resolveValue(2));
                break;
            case 124:
                SceneActions.setSplashTimer(f.resolveValue(0));
                break;
            case 125:
                SceneActions.logUnimplementedC();
                break;
            case 126:
                SceneActions.noop();
                break;
            case 127:
                SceneActions.setSuppressRender(game, f.resolveValue(0) != 0);
                break;
            case 128:
                SceneActions.setDebugDraw(game, f.resolveValue(0) != 0);
                break;
            case 129:
                SceneActions.setWipeTarget(game, f.resolveValue(0), f.resolveValue(1), f.resolveValue(2), f.resolveValue(3));
                break;
            case 130:
                SceneActions.showBubble(game, f.resolveValue(0), f.resolveValue(1));
                break;
            case 131:
                SceneActions.playBgm(game, f.getString(0), f.resolveValue(0));
                break;
            case 132:
                SceneActions.stopBgm(game);
                break;
            case 133:
                SceneActions.setSpriteVisible(game, f.resolveValue(0), f.resolveValue(1), f.resolveValue(2) != 0);
                break;
            case 134:
                SceneActions.addSprite(game, f.getString(0), f.resolveValue(0), f.resolveValue(1), f.resolveValue(2),
                        f.resolveValue(3), f.resolveValue(4));
                break;
            case 135:
                SceneActions.createEffect(f.getString(0), f.getString(1), f.resolveValue(0), f.resolveValue(1),
                        f.resolveValue(2), f.resolveValue(3));
                break;
            case 136:
                SceneActions.centerCamera(game, f.resolveValue(0), f.resolveValue(1));
                break;
            case 137:
                SceneActions.turnActor(actorAt(f, 0), f.resolveValue(1), f.resolveValue(2));
                break;
            case 138:
                SceneActions.centerMap(game, f.resolveValue(0), f.resolveValue(1));
                break;
            default:
                if (Config.debug) {
                    System.out.println("unknown code " + f.codes[i]);
                }
                break;
        }
        // Every code that breaks out of the switch, unknown codes included, moves on to the next
        // instruction.
        ++f.curIndex;
        return false;
    }

    /**
     * Global variables are saved by name; the engine-backed names are written too and come back as
     * plain values.
     */
    public void save(final SaveWriter writer) {
        // Layout: a count, then a name and an int value per variable. load reads it back as a
        // count, then readUTF and readInt for each variable.
        writer.writeInt(GameConfig.variables.size());
        final Enumeration e = GameConfig.variables.elements();
        while (e.hasMoreElements()) {
            final Variable variable = (Variable) e.nextElement();
            writer.write(variable.name);
            writer.writeInt(variable.getValue());
        }
    }

    public void load(final DataInputStream in) throws IOException {
        // Clearing drops globals that are not in the save. createGlobals then adds any missing
        // event or engine name back with 0.
        GameConfig.variables.clear();
        final int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            final String name = in.readUTF();
            GameConfig.variables.put(name, new Variable(name, in.readInt()));
        }
        createGlobals();
    }
}
