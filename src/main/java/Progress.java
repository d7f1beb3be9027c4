import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The save data of record 0: rows of entries, each entry a value and a flag. The header gives
 * the number of entries of each row: 0 saved stage (flag: highest unlocked mode), 1 score so far
 * (flag: mode played), 2 and 3 the score tables of the story modes and of mode 0 (flag: the mode
 * of each score), 4 the hint bits, 5 the language index, 6 the level index, 7 the tutorial bits.
 */
public final class Progress
{
   static final byte UNSET = -1;
   static final byte MODE_CLASSIC = 1;
   static final byte MODE_CHALLENGE = 2;
   static final byte MODE_BONUS = 3;
   static final byte MAX_FLAG = 4;

   static int[][] values;
   static byte[][] flags;
   private static byte[] header;

   /** Rows of the header's sizes with no saved game, no language chosen and empty tables. */
   static void reset(byte[] rows)
   {
      header = rows;
      values = new int[rows.length][];
      flags = new byte[rows.length][];
      for(int i = 0; i < rows.length; i++)
      {
         values[i] = new int[rows[i]];
         flags[i] = new byte[rows[i]];
      }
      values[0][0] = UNSET;
      values[5][0] = UNSET;
      flags[1][0] = UNSET;
   }

   /** Reads what toBytes wrote; entries past the end of the data keep their reset values. */
   static void load(byte[] data)
   {
      byte[] rows = new byte[data[0]];
      System.arraycopy(data, 1, rows, 0, rows.length);
      reset(rows);
      flags[0][0] = 0;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, rows.length + 1, data.length));
      try
      {
         for(int i = 0; i < values.length; i++)
         {
            for(int j = 0; j < values[i].length; j++)
            {
               values[i][j] = in.readInt();
               flags[i][j] = in.readByte();
            }
         }
      }
      catch(IOException e)
      {
      }
   }

   static byte[] toBytes()
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try
      {
         out.writeByte(header.length);
         out.write(header);
         for(int i = 0; i < values.length; i++)
         {
            for(int j = 0; j < values[i].length; j++)
            {
               out.writeInt(values[i][j]);
               out.writeByte(flags[i][j]);
            }
         }
      }
      catch(IOException e)
      {
      }
      return bytes.toByteArray();
   }

   static void set(int row, int entry, boolean on)
   {
      values[row][entry] = on ? 1 : 0;
   }

   static boolean isSet(int row, int entry)
   {
      return values[row][entry] != 0;
   }

   /**
    * Places score, played in mode, in the score table of row, highest first; returns its rank
    * from 0, or -1 when it does not reach the table.
    */
   static int insertScore(int row, int score, int mode)
   {
      int[] table = values[row];
      for(int rank = 0; rank < table.length; rank++)
      {
         if(score > table[rank])
         {
            for(int i = table.length - 1; i > rank; i--)
            {
               table[i] = table[i - 1];
               flags[row][i] = flags[row][i - 1];
            }
            table[rank] = score;
            flags[row][rank] = (byte)mode;
            return rank;
         }
      }
      return -1;
   }
}
