/*
 * Declares the callbacks a screen implements: attaching to a canvas, showing and hiding, painting,
 * per-frame update, and key and pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameView {
    void attachCanvas(final GameCanvas canvas);
    
    void show();
    
    void hide();
    
    void paint(final Graphics g);
    
    void update();
    
    void onKeyPressed(final int keyCode);
    
    void onKeyReleased(final int keyCode);
    
    void onPointerPressed(final int x, final int y);
    
    void onPointerReleased(final int x, final int y);
}
