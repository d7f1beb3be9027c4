import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of a SpriteSet: either one of its animations (frames with durations, moved on
 * by advance(ms)) or an explicit sequence of frame indices given with setFrames (moved on one
 * frame per update()). Both stop on their last frame: getRemaining() is then 0, and the caller
 * starts over (MainScreen.initFrame, or setFrame(0)).
 */
public final class SpriteAnimation
{
   private SpriteSet sprite;
   private int animation;
   /** The frames played (the animation's or the explicit sequence); null plays nothing. */
   private short[] frames;
   /** Ms each of frames is shown; null for an explicit sequence. */
   private int[] times;
   /** Index into frames. */
   private int position;
   /** Ms spent on the current position. */
   private int time;
   /** The sprite frame shown; -1 none. */
   private int frameId = -1;

   void setSprite(SpriteSet sprite)
   {
      this.sprite = sprite;
      setAnimation(animation);
   }

   /** Plays animation number animation of the sprite from its start. */
   void setAnimation(int animation)
   {
      this.animation = animation;
      if(sprite != null && animation >= 0 && animation < sprite.animFrames.length)
      {
         frames = sprite.animFrames[animation];
         times = sprite.animTimes[animation];
      }
      else
      {
         frames = null;
         times = null;
      }
      setFrame(0);
   }

   int getAnimation()
   {
      return animation;
   }

   /** Goes to position frame of the animation or sequence, at its start. */
   void setFrame(int frame)
   {
      time = 0;
      if(frames == null || frames.length == 0)
      {
         position = 0;
         frameId = -1;
         return;
      }
      position = Math.max(0, Math.min(frame, frames.length - 1));
      frameId = frames[position];
   }

   /** Sets the ms already spent on the current frame. */
   void setTime(int time)
   {
      this.time = time;
   }

   /**
    * Of an animation: the ms left until its end. Of an explicit sequence: the frames left after
    * the current one. 0 once it is done.
    */
   int getRemaining()
   {
      if(frames == null)
      {
         return 0;
      }
      if(times == null)
      {
         return Math.max(0, frames.length - 1 - position);
      }
      int remaining = -time;
      for(int i = position; i < times.length; i++)
      {
         remaining += times[i];
      }
      return Math.max(0, remaining);
   }

   /** Moves an animation on by ms; it stays on its last frame at the end. */
   void advance(int ms)
   {
      if(frames == null || times == null)
      {
         return;
      }
      time += ms;
      while(time >= times[position] && position < frames.length - 1)
      {
         time -= times[position];
         position++;
      }
      if(time > times[position])
      {
         time = times[position];
      }
      frameId = frames[position];
   }

   /** Draws the current frame with its anchor at x, y. */
   void draw(Graphics g, int x, int y, int flags)
   {
      if(sprite != null && frameId >= 0 && frameId < sprite.frames.length)
      {
         sprite.frames[frameId].draw(g, x, y, flags);
      }
   }

   /** Plays an explicit sequence of frame indices of the sprite, from its start. */
   void setFrames(short[] frames)
   {
      this.frames = frames;
      times = null;
      setFrame(0);
   }

   /**
    * Shows sprite frame frame. When the animation or sequence holds it, play goes on from its
    * first place there.
    */
   void setFrameId(int frame)
   {
      frameId = frame;
      time = 0;
      if(frames != null)
      {
         for(int i = 0; i < frames.length; i++)
         {
            if(frames[i] == frame)
            {
               position = i;
               break;
            }
         }
      }
   }

   /** Steps to the next frame; stays on the last one. */
   void update()
   {
      if(frames != null && position < frames.length - 1)
      {
         position++;
         time = 0;
         frameId = frames[position];
      }
   }
}
