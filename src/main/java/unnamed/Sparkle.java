package unnamed;

/**
 * A sparkle of the shop overlay. It rises from below the screen and starts again at the
 * bottom once it has left the top; mode 1 rises twice as fast as mode 0.
 */
public final class Sparkle {

   public int x;

   public int y;

   public int mode;

   private int startY;

   public final void init( int x, int y, int mode ) {
      this.x = x;
      this.y = y;
      this.startY = y;
      this.mode = mode;
   }

   public final void update() {
      this.y -= 1 + this.mode;
      // It resets only after y passes 0. A negative startY would make it reset on every update.
      if ( this.y < 0 ) {
         this.y = this.startY;
      }
   }
}
