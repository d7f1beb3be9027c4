import javax.microedition.lcdui.Graphics;

/** The dialog of states 108, 115 and the like: a title, wrapped text and a next or back choice. */
public final class PopupDialog
{
   static void init() {}
   static void showMessage(String title, byte titleFont, String text, byte textFont, short next, short back) {}
   static void showQuestion(String title, byte titleFont, String text, byte textFont, short next, short back) {}
   static void showResult(String title, byte titleFont, String text, byte textFont, short next, short back) {}
   static void update(int ticks) {}
   static void animate(int ticks) {}
   static void draw(Graphics g) {}
}
