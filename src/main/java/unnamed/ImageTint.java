/*
 * Makes a see-through copy of an image: it paints the source over a solid key colour in a mutable
 * image, reads the pixels back, clears key-coloured pixels and lowers the alpha of every other
 * pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTint {
    public static final Image tintImage(final Image srcImg, final int argb) {
        if (srcImg == null) {
            return null;
        }
        final int imgWidth = srcImg.getWidth();
        final int imgHeight = srcImg.getHeight();
        final int[] rgb = new int[imgWidth * imgHeight];
        final Image img = Image.createImage(imgWidth, imgHeight);
        final Graphics g = img.getGraphics();
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, imgWidth, imgHeight);
        g.drawImage(srcImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        img.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == 0xFFFF00FF) {
                rgb[i] = 0x00000000;
            } else {
                // Pixels read from a mutable image are opaque, so the mask leaves each at alpha
                // 0x60.
                rgb[i] &= 0x60FFFFFF;
            }
        }
        return Image.createRGBImage(rgb, imgWidth, imgHeight, true);
    }
}
