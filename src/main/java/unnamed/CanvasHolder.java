package unnamed;

/**
 * What GameMain needs of its canvas: a repaint, a repaint done at once, and flush, which closes
 * the canvas and ends the game.
 */
public interface CanvasHolder {
    void flush();

    void repaint();

    void serviceRepaints();
}
