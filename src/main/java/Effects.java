/** Loads the effects' sprites. */
public final class Effects
{
   static void load() {}
}
