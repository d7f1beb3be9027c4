import javax.microedition.lcdui.Graphics;

/**
 * The notice of state 109, shown between a finished stage and what follows it: a bar with what
 * comes next (loading the next stage, saving the results, the trial's end). It goes on to the
 * state stored by show on OK, fire or the right soft key, or by itself after a short time.
 */
public final class Notifier
{
   static String okLabel;
   static String backLabel;
   static String warningLabel;
   static String loadingLabel;
   static String savingLabel;
   static String errorLabel;
   static short lineHeight;
   static short top;
   static short textBottom;
   static short height;

   // how long the notice stays without a key, in ms
   private static final int SHOW_TIME = 1500;

   private static short nextState;
   private static int shownTime;

   static void show(short next)
   {
      nextState = next;
      shownTime = 0;
   }

   static void update()
   {
      MainScreen screen = MainScreen.instance;
      shownTime += screen.getFrameTime();
      if(shownTime >= SHOW_TIME
            || screen.anyKeyHeld(MainScreen.fireKeys)
            || screen.isKeyHeld((byte)27)
            || screen.isKeyHeld((byte)29))
      {
         screen.changeState(nextState, false);
      }
   }

   static void draw(Graphics g)
   {
      String label;
      switch(nextState)
      {
         case 131:
            label = warningLabel;
            break;
         case 136:
            label = savingLabel;
            break;
         default:
            label = loadingLabel;
            break;
      }
      // The sizes of boot step 10 suit a bitmap font; the bar grows to the native font's height.
      int fontHeight = MainScreen.instance.getFontHeight();
      int bottom = Math.max(textBottom, top + fontHeight);
      int barHeight = Math.max(height, bottom + top);
      MainScreen.drawBackground(g);
      int y = MainScreen.centerY - (barHeight >> 1);
      g.setColor(0x000000);
      g.fillRect(0, y, MainScreen.screenWidth, barHeight);
      g.setColor(0xFFFFFF);
      g.drawLine(0, y, MainScreen.screenWidth, y);
      g.drawLine(0, y + barHeight - 1, MainScreen.screenWidth, y + barHeight - 1);
      MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte)0));
      g.setColor(MainScreen.colorFor((byte)0));
      MainScreen.instance.drawText(g, label, MainScreen.centerX, y + bottom,
            Graphics.BOTTOM | Graphics.HCENTER);
   }
}
