import javax.microedition.lcdui.Graphics;

/** One frame of a SpriteSet. */
public final class FrameSprite
{
   /** Fills out with x, y, width and height of the frame around its anchor. */
   void getBounds(int flags, int[] out) {}
   void draw(Graphics g, int x, int y, int flags) {}
}
