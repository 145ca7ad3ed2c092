package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One piece of a repeating parallax strip. It loops the action of its layer (0 far rows, 1 near
 * rows) of the map's first animated front sprite file.
 */
public final class ScrollRow {

   public AnimationSprite anim;

   public int x;

   public int y;

   public int tileW;

   public int tileH;

   private String spriteName;

   private int layer;

   public final void load( String spriteName, int layer ) {
      this.spriteName = spriteName;
      this.layer = layer;
      this.anim = new AnimationSprite( "/" + spriteName );
      // The action index equals the layer, so the sprite file must have actions 0 and 1.
      this.anim.setFrame( layer, -1 );
   }

   /**
    * Rebuilds the animation after releaseSprites, from the same file and layer.
    */
   public final void reload() {
      this.load( this.spriteName, this.layer );
   }

   public final void releaseSprites() {
      if ( this.anim != null ) {
         this.anim.release();
         this.anim = null;
      }
   }

   /**
    * camX is already scaled for the row's speed. Rows outside the screen are skipped.
    */
   public final void draw( Graphics g, int camX, int camY ) {
      // For example, with tileW 32 and a 240-wide screen, the row is drawn while x - camX lies
      // between -32 and 272.
      if ( this.x - camX + this.tileW < 0 || this.x - camX - this.tileW > GameConfig.screenWidth ) {
         return;
      }

      this.anim.update();
      this.anim.draw( g, this.x - camX, this.y - camY );
   }
}
