/** The object models: their modes, first levels and categories, and what the player meets. */
public final class SpriteCounter
{
   static byte[] modes = new byte[35];
   static byte[] minLevels = new byte[35];
   static byte[] categories = new byte[35];

   static void reset() {}
   static void record(int delta, short index) {}
   static void add(int value) {}
}
