/*
 * Loads a binary .map resource into tile layers, a collision grid, three sprite layers, actors,
 * triggers, exit zones and background strips, then draws them each frame relative to a camera.
 * load reads the stream in one fixed order: readMapData, then readActors or the skip code,
 * readTriggers, initHotspots and readAnimations. It then places the hero and camera and fires load
 * triggers. Each tile sheet and static sprite image takes the next flag from imageFlags through
 * imageIndex, so clear can drop images and rebuildImages can restore them in the same order;
 * dispose also drops the map structures. paint draws back to front, merging actors with back
 * sprites by feet position and caching that order until spriteListDirty is set. Movement queries
 * read collision, where 0 means open, and onTouch switches level when a touch point falls in an
 * enabled exit zone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getImage and clear come from ImageCache: static sprite images are fetched through getImage, and
 * clear here releases this map's sprites before calling super.clear.
 */
public final class MapScreen2 extends ImageCache implements Renderable {

   /**
    * Map size in tiles, read from the map stream; with mapHeight it sizes tileLayers and collision
    * and bounds the random spawn search.
    */
   public int mapWidth;

   public int mapHeight;

   /**
    * Number of tile layers read from the map; each layer is a full mapHeight by mapWidth grid.
    */
   private int layerCount;

   /**
    * Copied from GameConfig.screenWidth in readMapData; used for sprite culling, camera clamping
    * and centring.
    */
   private int viewWidth;

   private int viewHeight;

   private Image mapImage;

   /**
    * Indexed [layer][row][col]; a cell stays null where the map stored a negative tile id.
    */
   private MapTile[][][] tileLayers;

   /**
    * Shared by every instance and by getTileSize; readMapData overwrites it from the map header,
    * so it holds the size from the most recently read map.
    */
   public static int tileSize = 16;

   /**
    * Map size in pixels, tileSize times the tile count; the camera limits and the wrap of moving
    * animations use it.
    */
   public int pixelWidth;

   public int pixelHeight;

   /**
    * Holds Entity objects added through SceneActions.addTrigger; after load, those with kind 1 are
    * fired by fireLoadTriggers.
    */
   public Vector triggers;

   /**
    * Indexed [row][col]; 0 marks an open tile and any other value blocks. Width is taken from
    * collision[0].length, so the grid needs at least one row.
    */
   public byte[][] collision;

   public String mapName;

   public GameScene context;

   /**
    * One marker per hotspot, same index; markers 1 to 3 are drawn before the actors and marker 0
    * after strip B.
    */
   private Character[] exitMarkers;

   /**
    * Drawn before actors and never merged with them.
    */
   public Character[] frontSprites;

   /**
    * Merged with actors by feet position in drawActors; any change to this layer resizes
    * sortBuffer.
    */
   public Character[] backSprites;

   /**
    * Drawn after the actors and back sprites.
    */
   public Character[] overlaySprites;

   /**
    * Singly linked through head and next; drawActors relinks it into feet order and then refreshes
    * the previous links.
    */
   public ActorList actors;

   private Vector pendingSprites;

   /**
    * Animated map sprites whose animation reports a collision frame, gathered from all three
    * layers in readMapData and emptied on each load.
    */
   private Vector collisionSprites;

   /**
    * Animated map sprites whose animation reports itself active, gathered from all three layers
    * and emptied on each load.
    */
   private Vector animSprites;

   /**
    * Exit rectangles in map pixels: index 0 bottom, 1 top, 2 left, 3 right, as built by
    * initHotspots and matched against the direction passed to onTouch.
    */
   private UiRect[] hotspots;

   /**
    * Free-moving images read from the map; drawsFront picks which of the two drawAnimations passes
    * draws each one.
    */
   private AnimatedImage[] animations;

   /**
    * Tile column and row used when load is asked for tile -1, -1; filled by initHotspots from the
    * entry direction.
    */
   private int[] heroStart;

   /**
    * HUD sheet: frame 0 is the full HUD and frame 1 the compact one; its frame list also supplies
    * the skill and form icons.
    */
   private AnimationSprite uiImages;

   /**
    * Layout rectangles of frame 0, used as offsets from hudX/hudY: 0 to 3 are icon slots, 4 the
    * money text, 5 to 7 the three bars.
    */
   private UiRect[] uiRects;

   /**
    * Frame indices in uiImages for the three skill icons, indexed by skill number.
    */
   private int[] skillIcons = { 22, 20, 17 };

   /**
    * Frame indices for forms 1 to 3, read at equippedForm - 1.
    */
   private int[] formIcons = { 18, 19, 21 };

   /**
    * HUD anchor at the centre of the view; every HUD rectangle offset is added to it.
    */
   private int hudX;

   private int hudY;

   private int frameCounter = 0;

   /**
    * Cursor into imageFlags[0]: each tile sheet and static sprite image takes the next flag, so
    * load and rebuildImages must take images in the same order.
    */
   private int imageIndex;

   /**
    * Set by clear; rebuildImages does nothing unless it is true.
    */
   private boolean unloaded;

   /**
    * Read as the last value of the animation block; paint fills the whole screen with it first.
    */
   private int clearColor;

   /**
    * A sub-map keeps the scene's enemy, effect, gem and drop lists and skips actors and triggers.
    * It also hides the HUD and strip B, and the camera is not moved on load.
    */
   public boolean isSubMap;

   /**
    * One row of per-image flags passed to loadScaledImage and getImage, recreated on each load.
    */
   private byte[][] imageFlags;

   /**
    * Kept so rebuildImages can cut the tile sheets again after clear.
    */
   private String[] tileImageNames;

   /**
    * Set when spawnRandomActors places a type above 45. It blocks exits on type 3 levels in
    * onTouch and stops the compact overlay panel in paint.
    */
   public boolean bossSpawned = false;

   /**
    * Together with a living boss, this turns on the boss health bar in paint.
    */
   public boolean cameraFollowing = false;

   public Boss boss;

   /**
    * Background strips built by loadTileSets from action 0 of the tileset; paint draws them first
    * at half the camera X, so they scroll slower than the map.
    */
   private ScrollRow[] bgRowsA;

   /**
    * Strips from action 1, drawn near the end of paint at twice the camera X on full maps, so they
    * scroll faster than the map.
    */
   private ScrollRow[] bgRowsB;

   /**
    * Top-left of the view in map pixels; each draw call is given it as the offset to subtract.
    */
   public int cameraX;

   public int cameraY;

   public boolean dirty;

   /**
    * View size rounded up to whole tiles plus a margin, set by updateViewBounds.
    */
   private int paddedWidth;

   private int paddedHeight;

   public boolean debugDraw;

   public int loadStage;

   public boolean hasStartPos = false;

   public int flagA = 0;

   public int scrollRange;

   /**
    * Per-hotspot switch; onTouch and the debug mini-map read it, while marker visibility is only
    * copied from it in initHotspots.
    */
   private boolean[] hotspotEnabled;

   /**
    * When true, drawActors sorts the actor list and rebuilds sortBuffer. When false it replays
    * sortBuffer as is, so moved actors keep their old order until something sets the flag again.
    */
   public boolean spriteListDirty;

   /**
    * Last merged draw order of actors and back sprites, sized actors.count plus
    * backSprites.length.
    */
   private Character[] sortBuffer;

   /**
    * Number of valid entries in sortBuffer.
    */
   private int sortCount;

   /**
    * Built only in debug mode by createMiniMap; paint draws it only under the same flag.
    */
   private Image miniMap;

   public boolean showHud;

   /**
    * When set, paint sorts frontSprites by feet once and clears the flag; overlayUnsorted does the
    * same for overlaySprites.
    */
   public boolean frontUnsorted;

   public boolean overlayUnsorted;

   /**
    * Tile position read by readStartPosition; load uses it once for the hero and then clears
    * hasStartPos.
    */
   private int startTileX;

   private int startTileY;

   /**
    * Makes the boss warning in onTouch show only once per map; load resets it.
    */
   private boolean bossWarningShown = false;

   public boolean locked;

   /**
    * Sets up empty lists and the HUD only; paint and the tile queries need a completed load first.
    */
   public MapScreen2( GameScene context ) {
      this.triggers = new Vector( 10, 10 );
      this.pendingSprites = new Vector( 4, 4 );
      this.collisionSprites = new Vector( 8, 8 );
      this.animSprites = new Vector( 8, 8 );
      this.heroStart = new int[ 2 ];
      this.spriteListDirty = true;
      this.actors = new ActorList( this );
      this.context = context;
      this.uiImages = new AnimationSprite( this.uiImages, "/UI_ZD" );
      // Both the compact and the full HUD use the rectangles of frame 0.
      this.uiRects = this.uiImages.getFrame( 0 ).getRects();
      this.hudX = GameConfig.viewWidth / 2;
      this.hudY = GameConfig.screenHeight / 2;
   }

