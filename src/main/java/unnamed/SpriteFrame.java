/*
 * Draws one frame of a Sheet as image regions placed relative to an anchor, and hands out the
 * frame's rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrame {
    public int width;
    public int height;
    Image[] images;
    short[][] parts;
    UiRect[] rects;

    public void draw(final Graphics g, final int x, final int y) {
        this.draw(g, x, y, (byte) 0);
    }

    /**
     * Draws every part about the anchor x,y. Transform 2 mirrors the whole frame about the anchor.
     */
    public void draw(final Graphics g, final int x, final int y, final byte transform) {
        for (int i = 0; i < this.parts.length; ++i) {
            final short[] p = this.parts[i];
            if (transform == 2) {
                // To mirror, transform bit 2 is toggled and the part's offset is reflected. A part
                // at dx 4 and width 10 then spans x-14 to x-4. Anchor 20 is top-left.
                g.drawRegion(this.images[p[0]], p[1], p[2], p[3], p[4], p[5] ^ 2, x - p[6] - p[3], y + p[7], 20);
            } else {
                g.drawRegion(this.images[p[0]], p[1], p[2], p[3], p[4], p[5], x + p[6], y + p[7], 20);
            }
        }
    }

    public void drawInRect(final Graphics g, final int x, final int y, final UiRect rect) {
        // Only the rect's position is used; its size is ignored.
        this.draw(g, x + rect.x, y + rect.y);
    }

    public UiRect[] getRects() {
        return this.rects;
    }

    public UiRect[] getRects(final int from, final int to) {
        // Both ends are included.
        final UiRect[] slice = new UiRect[to - from + 1];
        // For example, from 2 and to 4 copies three rects. A range outside the array makes
        // arraycopy throw.
        System.arraycopy(this.rects, from, slice, 0, slice.length);
        return slice;
    }

    public UiRect getRect(final int i) {
        return this.rects[i];
    }
}
