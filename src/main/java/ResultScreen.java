import javax.microedition.lcdui.Graphics;

/**
 * The score tables of states 111 and 137: five entries of Progress row 2 (the story modes, each
 * with the mode it was played in) or row 3 (mode 0). The left and right keys turn between the two
 * tables through SoftMenu.list; a new entry is marked in the table it went into.
 */
public final class ResultScreen
{
   // 0 the story modes' table, 1 mode 0's
   static int selection;

   private static int markedTable;
   private static int markedRank;

   static void init(boolean storyMode, short rank)
   {
      SoftMenu.list.setPage(SoftMenu.PAGE_TABLES);
      selection = storyMode ? 0 : 1;
      SoftMenu.list.select(selection);
      markedTable = selection;
      markedRank = rank;
      MainScreen.instance.requestRepaint();
   }

   static void draw(Graphics g)
   {
      MainScreen screen = MainScreen.instance;
      int row = selection == 0 ? 2 : 3;
      int itemHeight = SoftMenu.itemHeight;
      int textOffset = itemHeight - screen.getFontHeight() >> 1;
      MainScreen.drawBackground(g);
      SoftMenu.draw(g, screen.getText(402));

      // the table's name between the arrows that turn to the other table
      int y = itemHeight + 4 + (itemHeight >> 1);
      screen.setFontBank(MainScreen.normalizeIndex((byte)0));
      g.setColor(MainScreen.colorFor((byte)0));
      screen.drawText(g, screen.getText(row == 2 ? 410 : LevelData.modeNames[0]), MainScreen.centerX,
            y + textOffset, Graphics.TOP | Graphics.HCENTER);
      int arrowY = y + (itemHeight >> 1);
      if(SoftMenu.list.canScrollUp())
      {
         g.fillTriangle(12, arrowY - 5, 12, arrowY + 5, 6, arrowY);
      }
      if(SoftMenu.list.canScrollDown())
      {
         int x = MainScreen.screenWidth - 12;
         g.fillTriangle(x, arrowY - 5, x, arrowY + 5, x + 6, arrowY);
      }

      y += itemHeight + (itemHeight >> 1);
      int[] values = Progress.values[row];
      byte[] flags = Progress.flags[row];
      for(int i = 0; i < values.length; i++)
      {
         if(markedTable == selection && markedRank == i)
         {
            g.setColor(0x2E5A8C);
            g.fillRect(10, y, MainScreen.screenWidth - 20, itemHeight);
         }
         g.setColor(MainScreen.colorFor((byte)0));
         screen.drawText(g, (i + 1) + ".", 16, y + textOffset, Graphics.TOP | Graphics.LEFT);
         // a table starts empty (0); a score of 0 never enters it
         screen.drawText(g, values[i] > 0 ? String.valueOf(values[i]) : "-", MainScreen.centerX - 10,
               y + textOffset, Graphics.TOP | Graphics.RIGHT);
         if(row == 2 && values[i] > 0 && flags[i] > 0 && flags[i] < LevelData.modeNames.length)
         {
            g.setColor(MainScreen.colorFor((byte)2));
            screen.drawText(g, screen.getText(LevelData.modeNames[flags[i]]), MainScreen.centerX + 10,
                  y + textOffset, Graphics.TOP | Graphics.LEFT);
         }
         y += itemHeight;
      }
   }
}
