package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A state GameMain can switch to with setState; only the current one updates and paints.
 */
public interface GameScreen {
    void init();

    void update();

    void paint(Graphics g);

    void release();

    // GameMain passes the pointer release here.
    void onPointerPressed(int x, int y);
}
