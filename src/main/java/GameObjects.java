/** Loads the objects' sprite: frame table 5120 (a frame per object model) with its images 5121. */
public final class GameObjects
{
   static SpriteSet sprite;
   /** load() has run (the sprite stays null when the files cannot be read). */
   static boolean loaded;

   static void load()
   {
      sprite = null;
      try
      {
         ImageBank[] banks = FadeEffect.loadImages(5121);
         SpriteSet set = FadeEffect.loadSprite(5120);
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
