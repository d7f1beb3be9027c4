/** The view's centre on the map (map pixels), kept inside its bounds. */
public final class Camera
{
   static boolean enabled;
   /** The highest followRate allowed. */
   static int maxFollowRate;
   /** How fast the view follows: the part of the distance covered per call, in 1000ths. */
   static int followRate = 750;
   static int minX;
   static int minY;
   static int maxX;
   static int maxY;
   static int viewX;
   static int viewY;

   /** Centres the view on (x, y) at once. */
   static void snapTo(short x, short y)
   {
      viewX = clamp(x, minX, maxX);
      viewY = clamp(y, minY, maxY);
   }

   /**
    * Moves the view's centre towards (x, y), by followRate / 1000 of the distance and at least 1.
    */
   static void follow(short x, short y)
   {
      if(!enabled)
      {
         return;
      }
      viewX = clamp(viewX + towards(clamp(x, minX, maxX) - viewX), minX, maxX);
      viewY = clamp(viewY + towards(clamp(y, minY, maxY) - viewY), minY, maxY);
   }

   private static int towards(int distance)
   {
      int d = distance * (followRate > 0 ? followRate : 750) / 1000;
      if(d == 0 && distance != 0)
      {
         d = distance > 0 ? 1 : -1;
      }
      return d;
   }

   private static int clamp(int value, int low, int high)
   {
      return value < low ? low : value > high ? high : value;
   }

   /** The map x at the view's left edge. */
   static int left()
   {
      return viewX - GameScreen.centerX;
   }

   /** The map y at the view's top edge. */
   static int top()
   {
      return viewY - GameScreen.centerY;
   }
}
