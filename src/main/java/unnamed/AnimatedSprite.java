package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map sprite that loops one action of a sprite file. The exit markers are AnimatedSprites
 * whose action is the exit index.
 */
public final class AnimatedSprite extends Character {

   public AnimationSprite anim;

   public SpriteAction[] actions;

   public int actionIndex;

   private String spriteName;

   public AnimatedSprite() {
   }

   public AnimatedSprite( String spriteName, int actionIndex, int extra ) {
      this.loadSprite( spriteName, actionIndex );
      this.extra = extra;
   }

   public final void loadSprite( String spriteName, int actionIndex ) {
      this.spriteName = spriteName;
      this.anim = new AnimationSprite( "/" + spriteName );
      // actions refers to the loaded sheet's own array.
      this.actions = this.anim.sheet.actions;
      this.actionIndex = actionIndex;
   }

   /**
    * Loads the sprite file again after releaseSprites.
    */
   public final void reload() {
      this.loadSprite( this.spriteName, this.actionIndex );
   }

   public final void setPosition( int x, int y ) {
      this.x = x;
      this.y = y;
   }

   protected void drawAt( Graphics g, int sx, int sy ) {
      if ( this.anim != null ) {
         // Asking for the same action with loops -1 does not restart it. So the animation advances
         // once per draw, not once per update.
         this.anim.setFrame( this.actionIndex, -1 );
         this.anim.update();
         this.anim.draw( g, sx, sy );
      }
   }

   public void releaseSprites() {
      if ( this.anim != null ) {
         this.anim.release();
         // While anim is null nothing is drawn until reload.
         this.anim = null;
      }
   }
}
