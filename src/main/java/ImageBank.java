import javax.microedition.lcdui.Image;

/** One image of a resource pack. */
public final class ImageBank
{
   public Image image;
}
