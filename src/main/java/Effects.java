/**
 * Loads the effects' sprite: frame table 5122 (the player's walk into the goal: frames
 * 16 + 4 * dir .. 19 + 4 * dir) with its images 5123.
 */
public final class Effects
{
   static SpriteSet sprite;
   /** load() has run (the sprite stays null when the files cannot be read). */
   static boolean loaded;

   static void load()
   {
      sprite = null;
      try
      {
         ImageBank[] banks = FadeEffect.loadImages(5123);
         SpriteSet set = FadeEffect.loadSprite(5122);
         if(set != null && banks != null)
         {
            set.setImages(banks);
            sprite = set;
         }
      }
      catch(Exception e)
      {
         sprite = null;
      }
      loaded = true;
   }
}
