/** The cells of the loaded stage. */
public final class GridMap
{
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
   static int scrollX;
   static int mapOffsetY;
   static boolean initialized;
   static boolean dirty;
   static boolean flagO;
   static byte[] pickupCounts;
   static int[] switchCells;
   static boolean[] sectionFlags;
   static int[] sectionValues;
   static boolean[] sectionPreset;
   static int[] sectionTargets;
   static short[] tiles;
   static short[] cellData;
   static short[] cellKinds;
   static byte[] blockTypes;
   static byte[] cellStates;
   static byte[] objects;
   static boolean[] blocked;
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

   static void init() {}
   static void reset() {}
   static int toIndex(int x, int y) { return 0; }
   static void paintArea(int delta, int x, int y, int tileId) {}
}
