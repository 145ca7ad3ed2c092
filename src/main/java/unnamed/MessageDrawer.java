package unnamed;

import javax.microedition.lcdui.Graphics;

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
        if (maxLines > 0) {
            final String[] arr = new String[maxLines];
            for (int i = 0; i < maxLines; ++i) {
                arr[i] = i < this.lines.length ? this.lines[i] : "";
            }
            this.lines = arr;
        }
        for (int i = 0; i < this.lines.length; ++i) {
            this.width = Math.max(this.width, GameConfig.font.stringWidth(this.lines[i]));
        }
        this.height = this.lines.length * GameConfig.lineHeight;
    }

    public void draw(final Graphics g, final int x, final int y) {
        for (int i = 0; i < this.lines.length; ++i) {
            this.draw(g, x, y + i * GameConfig.lineHeight, i);
        }
    }

    /**
     * Draws the one line with its top-left at x,y.
     */
    public void draw(final Graphics g, final int x, final int y, final int line) {
        g.drawString(this.lines[line], x, y, 20);
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Outlined text: four copies one pixel off in c1, then the text itself in c2.
     */
    public static void drawTextColored(final Graphics g, final String text, final int x, final int y, final int anchor, final int c1, final int c2) {
        g.setColor(c1);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(c2);
        g.drawString(text, x, y, anchor);
    }

    public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h) {
        drawBox(g, x, y, w, h, 0x7AC8FF, 0x1184B6);
    }

    /**
     * A panel filled with c2 and framed with c1.
     */
    public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h, final int c1, final int c2) {
        g.setColor(c2);
        g.fillRect(x, y, w, h);
        g.setColor(c1);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
