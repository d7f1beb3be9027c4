import javax.microedition.lcdui.Graphics;

/** The score tables of states 111 and 137. */
public final class ResultScreen
{
   static int selection;

   static void init(boolean storyMode, short rank) {}
   static void draw(Graphics g) {}
}
