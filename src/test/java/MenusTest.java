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
         choose(entry[0]);
         assertTrue("opens " + entry[0], GameRunner.waitState(entry[1], 3000));
         if (entry[2] != 0)
         {
            assertEquals(text(entry[2]), PopupDialog.title);
         }
         GameRunner.press(29);
         assertTrue("back from " + entry[0] + ": " + MainScreen.state, GameRunner.waitState(102, 3000));
      }
      // new game (action 1): the modes up to the highest unlocked one, and mode 0
      choose(1);
      assertEquals(SoftMenu.PAGE_MODES, SoftMenu.currentMenu.page);
      assertEquals(Progress.flags[0][0] + 1, SoftMenu.currentMenu.count);
      GameRunner.press(29);
      assertTrue(GameRunner.waitFor(() -> SoftMenu.currentMenu == SoftMenu.mainMenu, 1000));
      // sound (action 2) on and off again
      boolean music = MainScreen.musicOn;
      choose(2);
      assertTrue(GameRunner.waitFor(() -> MainScreen.musicOn != music, 1000));
      choose(2);
      assertTrue(GameRunner.waitFor(() -> MainScreen.musicOn == music, 1000));
   }

   @Test
   public void b_helpShowsTheKeyNames()
   {
      choose(150);
      assertTrue(GameRunner.waitState(108, 3000));
      String help = dialogText();
      assertTrue(help, help.indexOf(text(315)) >= 0 && help.indexOf(text(317)) >= 0);
      assertTrue(help, help.indexOf("{KEY_") < 0);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(102, 3000));
   }

   @Test
   public void c_aboutShowsTheVersion()
   {
      choose(152);
      assertTrue(GameRunner.waitState(108, 3000));
      String about = dialogText();
      assertTrue(about, about.indexOf(MainScreen.midlet.getAppProperty("MIDlet-Version")) >= 0);
      assertTrue(about, about.indexOf("{VERSION}") < 0);
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
   }

   @Test
   public void d_highScoresShowBothTablesAndReturnToTheirEntry()
   {
      choose(111);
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
      choose(151);
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
      assertTrue(indexOf(140) >= 0);
      choose(153);
      assertTrue(GameRunner.waitState(108, 3000));
      GameRunner.press(27);
      assertTrue(GameRunner.waitFor(() -> text(291).equals(PopupDialog.title), 3000));
      assertFalse(MainScreen.hasSavedGame());
      assertEquals(0, Progress.values[2][0]);
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(102, 3000));
      assertTrue(indexOf(140) < 0);
   }

   @Test
   public void f_pauseMenuEntries()
   {
      choose(1);
      GameRunner.press(8);
      assertTrue("play", GameRunner.waitState(103, 20000));
      GameRunner.press(29);
      assertTrue(GameScreen.paused);
      // help and the main-menu question return to the paused game
      for (int action : new int[] {150, 144})
      {
         choose(SoftMenu.activeMenu, action);
         assertTrue(GameRunner.waitState(108, 3000));
         GameRunner.press(29);
         assertTrue(GameRunner.waitState(103, 3000));
         assertTrue(GameScreen.paused);
      }
      // resume (action 3)
      choose(SoftMenu.activeMenu, 3);
      assertTrue(GameRunner.waitFor(() -> !GameScreen.paused, 1000));
      // pause again, and yes to the main menu
      GameRunner.press(29);
      choose(SoftMenu.activeMenu, 144);
      assertTrue(GameRunner.waitState(108, 3000));
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(102, 10000));
      assertEquals(SoftMenu.mainMenu, SoftMenu.currentMenu);
   }

   @Test
   public void y_moreGamesAsksAndBackReturns()
   {
      choose(128);
      assertTrue(GameRunner.waitState(128, 3000));
      GameRunner.press(29);
      assertTrue("back: " + MainScreen.state, GameRunner.waitState(102, 3000));
   }

   @Test
   public void z_quitAsksAndYesEnds()
   {
      choose(158);
      assertTrue(GameRunner.waitState(108, 3000));
      assertEquals(text(18), PopupDialog.title);
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(113, 3000));
      // the emulator's launcher takes the place of the ended game
      assertTrue(GameRunner.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainScreen.midlet, 3000));
   }

   /** Moves the selection to the entry with the action, with the up and down keys, and fires. */
   private static void choose(int action)
   {
      choose(SoftMenu.currentMenu, action);
   }

   private static void choose(SoftMenu menu, int action)
   {
      int index = indexOf(menu, action);
      assertTrue("no entry " + action, index >= 0);
      for (int n = 0; n < 20 && menu.getSelected() != index; n++)
      {
         GameRunner.press(menu.getSelected() > index ? 1 : 6);
      }
      assertEquals(index, menu.getSelected());
      GameRunner.press(8);
   }

   private static int indexOf(int action)
   {
      return indexOf(SoftMenu.currentMenu, action);
   }

   private static int indexOf(SoftMenu menu, int action)
   {
      for (int i = 0; i < menu.count; i++)
      {
         if (menu.actions[i] == action)
         {
            return i;
         }
      }
      return -1;
   }

   private static String dialogText()
   {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < PopupDialog.lines.length; i++)
      {
         text.append(PopupDialog.lines[i]).append(' ');
      }
      return text.toString();
   }

   private static String text(int id)
   {
      return MainScreen.instance.getText(id);
   }
}
