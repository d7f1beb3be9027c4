import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Reads the level files through the canvas's bit reader and calls MainScreen's level hooks.
 *
 * A level file (resource named by its id, e.g. 4100) is one bit stream, read MSB first. Numbers
 * are unsigned; "n" means n bits. The hooks read their own extra bits, shown in [brackets]; they
 * follow at once in the stream, so a writer must put them exactly there.
 *
 * The file is a list of chunks, each one: section (4), subSection (4), body. Section 0 ends it.
 *   section 2 (stage image): image value (16) -> setTileValue(value, 0, 0, 0)
 *       colour flag (1); if set, colour (8 high + 16 low) -> setCellColor(1, colour + 1)
 *   section 3 (tileset): tileset value (16) -> setTileValue(value, 0, 0, 0)
 *       colour flag (1); if set, colour (8 + 16) -> setCellColor(2, colour + 1)
 *   section 4 or 5, subSection 4 (block layout):
 *       layout unit width (8), height (8) -> setTileValue(0, 0, w, h): a block is w x h units
 *       block grid columns (4), rows (4) -> initGrid(columns, rows)
 *       per block, row by row: kind + 1 (4) -> setCellValue(bx, by, kind + 1) (LevelLoader.cells)
 *          time bonus in 100 ms (8) -> GridMap.sectionValues (ms)
 *          target (8), 255 for none -> GridMap.sectionTargets (-1 for none)
 *          preset flag (1); if set, preset model (5), preset value (16)
 *       marker count (4); per marker: effect (4), x (8), y (8) in layout units -> updateCell
 *          effect 5 entrance [direction (3)], 9 exit [direction (3)], 6 spawn point
 *   section 4 or 5, subSection 5 (the blocks' cells):
 *       tile width (8), height (8), tile image id (16) -> setTileValue(0, id, w, h)
 *       cells per block: columns (8), rows (8) -> initGrid(columns, rows), given once
 *       per block, row by row (blockX/blockY set, the block's preset made current):
 *          tiles, row by row (8 each; 0 none, n = image tile n) -> setCellValue(x, y, tile)
 *          effect count (8); per effect: effect (4), x (8), y (8) in pixels inside the block
 *             -> updateCell(effect, x, y), which reads:
 *             0 blocked runs [up (8), down (8), left (8), right (8), unused (1)]
 *             3 multi-cell object [kind (5)]
 *             5 entrance ring [direction (3)]: the goal when it matches the entrance marker
 *             6 the block's preset object
 *             7 object [model (5), direction (3), story modes (1), mode 0 (1)]
 *             9 player start [direction (3)]: the start when it matches the exit marker
 * The shipped files use section 2, 3, then 4/4 and 5/5.
 */
public final class LevelLoader
{
   static int section;
   static int subSection;
   static byte tileWidth;
   static byte tileHeight;
   static byte columns;
   static byte rows;
   static byte cellCount;
   static byte[] cells;
   static byte blockColumns;
   static byte blockRows;
   static int blockX;
   static int blockY;
   static byte[] entrance = new byte[2];
   static byte[] exit = new byte[2];
   static byte[] spawnPoints = new byte[8];
   static int spawnCount;
   static int totalWeight;
   static boolean hasPreset;
   static byte presetType;
   static int presetValue;

   // the stage files, read once at boot
   private static byte[][] files;
   // resource id of the stage loaded last, for loadAt
   private static int current = -1;
   // each block's preset, from the layout: model (-1 none) and value
   private static byte[] presetTypes;
   private static int[] presetValues;

   static void init()
   {
      files = new byte[LevelData.stageDefs.length][];
      current = -1;
   }

   /** Reads every stage file once, so a stage set-up does not open the jar. */
   static void load()
   {
      if (files == null || files.length != LevelData.stageDefs.length)
      {
         init();
      }
      for (int i = 0; i < files.length; i++)
      {
         files[i] = readResource(LevelData.stageDefs[i]);
      }
   }

   /** Loads the stage file with resource id stage into GridMap. */
   static void load(int stage)
   {
      GridMap.reset();
      section = 0;
      subSection = 0;
      tileWidth = 0;
      tileHeight = 0;
      blockX = 0;
      blockY = 0;
      entrance[0] = entrance[1] = -1;
      exit[0] = exit[1] = -1;
      spawnCount = 0;
      totalWeight = 0;
      hasPreset = false;
      Spawner.destroyableCount = 0;
      Spawner.movableCount = 0;
      Spawner.collectibleCount = 0;
      Spawner.powerBoxCount = 0;
      Spawner.presetCount = 0;
      current = stage;

      MainScreen screen = MainScreen.instance;
      screen.setBits(fileFor(stage));
      while ((section = screen.readBits(4)) != 0)
      {
         subSection = screen.readBits(4);
         switch (section)
         {
            case 2:
            case 3:
               screen.setTileValue(screen.readBits(16), 0, 0, 0);
               if (screen.readBit())
               {
                  int color = screen.readBits(8) << 16;
                  color |= screen.readBits(16);
                  screen.setCellColor(section == 2 ? 1 : 2, color + 1);
               }
               break;
            case 4:
            case 5:
               if (subSection == 4)
               {
                  readLayout(screen);
               }
               else
               {
                  readBlocks(screen);
               }
               break;
            default:
               throw new RuntimeException("level " + stage + ": section " + section);
         }
      }
      // the block the player starts in
      GridMap.scrollX = GridMap.toIndex(Player2.startX, Player2.startY);
      GridMap.scrollX = GridMap.scrollX % GridMap.columns / blockColumns
            + GridMap.scrollX / GridMap.columns / blockRows * columns;
      GridMap.mapOffsetY = GridMap.scrollX;
   }

   /** Loads the current stage again with the player at map pixel (x, y). */
   static void loadAt(int x, int y)
   {
      load(current >= 0 ? current : LevelData.stageDefs[GameScreen.stageIndex]);
      Player2.startX = x;
      Player2.startY = y;
   }

   /** The map as a tiled layer: GridMap's tiles on SpriteLayer.image. */
   static TiledLayer createMapLayer()
   {
      Image image = SpriteLayer.image;
      if (image == null)
      {
         // no tile art loaded: an empty layer of the right size
         image = Image.createImage(GridMap.tileWidth, GridMap.tileHeight);
      }
      int tileCount = (image.getWidth() / GridMap.tileWidth)
            * (image.getHeight() / GridMap.tileHeight);
      TiledLayer layer = new TiledLayer(GridMap.columns, GridMap.rows, image,
            GridMap.tileWidth, GridMap.tileHeight);
      for (int i = 0; i < GridMap.cellCount; i++)
      {
         int tile = GridMap.tiles[i];
         layer.setCell(i % GridMap.columns, i / GridMap.columns, tile <= tileCount ? tile : 0);
      }
      return layer;
   }

   static int index(int x, int y, int columns)
   {
      return x + y * columns;
   }

   /** Cell (x, y) of block (blockX, blockY) as an index into GridMap's arrays. */
   static int blockIndex(byte x, byte y, int blockX, int blockY)
   {
      return blockX * blockColumns + x + (blockY * blockRows + y) * GridMap.columns;
   }

   /** The cell a position falls in, for cells of the given size (sizes above 127 come as bytes). */
   static int toCell(int position, int size)
   {
      size &= 0xFF;
      return size == 0 ? position : position / size;
   }

   private static void readLayout(MainScreen screen)
   {
      int width = screen.readBits(8);
      int height = screen.readBits(8);
      screen.setTileValue(0, 0, width, height);
      int blockCols = screen.readBits(4);
      int blockRowCount = screen.readBits(4);
      screen.initGrid(blockCols, blockRowCount);
      presetTypes = new byte[blockCols * blockRowCount];
      presetValues = new int[presetTypes.length];
      for (int i = 0; i < presetTypes.length; i++)
      {
         screen.setCellValue(i % blockCols, i / blockCols, screen.readBits(4));
         GridMap.sectionValues[i] = screen.readBits(8) * 100;
         int target = screen.readBits(8);
         GridMap.sectionTargets[i] = target == 255 ? -1 : target;
         presetTypes[i] = -1;
         if (screen.readBit())
         {
            presetTypes[i] = (byte) screen.readBits(5);
            presetValues[i] = screen.readBits(16);
         }
      }
      for (int n = screen.readBits(4); n > 0; n--)
      {
         int effect = screen.readBits(4);
         int x = screen.readBits(8);
         screen.updateCell(effect, x, screen.readBits(8));
      }
   }

   private static void readBlocks(MainScreen screen)
   {
      int width = screen.readBits(8);
      int height = screen.readBits(8);
      screen.setTileValue(0, screen.readBits(16), width, height);
      int cols = screen.readBits(8);
      screen.initGrid(cols, screen.readBits(8));
      for (blockY = 0; blockY < rows; blockY++)
      {
         for (blockX = 0; blockX < columns; blockX++)
         {
            int block = index(blockX, blockY, columns);
            hasPreset = presetTypes[block] >= 0;
            presetType = presetTypes[block];
            presetValue = presetValues[block];
            for (int y = 0; y < blockRows; y++)
            {
               for (int x = 0; x < blockColumns; x++)
               {
                  screen.setCellValue(x, y, screen.readBits(8));
               }
            }
            for (int n = screen.readBits(8); n > 0; n--)
            {
               int effect = screen.readBits(4);
               int x = screen.readBits(8);
               screen.updateCell(effect, x, screen.readBits(8));
            }
         }
      }
      hasPreset = false;
   }

   private static byte[] fileFor(int id)
   {
      for (int i = 0; files != null && i < files.length; i++)
      {
         if (LevelData.stageDefs[i] == id && files[i] != null)
         {
            return files[i];
         }
      }
      return readResource(id);
   }

   private static byte[] readResource(int id)
   {
      try
      {
         InputStream in = LevelLoader.class.getResourceAsStream("/" + id);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];
         int count;
         while ((count = in.read(buffer)) > 0)
         {
            out.write(buffer, 0, count);
         }
         in.close();
         return out.toByteArray();
      }
      catch (Exception e)
      {
         throw new RuntimeException("level " + id + " missing");
      }
   }
}
