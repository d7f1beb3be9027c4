/** Loads the objects' sprite: frame table 5120 (a frame per object model) with its images 5121. */
public final class GameObjects
{
   static SpriteSet sprite;

   static void load()
   {
      sprite = FadeEffect.loadSprite(5120);
      sprite.setImages(FadeEffect.loadImages(5121));
   }
}
