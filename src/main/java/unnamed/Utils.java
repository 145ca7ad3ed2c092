/*
 * Static helpers: random numbers from one shared Random, string splitting and greedy line wrapping
 * by font width, image loading that picks plain PNG files or the PngLoader format by
 * Config.usePng, resource streams, clipped drawing, overlap and bounds tests, and an integer
 * square root. wrapTextAdaptive wraps against the two widths in widthLimits, alternating through
 * limitIndex; both are static, get defaults in the static block and are replaced by
 * setWidthLimits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils {
    public static Random random;
    private static int[] widthLimits;
    private static int limitIndex;

    public static int nextPositiveInt() {
        // The unsigned shift clears the sign bit, giving 0 to 2^31 - 1.
        return Utils.random.nextInt() >>> 1;
    }

    public static int nextIntBelow(final int bound) {
        return Math.abs(Utils.random.nextInt()) % bound;
    }

    public static int nextSignedBelow(final int bound) {
        // Java's % keeps the dividend's sign, so for a positive bound the result lies in -(bound -
        // 1) to bound - 1.
        return Utils.random.nextInt() % bound;
    }

    public static int randomRange(final int min, final int max) {
        // Both ends are inclusive: min 3, max 5 takes a value mod 3 and adds 3, giving 3 to 5.
        return nextPositiveInt() % (max - min + 1) + min;
    }

    public static String[] splitString(final String text, final String delim) {
        int pos = 0;
        int end = 0;
        final Vector pieces = new Vector();
        end = text.indexOf(delim);
        // delim must not be empty, or indexOf finds it at pos again and the loop never ends. Empty
        // pieces are kept, and the text after the last delimiter is always added, so text with no
        // delimiter gives one piece.
        while (end < text.length() && end != -1) {
            pieces.addElement(text.substring(pos, end));
            pos = end + delim.length();
            end = text.indexOf(delim, pos);
        }
        pieces.addElement(text.substring(pos));
        final String[] result = new String[pieces.size()];
        for (int i = 0; i < pieces.size(); ++i) {
            result[i] = (String)pieces.elementAt(i);
        }
        return result;
    }

    public static String[] wrapText(final Font font, final String text, final int maxWidth) {
        final Vector lines = new Vector();
        final StringBuffer buffer = new StringBuffer();
        char ch;
        for (int i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            // Each character is measured with the line built so far and starts a new line when it
            // would overflow; the last line is always added, so empty text gives one empty string.
            if (font.stringWidth(buffer.toString() + text.charAt(i)) > maxWidth) {
                lines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                buffer.append(ch);
            } else {
                buffer.append(ch);
            }
        }
        lines.addElement(buffer.toString());
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void setWidthLimits(final AnimationSprite anim, final int frame) {
        // Needs at least two rects, one per width; resetting limitIndex makes the next wrap start
        // on the first width.
        final UiRect[] rects = anim.getFrame(frame).getRects(1, 2);
        for (int i = 0; i < Utils.widthLimits.length; ++i) {
            Utils.widthLimits[i] = rects[i].width;
        }
        Utils.limitIndex = 0;
    }

    public static String[] wrapTextAdaptive(final Font font, final String text) {
        final Vector lines = new Vector();
        final StringBuffer buffer = new StringBuffer();
        char ch;
        for (int i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            if (font.stringWidth(buffer.toString() + text.charAt(i)) > Utils.widthLimits[Utils.limitIndex]) {
                // limitIndex toggles 0, 1, 0 on each break and persists between calls, so the line
                // being started is measured against the other width.
                if (++Utils.limitIndex > 1) {
                    Utils.limitIndex = 0;
                }
                lines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                buffer.append(ch);
            } else {
                buffer.append(ch);
            }
        }
        lines.addElement(buffer.toString());
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static Image loadImage(String path) {
        // With usePng every path becomes a .png decoded directly; otherwise a path without .png
        // goes to PngLoader, which appends its own suffixes.
        if (Config.usePng && !path.endsWith(".png")) {
            path += ".png";
        }
        if (!path.endsWith(".png")) {
            return PngLoader.loadImage(path);
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            Hooks.onError();
            if (Config.debug) {
                System.out.println("error loading[png] " + path);
            }
            return null;
        }
    }

    public static Image loadScaledImage(String path, final int size) {
        if (Config.usePng) {
            return loadImage(path);
        }
        if (path.endsWith(".png")) {
            // Cuts at the first .png, so "/a.png" becomes "/a" before PngLoader adds ".p" and
            // ".i".
            path = path.substring(0, path.indexOf(".png"));
        }
        return PngLoader.loadImageSized(path, size);
    }

    public static DataInputStream openResource(final String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    public static boolean rectsOverlap(final int x, final int y, final int w, final int h, final int x2, final int y2, final int w2, final int h2) {
        // Compares centre distances with half the summed sizes per axis; >> binds looser than +,
        // giving (w + w2) >> 1. Touching edges count: x 0, w 10 against x2 10, w2 10 gives 10 <=
        // 10.
        return Math.abs(x + (w >> 1) - (x2 + (w2 >> 1))) <= w + w2 >> 1 && Math.abs(y + (h >> 1) - (y2 + (h2 >> 1))) <= h + h2 >> 1;
    }

    public static boolean rollRare(final int cur, final int max) {
        // True only when the roll is 0, one chance in 101.
        return randomRange(0, 100) <= 0;
    }

    public static final long isqrt(long n) {
        long r;
        long b;
        r = 0L;
        // Digit-by-digit root: b starts at 2^62, the largest power of four in a long, and drops by
        // four each step; the result is floor(sqrt(n)), e.g. 3 for 10, and 0 for negative n.
        for (b = 4611686018427387904L; b > 0L; b >>= 2) {
            if (n >= r + b) {
                n -= r + b;
                r = (r >> 1) + b;
            } else {
                r >>= 1;
            }
        }
        return r;
    }

    public static boolean coinFlip() {
        return Utils.random.nextInt() % 2 == 0;
    }

    public static void drawImageRegion(final Graphics g, final Image src, final int x, final int y, final int w, final int h, final int trans, final int dst_x, final int dst_y, final int anchor) {
        g.drawRegion(src, x, y, w, h, trans, dst_x, dst_y, 0);
    }

    public static void drawImageClipped(final Graphics g, final Image src, final int offsetX, final int offsetY, final int clipW, final int clipH, final int x, final int y, final int anchor) {
        final int origClipX = g.getClipX();
        final int origClipY = g.getClipY();
        final int origClipW = g.getClipWidth();
        final int origClipH = g.getClipHeight();
        // clipRect intersects with the current clip, and shifting the image by the offsets puts
        // its region at offsetX, offsetY of size clipW by clipH at x, y.
        g.clipRect(x, y, clipW, clipH);
        g.drawImage(src, x - offsetX, y - offsetY, 0);
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    public static boolean inBounds(final Point pt, final int[] bounds) {
        // bounds holds left, top, right, bottom, and every edge is inclusive.
        return pt.x >= bounds[0] && pt.x <= bounds[2] && pt.y >= bounds[1] && pt.y <= bounds[3];
    }

    static {
        Utils.random = new Random();
        Utils.widthLimits = new int[] { 206, 206 };
        Utils.limitIndex = 0;
    }
}
