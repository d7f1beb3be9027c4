/** The stage tables. */
public final class LevelData
{
   static short[] stageDefs = new short[0];
   static short[] playerStart = new short[0];
   static int[] spawnRate = new int[0];
   static int[] spawnsAlt = new int[0];
   static short[][] hintIds = new short[0][];
   static short[] stageHints = new short[0];
   static int startLevel;
   static int resetValue;
   static int finalStage;
   static int maxLevel;
   static short[] modeNames = new short[4];
   static short[] levelNames = new short[0];
   static short[] blockImages = new short[21];
   static int[] blockWeights = new int[21];
   static byte[] blockSizes = new byte[42];

   static void setImage(int value) {}
   static void setTileset(int value) {}
   static void setBackgroundColor(int color) {}
   static void setFillColor(int color) {}
}
