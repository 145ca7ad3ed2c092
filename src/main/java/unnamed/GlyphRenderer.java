/*
 * Draws strings from bitmap fonts, where each image is a grid of equal cells and a char array
 * lists the glyphs in grid order. The public methods load their image and table lazily on first
 * use, derive the cell size and call drawGlyphs. drawGlyphs aligns the text, clips to one cell per
 * character and shifts the whole image so the matching glyph shows in that cell. Characters
 * missing from a table are drawn with the device font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphRenderer {
    private static char[] cjkChars;
    private static Image wordImage;
    private static int wordGlyphSize = 14;

    private static char[] symbolChars;
    private static Image[] symbolImages;
    private static char[] digitChars4;
    private static Image digitImage4;
    private static char[] digitChars3;
    private static Image digitImage3;

    public static void drawSymbols(final Graphics g, final String text, final int x, final int y, final int anchor, final int vAnchor, final int scale) {
        if (symbolImages == null) {
            symbolChars = new char[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, 47 };
            symbolImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                symbolImages[i] = Utils.loadImage("/US" + i + ".png");
            }
        }
        // scale picks one of the three loaded strips, so it must be 0, 1 or 2; the cell width is
        // the strip width split over the thirteen table entries.
        final int charWidth = symbolImages[scale].getWidth() / symbolChars.length;
        final int charHeight = symbolImages[scale].getHeight();
        drawGlyphs(g, symbolImages[scale], symbolChars, charWidth, charHeight, text, x, y, anchor, vAnchor);
    }

    public static void drawDigits4(final Graphics g, final String text, final int x, final int y, final int anchor, final int vAnchor) {
        if (digitImage4 == null) {
            digitChars4 = new char[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
            digitImage4 = Utils.loadImage("/US4.png");
        }
        final int charWidth = digitImage4.getWidth() / digitChars4.length;
        final int charHeight = digitImage4.getHeight();
        // Text is placed right- and bottom-aligned on x, y here.
        drawGlyphs(g, digitImage4, digitChars4, charWidth, charHeight, text, x, y, Graphics.RIGHT, Graphics.BOTTOM);
    }

    public static void drawDigits3(final Graphics g, final String text, final int x, final int y, final int anchor, final int vAnchor) {
        if (digitImage3 == null) {
            digitChars3 = new char[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
            digitImage3 = Utils.loadImage("/US3.png");
        }
        final int charWidth = digitImage3.getWidth() / digitChars3.length;
        final int charHeight = digitImage3.getHeight();
        // Anchors of 0 make x, y the top-left of the first cell.
        drawGlyphs(g, digitImage3, digitChars3, charWidth, charHeight, text, x, y, 0, 0);
    }

    private static void drawGlyphs(final Graphics g, final Image img, final char[] chars, final int glyphW, final int glyphH, final String text, int x, int y, final int anchor, final int anchorY) {
        final int origClipX = g.getClipX();
        final int origClipY = g.getClipY();
        final int origClipW = g.getClipWidth();
        final int origClipH = g.getClipHeight();
        int cellY = y;
        // Glyph j sits at column j % columns and row j / columns.
        final int columns = img.getWidth() / glyphW;
        final char[] textChars = text.toCharArray();
        int shiftY = 0;
        // 1 and 8 are Graphics.HCENTER and Graphics.RIGHT; e.g. three 10-wide glyphs centred on x
        // = 50 start at 50 - 30 / 2 = 35.
        switch (anchor) {
            case 1: {
                x -= textChars.length * glyphW / 2;
                break;
            }
            case 8: {
                x -= textChars.length * glyphW;
                break;
            }
        }
        // 2 and 32 are Graphics.VCENTER and Graphics.BOTTOM; shiftY raises the cells by half or
        // all of their height.
        switch (anchorY) {
            case 2: {
                shiftY = glyphH >> 1;
                cellY -= shiftY;
                break;
            }
            case 32: {
                shiftY = glyphH;
                cellY -= shiftY;
                break;
            }
        }
        for (int i = 0; i < textChars.length; ++i) {
            final char ch = textChars[i];
            boolean drawn = false;
            for (int j = 0; j < chars.length; ++j) {
                if (chars[j] == ch) {
                    // setClip replaces the caller's clip with one cell so only the chosen glyph
                    // shows; the saved clip is restored after the loop.
                    g.setClip(x + i * glyphW, cellY, glyphW, glyphH);
                    // The image moves left and up by the glyph's column and row; with 10-pixel
                    // cells in one row, glyph 12 is drawn 120 pixels left of its cell.
                    g.drawImage(img, x + i * glyphW - j % columns * glyphW, y - j / columns * glyphH - shiftY, Graphics.TOP | Graphics.LEFT);
                    drawn = true;
                    break;
                }
            }
            if (!drawn) {
                g.setClip(x + i * glyphW, cellY, glyphW, glyphH);
                g.setColor(16776960);
                g.drawChar(ch, x + i * glyphW, cellY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    public static void drawWords(final Graphics g, final String text, final int originX, final int originY, final UiRect rect) {
        // The text is centred horizontally and vertically on the rectangle's centre, moved by the
        // originX and originY offsets.
        final int centerX = originX + rect.x + rect.width / 2;
        final int centerY = originY + rect.y + rect.height / 2;
        if (wordImage == null) {
            cjkChars = new char[] { 29983, 21629, 24594, 27668, 25915, 20987, 38450, 24481, 26292, 31561, 32423, 32463, 39564, 34917, 34880, 21319, 35774, 32622, 32487, 32493, 28216, 25103, 23384, 26723, 38899, 20048, 24110, 21161, 36820, 22238, 20027, 33756, 21333, 23453, 30707, 19968, 20108, 33258, 21160, 20986, 21806, 36141, 20080, 21890, 20859, 35013, 22791, 26159, 21542, 24320, 20851 };
            wordImage = Utils.loadImage("/word.png");
        }
        drawGlyphs(g, wordImage, cjkChars, wordGlyphSize, wordGlyphSize, text, centerX, centerY, 1, 2);
    }
}
