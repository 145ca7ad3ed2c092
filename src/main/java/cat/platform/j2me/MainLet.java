/*
 * Boots the game as a MIDlet. The first startApp fixes a 240 by 320 layout and small system fonts
 * in GameConfig, then builds one GameCanvas and one GameMain and starts one thread. That thread
 * polls keys, updates the game and repaints about every 60 ms. Later startApp and pauseApp calls
 * only show and hide the game. destroyApp clears running, so the loop ends after its current
 * frame.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameMain;

/**
 * The MIDlet: sets up the screen metrics and fonts, builds the canvas and the game, and runs the
 * loop that updates the game and repaints it every frame.
 */
public class MainLet extends MIDlet implements Runnable {
    public static MainLet instance;

    // Milliseconds per frame.
    private static final int FRAME_TIME = 60;

    private GameCanvas canvas;
    private GameMain game;
    private Thread loop;
    /**
     * volatile because destroyApp clears it on the MIDlet's thread while run reads it on the loop
     * thread.
     */
    private volatile boolean running;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        if (game == null) {
            GameConfig.screenWidth = 240;
            GameConfig.screenHeight = 320;
            GameConfig.canvasWidth = 240;
            GameConfig.canvasHeight = 320;
            GameConfig.cellWidth = 240;
            GameConfig.cellHeight = 320;
            GameConfig.viewWidth = 240;
            GameConfig.viewHeight = 320;
            GameConfig.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            GameConfig.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            GameConfig.fontHeight = GameConfig.font.getHeight();
            GameConfig.lineHeight = GameConfig.fontHeight + 2;
            GameConfig.buttonOffset = GameConfig.font.stringWidth("否");
            canvas = new GameCanvas();
            game = new GameMain();
            game.setCanvas(canvas);
            game.attachCanvas(canvas);
        }
        game.show();
        // Only the first start creates the thread; pauseApp leaves it running, so a resume reuses
        // it.
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        game.hide();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        if (game != null) {
            game.stopMusic();
        }
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // Paint is not locked against update: a map load inside update repaints from this thread.
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            GameConfig.updateKeys();
            game.update();
            canvas.repaint();
            // Blocks until the paint is done, so each frame is drawn before the next update
            // starts.
            canvas.serviceRepaints();
            // Sleeps only what is left of the frame: a 45 ms frame sleeps 15 ms, and a frame of 60
            // ms or more does not sleep.
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
