package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that receives paint, per-frame update and key and pointer callbacks from the canvas.
 */
public interface GameView {
    void setMenu(final GameCanvas p0);
    
    void show();
    
    void hide();
    
    /**
     * Called to draw the view.
     */
    void paint(final Graphics p0);
    
    void update();
    
    void onKeyPressed(final int p0);
    
    void onKeyReleased(final int p0);
    
    void onPointerPressed(final int p0, final int p1);
    
    void onPointerReleased(final int p0, final int p1);
}
