import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame of a SpriteSet: its parts, drawn around an anchor (the part formats are described in
 * SpriteSet). Flag 1 (MIRROR) mirrors the frame left-right around the anchor.
 */
public final class FrameSprite
{
   static final int MIRROR = 1;

   // part kinds: the first number of each part
   static final int IMAGE = 0;     // image, sx, sy, w, h, dx, dy
   static final int FILL = 1;      // colour, dx, dy, w, h
   static final int TRIANGLE = 2;  // colour, x1, y1, x2, y2, x3, y3
   static final int LABEL = 3;     // text id, dx, dy, horizontal, vertical, px, py, colour, box

   private SpriteSet owner;
   private int[][] parts;
   private int[] box = new int[4];

   FrameSprite(SpriteSet owner, int[][] parts)
   {
      this.owner = owner;
      this.parts = parts;
   }

   /** Fills out with x, y, width and height of the frame around its anchor. */
   void getBounds(int flags, int[] out)
   {
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;
      for(int i = 0; i < parts.length; i++)
      {
         partBox(parts[i], flags);
         if(i == 0 || box[0] < left)
         {
            left = box[0];
         }
         if(i == 0 || box[1] < top)
         {
            top = box[1];
         }
         if(i == 0 || box[0] + box[2] > right)
         {
            right = box[0] + box[2];
         }
         if(i == 0 || box[1] + box[3] > bottom)
         {
            bottom = box[1] + box[3];
         }
      }
      out[0] = left;
      out[1] = top;
      out[2] = right - left;
      out[3] = bottom - top;
   }

   void draw(Graphics g, int x, int y, int flags)
   {
      boolean mirror = (flags & MIRROR) != 0;
      for(int i = 0; i < parts.length; i++)
      {
         int[] part = parts[i];
         switch(part[0])
         {
            case IMAGE:
            {
               if(part[1] >= owner.images.length || owner.images[part[1]] == null)
               {
                  break;
               }
               Image image = owner.images[part[1]].image;
               if(image != null)
               {
                  partBox(part, flags);
                  g.drawRegion(image, part[2], part[3], part[4], part[5],
                        mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                        x + box[0], y + box[1], Graphics.TOP | Graphics.LEFT);
               }
               break;
            }
            case FILL:
               partBox(part, flags);
               g.setColor(part[1]);
               g.fillRect(x + box[0], y + box[1], box[2], box[3]);
               break;
            case TRIANGLE:
            {
               g.setColor(part[1]);
               g.fillTriangle(x + pointX(part[2], mirror), y + part[3], x + pointX(part[4], mirror),
                     y + part[5], x + pointX(part[6], mirror), y + part[7]);
               break;
            }
            case LABEL:
            {
               partBox(part, flags);
               if(part[9] >= 0)
               {
                  g.setColor(part[9]);
                  g.fillRect(x + box[0], y + box[1], box[2], box[3]);
               }
               g.setColor(part[8]);
               MainScreen.instance.drawText(g, text(part[1]), x + box[0] + (box[2] >> 1),
                     y + box[1] + part[7], Graphics.TOP | Graphics.HCENTER);
               break;
            }
            default:
               break;
         }
      }
   }

   /** Puts x, y, width and height of a part (around the anchor) in box. */
   private void partBox(int[] part, int flags)
   {
      boolean mirror = (flags & MIRROR) != 0;
      switch(part[0])
      {
         case IMAGE:
            box[0] = part[6];
            box[1] = part[7];
            box[2] = part[4];
            box[3] = part[5];
            break;
         case FILL:
            box[0] = part[2];
            box[1] = part[3];
            box[2] = part[4];
            box[3] = part[5];
            break;
         case TRIANGLE:
         {
            // the points are mirrored one by one, so the box is found after the mirroring
            int x1 = pointX(part[2], mirror);
            int x2 = pointX(part[4], mirror);
            int x3 = pointX(part[6], mirror);
            int minX = Math.min(x1, Math.min(x2, x3));
            int maxX = Math.max(x1, Math.max(x2, x3));
            int minY = Math.min(part[3], Math.min(part[5], part[7]));
            int maxY = Math.max(part[3], Math.max(part[5], part[7]));
            box[0] = minX;
            box[1] = minY;
            box[2] = maxX - minX + 1;
            box[3] = maxY - minY + 1;
            return;
         }
         default:
         {
            // a label: the box is as big as the text plus the padding, placed by its alignment
            int horizontal = mirror ? 2 - part[4] : part[4];
            box[2] = GameCanvas.textFont.stringWidth(text(part[1])) + (part[6] << 1);
            box[3] = MainScreen.instance.getFontHeight() + (part[7] << 1);
            box[0] = (mirror ? -part[2] : part[2]) - (box[2] * horizontal >> 1);
            box[1] = part[3] - (box[3] * part[5] >> 1);
            return;
         }
      }
      if(mirror)
      {
         box[0] = -box[0] - box[2];
      }
   }

   /** x of a triangle's point; mirrored, pixel column x goes to column -x - 1, as images do. */
   private static int pointX(int x, boolean mirror)
   {
      return mirror ? -x - 1 : x;
   }

   private static String text(int id)
   {
      String text = MainScreen.instance.getText(id);
      return text == null ? "" : text;
   }
}
