package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still map sprite: one image drawn with its top-left corner at x, y. kind is kept from the
 * map file.
 */
public final class StaticSprite extends Character {

   public int kind;

   public String imageName;

   public Image image;

   protected void drawAt( Graphics g, int sx, int sy ) {
      if ( this.image != null ) {
         g.drawImage( this.image, sx, sy, 20 );
      }
   }

   /**
    * Drops only the image; imageName stays. Drawing is skipped until an image is set again.
    */
   public void releaseSprites() {
      this.image = null;
   }
}
