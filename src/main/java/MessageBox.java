import javax.microedition.lcdui.Graphics;

/**
 * The message box of play: wrapped text shown a page of lineCount lines at a time. GameScreen
 * draws the page's lines and pages on (scrollOffset += lineCount, then advance()); the box is
 * confirmed once its last page is shown, and the next key closes it. A message shown while the
 * box is open follows as further pages.
 */
public final class MessageBox
{
   static StringUtil wrapper;
   static boolean active;
   static boolean closing;
   /** The box waits for a key (set at set-up). */
   static boolean waiting;
   /** The last page is shown. */
   static boolean confirmed;
   static int contentHeight;
   static int lineCount;
   static int textX;
   static int textY;
   static int drawY;
   /** The lines of the page shown ("" past the end of the text). */
   static String[] lines;
   static int innerWidth;
   /** Pages shown of the message so far. */
   static int cursor;
   /** The first line of the page shown. */
   static int scrollOffset;
   static int boxWidth;
   static int boxHeight;
   static int boxX;
   static int boxY;

   /** All the lines of the message. */
   private static String[] text = new String[0];

   static void show(String message)
   {
      String[] wrapped = StringUtil.wrap(message == null ? "" : message, innerWidth - 8);
      if(active && lineCount > 0)
      {
         // appended as new pages, from the page after the last one of the text shown
         int start = (text.length + lineCount - 1) / lineCount * lineCount;
         String[] all = new String[start + wrapped.length];
         System.arraycopy(text, 0, all, 0, text.length);
         for(int i = text.length; i < start; i++)
         {
            all[i] = "";
         }
         System.arraycopy(wrapped, 0, all, start, wrapped.length);
         text = all;
      }
      else
      {
         text = wrapped;
         scrollOffset = 0;
         cursor = 0;
      }
      textX = boxX + 4;
      active = true;
      closing = false;
      waiting = true;
      fill();
   }

   /** Shows the page from scrollOffset. */
   static void advance()
   {
      cursor++;
      fill();
   }

   private static void fill()
   {
      if(lines == null || lines.length != lineCount)
      {
         lines = new String[lineCount];
      }
      for(int i = 0; i < lineCount; i++)
      {
         int line = scrollOffset + i;
         lines[i] = line < text.length ? text[line] : "";
      }
      confirmed = scrollOffset + lineCount >= text.length;
      if(MainScreen.instance != null)
      {
         MainScreen.instance.requestRepaint();
      }
   }

   /** The box's frame and ground; the text and the icons are drawn by GameScreen. */
   static void draw(Graphics g, int x, int y, int width, int height)
   {
      g.setColor(0x000000);
      g.fillRect(x - 1, y - 1, width + 2, height + 2);
      g.setColor(0x1A2A5A);
      g.fillRect(x, y, width, height);
      g.setColor(0xFFFFFF);
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
      g.setColor(0x5A7AC0);
      g.drawRect(x + 3, y + 3, width - 7, height - 7);
   }
}
