/** The object models: their modes, first levels and categories, and what the player meets. */
public final class SpriteCounter
{
   // Model numbers (GridMap.objects); -2 is an empty cell.
   static final int GOAL = 25;
   static final int TIME_BOX = 15;
   static final int POWER_BOX = 17;

   // categories: 1 destroyable, 2 movable, 3 collectible, 4 power box, 0 other
   static final byte DESTROYABLE = 1;
   static final byte MOVABLE = 2;
   static final byte COLLECTIBLE = 3;
   static final byte POWER = 4;

   /** The mode each model belongs to (0 = unused: the level hook turns it into the rock 4). */
   static byte[] modes = {
      1, 1, 1, 1, 1, 1, 1, 1, 0, 2,   // 0..3 crates, 4 rock, 5..7 gems, 8 unused, 9 switch
      2, 2, 2, 2, 2, 2, 1, 1, 1, 3,   // 10..14 switches, 15 time box, 16 barrel, 17 power box, 18 arrow, 19 wall
      1, 1, 1, 1, 1, 0, 0, 0, 0, 0,   // 20..24 blocks, 25 goal, 26 unused, 27..34 the goal's ring
      0, 0, 0, 0, 0
   };

   /** The first classic stage each model may appear in. */
   static byte[] minLevels = new byte[35];

   static byte[] categories = {
      1, 1, 1, 1, 0, 3, 3, 3, 0, 0,
      0, 0, 0, 0, 0, 4, 2, 4, 0, 1,
      2, 2, 2, 2, 2, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0
   };

   /** Points for a gem of model 5, 6 and 7, for a power box, for a broken object. */
   static final int[] GEM_POINTS = {50, 100, 150};
   static final int BOX_POINTS = 10;
   static final int BREAK_POINTS = 20;
   /** The time box adds this many ms to the stage's time. */
   static final int TIME_BOX_MS = 10000;

   /** The cell whose object was last acted on; -1 once the player has left it. */
   static int lastIndex = -1;

   static void reset()
   {
      lastIndex = -1;
   }

   /** True for a model that stops the player: crates, the rock, the wall and the movables. */
   static boolean blocks(int model)
   {
      if(model < 0 || model >= categories.length)
      {
         return false;
      }
      return categories[model] == DESTROYABLE || categories[model] == MOVABLE || model == 4;
   }

   /**
    * The player stands on cell index, which holds an object: gems, power boxes and the time box
    * are taken, a switch toggles and gives a shot, the goal ends the stage (story modes). Each
    * object acts once per visit of its cell.
    */
   static void record(int delta, short index)
   {
      if(index == lastIndex || GameScreen.actionMode != 0)
      {
         return;
      }
      lastIndex = index;
      int model = GridMap.objects[index];
      switch(model)
      {
         case 5:
         case 6:
         case 7:
         {
            int slot = GridMap.cellData[index];
            if(slot >= 0 && slot < GridMap.pickupCounts.length)
            {
               GridMap.pickupCounts[slot]--;
            }
            take(index);
            Spawner.collectibleCount--;
            add(GEM_POINTS[model - 5]);
            EffectLayer.burst(index, 0xFFE040);
            // mode 0 ends when every collectible is taken
            if(!GameScreen.isAlternateMode() && Spawner.collectibleCount <= 0)
            {
               GameScreen.actionMode = 1;
            }
            break;
         }
         case 12:
         case 13:
         case 14:
            GridMap.cellStates[index] = (byte)(GridMap.cellStates[index] == 0 ? 1 : 0);
            Spawner.charge();
            break;
         case TIME_BOX:
            take(index);
            Spawner.powerBoxCount--;
            Spawner.addTime(TIME_BOX_MS);
            EffectLayer.burst(index, 0x40E0FF);
            break;
         case POWER_BOX:
            take(index);
            Spawner.powerBoxCount--;
            add(BOX_POINTS);
            Spawner.charge();
            EffectLayer.burst(index, 0xFFFF00);
            break;
         case GOAL:
            if(GameScreen.isAlternateMode())
            {
               GameScreen.actionMode = 1;
            }
            break;
         default:
            break;
      }
   }

   /** Empties the cell of a taken or broken object. */
   static void take(int index)
   {
      GridMap.objects[index] = -2;
      GridMap.cellKinds[index] = -5;
      GridMap.cellData[index] = 0;
   }

   /** Adds points to the stage's score; values of 0 or less (no target) add nothing. */
   static void add(int value)
   {
      if(value > 0)
      {
         Spawner.points += value;
      }
   }
}
