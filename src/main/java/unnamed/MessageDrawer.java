package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped once into lines. width is the widest line, and height is the line count times
 * GameConfig.lineHeight.
 */
public final class MessageDrawer {
    public int width;
    public int height;
    private String[] lines;

    /**
     * Wraps text to wrapWidth. A positive maxLines gives exactly that many lines, padded with empty
     * ones; -1 keeps them all.
     */
    public MessageDrawer(final String text, final int wrapWidth, final int maxLines) {
        this.lines = Utils.wrapText(GameConfig.font, text, wrapWidth);
        // A maxLines of 0 keeps all lines, like -1. Wrapped lines past a positive maxLines are
        // dropped.
        if (maxLines > 0) {
            final String[] padded = new String[maxLines];
            for (int i = 0; i < maxLines; ++i) {
                padded[i] = i < this.lines.length ? this.lines[i] : "";
            }
            this.lines = padded;
        }
        for (int i = 0; i < this.lines.length; ++i) {
            this.width = Math.max(this.width, GameConfig.font.stringWidth(this.lines[i]));
        }
        // For example, 3 lines at lineHeight 14 give height 42. Padded empty lines count too.
        this.height = this.lines.length * GameConfig.lineHeight;
    }

    public void draw(final Graphics g, final int x, final int y) {
        for (int i = 0; i < this.lines.length; ++i) {
            // Lines stack lineHeight apart, starting at y.
            this.draw(g, x, y + i * GameConfig.lineHeight, i);
        }
    }

    /**
     * Draws the one line with its top-left at x,y.
     */
    public void draw(final Graphics g, final int x, final int y, final int line) {
        g.drawString(this.lines[line], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Outlined text: four copies one pixel off in outlineColor, then the text itself in textColor.
     */
    public static void drawTextColored(final Graphics g, final String text, final int x, final int y, final int anchor, final int outlineColor, final int textColor) {
        // The outline goes first so the text drawn last stays on top. The colour is left at
        // textColor afterwards.
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h) {
        drawBox(g, x, y, w, h, 0x7AC8FF, 0x1184B6);
    }

    /**
     * A panel filled with fillColor and framed with frameColor.
     */
    public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h, final int frameColor, final int fillColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(frameColor);
        // drawRect covers w + 1 pixels, so w - 1 keeps the frame inside the filled w by h area.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
