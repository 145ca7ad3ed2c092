package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image that drifts over the map; MapScreen2 draws and moves it. dx and dy are frames per
 * 1 px step, the sign gives the direction.
 */
public final class AnimatedImage {

   public MapScreen2 map;

   public String fileName;

   public Image image;

   public int x;

   public int y;

   /**
    * dx 3 moves the image 1 px right every 3 frames, and -3 moves it left at the same rate. tickX
    * counts those frames.
    */
   public int dx;

   public int dy;

   public boolean drawsFront;

   public int tickX;

   public int tickY;

   public AnimatedImage( MapScreen2 map ) {
      this.map = map;
   }
}
