import javax.microedition.lcdui.Graphics;

/** Draws the player's effects. */
public final class EffectLayer
{
   static boolean active;
   static boolean ready;
   static SpriteAnimation animator;
   static short[][] frames = new short[4][];
   static int[] frameCounts = new int[8];

   static boolean update() { return true; }
   static void advance(int delta, int x, int y) {}
   static void paint(Graphics g) {}
}
