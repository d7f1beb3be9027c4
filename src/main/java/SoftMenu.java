import javax.microedition.lcdui.Graphics;

/**
 * The menus: the main menu's pages, the in-play pause menu and the scrolling list. Each menu is an
 * instance showing one page (a title and entries, each a label text id and an action); the static
 * part holds the ones shown.
 *
 * currentMenu is the page the menu screen (102) shows and mainMenu its top page (pages 1, 2, 17);
 * currentMenu is another instance while the mode choice is open. activeMenu is the pause menu
 * while a paused game shows it, else null. list is the pager of the score screens (111, 137).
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

   // Pages: 1 the main menu, 2 the main menu with a saved game (adds continue), 17 the main menu
   // that 147 returns to after the scores (its selection on the high scores), 3 the mode choice,
   // 4 the pause menu, 5 the two score tables of the list.
   static final short PAGE_MAIN = 1;
   static final short PAGE_SAVED = 2;
   static final short PAGE_MODES = 3;
   static final short PAGE_PAUSE = 4;
   static final short PAGE_TABLES = 5;
   static final short PAGE_SCORES = 17;

   // Actions: 100 and above are states entered with changeState; the rest are the menu's own.
   private static final short DO_NOTHING = 0;
   private static final short DO_MODES = 1;
   private static final short DO_SOUND = 2;
   private static final short DO_RESUME = 3;
   // DO_MODE + mode starts a new game in that mode
   private static final short DO_MODE = 10;

   // The label of the sound entry: text 403 or 404, after the sound's state.
   private static final short LABEL_SOUND = -1;

   // The main page's entries, label and action in pairs. 14, 16, 17, 18, 30 and 22 are the titles
   // of the dialogs that 152, 150, 151, 158, 153 and 144 open.
   private static final short[] MAIN_ENTRIES = {
      400, DO_MODES,    // New game
      402, 111,         // High scores
      LABEL_SOUND, DO_SOUND,
      16, 150,          // Help
      17, 151,          // the second help text
      405, 124,         // Tips
      14, 152,          // About
      30, 153,          // Reset progress
      407, 128,         // More games
      18, 158           // Quit
   };
   // page 2 puts Continue before them, but not in a trial: each trial game starts through 125
   private static final short[] CONTINUE_ENTRY = {401, 140};
   private static final short[] PAUSE_ENTRIES = {
      408, DO_RESUME,   // Resume
      16, 150,          // Help
      LABEL_SOUND, DO_SOUND,
      22, 144,          // Main menu
      18, 158           // Quit
   };

   // the menu keys, in the order update looks for them
   private static final byte[] KEYS = {1, 18, 2, 20, 6, 24, 5, 22, 8, 21, 27, 29, 4};

   private static SoftMenu modeMenu;
   private static SoftMenu pauseMenu;
   // the opening slide of the entries, in pixels
   private static int slide;

   short page;
   private short title;
   private short[] labels = new short[0];
   short[] actions = new short[0];
   int count;
   private int selected;
   private int top;
   private SoftMenu parent;

   /** Boot step 8 and loading step 7: the sizes from the font, and the font banks. */
   static void init()
   {
      itemHeight = MainScreen.instance.getFontHeight() + 6;
      fontImages = FadeEffect.loadImages(1024);
   }

   /** Boot step 11: the menus and the main page. */
   static void load()
   {
      mainMenu = new SoftMenu();
      modeMenu = new SoftMenu();
      pauseMenu = new SoftMenu();
      list = new SoftMenu();
      currentMenu = mainMenu;
      activeMenu = null;
      mainMenu.setPage(MainScreen.hasSavedGame() ? PAGE_SAVED : PAGE_MAIN);
   }

   /** Back to the top page, with no paused game's menu; the caller sets the page. */
   static void reset()
   {
      currentMenu = mainMenu;
      mainMenu.parent = null;
      activeMenu = null;
   }

   /**
    * Shows the current menu: its title and soft keys, and the main page that fits the save. With
    * animate, the entries slide in. A paused game gets its own menu's soft keys.
    */
   static void open(boolean animate)
   {
      if(activeMenu == null)
      {
         SoftMenu menu = currentMenu;
         short fit = MainScreen.hasSavedGame() ? PAGE_SAVED : PAGE_MAIN;
         if((menu.page == PAGE_MAIN || menu.page == PAGE_SAVED) && menu.page != fit)
         {
            menu.setPage(fit);
         }
         header = MainScreen.instance.getText(menu.title);
         slide = animate ? MainScreen.screenWidth : 0;
      }
      updateSoftKeys();
      MainScreen.instance.requestRepaint();
   }

   static void backToMain()
   {
      currentMenu = mainMenu;
      mainMenu.parent = null;
      open(false);
   }

   /** State 123, the "no" of the reset question: the menu again as it was. */
   static void openPauseMenu()
   {
      open(false);
   }

   /** GameScreen.setPaused(true): the pause menu, with no entry selected until its first key. */
   static void showPauseMenu()
   {
      pauseMenu.setPage(PAGE_PAUSE);
      pauseMenu.selected = -1;
      activeMenu = pauseMenu;
   }

   /** The end of the last stage: the menu shows its main page afterwards. */
   static void showHomeMenu()
   {
      reset();
      mainMenu.setPage(MainScreen.hasSavedGame() ? PAGE_SAVED : PAGE_MAIN);
   }

   /** Set-up step 1: drops what the menu screen holds; init loads the fonts again. */
   static void release()
   {
      fontImages = null;
      currentMenu = mainMenu;
      mainMenu.parent = null;
      modeMenu.setPage((short)0);
   }

   /** The menu screen's keys (102), or the score pager's (111, 137). */
   static void update()
   {
      if(MainScreen.state == 111 || MainScreen.state == 137)
      {
         feed(list);
         ResultScreen.selection = list.getSelected();
         return;
      }
      feed(currentMenu);
   }

   /** The paused game's keys. */
   static void pollInput()
   {
      if(activeMenu != null)
      {
         feed(activeMenu);
      }
   }

   private static void feed(SoftMenu menu)
   {
      for(int i = 0; i < KEYS.length; i++)
      {
         if(MainScreen.instance.isKeyHeld(KEYS[i]))
         {
            menu.handleKey(KEYS[i]);
            return;
         }
      }
   }

   static void tick(int ms)
   {
      if(slide > 0)
      {
         // about a fifth of a second from the right edge
         slide -= ms * MainScreen.screenWidth / 200 + 1;
         if(slide < 0)
         {
            slide = 0;
         }
      }
   }

   /** OK and Back, or OK alone on the top page of the menu screen. */
   static void updateSoftKeys()
   {
      if(activeMenu == null && currentMenu.parent == null)
      {
         MainScreen.setSoftKeys((short)1, (short)0);
      }
      else
      {
         MainScreen.setSoftKeys((short)1, (short)3);
      }
   }

   /** The menu screen: background and the current menu's entries under the title bar. */
   static void draw(Graphics g)
   {
      MainScreen.drawBackground(g);
      int areaTop = barHeight();
      int area = areaBottom() - areaTop;
      SoftMenu menu = currentMenu;
      int shown = Math.min(menu.count, rows());
      int y = areaTop + (area - shown * itemHeight >> 1);
      menu.paintEntries(g, 20 + slide, y, MainScreen.screenWidth - 40, shown);
   }

   /** The title bar. */
   static void draw(Graphics g, String title)
   {
      g.setColor(0x1F3A5A);
      g.fillRect(0, 0, MainScreen.screenWidth, barHeight());
      g.setColor(0xFFFFFF);
      g.drawLine(0, barHeight() - 1, MainScreen.screenWidth, barHeight() - 1);
      MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte)0));
      g.setColor(MainScreen.colorFor((byte)0));
      MainScreen.instance.drawText(g, title, MainScreen.centerX, 2, Graphics.TOP | Graphics.HCENTER);
   }

   /** The pause menu over the stage, centred on y. */
   static void paintPauseMenu(Graphics g, int y)
   {
      SoftMenu menu = activeMenu;
      if(menu == null)
      {
         return;
      }
      int width = MainScreen.screenWidth - 40;
      int height = (menu.count + 1) * itemHeight + 8;
      int x = MainScreen.centerX - (width >> 1);
      y -= height >> 1;
      g.setColor(0x000000);
      g.fillRect(x, y, width, height);
      g.setColor(0x9D9D9D);
      g.drawRect(x, y, width - 1, height - 1);
      MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte)0));
      g.setColor(MainScreen.colorFor((byte)0));
      MainScreen.instance.drawText(g, MainScreen.instance.getText(menu.title), MainScreen.centerX, y + 4,
            Graphics.TOP | Graphics.HCENTER);
      menu.paintEntries(g, x + 4, y + 4 + itemHeight, width - 8, menu.count);
   }

   private static int barHeight()
   {
      return itemHeight + 4;
   }

   /** The entries end above the soft keys, or in a trial above the line that MainScreen draws. */
   private static int areaBottom()
   {
      return BaseCanvas.isTrial ? MainScreen.centerY + 8 : MainScreen.screenHeight - MainScreen.menuWidth - 3;
   }

   /** The entries that fit on the menu screen at once. */
   private static int rows()
   {
      int rows = (areaBottom() - barHeight()) / itemHeight;
      return rows < 1 ? 1 : rows;
   }

   /*
    * One menu
    */

   /** Fills the menu with page's entries and selects the first (17: the high scores). */
   void setPage(short page)
   {
      this.page = page;
      parent = null;
      selected = 0;
      top = 0;
      count = 0;
      switch(page)
      {
         case PAGE_MAIN:
         case PAGE_SAVED:
         case PAGE_SCORES:
         {
            if(page == PAGE_SCORES)
            {
               this.page = MainScreen.hasSavedGame() ? PAGE_SAVED : PAGE_MAIN;
            }
            title = 22;
            allocate(MAIN_ENTRIES.length / 2 + 1);
            if(this.page == PAGE_SAVED && !BaseCanvas.isTrial)
            {
               add(CONTINUE_ENTRY[0], CONTINUE_ENTRY[1]);
            }
            for(int i = 0; i < MAIN_ENTRIES.length; i += 2)
            {
               if(page == PAGE_SCORES && MAIN_ENTRIES[i + 1] == 111)
               {
                  selected = count;
               }
               add(MAIN_ENTRIES[i], MAIN_ENTRIES[i + 1]);
            }
            break;
         }
         case PAGE_MODES:
         {
            // the story modes up to the highest unlocked one, then mode 0
            int highest = Progress.flags[0][0];
            if(highest > Progress.MODE_BONUS)
            {
               highest = Progress.MODE_BONUS;
            }
            title = 409;
            allocate(highest + 1);
            for(int mode = Progress.MODE_CLASSIC; mode <= highest; mode++)
            {
               add(LevelData.modeNames[mode], (short)(DO_MODE + mode));
            }
            add(LevelData.modeNames[0], DO_MODE);
            break;
         }
         case PAGE_PAUSE:
         {
            title = 411;
            allocate(PAUSE_ENTRIES.length / 2);
            for(int i = 0; i < PAUSE_ENTRIES.length; i += 2)
            {
               add(PAUSE_ENTRIES[i], PAUSE_ENTRIES[i + 1]);
            }
            break;
         }
         case PAGE_TABLES:
         {
            title = 402;
            allocate(2);
            add((short)410, DO_NOTHING);
            add(LevelData.modeNames[0], DO_NOTHING);
            break;
         }
         default:
            // an empty page frees its entries
            allocate(0);
            break;
      }
      keepInView();
   }

   /** One key slot: previous, next, choose or back. */
   void handleKey(short key)
   {
      // A freshly shown pause menu has no selection: its first key (setPaused passes fire) only
      // selects the first entry, so a key still down from play chooses nothing.
      if(selected < 0)
      {
         selected = 0;
         keepInView();
         return;
      }
      // The menus are vertical lists (the up and down keys, leftKeys and rightKeys in MainScreen's
      // names); the score pager turns with the left and right keys (upKeys and downKeys), as
      // states 111 and 137 test them.
      boolean pager = this == list;
      if(pager ? key == 2 || key == 20 : key == 1 || key == 18)
      {
         if(canScrollUp())
         {
            selected--;
         }
      }
      else if(pager ? key == 5 || key == 22 : key == 6 || key == 24)
      {
         if(canScrollDown())
         {
            selected++;
         }
      }
      else if(key == 8 || key == 21 || key == 27)
      {
         choose();
      }
      else if(key == 29 || key == 4)
      {
         back();
      }
      keepInView();
      MainScreen.instance.requestRepaint();
   }

   boolean canScrollUp()
   {
      return selected > 0;
   }

   boolean canScrollDown()
   {
      return selected < count - 1;
   }

   int getSelected()
   {
      return selected;
   }

   void select(int index)
   {
      selected = index;
      keepInView();
   }

   private void choose()
   {
      if(count == 0)
      {
         return;
      }
      short action = actions[selected];
      if(action >= 100)
      {
         if(action == 140)
         {
            // continue loads the saved stage from its file
            GameScreen.transitionPhase = 0;
         }
         MainScreen.instance.changeState(action, false);
      }
      else if(action == DO_MODES)
      {
         modeMenu.setPage(PAGE_MODES);
         modeMenu.parent = this;
         currentMenu = modeMenu;
         open(true);
      }
      else if(action == DO_SOUND)
      {
         MainScreen.toggleMusic();
      }
      else if(action == DO_RESUME)
      {
         resume();
      }
      else if(action >= DO_MODE)
      {
         selectedMode = (byte)(action - DO_MODE);
         MainScreen.instance.startNewGame();
      }
   }

   private void back()
   {
      if(this == activeMenu)
      {
         resume();
      }
      else if(parent != null && this == currentMenu)
      {
         currentMenu = parent;
         parent = null;
         open(false);
      }
   }

   private static void resume()
   {
      activeMenu = null;
      GameScreen.setPaused(false);
      // forget the key that resumed, so play does not take it as its own (pause, fire)
      MainScreen.instance.clearKeyState(2);
   }

   private void allocate(int size)
   {
      labels = new short[size];
      actions = new short[size];
   }

   private void add(short label, short action)
   {
      labels[count] = label;
      actions[count] = action;
      count++;
   }

   private void keepInView()
   {
      int rows = rows();
      if(selected < top)
      {
         top = selected < 0 ? 0 : selected;
      }
      else if(selected >= top + rows)
      {
         top = selected - rows + 1;
      }
   }

   private String label(int index)
   {
      short id = labels[index];
      if(id == LABEL_SOUND)
      {
         id = MainScreen.musicOn ? (short)403 : (short)404;
      }
      return MainScreen.instance.getText(id);
   }

   /** rows entries from top at (x, y), each itemHeight tall, the selected one on a bar. */
   private void paintEntries(Graphics g, int x, int y, int width, int rows)
   {
      MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte)0));
      int textOffset = itemHeight - MainScreen.instance.getFontHeight() >> 1;
      int arrowX = x + width - 8;
      if(top > 0)
      {
         g.setColor(0xFFFFFF);
         g.fillTriangle(arrowX, y - 2, arrowX + 6, y - 2, arrowX + 3, y - 6);
      }
      for(int i = top; i < count && i < top + rows; i++)
      {
         if(i == selected)
         {
            g.setColor(0x2E5A8C);
            g.fillRect(x, y, width, itemHeight);
         }
         g.setColor(MainScreen.colorFor((byte)0));
         MainScreen.instance.drawText(g, label(i), x + (width >> 1), y + textOffset,
               Graphics.TOP | Graphics.HCENTER);
         y += itemHeight;
      }
      if(top + rows < count)
      {
         g.setColor(0xFFFFFF);
         g.fillTriangle(arrowX, y + 2, arrowX + 6, y + 2, arrowX + 3, y + 6);
      }
   }
}
