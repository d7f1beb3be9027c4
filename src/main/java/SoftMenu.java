import javax.microedition.lcdui.Graphics;

/**
 * The menus: the main menu's pages, the in-play pause menu and the scrolling list. Each menu is an
 * instance; the static part holds the ones shown.
 */
public final class SoftMenu
{
   static SoftMenu currentMenu;
   static SoftMenu mainMenu;
   static SoftMenu activeMenu;
   static SoftMenu list;
   static byte selectedMode;
   static int itemHeight;
   static ImageBank[] fontImages;
   static String header;

   static void init() {}
   static void load() {}
   static void reset() {}
   static void open(boolean sound) {}
   static void backToMain() {}
   static void openPauseMenu() {}
   static void showShopMenu() {}
   static void showHomeMenu() {}
   static void release() {}
   static void update() {}
   static void tick(int ticks) {}
   static void draw(Graphics g) {}
   static void draw(Graphics g, String title) {}
   static void paintCommands(Graphics g, int y) {}
   static void pollInput() {}
   static void updateSoftKeys() {}

   void setPage(short page) {}
   void handleKey(short key) {}
   boolean canScrollUp() { return false; }
   boolean canScrollDown() { return false; }
   int getSelected() { return 0; }
}
