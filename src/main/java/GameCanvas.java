import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas engine: the frame loop, the key slots, the texts, text drawing and the bit reader
 * that the level loader reads through.
 */
public abstract class GameCanvas extends Canvas
{
   // debug inputs, set by the key handling when debugEnabled is on
   public static boolean inputReady;
   public static boolean fireLatch;
   public static boolean downLatch;
   public static boolean leftLatch;
   public static boolean pollLatch;
   public static boolean upLatch;
   public static boolean cheatLatch;
   public static boolean armLatch;

   /** Slot -> device key code; filled by ReverseTableInit. */
   public static int[] keyCodes = new int[36];
   public static boolean softKeysReversed;
   public static boolean softKeysSwapped;
   public static int softKeyMargin;
   public static int linkDelay;
   public static boolean debugEnabled;
   public static boolean debugTriggered;
   public static boolean debugKeyState;

   protected MIDlet hostMidlet;

   public GameCanvas(MIDlet midlet)
   {
      hostMidlet = midlet;
   }

   public abstract void update();

   public abstract void draw(Graphics g);

   public void handleEvent(int type) {}
   public int getScreenWidth() { return getWidth(); }
   public int getScreenHeight() { return getHeight(); }
   public int getFontHeight() { return 0; }
   public long getFrameTime() { return 0; }
   public void updateKeys() {}
   public void setTargetFps(int fps) {}
   public void setInterval(int ms) {}
   public void requestRepaint() {}
   public boolean isRepaintRequested() { return false; }
   public void setLanguage(int id) {}
   public String getText(int id) { return ""; }
   public boolean isKeyHeld(byte slot) { return false; }
   public boolean isKeyPressed(byte slot) { return false; }
   public boolean anyKeyPressed() { return false; }
   public void clearKeyState(int type) {}
   public void setBits(byte[] data) {}
   public int readBits(int count) { return 0; }
   public boolean readBit() { return false; }
   public void drawText(Graphics g, String text, int x, int y, int anchor) {}
   public void setFontImages(ImageBank[] banks) {}
   public void useNativeFont(int style) {}
   public MIDlet getMidlet() { return hostMidlet; }
   protected void paint(Graphics g) {}
}
