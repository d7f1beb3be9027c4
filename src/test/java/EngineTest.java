/*
 * Runs the game from a new emulator start through its opening states and checks the state numbers,
 * dialog text and MainScreen statics on the way. Each test calls GameRunner.start, which returns
 * only once the game has reached state 115 or 127, and then presses keys by their slot number. The
 * tests read the game through its shared static fields, and read one private field by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start up to the menu: the sound question, boot, splashes, the language picker, quitting. */
public class EngineTest
{
   @Test
   public void soundQuestionYesThenBootSplashesAndMenu() throws Exception
   {
      GameRunner.start("game.jad");
      assertTrue(GameRunner.waitState(115, 3000));
      assertEquals(GameRunner.text(73), GameRunner.dialogText());
      assertEquals(1, MainScreen.leftKeyAction);
      assertEquals(2, MainScreen.rightKeyAction);
      // Slot 27 answers the question so that musicOn becomes true.
      GameRunner.press(27);
      assertTrue(MainScreen.musicOn);
      // boot holds for 2 s while its bar runs, then the two splash screens lead to the menu
      assertTrue(GameRunner.waitState(101, 1000));
      assertTrue(GameRunner.waitState(173, 5000));
      assertTrue(GameRunner.waitState(114, 3000));
      assertTrue(GameRunner.waitState(102, 3000));
      assertTrue(MainScreen.musicOn);
   }

   @Test
   public void pickerChoosesTheLanguageOfTheTexts() throws Exception
   {
      // This property takes the place of the descriptor's Glu-Locale line, and the game then opens
      // the picker (state 127) instead of the question.
      GameRunner.start("game.jad", "Glu-Locale: multi");
      assertTrue(GameRunner.waitState(127, 3000));
      // Slot 6 moves the selection down and slot 1 up, as GameRunner.choose uses them, so this
      // ends one entry below the start before slot 8 fires.
      GameRunner.press(6);
      GameRunner.press(6);
      GameRunner.press(1);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(115, 3000));
      String french = null;
      // The last line that starts with "73=" wins; if no line does, french stays null.
      for (String line : Files.readAllLines(Paths.get("src/main/resources/1029")))
      {
         french = line.startsWith("73=") ? line.substring(3) : french;
      }
      assertEquals(french, GameRunner.text(73));
      assertEquals(french, GameRunner.dialogText());
      assertNotEquals(GameRunner.text(73), "");
   }

   @Test
   public void clearKeyQuitsAtBootTheQuestionAndThePicker() throws Exception
   {
      GameRunner.start("game.jad");
      // Slot 29 at the question leads to boot; each later assertEnds press of slot 4 then quits
      // from boot, the question and the picker in turn.
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(101, 1000));
      assertEnds();
      GameRunner.start("game.jad");
      assertEnds();
      GameRunner.start("game.jad", "Glu-Locale: multi");
      assertEnds();
   }

   private static void assertEnds()
   {
      GameRunner.press(4);
      assertTrue(GameRunner.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainScreen.midlet, 3000));
   }

   @Test
   public void showingRestartsTheMusicLaterAndHidingPausesPlay() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.press(27);
      GameRunner.waitState(173, 5000);
      GameRunner.press(8);
      GameRunner.waitState(114, 3000);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(102, 3000));
      // music that an interruption stopped starts again 500 ms after the return
      Field delay = MainScreen.class.getDeclaredField("timeoutCounter");
      delay.setAccessible(true);
      MainScreen.instance.hideNotify();
      MainScreen.instance.showNotify();
      assertTrue(delay.getInt(null) > 250);
      assertTrue(GameRunner.waitFor(() -> {
         try
         {
            return delay.getInt(null) == -1;
         }
         catch (IllegalAccessException e)
         {
            return false;
         }
      }, 1000));
      assertEquals(0, MainScreen.activeSoundId);
      // in play, hiding pauses the stage under its pause menu
      GameRunner.newGame(0);
      assertTrue(GameRunner.waitState(103, 1000));
      MainScreen.instance.hideNotify();
      MainScreen.instance.showNotify();
      assertTrue(GameScreen.paused);
      assertTrue(GameRunner.waitFor(() -> SoftMenu.activeMenu != null, 1000));
   }
}
