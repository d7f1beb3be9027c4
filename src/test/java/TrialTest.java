/*
 * Starts the game from trial.jad or game.jad plus extra descriptor lines and checks how trial
 * limits, the outbound links and the debug switch change what menus and keys do. The trial's play
 * count is stored as text in record 1, which tests read back or preset before the menu loads.
 * recordUrls wraps the current emulator in a proxy, so every platformRequest URL is collected in
 * urls while each call still reaches the real emulator. assertEnded then waits for the game's
 * MIDlet to stop being the current one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The trial, the links out and the debug switch, each set by the descriptor. */
public class TrialTest
{
   /**
    * JUnit creates a new instance for each test, so each test starts with an empty list.
    */
   private final List<String> urls = new ArrayList<>();

   /** Notes each URL the game hands the phone with platformRequest. */
   private void recordUrls()
   {
      MicroEmulator phone = MIDletBridge.getMicroEmulator();
      // Wraps whichever emulator is current when called, so it must run after the game has
      // started. Every call, recorded or not, is forwarded to that emulator with the same
      // arguments.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
               if (method.getName().equals("platformRequest"))
               {
                  urls.add((String) args[0]);
               }
               return method.invoke(phone, args);
            }));
   }

   private static void assertEnded()
   {
      assertTrue(GameRunner.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainScreen.midlet, 3000));
   }

   @Test
   public void aTrialGameAsksUsesAPlayEndsAfterItsTimeAndLinksOut() throws Exception
   {
      // Trial-Seconds: 2 lets the play run only two seconds after the stage starts before state
      // 131 follows.
      GameRunner.start("trial.jad", "Trial-Seconds: 2");
      GameRunner.toMenu();
      recordUrls();
      GameRunner.newGame(0);
      assertEquals(130, MainScreen.state);
      assertTrue(GameRunner.dialogText().startsWith("Play the first two stages"));
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(103, 20000));
      // Accepting the offer leaves the plays count stored as the text "2" in record 1.
      assertArrayEquals("2".getBytes(), BaseCanvas.loadRecord(1));
      assertTrue(GameRunner.waitState(131, 5000));
      // Key 27 on the time-up state and again on the action 172 dialog ends the game, and exactly
      // one URL, the buy link, is requested.
      GameRunner.press(27);
      assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 172, 2000));
      GameRunner.press(27);
      assertEnded();
      assertEquals("[http://localhost:8080/buy]", urls.toString());
   }

   @Test
   public void withNoPlaysLeftANewGameEndsTheTrial() throws Exception
   {
      GameRunner.start("trial.jad");
      // Written before the menu loads, so the game reads zero plays left.
      BaseCanvas.saveRecord(1, "0".getBytes());
      GameRunner.toMenu();
      GameRunner.newGame(0);
      assertEquals(131, MainScreen.state);
   }

   @Test
   public void aSavedTrialGameIsNotContinuedAndNewGameMeetsThePlaysCheck() throws Exception
   {
      // The same three lines are passed again at restart, so the limits still apply after it.
      String[] trial = {"Trial-Plays: 1", "Trial-Seconds: 0", "Trial-Level-Cap: 0"};
      GameRunner.start("trial.jad", trial);
      GameRunner.toMenu();
      GameRunner.newGame(Progress.MODE_CLASSIC);
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(103, 20000));
      GameRunner.restart("trial.jad", trial);
      GameRunner.toMenu();
      // A saved game exists, yet no menu entry carries action 140, the continue action in
      // ProgressTest.
      assertTrue(MainScreen.hasSavedGame());
      for (int i = 0; i < SoftMenu.currentMenu.count; i++)
      {
         assertTrue(SoftMenu.currentMenu.actions[i] != 140);
      }
      // The single play is already used, so a new game goes straight to state 131.
      GameRunner.newGame(Progress.MODE_CLASSIC);
      assertEquals(131, MainScreen.state);
   }

   @Test
   public void theLastStageAllowedEndsTheTrialThroughTheNotifier() throws Exception
   {
      // With a cap of 1, clearing stage 0 with key 25 passes 109 and then ends the trial at 131.
      GameRunner.start("trial.jad", "Trial-Level-Cap: 1", "Debug: true");
      GameRunner.toMenu();
      GameRunner.newGame(0);
      GameRunner.press(27);
      assertTrue(GameRunner.waitState(103, 20000));
      GameRunner.press(25);
      assertTrue(GameRunner.closeMessagesUntil(() -> MainScreen.state == 109));
      assertTrue(GameRunner.waitState(131, 3000));
   }

   @Test
   public void moreGamesOpensItsUrlAndQuits() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.toMenu();
      recordUrls();
      // Action 128 shows text 245; key 27 then requests the more-games URL and the game ends.
      GameRunner.choose(128);
      assertEquals(GameRunner.text(245), GameRunner.dialogText());
      GameRunner.press(27);
      assertEnded();
      assertEquals("[http://localhost:8080/more-games]", urls.toString());
   }

   @Test
   public void debugKeysShowTheBuildInformationAndCheatInPlay() throws Exception
   {
      GameRunner.start("game.jad", "Debug: true");
      GameRunner.toMenu();
      // Action 152, then keys 10 and 3, open the action 171 dialog, whose text begins with text
      // 305.
      GameRunner.choose(152);
      GameRunner.press(10);
      GameRunner.press(3);
      assertTrue(GameRunner.waitFor(() -> GameRunner.action() == 171, 2000));
      assertTrue(GameRunner.dialogText().startsWith(GameRunner.text(305)));
      GameRunner.press(29);
      assertTrue(GameRunner.waitState(102, 3000));
      GameRunner.newGame(0);
      GameRunner.closeMessagesUntil(() -> !MessageBox.active);
      int bonus = Spawner.bonus;
      // In play the same keys add at least 15000 to bonus. Key 23 then advances elapsed by at
      // least a twentieth of timeBudget (3000 for a budget of 60000), and key 25 sets actionMode
      // 1.
      GameRunner.press(10);
      GameRunner.press(3);
      assertTrue(Spawner.bonus >= bonus + 15000);
      int elapsed = Spawner.elapsed;
      GameRunner.press(23);
      assertTrue(Spawner.elapsed >= elapsed + Spawner.timeBudget / 20);
      GameRunner.press(25);
      assertEquals(1, GameScreen.actionMode);
   }
}
