/** The view's centre on the map, kept inside its bounds. */
public final class Camera
{
   static boolean enabled;
   static int maxZoom;
   static int zoom;
   static int minX;
   static int minY;
   static int maxX;
   static int maxY;
   static int viewX;
   static int viewY;

   static void snapTo(short x, short y) {}
   static void follow(short x, short y) {}
}
