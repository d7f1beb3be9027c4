import java.util.Random;

/** The game's random numbers. */
public final class RandomSource
{
   private static final Random random = new Random();

   /** A number from 0 to bound - 1. */
   static int next(int bound)
   {
      return (random.nextInt() & 0x7FFFFFFF) % bound;
   }
}
