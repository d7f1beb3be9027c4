/**
 * The stage's timing and score: the time played and the time allowed, the shots, the counts of
 * the cells walked by direction, the objects the level hooks count, and the end-of-stage count of
 * the time left into the score.
 */
public final class Spawner
{
   /** The stage's value per slot (setTimeLimit): the time allowed in seconds. */
   static int[] timeLimits = new int[4];
   /** The cells walked in each direction (Player2.dir) this stage. */
   static int[] counts = new int[4];
   /** Walking this many cells in one direction charges a shot, each mark once per stage. */
   static int[] thresholds = {10, 30, 60, 100};
   static boolean enabled;
   /** A shot is ready: fire (left soft key) uses it. */
   static boolean shotReady;
   /** The time allowed in ms, from the stage's value. */
   static int timeBudget;
   /** Time added to the budget in ms (blocks entered, the time box). */
   static int bonus;
   /** The time played in ms. */
   static int elapsed;
   /** The pause before the time left is counted into the score (ms). */
   static int countDelay;
   /** The time left still to count into the score (ms, whole seconds). */
   static int timeToCount;
   /** The time counted per flush (ms). */
   static int countStep;
   /** The longest the count may take (ms); the end chain goes on when it runs out. */
   static int countTimeout;
   /** The score so far, after the stage's score was added (GameScreen sets it). */
   static int totalScore;
   /** The count of the time left runs at once (set once a stage of the mode group was won). */
   static boolean quickCount;
   // counted by the level hooks while the stage loads (LevelLoader sets them to 0 first)
   static int presetCount;
   static int destroyableCount;
   static int movableCount;
   static int collectibleCount;
   static int powerBoxCount;

   /** The stage's points: pickups, broken objects and blocks entered. */
   static int points;
   /** Points for the time left (10 a second), fixed when the goal is reached. */
   static int timePoints;
   /** The part of timePoints counted so far. */
   static int countedPoints;
   /** The stage has ended (the clock stopped). */
   static boolean stopped;
   /** rate() has added the stage's score to the total. */
   static boolean rated;

   static final int DEFAULT_SECONDS = 120;
   static final int POINTS_PER_SECOND = 10;

   static void setTimeLimit(int slot, int value)
   {
      timeLimits[slot] = value;
   }

   /** Starts the stage's clock; runs after the stage has loaded (set-up step 26). */
   static void reset()
   {
      int seconds = timeLimits[0] > 0 ? timeLimits[0] : DEFAULT_SECONDS;
      timeBudget = seconds * 1000;
      bonus = 0;
      elapsed = 0;
      countDelay = 0;
      timeToCount = 0;
      countStep = 0;
      countTimeout = 0;
      shotReady = false;
      points = 0;
      timePoints = 0;
      countedPoints = 0;
      stopped = false;
      rated = false;
      for(int i = 0; i < counts.length; i++)
      {
         counts[i] = 0;
      }
   }

   /** Adds ms to the time allowed, and shows it over the play field. */
   static void addTime(int ms)
   {
      bonus += ms;
      if(Hud.textLayer != null)
      {
         StringBuffer text = new StringBuffer(MainScreen.instance.getText(297));
         StringUtil.replace(text, "{TIME}", formatTime(ms));
         Hud.textLayer.showText(text.toString(), MainScreen.centerX, Hud.textY, 0, -10, (byte)1, 0, 1500, true);
      }
   }

   /** Sets the cells walked in direction slot; a count that reaches a mark charges a shot. */
   static void setCount(int slot, int count)
   {
      for(int i = 0; i < thresholds.length; i++)
      {
         if(counts[slot] < thresholds[i] && count >= thresholds[i])
         {
            charge();
         }
      }
      counts[slot] = count;
   }

   /** Gives a shot (one at a time). */
   static void charge()
   {
      if(!shotReady && Hud.textLayer != null)
      {
         Hud.textLayer.showText(MainScreen.instance.getText(509), MainScreen.centerX, Hud.textY, 0, -10, (byte)1, 0, 1200, true);
      }
      shotReady = true;
   }

   /** Moves the clock on by ms (time passes). */
   static void shiftTime(int ms)
   {
      elapsed += ms;
   }

   /** The time left in ms, as the HUD shows it. */
   static int timeLeft()
   {
      if(stopped && GameScreen.actionMode == 1)
      {
         return timeToCount;
      }
      int left = timeBudget + bonus - elapsed;
      return left > 0 ? left : 0;
   }

   /** Runs on every tick that is not paused, also while a message is open: the end-count waits. */
   static void pulse(int delta)
   {
      if(!stopped)
      {
         return;
      }
      if(countDelay > 0)
      {
         countDelay = Math.max(0, countDelay - delta);
      }
      else if(countTimeout > 0)
      {
         countTimeout = Math.max(0, countTimeout - delta);
      }
   }

   /**
    * Counts the time played while enabled and no message is open. Time running out fails the
    * stage (actionMode 2). Once the stage ends the clock stops; on success the count of the time
    * left into the score is set up.
    */
   static void tick(int delta)
   {
      if(!enabled)
      {
         return;
      }
      if(GameScreen.actionMode != 0)
      {
         if(!stopped)
         {
            int seconds = timeLeft() / 1000;
            stopped = true;
            if(GameScreen.actionMode == 1)
            {
               timePoints = seconds * POINTS_PER_SECOND;
               timeToCount = seconds * 1000;
               // about 25 flushes, or one when the count was seen before
               countStep = quickCount ? Math.max(1000, timeToCount) : 1000 * Math.max(1, seconds / 25);
               countDelay = 400;
               countTimeout = 5000;
            }
            else
            {
               timeToCount = 0;
            }
         }
         return;
      }
      elapsed += delta;
      if(elapsed >= timeBudget + bonus)
      {
         elapsed = timeBudget + bonus;
         GameScreen.actionMode = 2;
      }
   }

   /** One step of the count of the time left into the score (after the pause of countDelay). */
   static void flush()
   {
      if(countDelay > 0 || timeToCount <= 0)
      {
         return;
      }
      int step = Math.min(countStep, timeToCount);
      timeToCount -= step;
      countedPoints = timePoints - timeToCount / 1000 * POINTS_PER_SECOND;
      if(timeToCount == 0)
      {
         countStep = 0;
      }
   }

   /** "m:ss" of ms (whole seconds, rounded down). */
   static String formatTime(int ms)
   {
      int seconds = ms > 0 ? ms / 1000 : 0;
      int s = seconds % 60;
      return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
   }

   /** The text id of the grade, from the share of the time allowed that was used. */
   static int grade()
   {
      int allowed = timeBudget + bonus;
      int used = allowed > 0 ? (int)((long)elapsed * 100 / allowed) : 100;
      if(used <= 50)
      {
         return 500;
      }
      if(used <= 70)
      {
         return 501;
      }
      if(used <= 85)
      {
         return 502;
      }
      return 503;
   }

   /** The score the stage adds: its points and 10 a second of the time left. */
   static int rate()
   {
      rated = true;
      countedPoints = timePoints;
      timeToCount = 0;
      // the slow count is shown once per mode group (story modes: bit 13, mode 0: bit 14)
      Progress.set(4, GameScreen.isAlternateMode() ? 13 : 14, true);
      return points + timePoints;
   }

   /** The score the HUD shows. */
   static int score()
   {
      if(rated)
      {
         return totalScore;
      }
      return Progress.values[1][0] + points + countedPoints;
   }
}
