import javax.microedition.lcdui.Graphics;

/**
 * The effects over the map: the bursts where an object was taken or broken, and the player's walk
 * into the goal at the end of a won stage.
 */
public final class EffectLayer
{
   /** Bursts are running. */
   static boolean active;
   /** The walk into the goal runs (set by the end chain). */
   static boolean ready;
   /** The player's end animation (frames of the effects sprite). */
   static SpriteAnimation animator;
   /** The frames of the walk into the goal, by direction: 4 frames from 16 + 4 * dir. */
   static short[][] frames = new short[4][];
   /** By direction: [2 * dir] the number of frames, [2 * dir + 1] the first frame's id. */
   static int[] frameCounts = new int[8];

   static final int BURSTS = 4;
   static final int BURST_TIME = 300;
   private static int[] burstCell = new int[BURSTS];
   private static int[] burstColor = new int[BURSTS];
   private static int[] burstTime = new int[BURSTS];
   /** The walk into the goal has started. */
   private static boolean walking;

   /** Set-up steps 5..8: false while the effects' sprites and the animator are still prepared. */
   static boolean update()
   {
      if(Effects.sprite == null)
      {
         Effects.load();
         return false;
      }
      if(animator == null)
      {
         for(int d = 0; d < 4; d++)
         {
            frames[d] = new short[4];
            for(int i = 0; i < 4; i++)
            {
               frames[d][i] = (short)(16 + 4 * d + i);
            }
            frameCounts[d << 1] = frames[d].length;
            frameCounts[(d << 1) + 1] = frames[d][0];
         }
         animator = new SpriteAnimation();
         animator.setSprite(Effects.sprite);
         return false;
      }
      active = false;
      ready = false;
      walking = false;
      for(int i = 0; i < BURSTS; i++)
      {
         burstTime[i] = 0;
      }
      return true;
   }

   /** Starts a burst of color over cell index (replaces the oldest). */
   static void burst(int index, int color)
   {
      int slot = 0;
      for(int i = 1; i < BURSTS; i++)
      {
         if(burstTime[i] < burstTime[slot])
         {
            slot = i;
         }
      }
      burstCell[slot] = index;
      burstColor[slot] = color;
      burstTime[slot] = BURST_TIME;
      active = true;
   }

   static void advance(int delta, int x, int y)
   {
      boolean any = false;
      for(int i = 0; i < BURSTS; i++)
      {
         if(burstTime[i] > 0)
         {
            burstTime[i] = Math.max(0, burstTime[i] - delta);
            any = true;
         }
      }
      if(any)
      {
         active = true;
      }
      if(ready && Player2.state == 5)
      {
         // the end chain waits (phase 7) until this walk clears Player2.moving
         if(!walking)
         {
            walking = true;
            Player2.walkTime = 0;
         }
         Player2.advance(delta);
         // the sequence moves a frame each 200 ms
         if(Player2.walkTime / 200 != (Player2.walkTime - delta) / 200)
         {
            animator.update();
         }
         if(!Player2.moving)
         {
            ready = false;
            walking = false;
         }
      }
   }

   /** The bursts, as rings that grow and go. */
   static void paint(Graphics g)
   {
      if(!active)
      {
         return;
      }
      boolean any = false;
      int w = GridMap.tileWidth;
      int h = GridMap.tileHeight;
      for(int i = 0; i < BURSTS; i++)
      {
         if(burstTime[i] > 0 && GridMap.columns > 0)
         {
            any = true;
            int cx = burstCell[i] % GridMap.columns * w + (w >> 1) - Camera.left();
            int cy = burstCell[i] / GridMap.columns * h + (h >> 1) - Camera.top();
            int r = (w >> 2) + (BURST_TIME - burstTime[i]) * w / BURST_TIME;
            g.setColor(burstColor[i]);
            g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            g.drawArc(cx - r + 2, cy - r + 2, 2 * r - 4, 2 * r - 4, 0, 360);
         }
      }
      if(ready)
      {
         animator.draw(g, (Player2.posX >> 6) - Camera.left(), (Player2.posY >> 6) - Camera.top(), 0);
      }
      active = any;
   }
}
