/** The player: position in 64ths of a pixel, direction, state and movement. */
public final class Player2
{
   static short startFrame;
   static int minX;
   static int maxX;
   static int minY;
   static int step;
   static int threshold;
   static int animFrame;
   static int counterA;
   static int counterB;
   static int counterC;
   static boolean moving;
   static int posX;
   static int posY;
   static int tileX;
   static int tileY;
   static int dx;
   static int dy;
   static int state;
   static int dir;
   static int tileId;

   static void setFrame(int frame, boolean turn) {}
   static void fire() {}
   static void move(int dt, int dx, int dy) {}
   static void advance(int dt) {}
}
