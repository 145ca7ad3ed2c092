package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something GameMain shows over the current screen for duration milliseconds from startTime;
 * while one shows the screen does not update, and a skippable one also holds the scripts.
 */
public abstract class Cutscene {
    public long startTime;
    public long duration;
    /**
     * Only skippable ones hold the scripts; other cutscenes let them run on.
     */
    public boolean skippable;

    public abstract void paint(Graphics g);
}
