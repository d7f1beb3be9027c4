/** A frame table: frames built of parts of the images of a pack. */
public final class SpriteSet
{
   FrameSprite getFrame(int index) { return new FrameSprite(); }
   void setImages(ImageBank[] banks) {}
}
