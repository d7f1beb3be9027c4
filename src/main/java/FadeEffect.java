import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Loads the resources by id ((pack << 10) | entry), each a file named by its decimal id at the
 * root of the jar (read with getResourceAsStream("/" + id)). Three kinds of file:
 * - an image (loadImage): one PNG file;
 * - an image pack (loadImages): read with DataInputStream: an unsigned byte, the number of images,
 *   then for each image an unsigned short, its length in bytes, and that many bytes of PNG;
 * - a sprite (loadSprite): a frame table, plain text; its format is described in SpriteSet.
 * What is loaded is kept in a cache until clearCache() (the language changed) or releaseCache() (a
 * stage is set up), so loading the same id twice while loading costs nothing.
 */
public final class FadeEffect
{
   private static Hashtable cache = new Hashtable();

   /** The PNG image of file id; null when the file is missing or not an image. */
   static Image loadImage(int id)
   {
      Integer key = new Integer(id);
      Object cached = cache.get(key);
      if(cached instanceof Image)
      {
         return (Image)cached;
      }
      byte[] data = readFile(id);
      if(data == null)
      {
         return null;
      }
      try
      {
         Image image = Image.createImage(data, 0, data.length);
         cache.put(key, image);
         return image;
      }
      catch(IllegalArgumentException e)
      {
         System.out.println("bad image " + id);
         return null;
      }
   }

   /** The images of the pack in file id; an empty array when the file is missing or bad. */
   static ImageBank[] loadImages(int id)
   {
      Integer key = new Integer(id);
      Object cached = cache.get(key);
      if(cached instanceof ImageBank[])
      {
         return (ImageBank[])cached;
      }
      InputStream in = FadeEffect.class.getResourceAsStream("/" + id);
      if(in == null)
      {
         System.out.println("missing resource " + id);
         return new ImageBank[0];
      }
      ImageBank[] banks;
      try
      {
         DataInputStream data = new DataInputStream(in);
         banks = new ImageBank[data.readUnsignedByte()];
         for(int i = 0; i < banks.length; i++)
         {
            byte[] png = new byte[data.readUnsignedShort()];
            data.readFully(png);
            banks[i] = new ImageBank(Image.createImage(png, 0, png.length));
         }
      }
      catch(Exception e)
      {
         // IOException for a short file, IllegalArgumentException for a bad PNG
         System.out.println("bad image pack " + id);
         return new ImageBank[0];
      }
      finally
      {
         close(in);
      }
      cache.put(key, banks);
      return banks;
   }

   /**
    * The frame table in file id; an empty SpriteSet (no frames, no animations) when the file is
    * missing. The caller gives it its images with setImages.
    */
   static SpriteSet loadSprite(int id)
   {
      Integer key = new Integer(id);
      Object cached = cache.get(key);
      if(cached instanceof SpriteSet)
      {
         return (SpriteSet)cached;
      }
      SpriteSet sprite = new SpriteSet();
      byte[] data = readFile(id);
      if(data != null)
      {
         String text;
         try
         {
            text = new String(data, "UTF-8");
         }
         catch(IOException e)
         {
            text = new String(data);
         }
         sprite.load(text);
         cache.put(key, sprite);
      }
      return sprite;
   }

   /**
    * The texts changed language. Labels of frames are looked up with getText each time they are
    * drawn, so only the cache has to go.
    */
   static void clearCache()
   {
      cache.clear();
   }

   /** A stage is set up: what was loaded for it is held by its users; free the cache. */
   static void releaseCache()
   {
      cache.clear();
      System.gc();
   }

   /** The whole of file id, or null when it is missing. */
   private static byte[] readFile(int id)
   {
      InputStream in = FadeEffect.class.getResourceAsStream("/" + id);
      if(in == null)
      {
         System.out.println("missing resource " + id);
         return null;
      }
      try
      {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int count;
         while((count = in.read(buffer)) > 0)
         {
            out.write(buffer, 0, count);
         }
         return out.toByteArray();
      }
      catch(IOException e)
      {
         System.out.println("cannot read resource " + id);
         return null;
      }
      finally
      {
         close(in);
      }
   }

   private static void close(InputStream in)
   {
      try
      {
         in.close();
      }
      catch(IOException e)
      {
         // nothing to do
      }
   }
}
