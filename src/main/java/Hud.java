import javax.microedition.lcdui.Graphics;

/** The bars above and below the play field, the message icons and the floating text. */
public final class Hud
{
   static short topHeight;
   static short bottomHeight;
   static int textY;
   static SpriteAnimation iconA;
   static SpriteAnimation iconB;
   static Hud textLayer;

   static void init() {}
   static void load() {}
   static void reset() {}
   static void advance(int delta) {}
   static void paint(Graphics g) {}

   void showText(String text, int x, int y, int dx, int dy, byte font, int color, int duration, boolean center) {}
}
