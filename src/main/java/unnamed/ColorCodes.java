/*
 * Maps color-code characters to RGB values that share an index in two parallel arrays; indexOfCode
 * gives a character's position in COLOR_CODES, or -1 when it is not a code.
 */
package unnamed;

public abstract class ColorCodes
{
    public static final int[] COLORS;
    public static final char[] COLOR_CODES;
    
    public static int indexOfCode(final char c) {
        int i = 0;
        while (i < ColorCodes.COLOR_CODES.length) {
            if (ColorCodes.COLOR_CODES[i] == c) {
                return i;
            }
            ++i;
        }
        return -1;
    }
    
    static {
        COLORS = new int[] { 16711579, 1309153, 16777215, 16711680, 65280, 16776960, 255 };
        COLOR_CODES = new char[] { 'D', 'B', 'W', 'R', 'G', 'Y', 'L' };
    }
}
