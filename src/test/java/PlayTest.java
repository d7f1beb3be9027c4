/*
 * Drives one classic game through a headless runner, reading and setting the game's static fields
 * directly to check hints, movement, firing, pause, the time-out retry and the stage results. All
 * tests share the single game that newGame starts once. The name-ascending order makes each test
 * begin where the one before left off: a through d play in the tutorial stage, e lets the time run
 * out twice and ends on the retry's second answer, and f waits for state 102 and starts a fresh
 * game for the full run. Helpers move the player by cell index, find cells by object model and
 * mute hints so no message box opens mid-test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play through the real game: a new classic game from its tutorial stage to the last stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
   @BeforeClass
   public static void newGame() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.toMenu();
      startClassicGame();
   }

   @Test
   public void a_hintsPageAndCloseOnce()
   {
      // the tutorial opens with its hint; fire closes it
      assertTrue(GameRunner.waitFor(() -> MessageBox.active, 3000));
      // Only an 8-character prefix is compared, so the check does not depend on where the box
      // breaks text 46 into lines.
      assertEquals(GameRunner.text(46).substring(0, 8), MessageBox.lines[0].substring(0, 8));
      closeMessages();
      // a text longer than the box pages with fire, then closes
      StringBuffer longText = new StringBuffer();
      for (int i = 0; i < MessageBox.lineCount + 2; i++)
      {
         longText.append("line ").append(i).append('\n');
      }
      MessageBox.show(longText.toString());
      // confirmed stays false while pages remain and turns true once the last page is shown.
      assertFalse(MessageBox.confirmed);
      GameRunner.press(8);
      assertEquals("line " + MessageBox.lineCount, MessageBox.lines[0]);
      assertTrue(MessageBox.confirmed);
      GameRunner.press(8);
      assertFalse(MessageBox.active);
      // the crates' hint shows when a crate comes near, once
      quiet();
      // quiet() marked this hint as shown; clearing its flag makes it show again for this check.
      GridMap.unlock1 = false;
      int crate = lastCrate();
      at(crate - 1);
      assertTrue(GameRunner.waitFor(() -> MessageBox.active, 2000));
      assertEquals(GameRunner.text(153).substring(0, 8), MessageBox.lines[0].substring(0, 8));
      GameRunner.press(8);
      // Once the hint has shown, Progress.isSet(4, 1) is expected to be set.
      assertTrue(Progress.isSet(4, 1));
      // Walking away to the start cell (startX and startY are pixels, 16 per cell) and coming back
      // must not open the hint a second time.
      at(Player2.startX / 16 + Player2.startY / 16 * GridMap.columns);
      GameRunner.sleep(300);
      at(crate - 1);
      GameRunner.sleep(500);
      assertFalse(MessageBox.active);
   }

   @Test
   public void b_arrowsAndDiagonalsMoveWallsStopCameraFollowsHudShowsTime()
   {
      quiet();
      at(GridMap.columns + 1);
      // Each row is a key code held for 300 ms, then the expected sign of the change in x and in
      // y; the last two rows expect diagonal moves.
      int[][] keys = {{5, 1, 0}, {6, 0, 1}, {2, -1, 0}, {1, 0, -1}, {25, 1, 1}, {17, -1, -1}};
      for (int[] key : keys)
      {
         int x = Player2.posX;
         int y = Player2.posY;
         GameRunner.hold(key[0], 300);
         assertEquals("x, key " + key[0], key[1], Integer.signum(Player2.posX - x));
         assertEquals("y, key " + key[0], key[2], Integer.signum(Player2.posY - y));
      }
      // right along row 1 up to the first wall: the player's edge stops at the wall's
      at(GridMap.columns + 1);
      int wall = 1;
      // Finds the first blocked cell to the right of column 1 in row 1.
      while (!GridMap.blocked[GridMap.columns + wall])
      {
         wall++;
      }
      GameRunner.hold(5, 2500);
      // posX >> 6 is the pixel x, since at() shifts pixels left by 6. The wall's left edge is at
      // wall * 16, so with wall 5 the player's centre must come to rest at 74.
      assertEquals(wall * 16 - 6, Player2.posX >> 6);
      assertEquals(Player2.RIGHT, Player2.dir);
      GameRunner.sleep(300);
      // Once the camera has settled, its view x is the player's pixel x clamped to minX..maxX.
      assertEquals(Math.max(Camera.minX, Math.min(Camera.maxX, Player2.posX >> 6)), Camera.viewX);
      // the time runs and the top bar shows it
      assertTrue(Spawner.elapsed > 0 && Spawner.timeLeft() < Spawner.timeBudget + Spawner.bonus);
      int[] bar = new int[60 * Hud.topHeight];
      // Reads a 60-pixel-wide strip of the top bar from the left edge; any pure white pixel, with
      // alpha masked off, counts as drawn.
      GameRunner.screen().getRGB(bar, 0, 60, 0, 0, 60, Hud.topHeight);
      boolean drawn = false;
      for (int pixel : bar)
      {
         drawn |= (pixel & 0xFFFFFF) == 0xFFFFFF;
      }
      assertTrue(drawn);
   }

   @Test
   public void c_fireNeedsAShotAndBreaksTheCrateInFront()
   {
      quiet();
      int crate = lastCrate();
      int model = GridMap.objects[crate];
      // Without a shot, firing must leave the crate's model unchanged and show no tooltip.
      Spawner.shotReady = false;
      at(crate - 1);
      // A short hold of key 5 turns the player right, toward the crate, before firing.
      GameRunner.hold(5, 150);
      GameRunner.press(27);
      assertEquals(model, GridMap.objects[crate]);
      assertFalse(Tooltip.visible);
      // a power box gives the shot
      at(last(17));
      assertTrue(GameRunner.waitFor(() -> Spawner.shotReady, 1000));
      at(crate - 1);
      GameRunner.hold(5, 150);
      GameRunner.press(27);
      // A hit turns the crate's cell into model -2, uses up the shot and shows text 56 as a
      // tooltip.
      assertEquals(-2, GridMap.objects[crate]);
      assertFalse(Spawner.shotReady);
      assertTrue(Tooltip.visible);
      assertEquals(GameRunner.text(56), Tooltip.text);
   }

   @Test
   public void d_pauseStopsTheClockAndResumeGoesOn()
   {
      quiet();
      // While paused, neither the clock nor the player moves. After resuming with key 8, x is
      // unchanged and elapsed starts growing again.
      GameRunner.press(29);
      assertTrue(GameScreen.paused);
      int elapsed = Spawner.elapsed;
      int x = Player2.posX;
      GameRunner.sleep(500);
      assertEquals(elapsed, Spawner.elapsed);
      GameRunner.press(8);
      assertFalse(GameScreen.paused);
      assertEquals(x, Player2.posX);
      assertTrue(GameRunner.waitFor(() -> Spawner.elapsed > elapsed, 1000));
   }

   @Test
   public void e_timeRunsOutRetryYesThenNo()
   {
      // Runs the time-out twice. Answer 8 restarts stage 0, which the second pass then plays in;
      // answer 29 leads to state 135, where test f picks up.
      for (int answer : new int[] {8, 29})
      {
         quiet();
         // Setting elapsed 200 short of budget plus bonus makes the clock run out within the wait,
         // which switches actionMode to 2.
         Spawner.elapsed = Spawner.timeBudget + Spawner.bonus - 200;
         assertTrue(GameRunner.waitFor(() -> GameScreen.actionMode == 2, 2000));
         assertTrue(GameRunner.closeMessagesUntil(() -> GameRunner.action() == 160));
         GameRunner.press(8);
         assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 120, 2000));
         GameRunner.press(answer);
         if (answer == 8)
         {
            // Answer 8 passes state 141 on the way back to 103, with stage 0 again and actionMode
            // reset to 0.
            assertTrue(GameRunner.waitState(141, 2000));
            assertTrue(GameRunner.waitState(103, 20000));
            assertEquals(0, GameScreen.stageIndex);
            assertEquals(0, GameScreen.actionMode);
            closeMessages();
         }
         else
         {
            assertTrue(GameRunner.waitState(135, 2000));
         }
      }
   }

   @Test
   public void f_goalGivesResultThenNextStageAndTheLastStageEnds()
   {
      // Test e ended on its second answer; the game must reach state 102 before a fresh game can
      // start.
      assertTrue(GameRunner.waitState(102, 20000));
      startClassicGame();
      for (int stage = 0; stage <= LevelData.finalStage; stage++)
      {
         assertEquals(stage, GameScreen.stageIndex);
         closeMessages();
         quiet();
         // Starting two cells left of the last model-25 object, a one-second hold of key 5 carries
         // the player onto it, which sets actionMode 1.
         at(last(25) - 2);
         GameRunner.hold(5, 1000);
         assertEquals(1, GameScreen.actionMode);
         assertTrue(GameRunner.closeMessagesUntil(() -> GameScreen.phase == 2));
         // Joining the results lines lets the formatted elapsed time and the grade text be found
         // on any line.
         String result = String.join(" ", MessageBox.lines);
         assertTrue(result, result.contains(Spawner.formatTime(Spawner.elapsed)));
         assertTrue(result, result.contains(GameRunner.text(Spawner.grade())));
         if (stage < LevelData.finalStage)
         {
            // Between stages the game passes 109 and 141 before the next stage runs in 103.
            assertTrue(GameRunner.closeMessagesUntil(() -> MainScreen.state == 109));
            assertTrue(GameRunner.waitState(141, 3000));
            assertTrue(GameRunner.waitState(103, 20000));
         }
      }
      // After the final stage, the action 159 dialog leads through 109 and 136 to 137.
      assertTrue(GameRunner.closeMessagesUntil(() -> GameRunner.action() == 159));
      GameRunner.press(8);
      assertTrue(GameRunner.waitState(109, 2000));
      assertTrue(GameRunner.waitState(136, 3000));
      assertTrue(GameRunner.waitState(137, 10000));
   }

   private static void startClassicGame()
   {
      // a new classic game without the tutorial done starts at stage 0
      Progress.set(7, 0, false);
      GameRunner.newGame(Progress.MODE_CLASSIC);
      assertTrue(GameRunner.waitState(103, 20000));
   }

   /** No hint interrupts what a test does. */
   private static void quiet()
   {
      GridMap.unlock0 = GridMap.unlock1 = GridMap.unlock2 = GridMap.unlock4 = GridMap.unlock5 = true;
      GridMap.unlock7 = GridMap.unlock8 = GridMap.unlock9 = GridMap.unlock12 = GridMap.unlock15 = true;
      GameScreen.startLevel = false;
   }

   /** Puts the player on the centre of the cell. */
   private static void at(int cell)
   {
      // With 20 columns, cell 21 is column 1, row 1, giving x = (16 + 8) << 6 = 1536 and the same
      // y.
      Player2.posX = (cell % GridMap.columns * 16 + 8) << 6;
      Player2.posY = (cell / GridMap.columns * 16 + 8) << 6;
   }

   /** The last cell with a crate (models 0..3). */
   private static int lastCrate()
   {
      // Scans down from the end. At least one crate must exist, or the index falls below 0 and the
      // array access throws.
      int cell = GridMap.objects.length - 1;
      while (GridMap.objects[cell] < 0 || GridMap.objects[cell] > 3)
      {
         cell--;
      }
      return cell;
   }

   /** The last cell with an object of the model. */
   private static int last(int model)
   {
      // Same downward scan as lastCrate; the model must be present somewhere in the map.
      int cell = GridMap.objects.length - 1;
      while (GridMap.objects[cell] != model)
      {
         cell--;
      }
      return cell;
   }


   /** Closes messages until none has opened for 300 ms. */
   private static void closeMessages()
   {
      // Closing one message can open another, so the 300 ms pause gives it time to appear before
      // the loop checks again.
      do
      {
         GameRunner.closeMessagesUntil(() -> !MessageBox.active);
         GameRunner.sleep(300);
      }
      while (MessageBox.active);
   }


}
