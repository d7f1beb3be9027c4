/** Loads the objects' sprites. */
public final class GameObjects
{
   static void load() {}
}
