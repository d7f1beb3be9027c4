import javax.microedition.lcdui.Image;

/** Loads the resources by id ((pack << 10) | entry), each a file named by its id. */
public final class FadeEffect
{
   static Image loadImage(int id) { return null; }
   static ImageBank[] loadImages(int id) { return new ImageBank[0]; }
   static SpriteSet loadSprite(int id) { return new SpriteSet(); }
   static void reload() {}
   static void advance() {}
}
