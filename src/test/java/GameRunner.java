import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Test harness: starts the game from its MIDlet in MicroEmulator, in this JVM and without a
 * window, and drives it through the canvas's key callbacks as a player would.
 */
final class GameRunner
{
   /** Starts the MIDlet with the descriptor and waits for its first state. */
   static void start(String descriptor, String... extraProperties) throws IOException
   {
      File jad = File.createTempFile("game", ".jad");
      jad.deleteOnExit();
      try (FileWriter out = new FileWriter(jad))
      {
         out.write(new String(Files.readAllBytes(Paths.get(descriptor)), "UTF-8"));
         for (String property : extraProperties)
         {
            out.write(property + "\n");
         }
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "GameMidlet"});
      if (!waitFor(() -> MainScreen.instance != null && MainScreen.state != 0, 10000))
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
