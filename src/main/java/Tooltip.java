import javax.microedition.lcdui.Graphics;

/** The screen of state 124, and the tooltip line shown in play. */
public final class Tooltip
{
   static int posX;
   static int posY;
   static int height;
   static boolean visible;
   static String text;

   static void init() {}
   static void update() {}
   static void draw(Graphics g) {}
   static void show(String line) {}
   static void advance(int delta) {}
}
