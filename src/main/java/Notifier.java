import javax.microedition.lcdui.Graphics;

/** The notice of state 109; it then goes on to the state stored by show. */
public final class Notifier
{
   static String okLabel;
   static String backLabel;
   static String warningLabel;
   static String loadingLabel;
   static String savingLabel;
   static String errorLabel;
   static short lineHeight;
   static short top;
   static short textBottom;
   static short height;

   static void show(short next) {}
   static void update() {}
   static void draw(Graphics g) {}
}
