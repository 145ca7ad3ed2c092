package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A timed text box in the middle of the screen; GameMain starts its clock when it comes up.
 */
public final class Message extends Cutscene {
    private MessageDrawer text;

    /**
     * Wrapped 40 pixels narrower than the screen, with no line limit. Shown for 1500 in the
     * clock's units.
     */
    public Message(final String s, final boolean skippable) {
        this.text = new MessageDrawer(s, GameConfig.screenWidth - 40, -1);
        this.skippable = skippable;
        this.duration = 1500;
    }

    public final void paint(final Graphics g) {
        // 8 pixels of padding left and right, 5 above and below. The box is centred by halving the
        // space left over.
        final int w = this.text.width + 16;
        final int h = this.text.height + 10;
        final int x = (GameConfig.screenWidth - w) >> 1;
        final int y = (GameConfig.screenHeight - h) >> 1;
        MessageDrawer.drawBox(g, x, y, w, h);
        g.setColor(0xFFFFFF);
        this.text.draw(g, x + 8, y + 5);
    }
}
