package unnamed;

import javax.microedition.lcdui.Display;

import cat.platform.j2me.MainLet;

/**
 * The view side of the game: keeps the canvas and feeds its keys into GameConfig's key state.
 */
public abstract class GameBase implements GameView {
    protected GameCanvas gameCanvas;

    public void attachCanvas(GameCanvas canvas) {
        gameCanvas = canvas;
        // The link goes both ways, so the canvas passes its events to this view.
        canvas.view = this;
    }

    public void show() {
        Display.getDisplay(MainLet.instance).setCurrent(gameCanvas);
    }

    public void hide() {
        // The canvas losing the screen calls hide, so the game pauses then.
        pauseGame();
    }

    public abstract void pauseGame();

    public void onKeyPressed(int keyCode) {
        GameConfig.keyPressed(keyCode);
    }

    public void onKeyReleased(int keyCode) {
        GameConfig.keyReleased(keyCode);
    }
}
