/** The stage's timers, time budget, counters and score. */
public final class Spawner
{
   static int[] counts = new int[4];
   static int[] thresholds = new int[0];
   static boolean enabled;
   static boolean pending;
   static int timeBudget;
   static int bonus;
   static int elapsed;
   static int timerA;
   static int timerB;
   static int timerC;
   static int timerD;
   static int lastGain;
   static boolean bonusEnabled;
   static int presetCount;
   static int destroyableCount;
   static int movableCount;
   static int collectibleCount;
   static int powerBoxCount;

   static void setTarget(int slot, int value) {}
   static void reset() {}
   static void addTime(int ms) {}
   static void setCount(int slot, int count) {}
   static void shiftTime(int ms) {}
   static void pulse(int delta) {}
   static void tick(int delta) {}
   static String formatTime(int ms) { return ""; }
   static void flush() {}
   static int grade() { return 0; }
   static int rate() { return 0; }
}
