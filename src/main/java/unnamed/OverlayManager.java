/*
 * Loads and stores save slots in RMS. The constructor reads every slot's header into the
 * GameConfig slot arrays. saveSlot builds the bytes with SaveWriter and loadSlot reads them back
 * with a DataInputStream in exactly the same order, so the two methods must change together. The
 * tail of a save is written and read by walking activeScreens, so that vector must hold the same
 * screens in the same order when loading as when saving. Any RMS or stream failure is only
 * printed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the save slots in RMS, one record store per slot. A slot holds its type (the saveMode it
 * was written in), the three lines the save and load pages show, the player state, the level
 * position, then every screen in activeScreens in order.
 */
public final class OverlayManager {
    /**
     * The order of this vector fixes the order of the screen data in a save. Only GameScene,
     * BattleScreen and ShopScreen entries write or read anything; other objects are skipped on
     * both sides.
     */
    public Vector activeScreens = new Vector();
    private GameMain game;

    public OverlayManager(GameMain game) {
        this.game = game;
        // The slot lines are read at start so the title and the save pages know which slots exist.
        for (int i = 0; i < GameConfig.saveExists.length; i++) {
            byte[] data = read(i);
            // A slot that was never written returns null and keeps its default header values.
            if (data != null) {
                try {
                    readHeader(i, new DataInputStream(new ByteArrayInputStream(data)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each write here must match one read in readHeader or loadSlot: an int and three UTF strings
     * for the header, then Animator's data, six ints, and the screens.
     */
    public final void saveSlot(int slot) {
        SaveWriter writer = new SaveWriter();
        writer.writeInt(GameConfig.saveMode);
        // The title line is column 0 of the mapTable row for the current level.
        writer.write(ShopScreen.mapTable[LevelProgress.level][0]);
        writer.write(GameConfig.playerStats.level + "级");
        writer.write("金钱" + Animator.money);
        Animator.save(writer);
        writer.writeInt(GameConfig.stage);
        writer.writeInt(GameConfig.currentStage);
        writer.writeInt(GameConfig.jobChangeUnlocked ? 1 : 0);
        writer.writeInt(LevelProgress.level);
        writer.writeInt(LevelProgress.row);
        writer.writeInt(LevelProgress.column);
        for (int i = 0; i < activeScreens.size(); i++) {
            Object screen = activeScreens.elementAt(i);
            if (screen instanceof GameScene) {
                ((GameScene) screen).save(writer);
            } else if (screen instanceof BattleScreen) {
                ((BattleScreen) screen).save(writer);
            } else if (screen instanceof ShopScreen) {
                ((ShopScreen) screen).save(writer);
            }
        }
        byte[] data = writer.toByteArray();
        try {
            RecordStore rs = RecordStore.openRecordStore("slot" + slot, true);
            // In a fresh store the first added record gets id 1, the id that read and later saves
            // use.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            // Re-reading the header from the bytes just stored refreshes the lines the save and
            // load pages show. If an RMS call throws first, those lines stay as they were.
            readHeader(slot, new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSlot(int slot) {
        byte[] data = read(slot);
        // An empty slot changes nothing.
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            readHeader(slot, in);
            // saveMode comes from the type that readHeader has just stored for this slot.
            GameConfig.saveMode = GameConfig.saveTypes[slot];
            Animator.load(in);
            GameConfig.stage = in.readInt();
            GameConfig.currentStage = in.readInt();
            GameConfig.jobChangeUnlocked = in.readInt() == 1;
            // The level goes through setProgress, not a plain assignment. Row and column then pick
            // the starting cell in grid, which is indexed row first.
            LevelProgress.setProgress(in.readInt());
            LevelProgress.row = in.readInt();
            LevelProgress.column = in.readInt();
            // The entry point, the current cell, the selected cell and the spawn codes are all
            // reset from the saved position.
            LevelProgress.entryColumn = LevelProgress.column;
            LevelProgress.entryRow = LevelProgress.row;
            LevelProgress.current = LevelProgress.grid[LevelProgress.row][LevelProgress.column];
            LevelProgress.selected = LevelProgress.current;
            LevelProgress.spawnCodes = LevelProgress.current.codes;
            for (int i = 0; i < activeScreens.size(); i++) {
                Object screen = activeScreens.elementAt(i);
                if (screen instanceof GameScene) {
                    ((GameScene) screen).load(in);
                } else if (screen instanceof BattleScreen) {
                    ((BattleScreen) screen).load(in);
                } else if (screen instanceof ShopScreen) {
                    ((ShopScreen) screen).load(in);
                }
            }
        } catch (IOException e) {
            // A stream error here leaves every value read before it already applied.
            e.printStackTrace();
        }
    }

    // Record 1 of the slot's store, or null when the slot was never written.
    private byte[] read(int slot) {
        byte[] data = null;
        try {
            // Opening with create set to true gives an unused slot an empty store, so
            // getNumRecords is 0 and null is returned.
            RecordStore rs = RecordStore.openRecordStore("slot" + slot, true);
            if (rs.getNumRecords() > 0) {
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * saveExists is set only after all four header reads succeed, so a header that throws leaves
     * the slot's flag unchanged.
     */
    private void readHeader(int slot, DataInputStream in) throws IOException {
        GameConfig.saveTypes[slot] = in.readInt();
        GameConfig.saveTitles[slot] = in.readUTF();
        GameConfig.saveLevels[slot] = in.readUTF();
        GameConfig.saveDetails[slot] = in.readUTF();
        GameConfig.saveExists[slot] = true;
    }
}
