import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The platform part of the canvas: records, the descriptor's settings, the trial, links and the
 * debug overlay.
 */
public abstract class BaseCanvas extends GameCanvas
{
   static boolean isTrial;
   static long trialSeconds;
   static long lastTrialTick = -1L;
   static long trialElapsed;
   static int trialLevelCap;
   static int playsLeft;
   static int maxPlays;
   static boolean playCounted;
   static String linkUrl;
   static String altLinkUrl;
   static int linkMode;
   static String trialMessage;
   static int rightSoftKeyCode;
   static int leftSoftKeyCode;

   public BaseCanvas(MIDlet midlet)
   {
      super(midlet);
   }

   static byte[] loadRecord(int index) { return null; }
   static boolean saveRecord(int index, byte[] data) { return true; }
   void loadSettings(MIDlet midlet) {}
   void openUrl(String url) {}
   static void drawOverlay(Graphics g) {}
}
