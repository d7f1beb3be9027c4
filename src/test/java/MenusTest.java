import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menus and their dialogs, played from the main menu with the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{
   @BeforeClass
   public static void toMenu() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.toMenu();
   }

   @Test
   public void a_eachEntryOpensItsScreenAndBackReturns()
   {
      // entry's action, the state it opens, the title of its dialog (0: not a dialog)
      int[][] entries = {
         {150, 108, 16}, {151, 108, 17}, {152, 108, 14}, {158, 108, 18}, {153, 108, 30},
         {124, 124, 0}, {111, 111, 0}
      };
      for (int[] entry : entries)
      {
         GameRunner.choose(entry[0]);
         assertTrue("opens " + entry[0], GameRunner.waitState(entry[1], 3000));
         if (entry[2] != 0)
         {
            assertEquals(GameRunner.text(entry[2]), PopupDialog.title);
         }
         GameRunner.press(29);
         assertTrue("back from " + entry[0] + ": " + MainScreen.state, GameRunner.waitState(102, 3000));
      }
      // new game (action 1): the modes up to the highest unlocked one, and mode 0
      GameRunner.choose(1);
      assertEquals(SoftMenu.PAGE_MODES, SoftMenu.currentMenu.page);
      assertEquals(Progress.flags[0][0] + 1, SoftMenu.currentMenu.count);
      GameRunner.press(29);
      assertTrue(GameRunner.waitFor(() -> SoftMenu.currentMenu == SoftMenu.mainMenu, 1000));
      // sound (action 2) on and off again
      boolean music = MainScreen.musicOn;
      GameRunner.choose(2);
      assertTrue(GameRunner.waitFor(() -> MainScreen.musicOn != music, 1000));
      GameRunner.choose(2);
      assertTrue(GameRunner.waitFor(() -> MainScreen.musicOn == music, 1000));
   }

   @Test
   public void b_helpShowsTheKeyNames()
   {
      GameRunner.choose(150);
      assertTrue(GameRunner.waitState(108, 3000));
      String help = GameRunner.dialogText();
      assertTrue(help, help.indexOf(GameRunner.text(315)) >= 0 && help.indexOf(GameRunner.text(317)) >= 0);
      assertTrue(help, help.indexOf("{KEY_") < 0);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(102, 3000));
   }

   @Test
   public void c_aboutShowsTheVersion()
   {
      GameRunner.choose(152);
      assertTrue(GameRunner.waitState(108, 3000));
      String about = GameRunner.dialogText();
      assertTrue(about, about.indexOf(MainScreen.midlet.getAppProperty("MIDlet-Version")) >= 0);
      assertTrue(about, about.indexOf("{VERSION}") < 0);
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
   }

   @Test
   public void d_highScoresShowBothTablesAndReturnToTheirEntry()
   {
      GameRunner.choose(111);
      assertTrue(GameRunner.waitState(111, 3000));
      assertEquals(0, ResultScreen.selection);
      // the table draws (the game loop would only print a failure)
      MainScreen.instance.draw(Image.createImage(240, 320).getGraphics());
      // right turns to mode 0's table, left back
      GameRunner.press(5);
      assertTrue(GameRunner.waitFor(() -> ResultScreen.selection == 1, 1000));
      GameRunner.press(2);
      assertTrue(GameRunner.waitFor(() -> ResultScreen.selection == 0, 1000));
      GameRunner.press(4);
      assertTrue(GameRunner.waitState(102, 3000));
      // page 17: the main menu with its high scores entry selected
      SoftMenu menu = SoftMenu.currentMenu;
      assertEquals(111, menu.actions[menu.getSelected()]);
   }

   @Test
   public void e_resetAsksThenResetsAndContinueGoes()
   {
      // a saved game shows continue once the menu opens again
      Progress.values[0][0] = 1;
      Progress.values[2][0] = 500;
      GameRunner.choose(151);
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
      assertEquals(SoftMenu.PAGE_SAVED, SoftMenu.currentMenu.page);
      GameRunner.choose(153);
      assertTrue(GameRunner.waitState(108, 3000));
      GameRunner.press(27);
      assertTrue(GameRunner.waitFor(() -> GameRunner.text(291).equals(PopupDialog.title), 3000));
      assertFalse(MainScreen.hasSavedGame());
      assertEquals(0, Progress.values[2][0]);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(102, 3000));
      assertEquals(SoftMenu.PAGE_MAIN, SoftMenu.currentMenu.page);
   }

   @Test
   public void f_pauseMenuEntries()
   {
      GameRunner.choose(1);
      GameRunner.press(8);
      assertTrue("play", GameRunner.waitState(103, 20000));
      GameRunner.press(29);
      assertTrue(GameScreen.paused);
      // help and the main-menu question return to the paused game
      for (int action : new int[] {150, 144})
      {
         GameRunner.choose(action);
         assertTrue(GameRunner.waitState(108, 3000));
         GameRunner.press(29);
         assertTrue(GameRunner.waitState(103, 3000));
         assertTrue(GameScreen.paused);
      }
      // resume (action 3)
      GameRunner.choose(3);
      assertTrue(GameRunner.waitFor(() -> !GameScreen.paused, 1000));
      // pause again, and yes to the main menu
      GameRunner.press(29);
      GameRunner.choose(144);
      assertTrue(GameRunner.waitState(108, 3000));
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(102, 10000));
      assertEquals(SoftMenu.mainMenu, SoftMenu.currentMenu);
   }

   @Test
   public void y_moreGamesAsksAndBackReturns()
   {
      GameRunner.choose(128);
      assertTrue(GameRunner.waitState(128, 3000));
      GameRunner.press(29);
      assertTrue("back: " + MainScreen.state, GameRunner.waitState(102, 3000));
   }

   @Test
   public void z_quitAsksAndYesEnds()
   {
      GameRunner.choose(158);
      assertTrue(GameRunner.waitState(108, 3000));
      assertEquals(GameRunner.text(18), PopupDialog.title);
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(113, 3000));
      // the emulator's launcher takes the place of the ended game
      assertTrue(GameRunner.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainScreen.midlet, 3000));
   }






}
