import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar of the boot and loading screens: a framed bar that fills from min to max. Each draw
 * paints the whole bar (the loading screens do not redraw the background under it). Image 0 of
 * the pack given with setImages, if any, is drawn over the left end of the bar as its cap.
 */
public final class ProgressBar
{
   static final int HEIGHT = 8;

   private static final int FRAME_COLOR = 0xFFFFFF;
   private static final int EMPTY_COLOR = 0x202830;
   private static final int FILL_COLOR = 0xF0B030;

   private static ImageBank[] images;
   private static int width = 100;
   private static int min;
   private static int max = 1;
   private static int value;

   static void setImages(ImageBank[] banks)
   {
      images = banks;
   }

   static void setWidth(short width)
   {
      ProgressBar.width = Math.max(width, 4);
   }

   static int getWidth()
   {
      return width;
   }

   static void setRange(short min, short max)
   {
      ProgressBar.min = min;
      ProgressBar.max = max;
   }

   static void setValue(int value)
   {
      ProgressBar.value = value;
   }

   /** Draws the bar with its top-left corner at x, y. */
   static void draw(Graphics g, int x, int y)
   {
      int inner = width - 2;
      int done = 0;
      if(max > min)
      {
         int clamped = Math.max(min, Math.min(value, max));
         done = (clamped - min) * inner / (max - min);
      }
      g.setColor(FRAME_COLOR);
      g.drawRect(x, y, width - 1, HEIGHT - 1);
      g.setColor(EMPTY_COLOR);
      g.fillRect(x + 1, y + 1, inner, HEIGHT - 2);
      g.setColor(FILL_COLOR);
      g.fillRect(x + 1, y + 1, done, HEIGHT - 2);
      if(images != null && images.length > 0 && images[0] != null)
      {
         Image cap = images[0].image;
         if(cap != null)
         {
            g.drawImage(cap, x, y + (HEIGHT >> 1), Graphics.VCENTER | Graphics.LEFT);
         }
      }
   }
}
