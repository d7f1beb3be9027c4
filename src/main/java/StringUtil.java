import java.util.Vector;
import javax.microedition.lcdui.Font;

/** Text helpers: tag replacement, and the wrapping of text into lines of a given width. */
public final class StringUtil
{
   /** Replaces every occurrence of tag in buffer with value. */
   static void replace(StringBuffer buffer, String tag, String value)
   {
      if(value == null)
      {
         value = "";
      }
      String text = buffer.toString();
      int index = text.indexOf(tag);
      while(index >= 0)
      {
         buffer.delete(index, index + tag.length());
         buffer.insert(index, value);
         text = buffer.toString();
         index = text.indexOf(tag, index + value.length());
      }
   }

   /** The height of a line of wrapped text. */
   int lineHeight()
   {
      return MainScreen.instance.getFontHeight();
   }

   /**
    * Breaks text into lines no wider than width in the font that drawText uses; a '\n' in the
    * text always starts a new line.
    */
   static String[] wrap(String text, int width)
   {
      Font font = GameCanvas.textFont;
      Vector lines = new Vector();
      int start = 0;
      while(start <= text.length())
      {
         int end = text.indexOf('\n', start);
         if(end < 0)
         {
            end = text.length();
         }
         String paragraph = text.substring(start, end);
         while(font.stringWidth(paragraph) > width)
         {
            int cut = paragraph.length();
            while(cut > 1 && font.stringWidth(paragraph.substring(0, cut)) > width)
            {
               cut--;
            }
            int space = paragraph.lastIndexOf(' ', cut);
            if(space > 0)
            {
               cut = space;
            }
            lines.addElement(paragraph.substring(0, cut));
            paragraph = paragraph.substring(cut).trim();
         }
         lines.addElement(paragraph);
         start = end + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
