import java.io.InputStream;
import java.io.InputStreamReader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas engine: the frame loop, the key slots, the texts, text drawing and the bit reader
 * that the level loader reads through.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{
   // Debug inputs. debugKeysEnabled is on while debugEnabled is; each latch is set by its key in
   // play, and '*' then '#' is the debug key sequence (debugTriggered, cheatLatch).
   public static boolean debugKeysEnabled;
   public static boolean key1Latch;
   public static boolean key3Latch;
   public static boolean key7Latch;
   public static boolean key0Latch;
   public static boolean key9Latch;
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

   /** The font that drawText uses; the font art is a placeholder, so it is always a native one. */
   public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

   protected MIDlet hostMidlet;

   private Thread loop;
   private boolean running;
   private Image buffer;
   private long lastFrame;
   private long frameTime;
   private int frameDelay = 50;
   private int interval = 250;
   private boolean repaintRequested;

   // keysDown: held now; keysHit: went down since the last updateKeys; keysNow: this frame's hits
   private final boolean[] keysDown = new boolean[keyCodes.length];
   private final boolean[] keysHit = new boolean[keyCodes.length];
   private final boolean[] keysNow = new boolean[keyCodes.length];

   private String[] texts = new String[0];

   private byte[] bits;
   private int bitPosition;

   public GameCanvas(MIDlet midlet)
   {
      hostMidlet = midlet;
      setFullScreenMode(true);
      ReverseTableInit.initReverseTable();
   }

   public abstract void update();

   public abstract void draw(Graphics g);

   /** 0 start, 1 interrupted, 2 repaint, 3 destroyed, 5 resumed. */
   public void handleEvent(int type)
   {
      if(type == 0 && loop == null)
      {
         running = true;
         loop = new Thread(this);
         loop.start();
      }
      else if(type == 3)
      {
         running = false;
      }
      else if(type == 5)
      {
         requestRepaint();
      }
   }

   public void run()
   {
      lastFrame = System.currentTimeMillis();
      while(running)
      {
         long start = System.currentTimeMillis();
         frameTime = Math.min(start - lastFrame, interval);
         lastFrame = start;
         try
         {
            update();
            if(buffer == null)
            {
               buffer = Image.createImage(getWidth(), getHeight());
            }
            draw(buffer.getGraphics());
            repaintRequested = false;
            repaint();
            serviceRepaints();
         }
         catch(RuntimeException e)
         {
            e.printStackTrace();
         }
         long spent = System.currentTimeMillis() - start;
         try
         {
            Thread.sleep(Math.max(1, frameDelay - spent));
         }
         catch(InterruptedException e)
         {
         }
      }
   }

   protected void paint(Graphics g)
   {
      if(buffer != null)
      {
         g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
   }

   protected void showNotify()
   {
      handleEvent(5);
   }

   protected void hideNotify()
   {
      handleEvent(1);
   }

   public int getScreenWidth()
   {
      return getWidth();
   }

   public int getScreenHeight()
   {
      return getHeight();
   }

   public int getFontHeight()
   {
      return textFont.getHeight();
   }

   /** Milliseconds since the last frame, at most the interval. */
   public long getFrameTime()
   {
      return frameTime;
   }

   public void setTargetFps(int fps)
   {
      frameDelay = 1000 / fps;
   }

   /** The longest frame time that getFrameTime reports. */
   public void setInterval(int ms)
   {
      interval = ms;
   }

   /** The next draw repaints the whole screen. */
   public void requestRepaint()
   {
      repaintRequested = true;
   }

   public boolean isRepaintRequested()
   {
      return repaintRequested;
   }

   /*
    * Keys
    */
   protected void keyPressed(int code)
   {
      int slot = slotOf(code);
      if(slot < 0)
      {
         return;
      }
      synchronized(keysHit)
      {
         keysHit[slot] = true;
         keysDown[slot] = true;
      }
      if(debugEnabled)
      {
         switch(slot)
         {
            case 16:
               key0Latch = true;
               break;
            case 17:
               key1Latch = true;
               break;
            case 19:
               key3Latch = true;
               break;
            case 23:
               key7Latch = true;
               break;
            case 25:
               key9Latch = true;
               break;
            case 10:
               debugKeyState = true;
               armLatch = true;
               return;
            case 3:
               if(debugKeyState)
               {
                  debugTriggered = true;
                  cheatLatch = armLatch;
               }
               break;
            default:
               break;
         }
         debugKeyState = false;
      }
   }

   protected void keyReleased(int code)
   {
      int slot = slotOf(code);
      if(slot >= 0)
      {
         keysDown[slot] = false;
      }
   }

   private static int slotOf(int code)
   {
      for(int slot = 1; slot < keyCodes.length; slot++)
      {
         if(keyCodes[slot] == code)
         {
            return slot;
         }
      }
      return -1;
   }

   /** Takes the keys that went down since the last frame as this frame's. */
   public void updateKeys()
   {
      synchronized(keysHit)
      {
         for(int i = 0; i < keysHit.length; i++)
         {
            keysNow[i] = keysHit[i];
            keysHit[i] = false;
         }
      }
   }

   /** The key of the slot went down in this frame. */
   public boolean isKeyHeld(byte slot)
   {
      return keysNow[slot];
   }

   /** The key of the slot is down, or went down in this frame. */
   public boolean isKeyPressed(byte slot)
   {
      return keysDown[slot] || keysNow[slot];
   }

   public boolean anyKeyPressed()
   {
      for(int i = 0; i < keysNow.length; i++)
      {
         if(keysNow[i])
         {
            return true;
         }
      }
      return false;
   }

   /** Forgets every key, then hands the event on; event 3 ends the MIDlet. */
   public void clearKeyState(int type)
   {
      synchronized(keysHit)
      {
         for(int i = 0; i < keysHit.length; i++)
         {
            keysHit[i] = false;
            keysNow[i] = false;
            keysDown[i] = false;
         }
      }
      handleEvent(type);
      if(type == 3)
      {
         hostMidlet.notifyDestroyed();
      }
   }

   /*
    * Texts: one `id=text` a line, UTF-8, "\n" in a text is a line break.
    */
   public void setLanguage(int id)
   {
      StringBuffer file = new StringBuffer();
      try
      {
         InputStream in = getClass().getResourceAsStream("/" + id);
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         int c;
         while((c = reader.read()) != -1)
         {
            file.append((char)c);
         }
         reader.close();
      }
      catch(Exception e)
      {
         return;
      }
      String[] table = new String[1024];
      int start = 0;
      while(start < file.length())
      {
         int end = file.toString().indexOf('\n', start);
         if(end < 0)
         {
            end = file.length();
         }
         String line = file.toString().substring(start, end).trim();
         int equals = line.indexOf('=');
         if(equals > 0)
         {
            StringBuffer text = new StringBuffer(line.substring(equals + 1));
            StringUtil.replace(text, "\\n", "\n");
            table[Integer.parseInt(line.substring(0, equals))] = text.toString();
         }
         start = end + 1;
      }
      texts = table;
   }

   public String getText(int id)
   {
      return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
   }

   /** Selects a bitmap font's banks; their art is a placeholder, so the plain native font draws. */
   public void setFontImages(ImageBank[] banks)
   {
      textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   }

   /** Draws with the native font of the given style. */
   public void useNativeFont(int style)
   {
      textFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
   }

   public void drawText(Graphics g, String text, int x, int y, int anchor)
   {
      if(text != null)
      {
         g.setFont(textFont);
         g.drawString(text, x, y, anchor);
      }
   }

   /*
    * Bit reader
    */
   public void setBits(byte[] data)
   {
      bits = data;
      bitPosition = 0;
   }

   /** The next count bits as an unsigned number, most significant bit first. */
   public int readBits(int count)
   {
      int value = 0;
      for(int i = 0; i < count; i++)
      {
         int b = bits[bitPosition >> 3] >> (7 - (bitPosition & 7)) & 1;
         value = value << 1 | b;
         bitPosition++;
      }
      return value;
   }

   public boolean readBit()
   {
      return readBits(1) != 0;
   }

   public MIDlet getMidlet()
   {
      return hostMidlet;
   }
}