   /**
    * Draws the HUD in screen space. The compact form shows only frame 1 and the money; the full
    * form adds three bars and the skill and form icons.
    */
   private void paintHud( Graphics g ) {
      if ( this.isSubMap ) {
         return;
      }

      if ( !GameConfig.hudVisible ) {
         return;
      }

      if ( GameConfig.compactHud ) {
         this.uiImages.getFrame( 1 ).draw( g, this.hudX, this.hudY );
         GlyphRenderer.drawSymbols( g, String.valueOf( Animator.money ), this.hudX + this.uiRects[ 4 ].x + this.uiRects[ 4 ].width / 2, this.hudY + this.uiRects[ 4 ].y + this.uiRects[ 4 ].height / 2, 1, 2, 1 );
      } else {
         this.uiImages.getFrame( 0 ).draw( g, this.hudX, this.hudY );
         GlyphRenderer.drawSymbols( g, String.valueOf( Animator.money ), this.hudX + this.uiRects[ 4 ].x + this.uiRects[ 4 ].width / 2, this.hudY + this.uiRects[ 4 ].y + this.uiRects[ 4 ].height / 2, 1, 2, 1 );
         // Each bar is erased from the right with black: the filled part keeps width × value / max
         // and the black box covers the rest. With a bar 40 wide, value 30 and max 60, the box
         // starts 20 in and is 40 × 30 / 60 + 2 = 22 wide. The max values are divisors and must be
         // non-zero.
         g.setColor( 0 );
         g.fillRect( this.hudX + this.uiRects[ 5 ].x + this.uiRects[ 5 ].width * GameConfig.playerStats.getStat( 1 ) / GameConfig.playerStats.getStat( 7 ), this.hudY + this.uiRects[ 5 ].y, this.uiRects[ 5 ].width * ( GameConfig.playerStats.getStat( 7 ) - GameConfig.playerStats.getStat( 1 ) ) / GameConfig.playerStats.getStat( 7 ) + 2, this.uiRects[ 5 ].height );
         g.fillRect( this.hudX + this.uiRects[ 6 ].x + this.uiRects[ 6 ].width * GameConfig.playerStats.getStat( 2 ) / GameConfig.playerStats.getStat( 8 ), this.hudY + this.uiRects[ 6 ].y, this.uiRects[ 6 ].width * ( GameConfig.playerStats.getStat( 8 ) - GameConfig.playerStats.getStat( 2 ) ) / GameConfig.playerStats.getStat( 8 ) + 2, this.uiRects[ 6 ].height );
         g.fillRect( this.hudX + this.uiRects[ 7 ].x + this.uiRects[ 7 ].width * GameConfig.playerStats.spirit / GameConfig.playerStats.maxSpirit, this.hudY + this.uiRects[ 7 ].y, this.uiRects[ 7 ].width * ( GameConfig.playerStats.maxSpirit - GameConfig.playerStats.spirit ) / GameConfig.playerStats.maxSpirit + 1, this.uiRects[ 7 ].height );
      }

      // Icons appear only in the full HUD. When transformed, one skill icon and the form icon
      // show; otherwise each skill whose level is at least 0 shows its icon and label.
      if ( !GameConfig.compactHud ) {
         if ( Animator.transformed ) {
            this.uiImages.sheet.frames[ this.skillIcons[ 2 ] ].draw( g, this.hudX + this.uiRects[ 2 ].x, this.hudY + this.uiRects[ 2 ].y, (byte) 0 );
            GlyphRenderer.drawSymbols( g, "9", this.hudX + this.uiRects[ 2 ].x - 4, this.hudY + this.uiRects[ 2 ].y + this.uiRects[ 2 ].height + 4, 4, 32, 2 );
            if ( Animator.formLevels[ Animator.equippedForm ] != 0 ) {
               // Animator.equippedForm must be 1 to 3 here, because it indexes a three-entry table.
               this.uiImages.sheet.frames[ this.formIcons[Animator.equippedForm - 1] ].draw( g, this.hudX + this.uiRects[ 1 ].x, this.hudY + this.uiRects[ 1 ].y, (byte) 0 );
               GlyphRenderer.drawSymbols( g, "0", this.hudX + this.uiRects[ 1 ].x + this.uiRects[ 1 ].width + 4, this.hudY + this.uiRects[ 1 ].y + this.uiRects[ 1 ].height + 4, 8, 32, 2 );
            }
         } else {
            if ( GameConfig.skillLevels[ 1 ] >= 0 ) {
               this.uiImages.sheet.frames[ this.skillIcons[ 1 ] ].draw( g, this.hudX + this.uiRects[ 0 ].x, this.hudY + this.uiRects[ 0 ].y, (byte) 0 );
               GlyphRenderer.drawSymbols( g, "1", this.hudX + this.uiRects[ 0 ].x + this.uiRects[ 0 ].width + 4, this.hudY + this.uiRects[ 0 ].y + this.uiRects[ 0 ].height + 4, 8, 32, 2 );
            }

            if ( GameConfig.skillLevels[ 2 ] >= 0 ) {
               this.uiImages.sheet.frames[ this.skillIcons[ 2 ] ].draw( g, this.hudX + this.uiRects[ 2 ].x, this.hudY + this.uiRects[ 2 ].y, (byte) 0 );
               GlyphRenderer.drawSymbols( g, "9", this.hudX + this.uiRects[ 2 ].x - 4, this.hudY + this.uiRects[ 2 ].y + this.uiRects[ 2 ].height + 4, 4, 32, 2 );
            }

            if ( GameConfig.skillLevels[ 0 ] >= 0 ) {
               this.uiImages.sheet.frames[ this.skillIcons[ 0 ] ].draw( g, this.hudX + this.uiRects[ 3 ].x, this.hudY + this.uiRects[ 3 ].y, (byte) 0 );
               GlyphRenderer.drawSymbols( g, "7", this.hudX + this.uiRects[ 3 ].x - 4, this.hudY + this.uiRects[ 3 ].y + this.uiRects[ 3 ].height + 4, 4, 32, 2 );
            }

            // The equippedForm > 0 test keeps the formIcons index at 0 or above.
            if ( Animator.formLevels[ Animator.equippedForm ] != 0 && Animator.equippedForm > 0 ) {
               this.uiImages.sheet.frames[ this.formIcons[Animator.equippedForm - 1] ].draw( g, this.hudX + this.uiRects[ 1 ].x, this.hudY + this.uiRects[ 1 ].y, (byte) 0 );
               GlyphRenderer.drawSymbols( g, "0", this.hudX + this.uiRects[ 1 ].x + this.uiRects[ 1 ].width + 4, this.hudY + this.uiRects[ 1 ].y + this.uiRects[ 1 ].height + 4, 8, 32, 2 );
            }
         }
      }

   }

   /**
    * Releases images but keeps the map structure, so rebuildImages can restore them. A non-null
    * tileLayers is taken as the sign that a map has been read and the sprite arrays exist.
    */
   public final void clear() {
      this.mapImage = null;
      if ( this.tileLayers != null ) {
         for ( int i = 0; i < this.bgRowsA.length; ++i ) {
            this.bgRowsA[ i ].releaseSprites();
         }

         for ( int i = 0; i < this.bgRowsB.length; ++i ) {
            this.bgRowsB[ i ].releaseSprites();
         }

         for ( int i = 0; i < this.frontSprites.length; ++i ) {
            this.frontSprites[ i ].releaseSprites();
         }

         for ( int i = 0; i < this.backSprites.length; ++i ) {
            this.backSprites[ i ].releaseSprites();
         }

         for ( int i = 0; i < this.overlaySprites.length; ++i ) {
            this.overlaySprites[ i ].releaseSprites();
         }

         for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
            actor.releaseSprites();
         }
      }

