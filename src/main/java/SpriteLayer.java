import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/** Draws the map and its objects. */
public final class SpriteLayer
{
   static TiledLayer cursor;
   static SpriteAnimation animator;
   static Image image;

   static void init() {}
   static boolean update() { return true; }
   static void advance(int delta, int x, int y) {}
   static void paint(Graphics g) {}
   static void paintOverlay(Graphics g) {}
}
