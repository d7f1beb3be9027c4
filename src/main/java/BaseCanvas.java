import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The platform part of the canvas: records, the descriptor's settings, the trial, links and the
 * debug overlay. Record n of the game is record id n + 1 of the record store.
 */
public abstract class BaseCanvas extends GameCanvas
{
   private static final String STORE = "game";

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

   /** The record's bytes, or null when it does not exist or is empty. */
   static byte[] loadRecord(int index)
   {
      RecordStore store = null;
      try
      {
         store = RecordStore.openRecordStore(STORE, true);
         if(store.getNextRecordID() > index + 1)
         {
            return store.getRecord(index + 1);
         }
      }
      catch(Exception e)
      {
      }
      finally
      {
         close(store);
      }
      return null;
   }

   /** Writes the record, adding empty ones before it as needed; false when it cannot be written. */
   static boolean saveRecord(int index, byte[] data)
   {
      RecordStore store = null;
      try
      {
         store = RecordStore.openRecordStore(STORE, true);
         while(store.getNextRecordID() <= index + 1)
         {
            store.addRecord(null, 0, 0);
         }
         store.setRecord(index + 1, data, 0, data.length);
         return true;
      }
      catch(Exception e)
      {
         return false;
      }
      finally
      {
         close(store);
      }
   }

   private static void close(RecordStore store)
   {
      try
      {
         if(store != null)
         {
            store.closeRecordStore();
         }
      }
      catch(Exception e)
      {
      }
   }

   /**
    * Reads the descriptor's settings: the trial (Trial, Trial-Seconds, Trial-Level-Cap,
    * Trial-Plays, Trial-Message), the links (Link-Mode, Link-URL, Link-Alt-URL, Link-Delay), the
    * soft-key margin (Softkey-Margin) and the debug switch (Debug). The plays left come from
    * record 1 once a play has been counted.
    */
   void loadSettings(MIDlet midlet)
   {
      isTrial = "true".equals(midlet.getAppProperty("Trial"));
      trialSeconds = number(midlet, "Trial-Seconds");
      trialLevelCap = number(midlet, "Trial-Level-Cap");
      maxPlays = number(midlet, "Trial-Plays");
      trialMessage = midlet.getAppProperty("Trial-Message");
      byte[] plays = loadRecord(1);
      playsLeft = plays != null ? Integer.parseInt(new String(plays)) : maxPlays;
      linkMode = number(midlet, "Link-Mode");
      linkUrl = midlet.getAppProperty("Link-URL");
      altLinkUrl = midlet.getAppProperty("Link-Alt-URL");
      linkDelay = number(midlet, "Link-Delay");
      softKeyMargin = number(midlet, "Softkey-Margin");
      debugEnabled = "true".equals(midlet.getAppProperty("Debug"));
      debugKeysEnabled = debugEnabled;
   }

   private static int number(MIDlet midlet, String key)
   {
      String value = midlet.getAppProperty(key);
      return value == null ? 0 : Integer.parseInt(value.trim());
   }

   /** Asks the phone to open the URL. */
   void openUrl(String url)
   {
      try
      {
         hostMidlet.platformRequest(url);
      }
      catch(Exception e)
      {
      }
   }

   /** With debug on, the free memory in the top left corner. */
   static void drawOverlay(Graphics g)
   {
      if(debugEnabled)
      {
         g.setColor(0xFFFF00);
         MainScreen.instance.drawText(g, String.valueOf(Runtime.getRuntime().freeMemory()), 2, 2,
               Graphics.TOP | Graphics.LEFT);
      }
   }
}
