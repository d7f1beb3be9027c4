import javax.microedition.lcdui.Graphics;

/** The message box of play: wrapped text shown a page at a time. */
public final class MessageBox
{
   static StringUtil wrapper;
   static boolean active;
   static boolean closing;
   static boolean waiting;
   static boolean confirmed;
   static int contentHeight;
   static int lineCount;
   static int textX;
   static int textY;
   static int drawY;
   static String[] lines;
   static int innerWidth;
   static int cursor;
   static int scrollOffset;
   static int boxWidth;
   static int boxHeight;
   static int boxX;
   static int boxY;

   static void show(String text) {}
   static void advance() {}
   static void draw(Graphics g, int x, int y, int width, int height) {}
}
