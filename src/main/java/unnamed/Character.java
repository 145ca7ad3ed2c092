package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything that sits in a sprite layer or in the actor list. In this package it takes the place
 * of java.lang.Character.
 */
public abstract class Character {

    public int x;
    public int y;
    public int width;
    public int height;
    // position in its layer
    public int index;
    // feet offset below y, the depth key is y + extra
    public int extra;
    public boolean visible = true;

    /**
     * Draws relative to the camera; hidden ones draw nothing.
     */
    public final void draw(Graphics g, int camX, int camY) {
        if (visible) {
            drawAt(g, x - camX, y - camY);
        }
    }

    /**
     * sx and sy are screen coordinates, already shifted by the camera.
     */
    protected abstract void drawAt(Graphics g, int sx, int sy);

    public int getFeetY() {
        return y + extra;
    }

    public boolean overlapsView(int camX, int camY, int w, int h) {
        // Comparisons are strict: an edge that only touches the view does not count.
        return x + width > camX && x < camX + w && y + height > camY && y < camY + h;
    }

    public void releaseSprites() {
    }
}
