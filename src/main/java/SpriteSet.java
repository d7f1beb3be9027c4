import java.util.Vector;

/**
 * A frame table: frames built of parts of the images of a pack, and animations (sequences of
 * frames with durations). FadeEffect.loadSprite reads it from a plain text file (UTF-8): one
 * statement a line, words separated by spaces, '#' starts a comment, blank lines are skipped.
 * Coordinates are pixels relative to the anchor (the x, y given to draw), y downwards; colours
 * are hex RRGGBB.
 *
 *   frame                        starts the next frame (frames count 0, 1, 2... in file order)
 *   image I SX SY W H DX DY      part: the W x H region at (SX, SY) of image I of the pack given
 *                                with setImages, its top-left corner at anchor + (DX, DY)
 *   fill RGB DX DY W H           part: a filled W x H rectangle, top-left at anchor + (DX, DY)
 *   tri RGB X1 Y1 X2 Y2 X3 Y3    part: a filled triangle
 *   label ID DX DY AL PX PY RGB BOX
 *                                part: text ID (MainScreen getText, looked up at each draw) in
 *                                the native font in colour RGB, in a box as wide as the text plus
 *                                2*PX and as tall as the font plus 2*PY, filled with colour BOX
 *                                ('-' for no box). AL places the box: its first letter L, C or R
 *                                puts anchor + (DX, DY) on the box's left edge, centre or right
 *                                edge, its second letter T, M or B on its top, middle or bottom.
 *   anim F MS F MS ...           the next animation (counted 0, 1, 2...): frame F for MS ms, ...
 *
 * Parts are drawn in file order. A frame with no parts draws nothing. A line that does not fit
 * this format throws IllegalArgumentException naming the line.
 */
public final class SpriteSet
{
   /** Images of the pack the image parts draw from. */
   ImageBank[] images = new ImageBank[0];
   FrameSprite[] frames = new FrameSprite[0];
   /** Per animation: its frames, and the ms each is shown. */
   short[][] animFrames = new short[0][];
   int[][] animTimes = new int[0][];

   FrameSprite getFrame(int index)
   {
      return frames[index];
   }

   void setImages(ImageBank[] banks)
   {
      images = banks == null ? new ImageBank[0] : banks;
   }

   int getFrameCount()
   {
      return frames.length;
   }

   int getAnimationCount()
   {
      return animFrames.length;
   }

   /** Reads the frame table text (see above). */
   void load(String text)
   {
      Vector frameList = new Vector();
      Vector animList = new Vector();
      Vector parts = null;
      int lineNumber = 0;
      int start = 0;
      while(start < text.length())
      {
         int end = text.indexOf('\n', start);
         if(end < 0)
         {
            end = text.length();
         }
         String line = text.substring(start, end);
         start = end + 1;
         lineNumber++;
         int comment = line.indexOf('#');
         if(comment >= 0)
         {
            line = line.substring(0, comment);
         }
         String[] words = split(line);
         if(words.length == 0)
         {
            continue;
         }
         String kind = words[0];
         try
         {
            if(kind.equals("frame") && words.length == 1)
            {
               parts = new Vector();
               frameList.addElement(parts);
            }
            else if(kind.equals("anim") && words.length >= 3 && (words.length & 1) == 1)
            {
               int count = words.length >> 1;
               short[] sequence = new short[count];
               int[] times = new int[count];
               for(int i = 0; i < count; i++)
               {
                  sequence[i] = (short)Integer.parseInt(words[1 + (i << 1)]);
                  times[i] = Integer.parseInt(words[2 + (i << 1)]);
               }
               animList.addElement(sequence);
               animList.addElement(times);
            }
            else if(parts == null)
            {
               throw new IllegalArgumentException();
            }
            else if(kind.equals("image") && words.length == 8)
            {
               parts.addElement(numbers(FrameSprite.IMAGE, words, 1, 7));
            }
            else if(kind.equals("fill") && words.length == 6)
            {
               int[] part = numbers(FrameSprite.FILL, words, 2, 4);
               part[1] = Integer.parseInt(words[1], 16);
               parts.addElement(part);
            }
            else if(kind.equals("tri") && words.length == 8)
            {
               int[] part = numbers(FrameSprite.TRIANGLE, words, 2, 6);
               part[1] = Integer.parseInt(words[1], 16);
               parts.addElement(part);
            }
            else if(kind.equals("label") && words.length == 9 && words[4].length() == 2)
            {
               // kind, id, dx, dy, horizontal 0..2, vertical 0..2, px, py, colour, box colour
               int[] part = new int[10];
               part[0] = FrameSprite.LABEL;
               part[1] = Integer.parseInt(words[1]);
               part[2] = Integer.parseInt(words[2]);
               part[3] = Integer.parseInt(words[3]);
               part[4] = "LCR".indexOf(words[4].charAt(0));
               part[5] = "TMB".indexOf(words[4].charAt(1));
               part[6] = Integer.parseInt(words[5]);
               part[7] = Integer.parseInt(words[6]);
               part[8] = Integer.parseInt(words[7], 16);
               part[9] = words[8].equals("-") ? -1 : Integer.parseInt(words[8], 16);
               if(part[4] < 0 || part[5] < 0)
               {
                  throw new IllegalArgumentException();
               }
               parts.addElement(part);
            }
            else
            {
               throw new IllegalArgumentException();
            }
         }
         catch(RuntimeException e)
         {
            // NumberFormatException or a wrong statement
            throw new IllegalArgumentException("frame table line " + lineNumber + ": " + line);
         }
      }

      frames = new FrameSprite[frameList.size()];
      for(int i = 0; i < frames.length; i++)
      {
         Vector list = (Vector)frameList.elementAt(i);
         int[][] frameParts = new int[list.size()][];
         list.copyInto(frameParts);
         frames[i] = new FrameSprite(this, frameParts);
      }
      int count = animList.size() >> 1;
      animFrames = new short[count][];
      animTimes = new int[count][];
      for(int i = 0; i < count; i++)
      {
         animFrames[i] = (short[])animList.elementAt(i << 1);
         animTimes[i] = (int[])animList.elementAt((i << 1) + 1);
         for(int j = 0; j < animFrames[i].length; j++)
         {
            if(animFrames[i][j] < 0 || animFrames[i][j] >= frames.length)
            {
               throw new IllegalArgumentException("animation " + i + ": no frame " + animFrames[i][j]);
            }
         }
      }
   }

   /** A part: kind, then count decimal numbers taken from words[from...]. */
   private static int[] numbers(int kind, String[] words, int from, int count)
   {
      int[] part = new int[from + count];
      part[0] = kind;
      for(int i = from; i < from + count; i++)
      {
         part[i] = Integer.parseInt(words[i]);
      }
      return part;
   }

   /** The words of a line, split at spaces, tabs and carriage returns. */
   private static String[] split(String line)
   {
      Vector words = new Vector();
      int i = 0;
      int length = line.length();
      while(i < length)
      {
         while(i < length && line.charAt(i) <= ' ')
         {
            i++;
         }
         int first = i;
         while(i < length && line.charAt(i) > ' ')
         {
            i++;
         }
         if(i > first)
         {
            words.addElement(line.substring(first, i));
         }
      }
      String[] result = new String[words.size()];
      words.copyInto(result);
      return result;
   }
}
