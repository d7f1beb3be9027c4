/**
 * The stage tables. Stage 0 is the tutorial, stages 1..finalStage follow it. Tables marked
 * "per stage >= 1" are indexed by stage - 1. Text ids 450..499 are the levels' own texts.
 */
public final class LevelData
{
   /** Resource id of the tile image (16 x 16 px tiles, tile n at (n - 1) % 4, (n - 1) / 4). */
   static final int TILE_IMAGE = 4096;

   // resource id of each stage file
   static short[] stageDefs = {4100, 4101, 4102};
   // the start direction of each stage (Player2.dir: 0 up, 1 right, 2 down, 3 left)
   static short[] playerStart = {1, 1, 0};
   // the stage's time allowed in seconds, handed to Spawner.setTimeLimit: mode 0, story modes
   static int[] timeLimits = {180, 150, 180};
   static int[] altTimeLimits = {120, 90, 100};
   // per stage >= 1: texts shown in order at the start in classic mode
   static short[][] hintIds = {{460, 461}, {462}};
   // per stage >= 1: text shown after success in classic mode
   static short[] stageHints = {465, 466};
   static int startLevel = 1;
   static int resetValue = 1;
   static int finalStage = 2;
   static int maxLevel = 2;
   // text id of each mode 0..3 and of each stage
   static short[] modeNames = {450, 451, 452, 453};
   static short[] levelNames = {454, 455, 456};

   // per kind 0..20 of multi-cell object: frame in the object sprite (cellData of its origin
   // cell), weight (added up in LevelLoader.totalWeight), width and height in cells
   static short[] blockImages = {
      35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55
   };
   static int[] blockWeights = {
      10, 20, 20, 40, 30, 30, 60, 60, 90, 10, 20, 20, 40, 30, 30, 60, 60, 90, 40, 40, 80
   };
   static byte[] blockSizes = {
      1, 1,  2, 1,  1, 2,  2, 2,  3, 1,  1, 3,  3, 2,  2, 3,  3, 3,
      1, 1,  2, 1,  1, 2,  2, 2,  3, 1,  1, 3,  3, 2,  2, 3,  3, 3,  4, 1,  1, 4,  4, 2
   };

   // set by the level hooks; the play helper draws with them
   // stage image resource id (0 none), tileset value, colour behind the map, colour of empty cells
   static int image;
   static int tileset;
   static int backgroundColor;
   static int fillColor;

   static void setImage(int value)
   {
      image = value;
   }

   static void setTileset(int value)
   {
      tileset = value;
   }

   static void setBackgroundColor(int color)
   {
      backgroundColor = color;
   }

   static void setFillColor(int color)
   {
      fillColor = color;
   }
}
