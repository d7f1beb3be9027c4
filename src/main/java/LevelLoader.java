import javax.microedition.lcdui.game.TiledLayer;

/** Reads the level files through the canvas's bit reader and calls MainScreen's level hooks. */
public final class LevelLoader
{
   static int section;
   static int subSection;
   static byte tileWidth;
   static byte tileHeight;
   static byte columns;
   static byte rows;
   static byte cellCount;
   static byte[] cells;
   static byte blockColumns;
   static byte blockRows;
   static int blockX;
   static int blockY;
   static byte[] entrance = new byte[2];
   static byte[] exit = new byte[2];
   static byte[] spawnPoints = new byte[8];
   static int spawnCount;
   static int totalWeight;
   static boolean hasPreset;
   static byte presetType;
   static int presetValue;

   static void init() {}
   static void load() {}
   static void load(int stage) {}
   static void loadAt(int x, int y) {}
   static TiledLayer createCursor() { return null; }
   static int index(int x, int y, int columns) { return x + y * columns; }
   static int blockIndex(byte x, byte y, int blockX, int blockY) { return 0; }
   static int toCell(int position, int size) { return 0; }
}
