import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the canvas, shows it and hands the life-cycle to MainScreen.handleEvent. */
public final class GameMidlet extends MIDlet
{
   private MainScreen screen;

   protected void startApp()
   {
      if(screen == null)
      {
         screen = new MainScreen(this);
         screen.handleEvent(0);
         Display.getDisplay(this).setCurrent(screen);
      }
      else
      {
         screen.handleEvent(5);
      }
   }

   protected void pauseApp()
   {
      screen.handleEvent(1);
   }

   protected void destroyApp(boolean unconditional)
   {
      screen.handleEvent(3);
   }
}
