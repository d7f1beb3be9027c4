import javax.microedition.lcdui.Graphics;

/**
 * The dialog of states 108, 115 and the like: a box with a title and wrapped text that scrolls
 * with the up and down keys. The left soft key or fire leads to the next state, the right soft
 * key or clear to the back state; -1 means that choice does nothing. A message (no question)
 * whose next is -1 closes with its back state on either key.
 */
public final class PopupDialog
{
   private static final byte MESSAGE = 0;
   private static final byte QUESTION = 1;
   private static final byte RESULT = 2;
   // the box's frame colour for each kind
   private static final int[] FRAME_COLORS = {0x9D9D9D, 0xFFCC00, 0x33CC66};
   private static final int MARGIN = 6;

   private static byte kind;
   static String title;
   private static byte titleFont;
   static String[] lines = new String[0];
   private static byte textFont;
   private static short next;
   private static short back;
   // the first line shown, and how many lines fit in the box
   private static int first;
   private static int shown;
   private static int blinkTime;

   private static int boxX;
   private static int boxY;
   private static int boxWidth;
   private static int boxHeight;

   /** The box's width from the screen's. */
   static void init()
   {
      boxX = 8;
      boxWidth = MainScreen.screenWidth - 2 * boxX;
   }

   static void showMessage(String title, byte titleFont, String text, byte textFont, short next, short back)
   {
      show(MESSAGE, title, titleFont, text, textFont, next, back);
   }

   static void showQuestion(String title, byte titleFont, String text, byte textFont, short next, short back)
   {
      show(QUESTION, title, titleFont, text, textFont, next, back);
   }

   static void showResult(String title, byte titleFont, String text, byte textFont, short next, short back)
   {
      show(RESULT, title, titleFont, text, textFont, next, back);
   }

   private static void show(byte newKind, String newTitle, byte newTitleFont, String text, byte newTextFont,
         short newNext, short newBack)
   {
      if(boxWidth <= 0)
      {
         init();
      }
      kind = newKind;
      title = newTitle != null && newTitle.length() > 0 ? newTitle : null;
      titleFont = newTitleFont;
      textFont = newTextFont;
      next = newNext;
      back = newBack;
      MainScreen.instance.setFontBank(MainScreen.normalizeIndex(textFont));
      lines = StringUtil.wrap(text == null ? "" : text, boxWidth - 2 * MARGIN);
      int lineHeight = MainScreen.instance.getFontHeight();
      // The box stays above the soft-key bar; longer text scrolls.
      int room = MainScreen.screenHeight - MainScreen.menuWidth - 3 - 2 * MARGIN;
      int fixed = titleHeight() + 2 * MARGIN;
      shown = Math.max(1, Math.min(lines.length, (room - fixed) / lineHeight));
      boxHeight = fixed + shown * lineHeight;
      boxY = Math.max(0, MainScreen.screenHeight - MainScreen.menuWidth - 3 - boxHeight >> 1);
      first = 0;
      blinkTime = 0;
      MainScreen.instance.requestRepaint();
   }

   private static int titleHeight()
   {
      return title == null ? 0 : MainScreen.instance.getFontHeight() + MARGIN;
   }

   static void update(int ticks)
   {
      MainScreen screen = MainScreen.instance;
      if(screen.anyKeyHeld(MainScreen.leftKeys))
      {
         if(first > 0)
         {
            first--;
         }
      }
      else if(screen.anyKeyHeld(MainScreen.rightKeys))
      {
         if(first + shown < lines.length)
         {
            first++;
         }
      }
      else if(screen.anyKeyHeld(MainScreen.fireKeys) || screen.isKeyHeld((byte)27))
      {
         go(kind == MESSAGE && next == -1 ? back : next);
      }
      else if(screen.isKeyHeld((byte)29) || screen.isKeyHeld((byte)4))
      {
         go(back);
      }
   }

   private static void go(short target)
   {
      if(target != -1)
      {
         MainScreen.instance.changeState(target, false);
      }
   }

   /** The scroll arrows blink. */
   static void animate(int ticks)
   {
      blinkTime = (blinkTime + ticks) % 800;
   }

   static void draw(Graphics g)
   {
      MainScreen screen = MainScreen.instance;
      g.setColor(0x000000);
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      g.setColor(FRAME_COLORS[kind]);
      g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
      int y = boxY + MARGIN;
      if(title != null)
      {
         screen.setFontBank(MainScreen.normalizeIndex(titleFont));
         g.setColor(MainScreen.colorFor(titleFont));
         screen.drawText(g, title, MainScreen.centerX, y, Graphics.TOP | Graphics.HCENTER);
         y += titleHeight();
         g.setColor(FRAME_COLORS[kind]);
         g.drawLine(boxX + MARGIN, y - (MARGIN >> 1), boxX + boxWidth - MARGIN, y - (MARGIN >> 1));
      }
      screen.setFontBank(MainScreen.normalizeIndex(textFont));
      g.setColor(MainScreen.colorFor(textFont));
      int lineHeight = screen.getFontHeight();
      // a single line is centred, longer text starts at the left
      for(int i = first; i < lines.length && i < first + shown; i++)
      {
         if(lines.length == 1)
         {
            screen.drawText(g, lines[i], MainScreen.centerX, y, Graphics.TOP | Graphics.HCENTER);
         }
         else
         {
            screen.drawText(g, lines[i], boxX + MARGIN, y, Graphics.TOP | Graphics.LEFT);
         }
         y += lineHeight;
      }
      if(blinkTime < 500)
      {
         int x = boxX + boxWidth - 10;
         g.setColor(0xFFFFFF);
         if(first > 0)
         {
            g.fillTriangle(x, boxY + 8, x + 6, boxY + 8, x + 3, boxY + 3);
         }
         if(first + shown < lines.length)
         {
            int bottom = boxY + boxHeight;
            g.fillTriangle(x, bottom - 8, x + 6, bottom - 8, x + 3, bottom - 3);
         }
      }
   }
}
