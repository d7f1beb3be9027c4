import javax.microedition.lcdui.Graphics;

/** Plays the animations of a SpriteSet. */
public final class SpriteAnimation
{
   void setSprite(SpriteSet sprite) {}
   void setAnimation(int animation) {}
   int getAnimation() { return 0; }
   void setFrame(int frame) {}
   void setTime(int time) {}
   int getRemaining() { return 0; }
   void advance(int ms) {}
   void draw(Graphics g, int x, int y, int flags) {}
   void setFrames(short[] frames) {}
   void setFrameId(int frame) {}
   void update() {}
}
