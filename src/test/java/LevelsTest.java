import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new classic game loads the tutorial (stage file 4100) into play; its blocks pay once. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest
{
   @BeforeClass
   public static void newGame() throws Exception
   {
      GameRunner.start("game.jad");
      GameRunner.toMenu();
      GameRunner.choose(1);
      GameRunner.choose(10 + Progress.MODE_CLASSIC);
      assertTrue("loading", GameRunner.waitState(140, 5000));
      assertTrue("play", GameRunner.waitState(103, 20000));
   }

   @Test
   public void a_playerAtStartAndCameraOnIt()
   {
      assertEquals(0, GameScreen.stageIndex);
      assertEquals(20 * 20, GridMap.cellCount);
      // the start (effect 9 on the exit marker) is cell (1, 1): its centre in 16 px tiles
      assertEquals(24, Player2.posX >> 6);
      assertEquals(24, Player2.posY >> 6);
      assertEquals(1, Player2.dir);
      // story mode: the goal and its ring around cell (15, 13)
      assertEquals(25, GridMap.objects[15 + 13 * 20]);
      assertEquals(29, GridMap.objects[15 + 12 * 20]);
      // the view keeps the player and is held inside the 320 x 320 px map
      assertEquals(GameScreen.centerX, Camera.viewX);
      assertEquals(GameScreen.centerY, Camera.viewY);
      assertEquals(0, SpriteLayer.mapLayer.getX());
      assertEquals(0, SpriteLayer.mapLayer.getY());
      assertEquals(20, SpriteLayer.mapLayer.getColumns());
      assertEquals(2, SpriteLayer.mapLayer.getCell(0, 0));
   }

   @Test
   public void b_blockPaysItsTimeBonusOnFirstVisitOnly()
   {
      assertTrue(playUntil(() -> GridMap.sectionFlags[0] && !MessageBox.active));
      int bonus = Spawner.bonus;
      moveTo(16, 8);
      assertTrue(playUntil(() -> GridMap.sectionFlags[1]));
      assertEquals(bonus + 5000, Spawner.bonus);
      moveTo(3, 1);
      assertTrue(playUntil(() -> GridMap.scrollX == 0 && !MessageBox.active));
      moveTo(16, 8);
      assertTrue(playUntil(() -> GridMap.scrollX == 1 && !MessageBox.active));
      assertEquals(bonus + 5000, Spawner.bonus);
   }

   private static void moveTo(int column, int row)
   {
      Player2.posX = (column * 16 + 8) << 6;
      Player2.posY = (row * 16 + 8) << 6;
   }

   /** Plays on, closing the messages that open, until the condition holds (10 s at most). */
   private static boolean playUntil(GameRunner.Condition condition)
   {
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end)
      {
         if (condition.holds())
         {
            return true;
         }
         if (MessageBox.active)
         {
            GameRunner.press(8);
         }
         GameRunner.sleep(50);
      }
      return false;
   }
}
