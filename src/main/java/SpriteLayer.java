import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Draws the map and its objects in the view, and the player over them. The tile art is a
 * placeholder, so the field is also drawn in plain shapes: the stage's colours, blocked cells and
 * one shape per object model.
 */
public final class SpriteLayer
{
   /** The map as a TiledLayer, placed at the view's top-left corner in map pixels. */
   static TiledLayer mapLayer;
   /** The objects' shared animation (animation 0 of the object sprite, when it has one). */
   static SpriteAnimation animator;
   /** The stage's tileset (loaded by the level hook when null). */
   static Image image;
   /** The goal's cell (model 25), or -1. */
   static int goalIndex = -1;
   /** ms of play, for the blinking of shapes. */
   static int clock;

   // used while the level file gives no colours
   static final int BACKGROUND = 0x2E5A3A;
   static final int OUTSIDE = 0x101821;

   /** Loading step 3: the next stage loads its own tileset. */
   static void init()
   {
      image = null;
      mapLayer = null;
   }

   /** Set-up steps 9..19: false while the objects' sprites and the animator are still prepared. */
   static boolean update()
   {
      if(GameObjects.sprite == null)
      {
         GameObjects.load();
         return false;
      }
      if(animator == null)
      {
         animator = new SpriteAnimation();
         animator.setSprite(GameObjects.sprite);
         animator.setAnimation(0);
         return false;
      }
      goalIndex = -1;
      for(int i = 0; i < GridMap.objects.length; i++)
      {
         if(GridMap.objects[i] == SpriteCounter.GOAL)
         {
            goalIndex = i;
         }
      }
      clock = 0;
      return true;
   }

   /** Follows the player at (x, y) with the view and places the map layer at its corner. */
   static void advance(int delta, int x, int y)
   {
      clock += delta;
      Camera.follow((short)x, (short)y);
      if(mapLayer != null)
      {
         mapLayer.setPosition(Camera.left(), Camera.top());
      }
      // an object acts again once the player has left its cell (SpriteCounter.record)
      if(GridMap.toIndex(x, y) != SpriteCounter.lastIndex)
      {
         SpriteCounter.lastIndex = -1;
      }
   }

   /** The map inside the view (the Graphics is at the view's corner). */
   static void paint(Graphics g)
   {
      int left = Camera.left();
      int top = Camera.top();
      int w = GridMap.tileWidth;
      int h = GridMap.tileHeight;
      int vw = GameScreen.viewWidth;
      int vh = GameScreen.viewHeight;
      // behind the map, then its empty cells (a stage without colours gets the defaults)
      boolean colours = LevelData.backgroundColor != 0 || LevelData.fillColor != 0;
      g.setColor(colours ? LevelData.backgroundColor : OUTSIDE);
      g.fillRect(-8, -8, vw + 16, vh + 16);
      g.setColor(colours ? LevelData.fillColor : BACKGROUND);
      g.fillRect(-left, -top, GridMap.mapWidth, GridMap.mapHeight);
      if(mapLayer != null)
      {
         // the map layer sits at the view's corner (left, top): drawn shifted back by twice that
         g.translate(-2 * left, -2 * top);
         mapLayer.paint(g);
         g.translate(2 * left, 2 * top);
      }
      if(w <= 0 || h <= 0 || GridMap.objects == null)
      {
         return;
      }
      int fill = blockedColor(colours ? LevelData.fillColor : BACKGROUND);
      int col0 = Math.max(0, left / w);
      int row0 = Math.max(0, top / h);
      int col1 = Math.min(GridMap.columns - 1, (left + vw) / w);
      int row1 = Math.min(GridMap.rows - 1, (top + vh) / h);
      for(int row = row0; row <= row1; row++)
      {
         for(int col = col0; col <= col1; col++)
         {
            int index = col + row * GridMap.columns;
            int x = col * w - left;
            int y = row * h - top;
            if(GridMap.blocked[index])
            {
               g.setColor(fill);
               g.fillRect(x, y, w, h);
               g.setColor(0x000000);
               g.drawRect(x, y, w - 1, h - 1);
            }
            // the art's place (frames of the object sprite), then the shapes over it
            if(GridMap.cellKinds[index] == -2)
            {
               drawFrame(g, GameObjects.sprite, GridMap.cellData[index], x + (w >> 1), y + (h >> 1));
            }
            if(GridMap.objects[index] != -2)
            {
               drawFrame(g, GameObjects.sprite, GridMap.objects[index], x + (w >> 1), y + (h >> 1));
               paintObject(g, GridMap.objects[index], index, x, y, w, h);
            }
         }
      }
   }

