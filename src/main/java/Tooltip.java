import javax.microedition.lcdui.Graphics;

/**
 * Two things: the tips screen of state 124 (a page of game tips that scrolls with the up and down
 * keys; OK or fire shows the next part, at the end or on Back it returns to the menu), and the
 * tooltip line of play, whose text runs in from the right edge and hides once it has passed.
 */
public final class Tooltip
{
   // the in-play line: x in 64ths of a pixel, y and height set by GameScreen
   static int posX;
   static int posY;
   static int height;
   static boolean visible;
   static String text;

   // 64ths of a pixel the line moves each ms: about 62 px a second
   private static final int SPEED = 4;

   // the tips screen
   private static String[] lines = new String[0];
   private static int first;
   private static int rows;

   static void init()
   {
      MainScreen screen = MainScreen.instance;
      screen.setFontBank(MainScreen.normalizeIndex((byte)0));
      lines = StringUtil.wrap(MainScreen.expandKeyTags(screen.getText(412)), MainScreen.screenWidth - 20);
      int lineHeight = screen.getFontHeight();
      rows = (MainScreen.screenHeight - (SoftMenu.itemHeight + 4) - MainScreen.menuWidth - 3 - 8) / lineHeight;
      if(rows < 1)
      {
         rows = 1;
      }
      first = 0;
   }

   static void update()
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
         if(first + rows < lines.length)
         {
            first++;
         }
      }
      else if(screen.anyKeyHeld(MainScreen.fireKeys) || screen.isKeyHeld((byte)27))
      {
         if(first + rows < lines.length)
         {
            first = Math.min(first + rows, lines.length - rows);
         }
         else
         {
            screen.changeState((short)102, false);
         }
      }
      else if(screen.isKeyHeld((byte)29) || screen.isKeyHeld((byte)4))
      {
         screen.changeState((short)102, false);
      }
   }

   /** The tips (MainScreen has drawn the background). */
   static void draw(Graphics g)
   {
      MainScreen screen = MainScreen.instance;
      SoftMenu.draw(g, screen.getText(405));
      screen.setFontBank(MainScreen.normalizeIndex((byte)0));
      g.setColor(MainScreen.colorFor((byte)0));
      int top = SoftMenu.itemHeight + 4 + 4;
      int y = top;
      for(int i = first; i < lines.length && i < first + rows; i++)
      {
         screen.drawText(g, lines[i], 10, y, Graphics.TOP | Graphics.LEFT);
         y += screen.getFontHeight();
      }
      int x = MainScreen.screenWidth - 10;
      g.setColor(0xFFFFFF);
      if(first > 0)
      {
         g.fillTriangle(x, top + 6, x + 6, top + 6, x + 3, top);
      }
      if(first + rows < lines.length)
      {
         g.fillTriangle(x, y - 6, x + 6, y - 6, x + 3, y);
      }
   }

   /** Shows line in play, running in from the right edge. */
   static void show(String line)
   {
      text = line;
      posX = MainScreen.screenWidth << 6;
      visible = true;
   }

   /** Moves the line on by delta ms; it hides once it has left the screen on the left. */
   static void advance(int delta)
   {
      if(!visible)
      {
         return;
      }
      posX -= delta * SPEED;
      if(text == null || (posX >> 6) + GameCanvas.textFont.stringWidth(text) < 0)
      {
         visible = false;
      }
   }
}
