/*
 * Full-screen canvas that hands every paint, key, pointer and hide event to the attached view and
 * ends the app through the MIDlet instance. The view must be set, as GameBase.attachCanvas does,
 * before the first event arrives.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cat.platform.j2me.MainLet;

/**
 * The full-screen canvas: passes paint, key and pointer events on to its view.
 */
public final class GameCanvas extends Canvas implements CanvasHolder {
    public GameView view;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        // Cleared before the view draws, so a repaint requested during drawing stays set.
        GameConfig.repaintRequested = false;
        view.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        view.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        view.onKeyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        view.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        view.onPointerReleased(x, y);
    }

    /**
     * When the canvas leaves the screen the view is told; GameBase answers by pausing the game.
     */
    protected final void hideNotify() {
        view.hide();
    }

    public final void exit() {
        MainLet.instance.exit();
    }
}
