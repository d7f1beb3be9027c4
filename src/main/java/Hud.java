import javax.microedition.lcdui.Graphics;

/**
 * The bars above and below the play field, the message icons and the floating text. The top bar
 * shows the time left and the score, the bottom bar the shot, what is left to do and the pause
 * key.
 */
public final class Hud
{
   static short topHeight;
   static short bottomHeight;
   /** The y (screen) of the floating text. */
   static int textY;
   /** Drawn below the message box while more pages follow, and once all is seen. */
   static SpriteAnimation moreIcon;
   static SpriteAnimation doneIcon;
   /** The floating text. */
   static Hud textLayer;

   // the labels (texts 504..508 and 510), read at each stage's start in the language chosen
   private static String timeLabel = "";
   private static String scoreLabel = "";
   private static String fireLabel = "";
   private static String pauseLabel = "";
   private static String gemsLabel = "";
   private static String goalLabel = "";
   private static int clock;

   // the floating text
   private String text;
   private int x;
   private int y;
   private int dx;
   private int dy;
   private int color;
   private int timeLeft;
   private int duration;
   private boolean center;
   private int startX;
   private int startY;

   /** Boot step 7: the bars' sizes, the icons and the floating text. */
   static void init()
   {
      int font = Math.max(MainScreen.fontHeight, 12);
      topHeight = (short)Math.max(20, font + 4);
      bottomHeight = (short)Math.max(20, Math.max(font + 4, MainScreen.menuWidth + 3));
      textY = topHeight + 24;
      textLayer = new Hud();
      load();
   }

   /** Loading step 4: the message box's icons, animations 2 (more) and 3 (read) of sprite 2048. */
   static void load()
   {
      if(moreIcon != null && doneIcon != null)
      {
         return;
      }
      SpriteSet icons = FadeEffect.loadSprite(2048);
      icons.setImages(FadeEffect.loadImages(2051));
      moreIcon = new SpriteAnimation();
      moreIcon.setSprite(icons);
      moreIcon.setAnimation(2);
      doneIcon = new SpriteAnimation();
      doneIcon.setSprite(icons);
      doneIcon.setAnimation(3);
   }

   /** Set-up step 23: the labels, and no floating text. */
   static void reset()
   {
      if(textLayer == null)
      {
         init();
      }
      GameCanvas canvas = MainScreen.instance;
      timeLabel = canvas.getText(504);
      scoreLabel = canvas.getText(505);
      fireLabel = canvas.getText(506);
      pauseLabel = canvas.getText(507);
      gemsLabel = canvas.getText(508);
      goalLabel = canvas.getText(510);
      textLayer.timeLeft = 0;
      clock = 0;
   }

   static void advance(int delta)
   {
      clock += delta;
      if(textLayer != null && textLayer.timeLeft > 0)
      {
         textLayer.timeLeft = Math.max(0, textLayer.timeLeft - delta);
         // dx, dy: pixels a second
         int done = textLayer.duration - textLayer.timeLeft;
         textLayer.x = textLayer.startX + textLayer.dx * done / 1000;
         textLayer.y = textLayer.startY + textLayer.dy * done / 1000;
      }
   }

   static void paint(Graphics g)
   {
      MainScreen screen = MainScreen.instance;
      int w = MainScreen.screenWidth;
      int h = MainScreen.screenHeight;
      int font = screen.getFontHeight();
      screen.setFontBank(MainScreen.normalizeIndex((byte)0));
      // top: the time left, the score
      bar(g, 0, topHeight);
      int left = Spawner.timeLeft();
      int ty = (topHeight - font) >> 1;
      // the last 10 seconds blink red
      boolean low = left < 10000 && GameScreen.actionMode == 0;
      g.setColor(low && (clock >> 8 & 1) == 0 ? 0xFF4040 : 0xFFFFFF);
      screen.drawText(g, timeLabel + " " + Spawner.formatTime(left + (Spawner.stopped ? 0 : 999)), 4, ty, Graphics.TOP | Graphics.LEFT);
      g.setColor(0xFFFFFF);
      screen.drawText(g, scoreLabel + " " + Spawner.score(), w - 4, ty, Graphics.TOP | Graphics.RIGHT);
      // bottom: fire over the left soft key (slot 27) and pause over the right one (slot 29),
      // swapped when the descriptor reverses the soft keys; between them what is left to do
      int by = h - bottomHeight;
      bar(g, by, bottomHeight);
      by += (bottomHeight - font) >> 1;
      boolean swap = GameCanvas.softKeysReversed;
      g.setColor(Spawner.shotReady ? 0xFFE040 : 0x707070);
      screen.drawText(g, fireLabel, swap ? w - 4 : 4, by, Graphics.TOP | (swap ? Graphics.RIGHT : Graphics.LEFT));
      g.setColor(0xFFFFFF);
      screen.drawText(g, pauseLabel, swap ? 4 : w - 4, by, Graphics.TOP | (swap ? Graphics.LEFT : Graphics.RIGHT));
      String goal = GameScreen.isAlternateMode() ? goalLabel : gemsLabel + " " + Math.max(0, Spawner.collectibleCount);
      screen.drawText(g, goal, MainScreen.centerX, by, Graphics.TOP | Graphics.HCENTER);
      // the floating text, with a dark outline so it reads on any ground
      Hud t = textLayer;
      if(t != null && t.timeLeft > 0 && t.text != null)
      {
         // it blinks away in its last 300 ms
         if(t.timeLeft > 300 || (t.timeLeft >> 6 & 1) == 0)
         {
            int anchor = Graphics.TOP | (t.center ? Graphics.HCENTER : Graphics.LEFT);
            g.setColor(t.color == 0 ? 0xFFFFFF : 0x000000);
            screen.drawText(g, t.text, t.x - 1, t.y, anchor);
            screen.drawText(g, t.text, t.x + 1, t.y, anchor);
            screen.drawText(g, t.text, t.x, t.y - 1, anchor);
            screen.drawText(g, t.text, t.x, t.y + 1, anchor);
            g.setColor(t.color);
            screen.drawText(g, t.text, t.x, t.y, anchor);
         }
      }
   }

   /** A dark bar with a light line on its edge towards the field. */
   private static void bar(Graphics g, int y, int height)
   {
      g.setColor(0x000000);
      g.fillRect(0, y, MainScreen.screenWidth, height);
      g.setColor(0x5A6B73);
      g.drawLine(0, y == 0 ? height - 1 : y, MainScreen.screenWidth, y == 0 ? height - 1 : y);
   }

   /**
    * Shows text at (x, y) on the screen, moving dx, dy pixels a second, in color for duration ms
    * (centred on x when center is true). A new text replaces the one shown.
    */
   void showText(String text, int x, int y, int dx, int dy, byte font, int color, int duration, boolean center)
   {
      this.text = text;
      this.x = startX = x;
      this.y = startY = y;
      this.dx = dx;
      this.dy = dy;
      this.color = color;
      this.duration = duration;
      this.timeLeft = duration;
      this.center = center;
   }
}