   /** One object of model at the cell drawn at (x, y), w by h. */
   private static void paintObject(Graphics g, int model, int index, int x, int y, int w, int h)
   {
      int cx = x + (w >> 1);
      int cy = y + (h >> 1);
      int r = Math.min(w, h) * 3 >> 3;
      switch(model)
      {
         case 0:
         case 1:
         case 2:
         case 3:
            // crate
            box(g, x, y, w, h, 0xA06A2C, 0x4A2A08);
            g.drawLine(x + 2, y + 2, x + w - 3, y + h - 3);
            g.drawLine(x + w - 3, y + 2, x + 2, y + h - 3);
            break;
         case 4:
            // rock
            g.setColor(0x404040);
            g.fillArc(cx - r - 1, cy - r - 1, 2 * r + 2, 2 * r + 2, 0, 360);
            g.setColor(0x8C8C8C);
            g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            break;
         case 5:
         case 6:
         case 7:
         {
            // gem: a diamond that blinks white now and then
            int[] colors = {0xFF3050, 0x30FF60, 0x40A0FF};
            g.setColor(((clock >> 7) + index) % 12 == 0 ? 0xFFFFFF : colors[model - 5]);
            g.fillTriangle(cx, cy - r, cx - r, cy, cx + r, cy);
            g.fillTriangle(cx, cy + r, cx - r, cy, cx + r, cy);
            break;
         }
         case 12:
         case 13:
         case 14:
            // switch: on is yellow
            g.setColor(0x202020);
            g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            g.setColor(GridMap.cellStates[index] != 0 ? 0xFFE000 : 0x707070);
            g.fillArc(cx - (r >> 1), cy - (r >> 1), r, r, 0, 360);
            break;
         case SpriteCounter.TIME_BOX:
            // time box: a clock on cyan
            box(g, x, y, w, h, 0x20C0E0, 0x004050);
            g.setColor(0xFFFFFF);
            g.drawArc(cx - (r >> 1) - 1, cy - (r >> 1) - 1, r + 2, r + 2, 0, 360);
            g.drawLine(cx, cy, cx, cy - (r >> 1));
            g.drawLine(cx, cy, cx + (r >> 1), cy);
            break;
         case 16:
            // barrel
            g.setColor(0x402000);
            g.fillArc(cx - r - 1, cy - r - 1, 2 * r + 2, 2 * r + 2, 0, 360);
            g.setColor(0xC06020);
            g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            g.setColor(0x402000);
            g.drawArc(cx - (r >> 1), cy - (r >> 1), r, r, 0, 360);
            break;
         case SpriteCounter.POWER_BOX:
            // power box: a plus on yellow
            box(g, x, y, w, h, 0xFFD020, 0x604000);
            g.fillRect(cx - 1, y + 3, 3, h - 6);
            g.fillRect(x + 3, cy - 1, w - 6, 3);
            break;
         case 18:
            // arrow tile
            g.setColor(0xD0D0A0);
            g.fillTriangle(cx, y + 2, x + 2, y + h - 3, x + w - 3, y + h - 3);
            break;
         case 19:
            // wall: bricks
            box(g, x, y, w, h, 0xA03828, 0x401008);
            g.drawLine(x + 1, cy, x + w - 2, cy);
            g.drawLine(cx, y + 1, cx, cy);
            g.drawLine(x + (w >> 2), cy, x + (w >> 2), y + h - 2);
            break;
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
            // block that can be pushed
            box(g, x, y, w, h, 0x7050C0 + (model - 20) * 0x101000, 0x201040);
            g.drawRect(x + 3, y + 3, w - 7, h - 7);
            break;
         case SpriteCounter.GOAL:
            // the goal: a gate that glows
            g.setColor((clock >> 8 & 1) == 0 ? 0x20E060 : 0x80FFB0);
            g.fillRect(x, y, w, h);
            g.setColor(0x000000);
            g.fillRect(x + 3, y + 4, w - 6, h - 4);
            g.fillArc(x + 3, y + 1, w - 6, 8, 0, 180);
            break;
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
            // the ring around the goal
            g.setColor(0x80FF80);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
            break;
         default:
            g.setColor(0xFFFFFF);
            g.fillRect(cx - 1, cy - 1, 3, 3);
            break;
      }
   }

   /** Frame frame of sprite (when it has one) with its anchor at (x, y). */
   static void drawFrame(Graphics g, SpriteSet sprite, int frame, int x, int y)
   {
      if(sprite != null && frame >= 0 && frame < sprite.getFrameCount())
      {
         sprite.getFrame(frame).draw(g, x, y, 0);
      }
   }

   /** Blocked cells: the empty cells' colour at half brightness, or grey on a dark ground. */
   private static int blockedColor(int empty)
   {
      int dark = (empty >> 1) & 0x7F7F7F;
      return dark < 0x181818 ? 0x606060 : dark;
   }

   /** A filled square inset by 1 with a border; leaves the border colour set. */
   private static void box(Graphics g, int x, int y, int w, int h, int color, int border)
   {
      g.setColor(color);
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(border);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
   }

   /** The player over the map, and the cell a shot would hit while one is ready. */
   static void paintOverlay(Graphics g)
   {
      int x = (Player2.posX >> 6) - Camera.left();
      int y = (Player2.posY >> 6) - Camera.top();
      int w = GridMap.tileWidth;
      int h = GridMap.tileHeight;
      if(Spawner.shotReady && Player2.state == 0 && GameScreen.actionMode == 0 && w > 0 && h > 0)
      {
         int col = (Player2.posX >> 6) / w + (Player2.dir == Player2.RIGHT ? 1 : Player2.dir == Player2.LEFT ? -1 : 0);
         int row = (Player2.posY >> 6) / h + (Player2.dir == Player2.DOWN ? 1 : Player2.dir == Player2.UP ? -1 : 0);
         g.setColor((clock >> 7 & 1) == 0 ? 0xFFFFFF : 0xFF4040);
         g.drawRect(col * w - Camera.left(), row * h - Camera.top(), w - 1, h - 1);
      }
      Player2.paint(g, x, y);
   }
}
