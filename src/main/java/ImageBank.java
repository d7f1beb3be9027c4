import javax.microedition.lcdui.Image;

/** One image of a resource pack (see FadeEffect.loadImages). */
public final class ImageBank
{
   public Image image;

   public ImageBank(Image image)
   {
      this.image = image;
   }
}
