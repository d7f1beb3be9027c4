import javax.microedition.lcdui.Graphics;

/** The bar of the boot and loading screens. */
public final class ProgressBar
{
   static void setImages(ImageBank[] banks) {}
   static void setWidth(short width) {}
   static int getWidth() { return 0; }
   static void setRange(short min, short max) {}
   static void setValue(int value) {}
   static void draw(Graphics g, int x, int y) {}
}
