package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation played at a map position over the gameplay screen; it takes itself off the
 * overlay list when its loops are done (loopCount -1 plays until the map changes).
 */
public final class Effect extends OverlayLayer {
    public String label;
    private AnimationSprite anim;
    private int x;
    private int y;

    /**
     * action is the sprite action that is played.
     */
    public Effect(final AnimationSprite anim, final int loopCount, final int x, final int y, final int action) {
        this.anim = anim;
        this.x = x;
        this.y = y;
        // loopCount goes straight to the sprite, so -1 never finishes.
        anim.setFrame(action, loopCount);
    }

    public final void paint(final Graphics g, final int ox, final int oy) {
        final MapScreen2 map = GameMain.instance.gameplayScreen.map;
        // Advances once per paint, so playback speed follows the frame rate.
        this.anim.update();
        if (this.anim.isFinished()) {
            this.anim.release();
            GameConfig.overlayLayers.removeElement(this);
            return;
        }
        // x and y are map pixels; subtracting the camera makes them screen positions.
        this.anim.draw(g, ox + this.x - map.cameraX, oy + this.y - map.cameraY);
    }
}
