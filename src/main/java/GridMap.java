/**
 * The cells of the loaded stage. MainScreen's level hooks fill the arrays while LevelLoader reads
 * a stage; the arrays are indexed by cell, x + y * columns. Positions are map pixels.
 */
public final class GridMap
{
   /**
    * cellStates bit set by markVisited once the player has stood on the cell. A switch's cell
    * (models 12..14) is left alone: its state is the switch's own (SpriteCounter toggles 0/1).
    */
   static final byte VISITED = 0x40;

   static int tileWidth;
   static int tileHeight;
   static int halfTileWidth;
   static int halfTileWidthSq;
   static int halfTileHeight;
   static int halfTileHeightSq;
   static int columns;
   static int rows;
   static int cellCount;
   static int mapWidth;
   static int mapHeight;
   static int objectCount;
   // block the player is in (GameScreen's first-visit check), and the one it was in a tick before
   static int scrollX;
   static int mapOffsetY;
   static boolean initialized;
   // some cell changed since the map was last drawn
   static boolean dirty;
   // the player has stood on a cell that holds neither the goal, its ring nor a switch
   static boolean flagO;
   // per block: gem counts, three per block (models 5, 6, 7)
   static byte[] pickupCounts;
   // per block: the cells of its three switches (models 12, 13, 14)
   static int[] switchCells;
   // per block: visited, time bonus (ms), value for SpriteCounter.add (-1 none), has a preset
   static boolean[] sectionFlags;
   static int[] sectionValues;
   static boolean[] sectionPreset;
   static int[] sectionTargets;
   // per cell: image tile (0 none), object data, multi-cell kind, state, object model (-2 none),
   // cell kind (-5 free, -4 object, -2 origin of a multi-cell object, -3 rest of it), blocked
   static short[] tiles;
   static short[] cellData;
   static short[] cellKinds;
   static byte[] blockTypes;
   static byte[] cellStates;
   static byte[] objects;
   static boolean[] blocked;
   // the hint flags, loaded from Progress row 4 by the hooks (bit n in unlockn)
   static boolean unlock0;
   static boolean unlock1;
   static boolean unlock2;
   static boolean unlock4;
   static boolean unlock5;
   static boolean unlock7;
   static boolean unlock8;
   static boolean unlock9;
   static boolean unlock10;
   static boolean unlock11;
   static boolean unlock12;
   static boolean unlock15;

   /** A fresh state: no stage loaded. */
   static void init()
   {
      reset();
      tiles = null;
      cellData = null;
      cellKinds = null;
      blockTypes = null;
      cellStates = null;
      objects = null;
      blocked = null;
      pickupCounts = null;
      switchCells = null;
      sectionFlags = null;
      sectionValues = null;
      sectionPreset = null;
      sectionTargets = null;
      columns = 0;
      rows = 0;
      cellCount = 0;
      mapWidth = 0;
      mapHeight = 0;
   }

   /** Makes the next stage load build the grid anew. */
   static void reset()
   {
      initialized = false;
      tileWidth = 0;
      tileHeight = 0;
      halfTileWidth = 0;
      halfTileWidthSq = 0;
      halfTileHeight = 0;
      halfTileHeightSq = 0;
      objectCount = 0;
      scrollX = 0;
      mapOffsetY = 0;
      dirty = true;
      flagO = false;
   }

   /** The cell at map pixel (x, y); positions off the map count as its nearest edge cell. */
   static int toIndex(int x, int y)
   {
      x = x < 0 ? 0 : (x >= mapWidth ? mapWidth - 1 : x);
      y = y < 0 ? 0 : (y >= mapHeight ? mapHeight - 1 : y);
      return x / tileWidth + y / tileHeight * columns;
   }

   /** Marks the cell under the player (map pixel x, y) as visited. */
   static void markVisited(int delta, int x, int y, int tileId)
   {
      int index = toIndex(x, y);
      if ((cellStates[index] & VISITED) == 0 && (objects[index] < 12 || objects[index] > 14))
      {
         cellStates[index] |= VISITED;
         dirty = true;
      }
   }
}
