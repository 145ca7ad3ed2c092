package unnamed;

/**
 * What GameMain needs of its canvas: a repaint, a repaint done at once, and exit, which closes
 * the canvas and ends the game.
 */
public interface CanvasHolder {
    void exit();

    void repaint();

    /**
     * Unlike repaint, the paint is done before this returns.
     */
    void serviceRepaints();
}
