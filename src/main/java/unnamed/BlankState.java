package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The state GameMain starts in, before the title screen is set: it does nothing.
 */
public final class BlankState implements GameScreen {
    /**
     * Every hook is empty, so ticks, paints and taps do nothing until a real screen is set.
     */
    public void init() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void release() {
    }

    public void onPointerPressed(int x, int y) {
    }
}
