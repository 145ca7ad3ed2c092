package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One cell of a tile layer: the tile image cut from its sheet and the tile id.
 */
public final class MapTile {

   public Image image;

   public int tileId;

   /**
    * Both values are kept as given, with no copy or check.
    */
   public MapTile( Image image, int tileId ) {
      this.image = image;
      this.tileId = tileId;
   }
}
