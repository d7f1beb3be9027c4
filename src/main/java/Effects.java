/**
 * Loads the effects' sprite: frame table 5122 (the player's walk into the goal: frames
 * 16 + 4 * dir .. 19 + 4 * dir) with its images 5123.
 */
public final class Effects
{
   static SpriteSet sprite;

   static void load()
   {
      sprite = FadeEffect.loadSprite(5122);
      sprite.setImages(FadeEffect.loadImages(5123));
   }
}