      // The cache is cleared only after every row, sprite and actor has released its own images.
      super.clear();
      this.unloaded = true;
   }

   /**
    * Frees everything clear frees, plus the tile grid, collision, sprite layers, hotspots and
    * animations. load calls it before reading, so a new map starts from empty arrays.
    */
   public final void dispose() {
      this.clear();
      if ( this.tileLayers != null ) {
         for ( int i = 0; i < this.tileLayers.length; ++i ) {
            this.tileLayers[ i ] = null;
         }

         this.tileLayers = null;

         for ( int i = 0; i < this.collision.length; ++i ) {
            this.collision[ i ] = null;
         }

         this.collision = null;
         this.exitMarkers = null;
         this.bgRowsA = null;
         this.bgRowsB = null;
         this.frontSprites = null;
         this.backSprites = null;
         this.overlaySprites = null;
         this.hotspots = null;
         this.animations = null;

         for ( int i = 0; i < this.imageFlags.length; ++i ) {
            this.imageFlags[ i ] = null;
         }

         this.imageFlags = null;
      }

   }

   /**
    * This runs only after clear has unloaded the images. imageIndex restarts at 0 so that each
    * image is given the same scaling flag as in load.
    */
   public final void rebuildImages() {
      // The cursor is reset before the unloaded check, so it is at the start after any call.
      this.imageIndex = 0;
      if ( !this.unloaded ) {
         return;
      }

      // The sheets are cut exactly as readMapData cuts them, with tileEnds holding the running
      // tile total. Sheets of 64×32 and 32×32 with 16-pixel tiles give 8 and 4 tiles, so tileEnds
      // is {8, 12} and tileCount is 12.
      Image[] sheets = new Image[ this.tileImageNames.length ];
      int[] tileEnds = new int[ this.tileImageNames.length ];
      int tileCount = 0;

      for ( int i = 0; i < sheets.length; ++i ) {
         sheets[ i ] = Utils.loadScaledImage( "/" + this.tileImageNames[ i ], this.imageFlags[ 0 ][ this.imageIndex++ ] );
         int tilesInSheet = sheets[ i ].getWidth() / tileSize * ( sheets[ i ].getHeight() / tileSize );
         tileEnds[ i ] = i == 0 ? tilesInSheet : tileEnds[ i - 1 ] + tilesInSheet;
         tileCount += tilesInSheet;
      }

      Image[] tiles = new Image[ tileCount ];

      for ( int i = 0; i < tileEnds.length; ++i ) {
         int columns = sheets[ i ].getWidth() / tileSize;
         int first = i == 0 ? 0 : tileEnds[ i - 1 ];

         for ( int tile = first; tile < tileEnds[ i ]; ++tile ) {
            // Tiles are numbered row by row inside a sheet: with 4 columns, tile 5 of the first
            // sheet is cut at x 16, y 16.
            int tileX = ( tile - first ) % columns * tileSize;
            int tileY = ( tile - first ) / columns * tileSize;
            tiles[ tile ] = Image.createImage( sheets[ i ], tileX, tileY, tileSize, tileSize, 0 );
         }
      }

      this.updateViewBounds();

      for ( int i = 0; i < tileCount; ++i ) {
         tiles[ i ] = null;
      }

      // Background strips and animated sprites reload through their own objects and take no flag.
      for ( int i = 0; i < this.bgRowsA.length; ++i ) {
         this.bgRowsA[ i ].reload();
      }

      for ( int i = 0; i < this.bgRowsB.length; ++i ) {
         this.bgRowsB[ i ].reload();
      }

      // Static sprites take flags in front, back, overlay order, the same order readMapData loaded
      // them in, so each gets its original flag.
      for ( int i = 0; i < this.frontSprites.length; ++i ) {
         if ( this.frontSprites[ i ] instanceof StaticSprite ) {
            StaticSprite sprite = (StaticSprite) this.frontSprites[ i ];
            sprite.image = this.getImage( sprite.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
         } else {
            AnimatedSprite animated = (AnimatedSprite) this.frontSprites[ i ];
            animated.reload();
         }
      }

      for ( int i = 0; i < this.backSprites.length; ++i ) {
         if ( this.backSprites[ i ] instanceof StaticSprite ) {
            StaticSprite sprite = (StaticSprite) this.backSprites[ i ];
            sprite.image = this.getImage( sprite.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
         } else {
            AnimatedSprite animated = (AnimatedSprite) this.backSprites[ i ];
            animated.reload();
         }
      }

      for ( int i = 0; i < this.overlaySprites.length; ++i ) {
         if ( this.overlaySprites[ i ] instanceof StaticSprite ) {
            StaticSprite sprite = (StaticSprite) this.overlaySprites[ i ];
            sprite.image = this.getImage( sprite.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
         } else {
            AnimatedSprite animated = (AnimatedSprite) this.overlaySprites[ i ];
            animated.reload();
         }
      }

      for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
         actor.reset();
      }

      // The camera is brought back inside the map after the view bounds are recomputed.
      this.clampCamera();
      this.unloaded = false;
   }

   /**
    * Loads a .map resource (the suffix is added if missing). A sub-map keeps the scene's
    * enemies, effects, gems and drops and skips both actors and triggers. An IOException stops
    * the rest of the setup.
    */
   public final void load( String name, int tileX, int tileY, boolean isSubMap, boolean withTriggers ) {
      this.unloaded = false;
      this.isSubMap = isSubMap;
      this.bossWarningShown = false;
      // loadProgress and loadTarget feed the loading screen; loadTarget rises through 5, 20, 40,
      // 80 and 100 as the stages finish.
      GameMain.loadProgress = 0;
      GameMain.loadTarget = 5;
      this.context.game.repaintView();
      this.imageIndex = 0;
      if ( !name.endsWith( ".map" ) ) {
         name = name + ".map";
      }

      this.mapName = name;
      // The new resource is opened before the old map is disposed.
      DataInputStream stream = Utils.openResource( "/" + name );
      BattleScreen.reset();
      this.context.game.refreshGameView();
      this.dispose();
      // dispose has just set unloaded through clear, so it is cleared again.
      this.unloaded = false;
      // Only a full map resets the scene's lists, fade state and quest flags.
      if ( !isSubMap ) {
         this.context.enemies.removeAllElements();
         this.context.effects.removeAllElements();
         this.context.gems.removeAllElements();
         this.context.drops.removeAllElements();
         this.context.fadeMode = 0;
         this.context.fadeFrames = -1;
         this.context.transitioning = false;
         GameConfig.flagAllLoaded = true;
         this.context.visible = true;
         this.context.shopVisible = false;
         GameConfig.questDone = false;
         GameConfig.questFailed = false;
      }

      this.bossSpawned = false;
      this.cameraFollowing = false;
      this.boss = null;
      // The per-map lists, triggers and actors are emptied for every map, sub-maps included.
      this.pendingSprites.removeAllElements();
      this.collisionSprites.removeAllElements();
      this.animSprites.removeAllElements();
      this.triggers.removeAllElements();
      this.actors.clear();
      // The flags table is recreated all zero on every load and holds 512 entries, which caps the
      // number of images taken through imageIndex on one map.
      this.imageFlags = new byte[ 1 ][ 512 ];
      this.context.game.refreshGameView();

      try {
         this.readMapData( stream, isSubMap );
         GameMain.loadTarget = 20;
         GameMain.debugText = "zhelile";
         this.context.game.refreshGameView();
         boolean heroPlaced;
         // A sub-map keeps the hero where it is. Its actor records are skipped at 14 bytes each:
         // three ints and two bytes, as readActors reads them.
         if ( isSubMap ) {
            heroPlaced = true;
            stream.skip( 14 * stream.readInt() );
            // skipTriggers consumes exactly the record layout that readTriggers reads, so the stream
            // stays aligned for the animation block.
            skipTriggers( stream );
         } else {
            heroPlaced = this.readActors( stream );
            this.readTriggers( stream, withTriggers );
         }

         this.context.game.refreshGameView();
         GameMain.loadTarget = 40;
         this.context.game.refreshGameView();
         // A single separator byte sits between the trigger records and the animation records.
         stream.readByte();
         // initHotspots runs after readMapData because it scans collision for the top open row and
         // needs mapWidth and mapHeight.
         this.initHotspots();
         this.context.game.refreshGameView();
         this.readAnimations( stream );
         GameMain.loadTarget = 80;
         // The hero is placed only when no actor record did it. A saved start position wins, then
         // heroStart when both tile arguments are -1, else the given tile. Positions are tile
         // centres: tile (3, 5) with 16-pixel tiles gives (56, 88).
         if ( !heroPlaced ) {
            if ( this.hasStartPos ) {
               this.hasStartPos = false;
               this.context.moveHeroes( this.startTileX * tileSize + tileSize / 2, this.startTileY * tileSize + tileSize / 2 );
            } else if ( tileX == -1 && tileY == -1 ) {
               this.context.moveHeroes( this.heroStart[ 0 ] * tileSize + tileSize / 2, this.heroStart[ 1 ] * tileSize + tileSize / 2 );
            } else {
               this.context.moveHeroes( tileX * tileSize + tileSize / 2, tileY * tileSize + tileSize / 2 );
            }
         }

         this.context.game.refreshGameView();
         this.context.clearHeroQueues();
         this.context.game.refreshGameView();
         // sortBuffer is sized only now, once actors and back sprites exist.
         this.sortBuffer = new Character[ this.actors.count + this.backSprites.length ];
         this.spriteListDirty = true;
         this.context.game.refreshGameView();
         this.updateViewBounds();
         this.context.game.refreshGameView();
         if ( !isSubMap ) {
            // The camera first jumps to put the hero mid-screen horizontally, then centerOnHero
            // adds its eased correction and sets Y.
            this.scrollTo( this.actors.getActor( GameConfig.heroId ).x - GameConfig.screenWidth / 2, 0 );
            this.centerOnHero();
         }

         this.context.game.refreshGameView();
         GameMain.loadTarget = 100;
         this.context.game.refreshGameView();
         // A paused scene is only resumed. Otherwise a full map makes the game switch to this
         // scene, with different flags depending on whether it is already the current state.
         if ( this.context.paused ) {
            this.context.paused = false;
         } else if ( !isSubMap ) {
            if ( this.context.equals( this.context.game.currentState ) ) {
               this.context.game.setState( this.context, false, false, true );
            } else {
               this.context.game.setState( this.context, true, true, true );
            }
         }

         // Kind 1 triggers fire once here, only when triggers are on and the pending count is
         // zero.
         if ( withTriggers && GameConfig.pendingCount == 0 ) {
            this.fireLoadTriggers();
         }
      } catch ( IOException e ) {
         // Any read error skips the rest of the setup; the stream is still closed below.
         Hooks.onError();
      }
      try {
         stream.close();
      } catch ( IOException e ) {
      }

      if ( Config.debug ) {
         this.createMiniMap( 2 );
      }

   }

   /**
    * Builds the four exit zones from the collision grid and picks the hero start next to the zone
    * matching the direction of entry.
    */
   private void initHotspots() {
      this.hotspots = new UiRect[ 4 ];
      this.hotspotEnabled = new boolean[ 4 ];
      // topRow stays -1 if no row has an open tile; bottomRow is always two rows above the last.
      int topRow = -1;
      int bottomRow = this.mapHeight - 2;

      // first row that has an open tile
      for ( int row = 0; row < this.mapHeight; ++row ) {
         for ( int col = 0; col < this.mapWidth; ++col ) {
            if ( this.collision[ row ][ col ] == 0 ) {
               topRow = row;
               break;
            }
         }

         if ( topRow != -1 ) {
            break;
         }
      }

      // Worked example for a 20×15 map with 16-pixel tiles and topRow 1, so bottomRow is 13:
      // bottom zone (128, 192, 80×16), top zone (128, 32, 80×16), left zone (0, 80, 32×80), right
      // zone (288, 80, 32×80).
      for ( int i = 0; i < 4; ++i ) {
         this.hotspots[ i ] = new UiRect();
         switch ( i ) {
         case 0:
            this.hotspots[ i ].x = ( this.mapWidth / 2 - 2 ) * tileSize;
            this.hotspots[ i ].y = ( bottomRow - 1 ) * tileSize;
            this.hotspots[ i ].width = 5 * tileSize;
            this.hotspots[ i ].height = tileSize;
            break;
         case 1:
            this.hotspots[ i ].x = ( this.mapWidth / 2 - 2 ) * tileSize;
            this.hotspots[ i ].y = ( topRow + 1 ) * tileSize;
            this.hotspots[ i ].width = 5 * tileSize;
            this.hotspots[ i ].height = tileSize;
            break;
         case 2:
            this.hotspots[ i ].x = 0 * tileSize;
            this.hotspots[ i ].y = ( topRow + ( bottomRow - topRow ) / 2 - 2 ) * tileSize;
            this.hotspots[ i ].width = tileSize << 1;
            this.hotspots[ i ].height = 5 * tileSize;
            break;
         case 3:
            this.hotspots[ i ].x = ( this.mapWidth - 2 ) * tileSize;
            this.hotspots[ i ].y = ( topRow + ( bottomRow - topRow ) / 2 - 2 ) * tileSize;
            this.hotspots[ i ].width = tileSize << 1;
            this.hotspots[ i ].height = 5 * tileSize;
         }
      }

      // An exit is on only where the current level's exits entry equals 1.
      for ( int i = 0; i < 4; ++i ) {
         if ( LevelProgress.current.exits[ i ] == 1 ) {
            this.hotspotEnabled[ i ] = true;
         }
      }

      this.exitMarkers = new Character[ 4 ];

      // Each marker sits at its zone's centre and plays the action whose index equals the zone
      // index.
      for ( int i = 0; i < 4; ++i ) {
         AnimatedSprite marker = new AnimatedSprite();
         marker.x = this.hotspots[ i ].x + this.hotspots[ i ].width / 2;
         marker.y = this.hotspots[ i ].y + this.hotspots[ i ].height / 2;
         AnimationSprite markerAnim = new AnimationSprite( "/" + Config.markerSprite );
         marker.anim = markerAnim;
         marker.actions = markerAnim.sheet.actions;
         marker.actionIndex = i;
         marker.visible = this.hotspotEnabled[ i ];
         // On stage 0 the right exit is always off.
         if ( LevelProgress.stage == 0 && i == 3 ) {
            marker.visible = false;
            this.hotspotEnabled[ i ] = false;
         }

         this.exitMarkers[ i ] = marker;
      }

      // The hero enters next to the exit that faces the cell it came from. When the row and column
      // both match the start cell, it enters at Config.startX/startY (set by GameScene.openMap).
      if ( LevelProgress.prevColumn == LevelProgress.entryColumn ) {
         if ( LevelProgress.prevRow > LevelProgress.entryRow ) {
            this.heroStart[ 0 ] = this.mapWidth / 2 - 2;
            this.heroStart[ 1 ] = bottomRow - 2;
         } else if ( LevelProgress.prevRow < LevelProgress.entryRow ) {
            this.heroStart[ 0 ] = this.mapWidth / 2 - 2;
            this.heroStart[ 1 ] = topRow + 2;
         } else {
            this.heroStart[ 0 ] = Config.startX;
            this.heroStart[ 1 ] = Config.startY;
         }
      } else if ( LevelProgress.prevColumn > LevelProgress.entryColumn ) {
         this.heroStart[ 0 ] = this.mapWidth - 3;
         this.heroStart[ 1 ] = topRow + ( bottomRow - topRow ) / 2;
      } else if ( LevelProgress.prevColumn < LevelProgress.entryColumn ) {
         this.heroStart[ 0 ] = 2;
         this.heroStart[ 1 ] = topRow + ( bottomRow - topRow ) / 2;
      }

   }

   /**
    * Fires each trigger of kind 1 in list order, passing the scene.
    */
   private void fireLoadTriggers() {
      for ( int i = 0; i < this.triggers.size(); ++i ) {
         Entity trigger = (Entity) this.triggers.elementAt( i );
         if ( trigger.kind == 1 ) {
            trigger.fire( this.context );
         }
      }

   }

   /**
    * Record layout: UTF file name, x and y as shorts, dx and dy as bytes, then a drawsFront
    * boolean. The count is a signed byte, so at most 127 records are read.
    */
   private void readAnimations( DataInputStream stream ) throws IOException {
      byte count = stream.readByte();
      this.animations = new AnimatedImage[ count ];

      for ( int i = 0; i < count; ++i ) {
         this.animations[ i ] = new AnimatedImage( this );
         this.animations[ i ].fileName = stream.readUTF();
         // These images use loadImage, not the flag table, so they do not move imageIndex.
         this.animations[ i ].image = Utils.loadImage( "/" + this.animations[ i ].fileName );
         this.animations[ i ].x = stream.readShort();
         this.animations[ i ].y = stream.readShort();
         this.animations[ i ].dx = stream.readByte();
         this.animations[ i ].dy = stream.readByte();
         this.animations[ i ].drawsFront = stream.readBoolean();
      }

      // The clear colour ends the map stream.
      this.clearColor = stream.readInt();
   }

   /**
    * Skips one trigger record: 4 shorts plus a kind byte (9 bytes), a boolean, a UTF path, a short
    * and a boolean.
    */
   private static void skipTriggers( DataInputStream stream ) throws IOException {
      int count = stream.readInt();

      for ( int i = 0; i < count; ++i ) {
         stream.skip( 9L );
         stream.readBoolean();
         stream.readUTF();
         stream.skip( 2L );
         stream.readBoolean();
      }

   }

   /**
    * Each record holds four shorts for the area, a kind byte, a key flag, a UTF path that gets a
    * leading slash, an actor id short and a persistence flag. The whole record is read even when
    * it is dropped, which keeps the stream aligned.
    */
   private void readTriggers( DataInputStream stream, boolean withTriggers ) throws IOException {
      int count = stream.readInt();

      for ( int i = 0; i < count; ++i ) {
         short x = stream.readShort();
         short y = stream.readShort();
         short width = stream.readShort();
         short height = stream.readShort();
         byte kind = stream.readByte();
         boolean onKey = stream.readBoolean();
         String path = "/" + stream.readUTF();
         short actorId = stream.readShort();
         boolean persistent = stream.readBoolean();
         // When triggers are off, only kind 1 records are dropped; all other triggers are still
         // added.
         if ( withTriggers || kind != 1 ) {
            SceneActions.addTrigger( this, x, y, width, height, kind, onKey, path, actorId, persistent );
         }
      }

   }

   /**
    * The scene's heroes go into the actor list first and the main hero's movement is zeroed. Each
    * record is x, y and type as ints, then behavior and facing bytes. A record whose type equals
    * the main hero's type moves the heroes there instead of making a new actor, and the return
    * value reports that.
    */
   private boolean readActors( DataInputStream stream ) throws IOException {
      boolean heroPlaced = false;
      this.context.addHeroesTo( this.actors );
      this.context.getMainHero().moveDx = 0;
      this.context.getMainHero().moveDy = 0;
      this.context.getMainHero().updateMovement( this );
      int count = stream.readInt();

      for ( int i = 0; i < count; ++i ) {
         int x = stream.readInt();
         int y = stream.readInt();
         int type = stream.readInt();
         byte behavior = stream.readByte();
         byte facing = stream.readByte();
         Actor actor;
         if ( type == this.context.getMainHero().actorType ) {
            actor = this.context.getMainHero();
            this.context.moveHeroes( x, y );
            heroPlaced = true;
            if ( Config.trace ) {
               System.out.println( "hero load at " + x + " " + y );
            }
         } else {
            // Box.TYPE makes a Box; every other type becomes a plain Actor, both tied to the main
            // hero and the path finder.
            actor = type == Box.TYPE ? new Box( type, this.context.getMainHero(), this.context.pathFinder, this ) : new Actor( type, this.context.getMainHero(), this.context.pathFinder, this );
            if ( type != 3 && type != 11 && type != 12 && type != 15 && type != 16 && type != 21 && type != 25 && type != 26 && type != 27 ) {
               actor.visible = false;
            }

            actor.visible = true;
            this.addSprite( actor );
         }

         // Position, behavior and facing are applied to the hero as well as to new actors.
         actor.setPosition( x, y );
         actor.setBehavior( behavior );
         actor.turn( facing );
      }

      return heroPlaced;
   }

   private void addSprite( Actor actor ) {
      this.actors.add( actor );
   }

   /**
    * Keeps context.drops ordered by drawOrder: the actor goes before the first drop with a larger
    * value, so equal values go after. With orders [1, 3, 5], a new 3 lands at index 2. The
    * argument must be a Drop.
    */
   public final void insertSortedActor( Actor actor ) {
      int index;
      for ( index = 0; index < this.context.drops.size(); ++index ) {
         Drop drop = (Drop) this.context.drops.elementAt( index );
         if ( ( (Drop) actor ).drawOrder < drop.drawOrder ) {
            break;
         }
      }

      this.context.drops.insertElementAt( actor, index );
   }

   /**
    * Effects, items and enemies go both into the scene's list and into the actor list, so they are
    * also drawn in feet order.
    */
   public final void addEffect( Actor actor ) {
      this.context.effects.addElement( actor );
      this.addSprite( actor );
   }

   public final void addItem( Actor actor ) {
      this.context.gems.addElement( actor );
      this.addSprite( actor );
   }

   public final void addEnemy( Actor actor ) {
      this.context.enemies.addElement( actor );
      this.addSprite( actor );
   }

   /**
    * Removes from enemies and the actor list only; an effect or gem stays in its scene list.
    */
   public final void removeActor( Actor actor ) {
      this.context.enemies.removeElement( actor );
      this.actors.remove( actor );
   }

   /**
    * Reads, in order: tile sheet names, one unused string, tile size, map size and layer count,
    * tile ids, one unused byte per cell, collision, fixed enemies, then the front, back and
    * overlay sprite lists. Random enemies are spawned between the fixed enemies and the sprite
    * lists.
    */
   private void readMapData( DataInputStream stream, boolean skipRandomActors ) throws IOException {
      this.tileImageNames = new String[ stream.readByte() ];

      for ( int i = 0; i < this.tileImageNames.length; ++i ) {
         this.tileImageNames[ i ] = stream.readUTF();
      }

      // This string is read only to advance the stream.
      stream.readUTF();
      int tileWidth = stream.readInt();
      int tileHeight = stream.readInt();
      // Both values go to the same static, so the height read last is the size used below.
      tileSize = tileWidth;
      tileSize = tileHeight;
      Image[] sheets = new Image[ this.tileImageNames.length ];
      int[] tileEnds = new int[ this.tileImageNames.length ];
      int tileCount = 0;

      // Tile counts per sheet use the header width and height; the slicing below uses tileSize.
      for ( int i = 0; i < sheets.length; ++i ) {
         sheets[ i ] = Utils.loadScaledImage( "/" + this.tileImageNames[ i ], this.imageFlags[ 0 ][ this.imageIndex++ ] );
         tileCount += sheets[ i ].getWidth() / tileWidth * ( sheets[ i ].getHeight() / tileHeight );
         tileEnds[ i ] = tileCount;
      }

      this.mapWidth = stream.readInt();
      this.mapHeight = stream.readInt();
      this.layerCount = stream.readByte();
      this.pixelWidth = tileSize * this.mapWidth;
      this.pixelHeight = tileSize * this.mapHeight;
      this.viewWidth = GameConfig.screenWidth;
      this.viewHeight = GameConfig.screenHeight;
      this.tileLayers = new MapTile[ this.layerCount ][ this.mapHeight ][ this.mapWidth ];
      Image[] tiles = new Image[ tileCount ];

      for ( int i = 0; i < tileEnds.length; ++i ) {
         int columns = sheets[ i ].getWidth() / tileSize;
         int first = i == 0 ? 0 : tileEnds[ i - 1 ];

         for ( int tile = first; tile < tileEnds[ i ]; ++tile ) {
            int tileX = ( tile - first ) % columns * tileSize;
            int tileY = ( tile - first ) / columns * tileSize;
            tiles[ tile ] = Image.createImage( sheets[ i ], tileX, tileY, tileSize, tileSize, 0 );
         }
      }

      // Tile ids are stored column by column: a 2×2 map is read as (col 0, row 0), (0, 1), (1, 0),
      // (1, 1). A negative id leaves the cell null.
      for ( int layer = 0; layer < this.layerCount; ++layer ) {
         for ( int col = 0; col < this.mapWidth; ++col ) {
            for ( int row = 0; row < this.mapHeight; ++row ) {
               int tileId = stream.readInt();
               if ( tileId >= 0 ) {
                  this.tileLayers[ layer ][ row ][ col ] = new MapTile( tiles[ tileId ], tileId );
               }
            }
         }
      }

      for ( int i = 0; i < tileCount; ++i ) {
         tiles[ i ] = null;
      }

      // per-tile bytes that are not used
      for ( int layer = 0; layer < this.layerCount; ++layer ) {
         for ( int col = 0; col < this.mapWidth; ++col ) {
            for ( int row = 0; row < this.mapHeight; ++row ) {
               stream.readByte();
            }
         }
      }

      this.collision = new byte[ this.mapHeight ][ this.mapWidth ];

      // Collision is also stored column-major. A value of 0 means the tile is open; initHotspots,
      // spawnRandomActors and the movement checks all treat any non-zero value as blocked.
      for ( int col = 0; col < this.mapWidth; ++col ) {
         for ( int row = 0; row < this.mapHeight; ++row ) {
            this.collision[ row ][ col ] = stream.readByte();
         }
      }

      // A boolean says whether a fixed enemy list follows; each entry is type, column and row as
      // ints.
      if ( stream.readBoolean() ) {
         int count = stream.readInt();

         for ( int i = 0; i < count; ++i ) {
            int type = stream.readInt();
            int col = stream.readInt();
            int row = stream.readInt();
            SceneActions.spawnEnemy( this.context, type, col, row );
         }
      }

      // skipRandomActors receives the isSubMap flag from load, so sub-maps get no random enemies.
      if ( !skipRandomActors ) {
         this.spawnRandomActors();
      }

      // The first animated front sprite names the sheet used for both background strip sets.
      String tileset = null;
      int count = stream.readInt();
      this.frontSprites = new Character[ count ];

      // Each sprite record starts with an animated flag. Animated ones carry an animation id and
      // sprite name; static ones carry a kind byte and image name. All then have x, y, width and
      // height as ints, one skipped short and a short kept as extra. The back and overlay lists
      // use the same layout.
      for ( int i = 0; i < count; ++i ) {
         Character sprite;
         if ( stream.readBoolean() ) {
            int animId = stream.readInt();
            String spriteName = stream.readUTF();
            if ( tileset == null ) {
               tileset = spriteName;
            }

            AnimatedSprite animated = new AnimatedSprite();
            animated.loadSprite( spriteName, animId );
            if ( animated.anim.isCollision( animId ) ) {
               this.collisionSprites.addElement( animated );
            }

            if ( animated.anim.isActive( animId ) ) {
               this.animSprites.addElement( animated );
            }

            sprite = animated;
         } else {
            StaticSprite still = new StaticSprite();
            still.kind = stream.readByte();
            still.imageName = stream.readUTF();
            // Static images take the next flag, in the order rebuildImages repeats.
            still.image = this.getImage( still.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
            sprite = still;
         }

         sprite.index = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.extra = stream.readShort();
         this.frontSprites[ i ] = sprite;
      }

      // The strips are built after the front list because that list supplies the tileset name.
      this.loadTileSets( tileset );
      count = stream.readInt();
      this.backSprites = new Character[ count ];

      for ( int i = 0; i < count; ++i ) {
         Character sprite;
         if ( stream.readBoolean() ) {
            int animId = stream.readInt();
            String spriteName = stream.readUTF();
            AnimatedSprite animated = new AnimatedSprite();
            animated.loadSprite( spriteName, animId );
            if ( animated.anim.isCollision( animId ) ) {
               this.collisionSprites.addElement( animated );
            }

            if ( animated.anim.isActive( animId ) ) {
               this.animSprites.addElement( animated );
            }

            sprite = animated;
         } else {
            StaticSprite still = new StaticSprite();
            still.kind = stream.readByte();
            still.imageName = stream.readUTF();
            still.image = this.getImage( still.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
            sprite = still;
         }

         sprite.index = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.extra = stream.readShort();
         this.backSprites[ i ] = sprite;
      }

      count = stream.readInt();
      this.overlaySprites = new Character[ count ];

      for ( int i = 0; i < count; ++i ) {
         Character sprite;
         if ( stream.readBoolean() ) {
            int animId = stream.readInt();
            String spriteName = stream.readUTF();
            AnimatedSprite animated = new AnimatedSprite();
            animated.loadSprite( spriteName, animId );
            if ( animated.anim.isCollision( animId ) ) {
               this.collisionSprites.addElement( animated );
            }

            if ( animated.anim.isActive( animId ) ) {
               this.animSprites.addElement( animated );
            }

            sprite = animated;
         } else {
            StaticSprite still = new StaticSprite();
            still.kind = stream.readByte();
            still.imageName = stream.readUTF();
            still.image = this.getImage( still.imageName, this.imageFlags[ 0 ][ this.imageIndex++ ] );
            sprite = still;
         }

         sprite.index = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.extra = stream.readShort();
         this.overlaySprites[ i ] = sprite;
      }

   }

   /**
    * Each code packs type and count as type × 100 + count, so 4703 gives three enemies of type 47;
    * -1 entries are skipped. Each enemy gets a random open tile, and the retry loop only ends when
    * one is found, so the map needs at least one open tile.
    */
   private void spawnRandomActors() {
      for ( int i = 0; i < LevelProgress.spawnCodes.length; ++i ) {
         if ( LevelProgress.spawnCodes[ i ] != -1 ) {
            int type = LevelProgress.spawnCodes[ i ] / 100;
            int amount = LevelProgress.spawnCodes[ i ] % 100;

            for ( int n = 0; n < amount; ++n ) {
               int col;
               int row;
               do {
                  col = Utils.nextIntBelow( this.mapWidth );
                  row = Utils.nextIntBelow( this.mapHeight );
               } while( this.collision[ row ][ col ] != 0 );

               // Types above 45 spawn only with the compact HUD or once promptShown is set, and
               // they mark bossSpawned.
               if ( type > 45 ) {
                  if ( GameConfig.compactHud ) {
                     SceneActions.spawnEnemy( this.context, type, col, row );
                     this.bossSpawned = true;
                  } else if ( GameConfig.promptShown ) {
                     SceneActions.spawnEnemy( this.context, type, col, row );
                     this.bossSpawned = true;
                  }
               } else {
                  SceneActions.spawnEnemy( this.context, type, col, row );
               }
            }
         }
      }

      // After a boss spawn the prompt flag is cleared, except on stages 8 and 14.
      if ( LevelProgress.stage != 8 && LevelProgress.stage != 14 && this.bossSpawned ) {
         GameConfig.promptShown = false;
      }

   }

   /**
    * A probe row measures the first frame of actions 0 and 1. Strip A gets 2 × pixelWidth / width
    * + 1 copies from half a map to the left, each overlapping its neighbour by 1 pixel. A
    * 320-pixel map with 64-wide frames gives 11 strips at -160, -97, -34 and so on. Strip B gets 4
    * × pixelWidth / width + 1 copies from -pixelWidth, matching its double scroll speed.
    */
   private void loadTileSets( String tileset ) {
      if ( this.bgRowsA == null || this.bgRowsB == null ) {
         new ScrollRow();
         ScrollRow probe = new ScrollRow();
         probe.load( tileset, 0 );
         int widthA = probe.anim.getFrame( probe.anim.sheet.actions[ 0 ].frames[ 0 ] ).width;
         int heightA = probe.anim.getFrame( probe.anim.sheet.actions[ 0 ].frames[ 0 ] ).height;
         int countA = ( this.pixelWidth << 1 ) / widthA + 1;
         this.bgRowsA = new ScrollRow[ countA ];

         for ( int i = 0; i < countA; ++i ) {
            this.bgRowsA[ i ] = new ScrollRow();
            this.bgRowsA[ i ].load( tileset, 0 );
            this.bgRowsA[ i ].x = -this.pixelWidth / 2 + i * ( widthA - 1 );
            this.bgRowsA[ i ].y = this.pixelHeight / 2;
            this.bgRowsA[ i ].tileW = widthA;
            this.bgRowsA[ i ].tileH = heightA;
         }

         int widthB = probe.anim.getFrame( probe.anim.sheet.actions[ 1 ].frames[ 0 ] ).width;
         int heightB = probe.anim.getFrame( probe.anim.sheet.actions[ 1 ].frames[ 0 ] ).height;
         int countB = ( this.pixelWidth << 2 ) / widthB + 1;
         this.bgRowsB = new ScrollRow[ countB ];

         for ( int i = 0; i < countB; ++i ) {
            this.bgRowsB[ i ] = new ScrollRow();
            this.bgRowsB[ i ].load( tileset, 1 );
            this.bgRowsB[ i ].x = -this.pixelWidth + i * ( widthB - 1 );
            this.bgRowsB[ i ].y = this.pixelHeight / 2;
            this.bgRowsB[ i ].tileW = widthB;
            this.bgRowsB[ i ].tileH = heightB;
         }

         // Only the probe's sprites are released; the strips keep theirs.
         probe.releaseSprites();
      }

   }

   /**
    * Exchange sort by feet Y, ascending and in place; it is quadratic and does not keep the order
    * of sprites with equal feet.
    */
   private static void sortSprites( Character[] sprites ) {
      for ( int i = 0; i < sprites.length; ++i ) {
         for ( int j = i + 1; j < sprites.length; ++j ) {
            Character first = sprites[ i ];
            Character second = sprites[ j ];
            if ( first.getFeetY() > second.getFeetY() ) {
               sprites[ i ] = second;
               sprites[ j ] = first;
            }
         }
      }

   }

   /**
    * Appends sprites to layer 0 (front), 1 (back) or 2 (overlay) and re-sorts that layer; any
    * other layer leaves current null. Back-layer changes also resize sortBuffer and mark the list
    * dirty, because drawActors merges back sprites with actors.
    */
   public final void addSpritesTo( Character[] added, int layer ) {
      Character[] current = null;
      switch ( layer ) {
      case 0:
         current = this.frontSprites;
         break;
      case 1:
         current = this.backSprites;
         break;
      case 2:
         current = this.overlaySprites;
      }

      Vector merged = new Vector( current.length + added.length );

      for ( int i = 0; i < current.length; ++i ) {
         merged.addElement( current[ i ] );
      }

      for ( int i = 0; i < added.length; ++i ) {
         merged.addElement( added[ i ] );
      }

      Character[] result = new Character[ merged.size() ];
      merged.copyInto( result );
      switch ( layer ) {
      case 0:
         this.frontSprites = result;
         break;
      case 1:
         this.backSprites = result;
         this.sortBuffer = new Character[ this.actors.count + this.backSprites.length ];
         this.spriteListDirty = true;
         break;
      case 2:
         this.overlaySprites = result;
      }

      // The sort runs on the array already stored in the field, so the stored layer ends up
      // sorted.
      sortSprites( result );
   }

   /**
    * Same as addSpritesTo for a single sprite, with the same layer numbers and back-layer
    * handling.
    */
   public final void addSpriteTo( Character added, int layer ) {
      Character[] current = null;
      switch ( layer ) {
      case 0:
         current = this.frontSprites;
         break;
      case 1:
         current = this.backSprites;
         break;
      case 2:
         current = this.overlaySprites;
      }

      Vector merged = new Vector( current.length + 1 );

      for ( int i = 0; i < current.length; ++i ) {
         merged.addElement( current[ i ] );
      }

      merged.addElement( added );
      Character[] result = new Character[ merged.size() ];
      merged.copyInto( result );
      switch ( layer ) {
      case 0:
         this.frontSprites = result;
         break;
      case 1:
         this.backSprites = result;
         this.sortBuffer = new Character[ this.actors.count + this.backSprites.length ];
         this.spriteListDirty = true;
         break;
      case 2:
         this.overlaySprites = result;
      }

      sortSprites( result );
   }

   public final void markDirty() {
      this.spriteListDirty = true;
   }

   /**
    * Keeps each sprite that equals none in removed, and removed ones release their images. A
    * duplicate in removed has no extra effect. The result is re-sorted, and a back-layer change
    * marks the merge dirty.
    */
   public final void removeSpritesFrom( Character[] removed, int layer ) {
      Character[] current = null;
      switch ( layer ) {
      case 0:
         current = this.frontSprites;
         break;
      case 1:
         current = this.backSprites;
         break;
      case 2:
         current = this.overlaySprites;
      }

      Vector kept = new Vector( current.length - 1 );

      for ( int i = 0; i < current.length; ++i ) {
         Character sprite = current[ i ];
         boolean found = false;

         for ( int j = 0; j < removed.length; ++j ) {
            if ( sprite.equals( removed[ j ] ) ) {
               found = true;
               break;
            }
         }

         if ( found ) {
            sprite.releaseSprites();
         } else {
            kept.addElement( sprite );
         }
      }

      Character[] result = new Character[ kept.size() ];
      kept.copyInto( result );
      switch ( layer ) {
      case 0:
         this.frontSprites = result;
         break;
      case 1:
         this.backSprites = result;
         this.sortBuffer = new Character[ this.actors.count + this.backSprites.length ];
         this.spriteListDirty = true;
         break;
      case 2:
         this.overlaySprites = result;
      }

      sortSprites( result );
   }

   private void setCamera( int x, int y ) {
      this.cameraX = x;
      this.cameraY = y;
   }

   /**
    * Rounds the view up to tiles and adds a margin. A 240-pixel width with 16-pixel tiles is a
    * multiple and becomes 256; 250 becomes 240 + 32 = 272.
    */
   private final void updateViewBounds() {
      this.paddedWidth = this.viewWidth;
      this.paddedHeight = this.viewHeight;
      if ( this.viewWidth % tileSize != 0 ) {
         this.paddedWidth = this.viewWidth / tileSize * tileSize + ( tileSize << 1 );
      } else {
         this.paddedWidth += tileSize;
      }

      if ( this.viewHeight % tileSize != 0 ) {
         this.paddedHeight = this.viewHeight / tileSize * tileSize + ( tileSize << 1 );
      } else {
         this.paddedHeight += tileSize;
      }

   }

   /**
    * Lower limits are applied first and upper limits last, so on a map narrower than the view the
    * camera ends negative: a 200-pixel map with a 240-pixel view gives -40. scrollTo and
    * centerOnHero apply 0 last instead.
    */
   public final void clampCamera() {
      if ( this.cameraX < 0 ) {
         this.cameraX = 0;
      }

      if ( this.cameraY < 0 ) {
         this.cameraY = 0;
      }

      if ( this.cameraX > this.pixelWidth - this.viewWidth ) {
         this.cameraX = this.pixelWidth - this.viewWidth;
      }

      if ( this.cameraY > this.pixelHeight - this.viewHeight ) {
         this.cameraY = this.pixelHeight - this.viewHeight;
      }

   }

   /**
    * Fills the screen with the clear colour and draws any transition, then takes one of three
    * short paths or the full scene.
    */
   public final void paint( Graphics g, int offsetX, int offsetY, boolean withActors ) {
      g.setColor( this.clearColor );
      g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
      if ( this.context.transitioning ) {
         this.context.transitionAnim.draw( g, GameConfig.screenWidth / 2, GameConfig.viewHeight / 2 );
      }

      g.translate( 0, 0 );
      // During the paused splash frame, with pauseFrames above 0 and frameCounter at 1, only the
      // actors are drawn on black, then the splash.
      if ( GameMain.pauseFrames > 0 && GameMain.frameCounter == 1 ) {
         g.setColor( 0 );
         g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );

         for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
            if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
               actor.draw( g, this.cameraX, this.cameraY );
            }
         }

         g.translate( 0, 0 );
         GameMain.drawSplash( g );
         return;
      }

      // While flashTimer runs, the flash is drawn with actors on top and nothing else.
      if ( GameMain.flashTimer > 0 ) {
         GameMain.drawFlash( g );

         for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
            if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
               actor.draw( g, this.cameraX, this.cameraY );
            }
         }

         g.translate( 0, 0 );
         GameMain.drawSplash( g );
         return;
      }

      // Strip A at half the camera X gives the slow background.
      for ( int i = 0; i < this.bgRowsA.length; ++i ) {
         this.bgRowsA[ i ].draw( g, this.cameraX / 2, this.cameraY );
      }

      // With debugDraw on, drawing stops after strip A and the actors.
      if ( this.debugDraw ) {
         for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
            if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
               actor.draw( g, this.cameraX, this.cameraY );
            }
         }

         g.translate( 0, 0 );
         GameMain.drawSplash( g );
         return;
      }

      // Full order: animations with drawsFront true, front sprites, exit markers 1 to 3, drops,
      // actors merged with back sprites, overlays, animations with drawsFront false, the hero
      // again when its showHud is set, then strip B and marker 0.
      this.drawAnimations( g, true );
      if ( this.frontUnsorted ) {
         sortBubbles( this.frontSprites );
         this.frontUnsorted = false;
      }

      if ( this.overlayUnsorted ) {
         sortBubbles( this.overlaySprites );
         this.overlayUnsorted = false;
      }

      this.drawSpriteList( this.frontSprites, g, this.cameraX, this.cameraY, false );

      for ( int i = 1; i < 4; ++i ) {
         this.exitMarkers[ i ].draw( g, this.cameraX, this.cameraY );
      }

      for ( int i = 0; i < this.context.drops.size(); ++i ) {
         Drop drop = (Drop) this.context.drops.elementAt( i );
         drop.draw( g, this.cameraX, this.cameraY );
      }

      this.drawActors( this.actors, this.backSprites, g, this.cameraX, this.cameraY, withActors );
      this.drawSpriteList( this.overlaySprites, g, this.cameraX, this.cameraY, true );
      this.drawAnimations( g, false );
      if ( this.context.getMainHero().showHud ) {
         this.context.getMainHero().draw( g, this.cameraX, this.cameraY );
      }

      // With moveState 10, uncollected kind-2 gems are redrawn above the actors.
      if ( this.context.getMainHero().moveState == 10 ) {
         for ( int i = 0; i < this.context.gems.size(); ++i ) {
            Item item = (Item) this.context.gems.elementAt( i );
            if ( item.collected == 0 && item.kind == 2 ) {
               item.draw( g, this.cameraX, this.cameraY );
            }
         }
      }

      if ( !this.isSubMap ) {
         for ( int i = 0; i < this.bgRowsB.length; ++i ) {
            this.bgRowsB[ i ].draw( g, this.cameraX << 1, this.cameraY );
         }
      }

      // Marker 0 is drawn after strip B, so the bottom exit marker stays above it.
      for ( int i = 0; i <= 0; ++i ) {
         this.exitMarkers[ i ].draw( g, this.cameraX, this.cameraY );
      }

      g.translate( 0, 0 );
      // The splash, the hero's menu and the HUD are drawn in screen space after the map.
      GameMain.drawSplash( g );
      ( (HudMenu) this.context.getMainHero() ).paint( g );
      this.paintHud( g );

      // Boss bar: a black box covers the lost part. With a 60-wide bar, health 30 and max 60, it
      // starts 60 × 30 / 61 = 29 in and is 60 − 60 × 30 / 60 = 30 wide.
      if ( !this.isSubMap && GameConfig.hudVisible && this.context.visible && this.cameraFollowing && this.boss.health.value > 0 ) {
         Boss.bossIcons.getFrame( 1 ).draw( g, this.hudX, this.hudY );
         g.setColor( 0 );
         g.fillRect( this.hudX + this.boss.barRect.x + this.boss.barRect.width * this.boss.health.value / ( this.boss.health.maxValue + 1 ), this.hudY + this.boss.barRect.y, this.boss.barRect.width - this.boss.barRect.width * this.boss.health.value / this.boss.health.maxValue, this.boss.barRect.height );
      }

      // With the compact HUD, the overlay panel is advanced and drawn each frame until a boss
      // spawns.
      if ( GameConfig.compactHud && !this.isSubMap && !this.bossSpawned ) {
         GameConfig.overlayPanel.advance( 0, -1 );
         GameConfig.overlayPanel.draw( g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 );
      }

      if ( Config.debug && this.context.visible && GameConfig.hudVisible ) {
         // Anchor 24 is TOP|RIGHT in MIDP, so the mini-map sits against the top-right corner. Each
         // tile is 2 pixels there, so map pixels are scaled by 2 / tileSize.
         g.drawImage( this.miniMap, GameConfig.screenWidth, 0, 24 );
         g.setColor( 0 );
         g.drawRect( GameConfig.screenWidth - this.miniMap.getWidth(), 0, this.miniMap.getWidth() - 1, this.miniMap.getHeight() - 1 );

         for ( int i = 0; i < this.hotspots.length; ++i ) {
            UiRect hotspot = this.hotspots[ i ];
            if ( this.hotspotEnabled[ i ] ) {
               g.setColor( 1628159 );
               g.fillRect( ( hotspot.x << 1 ) / tileSize + GameConfig.screenWidth - this.miniMap.getWidth(), ( hotspot.y << 1 ) / tileSize, ( hotspot.width << 1 ) / tileSize, ( hotspot.height << 1 ) / tileSize );
            }
         }

         g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.viewHeight );
         g.setColor( 65280 );
         g.fillRect( ( this.context.getMainHero().x / tileSize << 1 ) + GameConfig.screenWidth - this.miniMap.getWidth() - 2, ( this.context.getMainHero().y / tileSize << 1 ) - 2, 4, 4 );

         // Actors with miniMapKind 2 show when visible; kind 3 shows only when flagAllLoaded is
         // also set.
         for ( Actor actor = this.actors.head; actor != null; actor = actor.next ) {
            if ( actor.miniMapKind == 2 ) {
               if ( actor.visible ) {
                  g.setColor( -16776961 );
                  g.fillRect( ( actor.x / tileSize << 1 ) + GameConfig.screenWidth - this.miniMap.getWidth(), actor.y / tileSize << 1, 2, 2 );
               }
            } else if ( actor.miniMapKind == 3 && GameConfig.flagAllLoaded && actor.visible ) {
               g.setColor( -65536 );
               g.fillRect( ( actor.x / tileSize << 1 ) + GameConfig.screenWidth - this.miniMap.getWidth(), actor.y / tileSize << 1, 2, 2 );
            }
         }
      }
   }

   /**
    * Same exchange sort as sortSprites; paint uses it when frontUnsorted or overlayUnsorted is
    * set.
    */
   private static void sortBubbles( Character[] sprites ) {
      for ( int i = 0; i < sprites.length; ++i ) {
         for ( int j = i + 1; j < sprites.length; ++j ) {
            if ( sprites[ i ].getFeetY() > sprites[ j ].getFeetY() ) {
               Character swap = sprites[ i ];
               sprites[ i ] = sprites[ j ];
               sprites[ j ] = swap;
            }
         }
      }

   }

   /**
    * Draws the animations of one pass that touch the screen, then moves them. Each axis steps 1
    * pixel once every |d| frames, so dx = -3 moves left 1 pixel every third frame. Each animation
    * belongs to one pass, so it advances once per paint.
    */
   private void drawAnimations( Graphics g, boolean front ) {
      for ( int i = 0; i < this.animations.length; ++i ) {
         if ( this.animations[ i ].drawsFront == front ) {
            AnimatedImage animation = this.animations[ i ];
            int screenX = animation.x - animation.map.cameraX;
            int screenY = animation.y - animation.map.cameraY;
            if ( screenX + animation.image.getWidth() >= 0 && screenX <= GameConfig.screenWidth && screenY + animation.image.getHeight() >= 0 && screenY <= GameConfig.screenHeight ) {
               g.drawImage( animation.image, screenX, screenY, 20 );
            }

            ++animation.tickX;
            ++animation.tickY;
            if ( animation.dx != 0 && animation.tickX == Math.abs( animation.dx ) ) {
               animation.tickX = 0;
               if ( animation.dx > 0 ) {
                  ++animation.x;
               } else {
                  --animation.x;
               }
            }

            if ( animation.dy != 0 && animation.tickY == Math.abs( animation.dy ) ) {
               animation.tickY = 0;
               if ( animation.dy > 0 ) {
                  ++animation.y;
               } else {
                  --animation.y;
               }
            }

            // wrap around the map edges
            if ( animation.x + animation.image.getWidth() < 0 ) {
               animation.x = animation.map.pixelWidth;
            } else if ( animation.x > animation.map.pixelWidth ) {
               animation.x = 0;
            }

            // An image wholly above the top restarts at pixelHeight and one below the bottom at 0;
            // X works the same way with pixelWidth.
            if ( animation.y + animation.image.getHeight() < 0 ) {
               animation.y = animation.map.pixelHeight;
            } else if ( animation.y > animation.map.pixelHeight ) {
               animation.y = 0;
            }
         }
      }

   }

   private void drawSpriteList( Character[] spriteList, Graphics g, int x, int y, boolean overlay ) {
      for ( int i = 0; i < spriteList.length; ++i ) {
         Character sprite = spriteList[ i ];
         if ( sprite.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
            if ( overlay ) {
               sprite.draw( g, x, y );
            } else {
               sprite.draw( g, x, y );
            }
         }
      }

   }

   /**
    * When dirty, it sorts the actors, then merges them with the sorted sprite list by feet Y,
    * drawing as it goes and saving the merged order in sortBuffer. When clean, it redraws
    * sortBuffer unchanged.
    */
   private void drawActors( ActorList actorList, Character[] spriteList, Graphics g, int x, int y, boolean withActors ) {
      if ( this.spriteListDirty ) {
         if ( this.sortBuffer.length != this.actors.count + spriteList.length ) {
            this.sortBuffer = new Character[ this.actors.count + spriteList.length ];
         }

         // selection sort of the actor list by feet position
         if ( actorList.head != null ) {
            Actor previous = null;
            Actor beforeMin = null;

            Actor min;
            // Selection sort on the linked list: each pass finds the lowest feet from current on,
            // with beforeMin as its predecessor, and moves it into current's place. Since min then
            // sits where current was, min.next is the next unsorted node.
            for ( Actor current = actorList.head; current.next != null; current = min.next ) {
               min = current;

               for ( Actor scan = current; scan.next != null; scan = scan.next ) {
                  if ( min.getFeetY() > scan.next.getFeetY() ) {
                     beforeMin = scan;
                     min = scan.next;
                  }
               }

               // Trace for A(5) → B(2) → C(9): pass 1 finds B after A. A is head, so head becomes
               // B, and as they are adjacent B.next = A and A.next = C. Pass 2 starts at A, finds
               // nothing smaller, and the loop ends at C, giving B, A, C.
               if ( current != min ) {
                  if ( current == actorList.head ) {
                     actorList.head = min;
                  } else {
                     previous.next = min;
                  }

                  Actor afterMin = min.next;
                  if ( current.next == min ) {
                     min.next = current;
                     current.next = afterMin;
                  } else {
                     // Non-adjacent case: min takes current's successor, current is linked after
                     // beforeMin and takes min's old successor.
                     min.next = current.next;
                     beforeMin.next = current;
                     current.next = afterMin;
                  }
               }

               // previous tracks the last sorted node, so the next swap can relink into it.
               previous = min;
            }

            // After sorting, each actor's previous is set to the actor before it in draw order.
            for ( Actor actor = actorList.head; actor != null && actor.next != null; actor = actor.next ) {
               actor.next.previous = actor;
            }
         }

         this.spriteListDirty = false;
         this.sortCount = 0;
         Actor actor = actorList.head;
         // An actor is drawn before a sprite only when the sprite's feet are strictly lower; on a
         // tie the sprite goes first. After an actor is drawn, i is stepped back so the same
         // sprite is compared with the next actor.
         if ( spriteList != null && spriteList.length != 0 ) {
            for ( int i = 0; i < spriteList.length; ++i ) {
               Character sprite = spriteList[ i ];
               if ( withActors ) {
                  if ( actor != null ) {
                     int actorFeet = actor.getFeetY();
                     if ( sprite.getFeetY() > actorFeet ) {
                        this.sortBuffer[ this.sortCount ] = actor;
                        ++this.sortCount;
                        if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                           actor.draw( g, x, y );
                        }

                        actor = actor.next;
                        --i;
                     } else {
                        this.sortBuffer[ this.sortCount ] = sprite;
                        ++this.sortCount;
                        if ( sprite.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                           sprite.draw( g, x, y );
                        }
                     }
                  } else {
                     this.sortBuffer[ this.sortCount ] = sprite;
                     ++this.sortCount;
                     if ( sprite.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                        sprite.draw( g, x, y );
                     }
                  }
               } else {
                  this.sortBuffer[ this.sortCount ] = sprite;
                  ++this.sortCount;
                  if ( sprite.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                     sprite.draw( g, x, y );
                  }
               }
            }

            // Actors left over after the sprites are drawn in their sorted order.
            if ( withActors && actor != null ) {
               this.sortBuffer[ this.sortCount ] = actor;
               ++this.sortCount;
               if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                  actor.draw( g, x, y );
               }

               while ( actor.next != null ) {
                  actor = actor.next;
                  this.sortBuffer[ this.sortCount ] = actor;
                  ++this.sortCount;
                  if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                     actor.draw( g, x, y );
                  }
               }
            }
         } else if ( withActors ) {
            this.sortBuffer[ this.sortCount ] = actor;
            ++this.sortCount;
            if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
               actor.draw( g, x, y );
            }

            while ( actor.next != null ) {
               actor = actor.next;
               this.sortBuffer[ this.sortCount ] = actor;
               ++this.sortCount;
               if ( actor.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
                  actor.draw( g, x, y );
               }
            }
         }
      } else {
         // Between dirty frames the same order is reused and only the view test is redone.
         for ( int i = 0; i < this.sortCount; ++i ) {
            Character sprite = this.sortBuffer[ i ];
            if ( sprite.overlapsView( this.cameraX, this.cameraY, this.viewWidth, this.viewHeight ) ) {
               sprite.draw( g, x, y );
            }
         }
      }

   }

   /**
    * The mini-map uses 2×2 pixels per tile, with every cell filled the same, then tinted with
    * ImageTint at 96.
    */
   private Image createMiniMap( int scale ) {
      this.miniMap = Image.createImage( this.mapWidth << 1, this.mapHeight << 1 );
      Graphics graphics = this.miniMap.getGraphics();

      for ( int col = 0; col < this.mapWidth; ++col ) {
         for ( int row = 0; row < this.mapHeight; ++row ) {
            graphics.setColor( -16777216 );
            graphics.fillRect( col << 1, row << 1, 2, 2 );
         }
      }

      this.miniMap = ImageTint.tintImage( this.miniMap, 96 );
      return this.miniMap;
   }

   /**
    * x and y are a tile column and row; anything outside the grid counts as blocked.
    */
   public final boolean canStandAt( Actor actor, int x, int y ) {
      if ( x >= 0 && y >= 0 && x < this.collision[ 0 ].length && y < this.collision.length ) {
         if ( this.collision[ y ][ x ] == 0 ) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Direction 0 is down, 1 up, 2 left and 3 right; any other non-negative value tests in place.
    * The actor's pixel position is moved one tile that way, and four points 6 pixels left, right,
    * above and below are mapped to tiles. Every column and row pair among them, 16 in all, must be
    * open.
    */
   public final boolean canMoveTo( Actor actor, int col, int row, int dir ) {
      if ( dir < 0 ) {
         return false;
      } else {
         int x = actor.x;
         int y = actor.y;
         int targetCol = col;
         int targetRow = row;
         if ( dir == 1 ) {
            y -= tileSize;
            targetRow = row - 1;
         } else if ( dir == 0 ) {
            y += tileSize;
            targetRow = row + 1;
         } else if ( dir == 2 ) {
            x -= tileSize;
            targetCol = col - 1;
         } else if ( dir == 3 ) {
            x += tileSize;
            targetCol = col + 1;
         }

         int[] cols = new int[ 4 ];
         int[] rows = new int[ 4 ];
         // Example: an actor at (40, 40) moving right with 16-pixel tiles tests from (56, 40).
         // Columns are 50/16 = 3 and 62/16 = 3 and rows 34/16 = 2 and 46/16 = 2, so only tile (row
         // 2, col 3) is checked.
         cols[ 0 ] = ( x - 6 ) / tileSize;
         rows[ 0 ] = y / tileSize;
         cols[ 1 ] = ( x + 6 ) / tileSize;
         rows[ 1 ] = y / tileSize;
         cols[ 2 ] = x / tileSize;
         rows[ 2 ] = ( y - 6 ) / tileSize;
         cols[ 3 ] = x / tileSize;
         rows[ 3 ] = ( y + 6 ) / tileSize;
         // The target tile from col and row must lie inside the grid; sample points outside it are
         // ignored.
         if ( targetCol >= 0 && targetRow >= 0 && targetCol < this.collision[ 0 ].length && targetRow < this.collision.length ) {
            boolean free = true;

            for ( int r = 0; r < 4; ++r ) {
               for ( int c = 0; c < 4; ++c ) {
                  if ( cols[ c ] >= 0 && rows[ r ] >= 0 && cols[ c ] < this.collision[ 0 ].length && rows[ r ] < this.collision.length && this.collision[ rows[ r ] ][ cols[ c ] ] != 0 ) {
                     free = false;
                  }
               }
            }

            return free;
         } else {
            return false;
         }
      }
   }

   /**
    * Unlike canStandAt, column 0 and row 0 count as outside here, so those edge tiles report
    * false.
    */
   public final boolean isOpenTile( int col, int row ) {
      if ( col > 0 && row > 0 && col < this.collision[ 0 ].length && row < this.collision.length ) {
         if ( this.collision[ row ][ col ] == 0 ) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Same edge rule as isOpenTile: column 0 and row 0 are out of bounds.
    */
   public final boolean inBounds( int col, int row ) {
      if ( col > 0 && row > 0 && col < this.collision[ 0 ].length && row < this.collision.length ) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Both getters return the shared static tileSize.
    */
   public static int getTileSize() {
      return tileSize;
   }

   public static int getTileSizeAlt() {
      return tileSize;
   }

   public final int getMapHeight() {
      return this.mapHeight;
   }

   public final int getMapWidth() {
      return this.mapWidth;
   }

   /**
    * Falls back to the main hero when heroId names no actor, and stores its type as heroId.
    * Horizontally the camera eases: the hero's leading edge is pulled toward mid-view by half the
    * distance, capped at 16 pixels per call. That edge is x − hitRange for drawMode 0 and x +
    * hitRange otherwise. Vertically the hero is placed three quarters down the view without
    * easing.
    */
   public final void centerOnHero() {
      Actor hero;
      if ( ( hero = this.actors.getActor( GameConfig.heroId ) ) == null ) {
         GameConfig.heroId = ( hero = this.context.getMainHero() ).actorType;
      }

      int targetX = this.cameraX;
      int shift;
      if ( hero.drawMode == 0 ) {
         // viewWidth × 40 / 80 and (viewWidth << 2) / 8 are both half the view. Example: view 240,
         // camera 100, hero x 300, hitRange 10, drawMode 0: the edge is 190 from the camera, above
         // 120, so the shift is (190 − 120) / 2 = 35, capped to 16, and the camera moves to 116.
         if ( hero.x - hero.hitRange - this.cameraX < this.viewWidth * 40 / 80 ) {
            shift = ( hero.x - hero.hitRange - this.cameraX - this.viewWidth * 40 / 80 ) / 2;
            if ( shift > 0 ) {
               if ( shift > 16 ) {
                  shift = 16;
               }
            } else if ( shift < -16 ) {
               shift = -16;
            }

            targetX += shift;
         } else if ( hero.x - hero.hitRange - this.cameraX > ( this.viewWidth << 2 ) / 8 ) {
            shift = ( hero.x - hero.hitRange - this.cameraX - this.viewWidth * 40 / 80 ) / 2;
            if ( shift > 0 ) {
               if ( shift > 16 ) {
                  shift = 16;
               }
            } else if ( shift < -16 ) {
               shift = -16;
            }

            targetX += shift;
         }
      } else if ( hero.x + hero.hitRange - this.cameraX > this.viewWidth * 40 / 80 ) {
         shift = ( hero.x + hero.hitRange - this.cameraX - this.viewWidth * 40 / 80 ) / 2;
         if ( shift > 0 ) {
            if ( shift > 16 ) {
               shift = 16;
            }
         } else if ( shift < -16 ) {
            shift = -16;
         }

         targetX += shift;
      } else if ( hero.x + hero.hitRange - this.cameraX < ( this.viewWidth << 2 ) / 8 ) {
         shift = ( hero.x + hero.hitRange - this.cameraX - this.viewWidth * 40 / 80 ) / 2;
         if ( shift > 0 ) {
            if ( shift > 16 ) {
               shift = 16;
            }
         } else if ( shift < -16 ) {
            shift = -16;
         }

         targetX += shift;
      }

      // Example: with a 160-pixel view and the hero at y 200, the camera Y becomes 200 − 120 = 80.
      int targetY = hero.y - this.viewHeight * 3 / 4 > 0 ? hero.y - this.viewHeight * 3 / 4 : 0;
      // Upper map limits are applied first and 0 last, so a map smaller than the view gives 0.
      targetX = targetX < this.pixelWidth - this.viewWidth ? targetX : this.pixelWidth - this.viewWidth;
      targetY = targetY < this.pixelHeight - this.viewHeight ? targetY : this.pixelHeight - this.viewHeight;
      targetX = targetX > 0 ? targetX : 0;
      targetY = targetY > 0 ? targetY : 0;
      this.setCamera( targetX, targetY );
   }

   /**
    * Clamps to the map the same way centerOnHero does, ending with 0, so a map smaller than the
    * view gives 0.
    */
   public final void scrollTo( int x, int y ) {
      int clampedX = x > 0 ? x : 0;
      int clampedY = y > 0 ? y : 0;
      int limitedX = clampedX < this.pixelWidth - this.viewWidth ? clampedX : this.pixelWidth - this.viewWidth;
      int limitedY = clampedY < this.pixelHeight - this.viewHeight ? clampedY : this.pixelHeight - this.viewHeight;
      limitedX = limitedX > 0 ? limitedX : 0;
      limitedY = limitedY > 0 ? limitedY : 0;
      this.setCamera( limitedX, limitedY );
   }

   /**
    * Reads a map name and a hero tile; the next load puts the hero on that tile once.
    */
   public final void readStartPosition( DataInputStream stream ) throws IOException {
      // kept so that a save made before the level is loaded again writes the same name back
      this.mapName = stream.readUTF();
      this.startTileX = stream.readInt();
      this.startTileY = stream.readInt();
      this.hasStartPos = true;
   }

   /**
    * Writes the map name and the hero's tile column and row, in the order readStartPosition reads
    * them back. A hero at (56, 88) with 16-pixel tiles saves 3 and 5.
    */
   public final void saveState( SaveWriter writer ) {
      writer.write( this.context.map.mapName );
      writer.writeInt( this.context.getMainHero().x / tileSize );
      writer.writeInt( this.context.getMainHero().y / tileSize );
   }

   /**
    * While a boss is out on a type 3 level and the quest has not failed, no exit works.
    */
   public final void onTouch( int x, int y, int direction ) {
      if ( this.bossSpawned && LevelProgress.current.type == 3 && !GameConfig.questFailed ) {
         return;
      }

      for ( int i = 0; i < this.hotspots.length; ++i ) {
         UiRect hotspot = this.hotspots[ i ];
         // A zone fires when its lock rules pass, it is enabled, its index equals direction and
         // the point lies inside, edges included. A locked side lets only its own zone through:
         // top 1, bottom 0, left 2, right 3. Zone (128, 192, 80×16) accepts x 128 to 208 and y 192
         // to 208.
         if ( ( !GameConfig.isTopLocked() || i == 1 ) && ( !GameConfig.isBottomLocked() || i == 0 ) && ( !GameConfig.isLeftLocked() || i == 2 ) && ( !GameConfig.isRightLocked() || i == 3 ) && this.hotspotEnabled[ i ] && i == direction && hotspot.x <= x && hotspot.x + hotspot.width >= x && hotspot.y <= y && hotspot.y + hotspot.height >= y ) {
            LevelProgress.selectEntry( i );
            // The map named "bigmap" is not loaded here; the scene state is set to 3 instead.
            if ( !LevelProgress.selected.mapName.equals( "bigmap" ) ) {
               if ( LevelProgress.selected.type == 3 && !GameConfig.compactHud ) {
                  // On the first touch toward a type 3 level with prompts on, two target messages
                  // show and nothing loads; the next touch goes through.
                  if ( GameConfig.promptShown && !this.bossWarningShown ) {
                     SceneActions.addMessage( LevelProgress.getTarget(), true, false );
                     SceneActions.addMessage( LevelProgress.getSecondTarget(), true, false );
                     this.bossWarningShown = true;
                     return;
                  }

                  LevelProgress.confirmEntry( i );
                  // Tile -1, -1 makes load use heroStart.
                  SceneActions.loadMap( this.context.game, LevelProgress.current.mapName, -1, -1 );
                  return;
               } else {
                  LevelProgress.confirmEntry( i );
                  SceneActions.loadMap( this.context.game, LevelProgress.current.mapName, -1, -1 );
                  return;
               }
            } else {
               LevelProgress.confirmEntry( i );
               this.context.state = 3;
            }
         }
      }

   }

   public final void requestRedraw() {
      this.spriteListDirty = true;
   }

   public final void onFlag( boolean flag, int value ) {
   }

   /**
    * Only onTouch and the debug mini-map read this; the marker's visibility stays as initHotspots
    * set it.
    */
   public final void setHotspotEnabled( int index, boolean enabled ) {
      this.hotspotEnabled[ index ] = enabled;
   }

   /**
    * Every element in enemies is cast to Boss. The quest is done once none of them is both
    * active and visible.
    */
   public final void checkBigmapCleared() {
      // An empty enemy list, or one holding only inactive or hidden enemies, sets questDone at
      // once.
      boolean allGone = true;

      for ( int i = 0; i < this.context.enemies.size(); ++i ) {
         Boss enemy = (Boss) this.context.enemies.elementAt( i );
         if ( enemy.active ) {
            if ( enemy.visible ) {
               allGone = false;
               break;
            }
         }
      }

      if ( allGone ) {
         GameConfig.questDone = true;
      }

   }

   /**
    * The questFailed flag is set once no active enemy in enemies is still alive.
    */
   public final void checkBossCleared() {
      // An empty list sets questFailed at once; an inactive enemy never holds it back.
      boolean allDead = true;

      for ( int i = 0; i < this.context.enemies.size(); ++i ) {
         Boss enemy = (Boss) this.context.enemies.elementAt( i );
         if ( enemy.active && !enemy.dead ) {
            allDead = false;
            break;
         }
      }

      if ( allDead ) {
         GameConfig.questFailed = true;
      }

   }
}
