package unnamed;

/**
 * Where the player is inside a level. The statics hold the level and its grid of cells; each
 * instance is one cell. A cell's exits are open towards the neighbours the grid gives it.
 */
public final class LevelProgress {

   // 0 bottom, 1 top, 2 left, 3 right; 1 means open
   public int[] exits = new int[ 4 ];

   // 3 is a boss room, 500 the way out to the world map ("bigmap")
   public int type;

   public String mapName;

   public int progress;

   // spawn codes of the cell, copied to spawnCodes when it becomes current
   public int[] codes;

   public static int level;

   public static int stage;

   public static LevelProgress[][] grid;

   public static int row;

   public static int column;

   public static LevelProgress current;

   public static LevelProgress selected;

   // The cell left (prev) and the cell entered (entry); MapScreen2 places the hero from them.
   public static int prevColumn;

   public static int prevRow;

   public static int entryColumn;

   public static int entryRow;

   public static int[] spawnCodes;

   /**
    * STAGES, STARTS and LEVELS are all indexed by level, so each needs the same five entries.
    */
   private static final int[] STAGES = { 0, 1, 2, 19, 4 };

   // the column of row 0 each level starts in
   private static final int[] STARTS = { 2, 1, 1, 1, 1 };

   /**
    * LEVELS is indexed as [level][row][column]. A null entry is a place with no cell.
    */
   private static final LevelProgress[][][] LEVELS = {
      { { cell( "bigmap", 500, 0, null ), cell( "map2", 0, 0, new int[] { 103 } ), cell( "map1", 0, 0, new int[] { 102 } ) } },
      { { cell( "bigmap", 500, 0, null ), cell( "map5", 0, 1, new int[] { 102, 201 } ), cell( "map7", 0, 1, new int[] { 203 } ) },
        { null, cell( "map8", 3, 1, new int[] { 4601, 102 } ), null } },
      { { cell( "map9", 0, 2, new int[] { 104 } ), cell( "map6", 0, 2, new int[] { 202 } ), cell( "bigmap", 500, 0, null ) } },
      { { cell( "bigmap", 500, 0, null ), cell( "map13", 0, 3, null ) } },
      { { cell( "bigmap", 500, 0, null ), cell( "map15", 0, 6, new int[] { 103 } ), cell( "map16", 3, 6, new int[] { 4701 } ) } } };

   private static LevelProgress cell( String mapName, int type, int progress, int[] codes ) {
      LevelProgress cell = new LevelProgress();
      cell.mapName = mapName;
      cell.type = type;
      cell.progress = progress;
      // A null code list becomes an empty array, so spawnCodes never ends up null.
      cell.codes = codes == null ? new int[ 0 ] : codes;
      return cell;
   }

   static {
      // This needs LEVELS to be built already, so it must stay below that field. Static parts run
      // in textual order.
      setProgress( 0 );
   }

   /**
    * Enters the level levelIndex at its first cell, as if coming from the neighbouring world-map cell.
    */
   public static void setProgress( int levelIndex ) {
      level = levelIndex;
      stage = STAGES[ levelIndex ];
      grid = LEVELS[ levelIndex ];
      for ( int r = 0; r < grid.length; ++r ) {
         for ( int c = 0; c < grid[ r ].length; ++c ) {
            if ( grid[ r ][ c ] != null ) {
               // The cells are shared static objects, so their exits are worked out again each
               // time a level is entered.
               grid[ r ][ c ].exits[ 0 ] = neighbour( r, c, 0 ) != null ? 1 : 0;
               grid[ r ][ c ].exits[ 1 ] = neighbour( r, c, 1 ) != null ? 1 : 0;
               grid[ r ][ c ].exits[ 2 ] = neighbour( r, c, 2 ) != null ? 1 : 0;
               grid[ r ][ c ].exits[ 3 ] = neighbour( r, c, 3 ) != null ? 1 : 0;
            }
         }
      }

      row = 0;
      column = STARTS[ levelIndex ];
      current = grid[ row ][ column ];
      selected = current;
      spawnCodes = current.codes;
      entryColumn = column;
      entryRow = row;
      prevColumn = column;
      prevRow = row;
      // prevColumn points at an adjacent bigmap cell, the left one first. Example: level 2 starts
      // at column 1, and the bigmap at column 2 makes prevColumn 2.
      if ( column > 0 && grid[ row ][ column - 1 ] != null && grid[ row ][ column - 1 ].type == 500 ) {
         prevColumn = column - 1;
      } else if ( column + 1 < grid[ row ].length && grid[ row ][ column + 1 ] != null && grid[ row ][ column + 1 ].type == 500 ) {
         prevColumn = column + 1;
      }
   }

   /**
    * Direction 0 goes down a row, 1 goes up a row, 2 goes left, and any other value goes right.
    */
   private static LevelProgress neighbour( int r, int c, int dir ) {
      if ( dir == 0 ) {
         ++r;
      } else if ( dir == 1 ) {
         --r;
      } else if ( dir == 2 ) {
         --c;
      } else {
         ++c;
      }

      // The row is checked before grid[r] is read. An empty neighbour comes back as null, the same
      // as one off the grid.
      if ( r < 0 || c < 0 || r >= grid.length || c >= grid[ r ].length ) {
         return null;
      }

      return grid[ r ][ c ];
   }

   public static void selectEntry( int dir ) {
      // selected becomes null when there is no cell in that direction.
      selected = neighbour( row, column, dir );
   }

   /**
    * Moves to the neighbour in dir and remembers the cell left.
    */
   public static void confirmEntry( int dir ) {
      // The dir passed in must lead to a cell whose exit is 1, because the row and column change
      // before that cell is read.
      prevColumn = column;
      prevRow = row;
      if ( dir == 0 ) {
         ++row;
      } else if ( dir == 1 ) {
         --row;
      } else if ( dir == 2 ) {
         --column;
      } else {
         ++column;
      }

      entryColumn = column;
      entryRow = row;
      current = grid[ row ][ column ];
      selected = current;
      spawnCodes = current.codes;
   }

   /**
    * A script's map change: the cell of that map in this level becomes the current one.
    */
   public static void enterMap( String mapName ) {
      // The first match in row order wins. A name not found in this level changes nothing.
      for ( int r = 0; r < grid.length; ++r ) {
         for ( int c = 0; c < grid[ r ].length; ++c ) {
            if ( grid[ r ][ c ] != null && mapName.equals( grid[ r ][ c ].mapName ) ) {
               prevColumn = column;
               prevRow = row;
               row = r;
               column = c;
               entryColumn = column;
               entryRow = row;
               current = grid[ row ][ column ];
               selected = current;
               spawnCodes = current.codes;
               return;
            }
         }
      }
   }

   public static String getTarget() {
      return "前方有强敌把守";
   }

   public static String getSecondTarget() {
      return "进入后击败它才能离开";
   }
}
