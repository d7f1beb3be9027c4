import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.lcdui.Image;
import java.lang.reflect.Field;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the game from its MIDlet in MicroEmulator, in this JVM and without a
 * window, and drives it through the canvas's key callbacks as a player would.
 */
final class GameRunner
{
   /**
    * Starts the MIDlet with the descriptor, where each of properties ("Key: value") takes the
    * place of the descriptor's line of that key, and waits for its first state.
    */
   static void start(String descriptor, String... properties) throws IOException
   {
      File jad = File.createTempFile("game", ".jad");
      jad.deleteOnExit();
      try (FileWriter out = new FileWriter(jad))
      {
         for (String line : Files.readAllLines(Paths.get(descriptor)))
         {
            boolean replaced = false;
            for (String property : properties)
            {
               replaced |= line.startsWith(property.substring(0, property.indexOf(':') + 1));
            }
            if (!replaced)
            {
               out.write(line + "\n");
            }
         }
         for (String property : properties)
         {
            out.write(property + "\n");
         }
      }
      MainScreen old = MainScreen.instance;
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "GameMidlet"});
      if (!waitFor(() -> MainScreen.instance != old && (MainScreen.state == 115 || MainScreen.state == 127), 10000))
      {
         throw new IllegalStateException("the game did not start");
      }
   }

   interface Condition
   {
      boolean holds();
   }

   static boolean waitFor(Condition condition, long timeoutMs)
   {
      long end = System.currentTimeMillis() + timeoutMs;
      while (System.currentTimeMillis() < end)
      {
         if (condition.holds())
         {
            return true;
         }
         sleep(10);
      }
      return condition.holds();
   }

   /** Waits until the game is in the state. */
   static boolean waitState(int state, long timeoutMs)
   {
      return waitFor(() -> MainScreen.state == state, timeoutMs);
   }

   /** Presses and releases the key of the slot (MainScreen's key slots). */
   static void press(int slot)
   {
      hold(slot, 120);
      sleep(120);
   }

   /** Holds the key of the slot down for ms. */
   static void hold(int slot, long ms)
   {
      int code = GameCanvas.keyCodes[slot];
      MainScreen.instance.keyPressed(code);
      sleep(ms);
      MainScreen.instance.keyReleased(code);
   }

   /** The last frame the game drew. */
   static Image screen()
   {
      Image image = Image.createImage(MainScreen.screenWidth, MainScreen.screenHeight);
      MainScreen.instance.paint(image.getGraphics());
      return image;
   }

   /** Goes from the start to the main menu: sound off, through boot and both splash screens. */
   static void toMenu()
   {
      if (!waitState(115, 5000))
      {
         throw new IllegalStateException("no sound question: " + MainScreen.state);
      }
      press(29);
      if (!waitState(173, 10000))
      {
         throw new IllegalStateException("no splash: " + MainScreen.state);
      }
      press(8);
      waitState(114, 3000);
      press(8);
      if (!waitState(102, 5000))
      {
         throw new IllegalStateException("no menu: " + MainScreen.state);
      }
   }

   /**
    * Quits through the game's own quit and starts it again; the records are kept as a phone keeps
    * its record store (each start of the emulator here has a new one).
    */
   static void restart(String descriptor, String... properties) throws IOException
   {
      byte[][] records = {BaseCanvas.loadRecord(0), BaseCanvas.loadRecord(1)};
      MainScreen.instance.clearKeyState(3);
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainScreen.midlet, 3000);
      start(descriptor, properties);
      for (int i = 0; i < records.length; i++)
      {
         if (records[i] != null)
         {
            BaseCanvas.saveRecord(i, records[i]);
         }
      }
   }

   /** The state asked for last: a dialog shows as state 108 while this is its own number. */
   static int action()
   {
      try
      {
         Field field = MainScreen.class.getDeclaredField("pendingEvent");
         field.setAccessible(true);
         return field.getShort(MainScreen.instance);
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException(e);
      }
   }

   static String text(int id)
   {
      return MainScreen.instance.getText(id);
   }

   /** The text of the dialog shown, its lines joined by spaces. */
   static String dialogText()
   {
      return String.join(" ", PopupDialog.lines);
   }

   /** Moves the selection of the menu shown to the entry with the action, and fires. */
   static void choose(int action)
   {
      SoftMenu menu = SoftMenu.activeMenu != null ? SoftMenu.activeMenu : SoftMenu.currentMenu;
      int index = -1;
      for (int i = 0; i < menu.count; i++)
      {
         index = menu.actions[i] == action ? i : index;
      }
      if (index < 0)
      {
         throw new IllegalStateException("no entry " + action);
      }
      for (int n = 0; n < 20 && menu.getSelected() != index; n++)
      {
         press(menu.getSelected() > index ? 1 : 6);
      }
      press(8);
   }

   /**
    * From the main menu: New game, then the mode (yes to overwriting a saved game); waits for
    * play or another dialog.
    */
   static void newGame(int mode)
   {
      choose(1);
      choose(10 + mode);
      Condition stops = () -> MainScreen.state == 103 || MainScreen.state == 108 || MainScreen.state == 130
            || MainScreen.state == 131;
      waitFor(stops, 20000);
      if (action() == 122)
      {
         press(27);
         waitFor(stops, 20000);
      }
   }

   /** In play, closes each message that opens (with fire) until the condition holds (20 s at most). */
   static boolean closeMessagesUntil(Condition condition)
   {
      return waitFor(() -> {
         if (!condition.holds() && MessageBox.active && MainScreen.state == 103)
         {
            press(8);
         }
         return condition.holds();
      }, 20000);
   }

   static void sleep(long ms)
   {
      try
      {
         Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }
}
