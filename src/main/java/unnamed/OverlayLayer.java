package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawn by GameMain over the gameplay screen, in the order of GameConfig.overlayLayers.
 */
public abstract class OverlayLayer {
    /**
     * Subclasses draw relative to the x, y the caller passes.
     */
    public abstract void paint(Graphics g, int x, int y);
}
