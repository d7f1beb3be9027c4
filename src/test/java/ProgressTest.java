/*
 * Checks save record 0 of the game's record store in five situations: its first writing, the boot
 * check that replaces a damaged copy, a store that fails to save, a stage and hint read back after
 * a restart, and the score table and mode unlock after a full game. Each test starts its own game
 * through GameRunner and reads or writes the record directly with BaseCanvas. It then drives the
 * menus with key codes and checks the resulting state, dialog text and record bytes. playThrough
 * clears every stage with the debug key, so the tests that use it start with the Debug property
 * set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The save data: written, checked at boot, kept across restarts, and the score tables. */
public class ProgressTest
{
   /**
    * Every fresh save is expected to begin with these bytes; the bad-save test alters the last
    * one.
    */
   private static final byte[] HEADER = {8, 1, 1, 5, 5, 16, 1, 1, 2};

   @Test
   public void firstStartWritesAFreshSaveAndTheMenuHasNoContinue() throws Exception
   {
      GameRunner.start("game.jad");
      // Before the menu is reached no record 0 exists; reaching the menu writes it.
      assertEquals(null, BaseCanvas.loadRecord(0));
      GameRunner.toMenu();
      assertArrayEquals(HEADER, Arrays.copyOf(BaseCanvas.loadRecord(0), HEADER.length));
      assertEquals(SoftMenu.PAGE_MAIN, SoftMenu.currentMenu.page);
   }

   @Test
   public void aBadSaveIsReportedAndReplaced() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.toMenu();
      byte[] good = BaseCanvas.loadRecord(0);
      byte[] badHeader = good.clone();
      badHeader[8] = 3;
      // row 5, the language index, after the 28 entries of rows 0..4, each an int and a flag
      byte[] badValue = good.clone();
      // Each entry takes 5 bytes, an int and a flag, so the index is 9 + 140 + 3 = 152, the fourth
      // byte of row 5's first int.
      badValue[HEADER.length + 28 * 5 + 3] = 9;
      for (byte[] bad : new byte[][] {badHeader, badValue})
      {
         // Each bad copy is written into a freshly started game before key 29. The game must then
         // show text 259 and store a record equal to the good one again.
         GameRunner.start("game.jad");
         BaseCanvas.saveRecord(0, bad);
         GameRunner.press(29);
         assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 155, 8000));
         assertEquals(GameRunner.text(259), GameRunner.dialogText());
         assertArrayEquals(good, BaseCanvas.loadRecord(0));
      }
   }

   @Test
   public void aSaveThatCannotBeWrittenIsReportedOnce() throws Exception
   {
      GameRunner.start("game.jad");
      // RMS never hands out a deleted record's ID again, so this add-and-delete leaves the store
      // changed. The test then expects the action 156 dialog reporting the save failure.
      RecordStore store = RecordStore.openRecordStore("game", true);
      store.deleteRecord(store.addRecord(null, 0, 0));
      store.closeRecordStore();
      GameRunner.press(29);
      assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 156, 8000));
      assertEquals(GameRunner.text(261), GameRunner.dialogText());
      // After the report is dismissed, the menu comes up and a new game reaches 103 at once, with
      // no second report.
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(102, 5000));
      GameRunner.newGame(0);
      assertEquals(103, MainScreen.state);
   }

   @Test
   public void aStageAndAHintAreKeptAcrossARestart() throws Exception
   {
      // Debug: true enables key 25, which clears the stage below.
      GameRunner.start("game.jad", "Debug: true");
      GameRunner.toMenu();
      GameRunner.newGame(Progress.MODE_CLASSIC);
      // the crates' hint, once a crate is in view
      GameRunner.closeMessagesUntil(() -> !MessageBox.active);
      int crate = GridMap.objects.length - 1;
      while (GridMap.objects[crate] < 0 || GridMap.objects[crate] > 3)
      {
         crate--;
      }
      // Places the player at the crate's left pixel edge and its vertical centre, using the tile
      // sizes, so the crate comes into view.
      Player2.posX = (crate % GridMap.columns * GridMap.tileWidth) << 6;
      Player2.posY = (crate / GridMap.columns * GridMap.tileHeight + GridMap.halfTileHeight) << 6;
      assertTrue(GameRunner.waitFor(() -> Progress.isSet(4, 1), 3000));
      // the debug key 9 clears the stage
      GameRunner.press(25);
      assertTrue(GameRunner.closeMessagesUntil(() -> MainScreen.state == 109));
      GameRunner.restart("game.jad");
      GameRunner.toMenu();
      // The saved-game menu page after the restart shows that the record survived.
      assertEquals(SoftMenu.PAGE_SAVED, SoftMenu.currentMenu.page);
      // Action 140 continues the saved game. It resumes at stage 1 in classic mode, with unlock1
      // already set so the crate hint counts as shown.
      GameRunner.choose(140);
      assertTrue(GameRunner.waitState(103, 20000));
      assertEquals(1, GameScreen.stageIndex);
      assertEquals(Progress.MODE_CLASSIC, GameScreen.gameMode);
      assertTrue(GridMap.unlock1);
   }

   @Test
   public void theFinalStagePlacesTheScoreAndUnlocksTheNextMode() throws Exception
   {
      GameRunner.start("game.jad", "Debug: true");
      GameRunner.toMenu();
      // Placing a million first in mode 0's table makes the new total rank second, which gives
      // reward 1.
      Progress.values[3][0] = 1000000;
      playThrough(0);
      // mode 0's table: the score ranks second, below the one placed before
      assertEquals(1, GameScreen.reward);
      assertEquals(Spawner.totalScore, Progress.values[3][1]);
      // A finished game leaves nothing to continue.
      assertFalse(MainScreen.hasSavedGame());
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
      // a classic game through its last stage unlocks the challenge mode
      playThrough(Progress.MODE_CLASSIC);
      assertEquals(0, GameScreen.reward);
      GameRunner.press(29);
      // The action 148 dialog includes text 27, and flags[0][0] now holds MODE_CHALLENGE.
      assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 148, 3000));
      assertTrue(GameRunner.dialogText().contains(GameRunner.text(27)));
      assertEquals(Progress.MODE_CHALLENGE, Progress.flags[0][0]);
      assertNotEquals(null, BaseCanvas.loadRecord(0));
   }

   /** A new game of the mode, each stage cleared with the debug key 9, up to the results (137). */
   private static void playThrough(int mode)
   {
      // Each stage must reach 103 with the expected index. Closing open messages first lets key 25
      // reach the game, and the loop moves on once the state leaves 103.
      GameRunner.newGame(mode);
      for (int stage = 0; stage <= LevelData.finalStage; stage++)
      {
         assertTrue(GameRunner.waitState(103, 20000));
         assertEquals(stage, GameScreen.stageIndex);
         GameRunner.closeMessagesUntil(() -> !MessageBox.active);
         GameRunner.press(25);
         assertTrue(GameRunner.closeMessagesUntil(() -> MainScreen.state != 103));
      }
      assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 159, 3000));
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(137, 15000));
   }
}
