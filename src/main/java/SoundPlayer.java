import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds over MMAPI, one player a slot. A sound that the phone cannot load or play is
 * left silent; the game goes on without it.
 */
public final class SoundPlayer
{
   private final GameCanvas canvas;
   private final Player[] players;
   private boolean enabled;

   public SoundPlayer(GameCanvas canvas, int slots)
   {
      this.canvas = canvas;
      players = new Player[slots];
   }

   /** Loads the sound file id into slot; loops is the play count, -1 until stopped. */
   void load(int slot, int id, int loops, int priority)
   {
      unload(slot);
      try
      {
         InputStream in = canvas.getClass().getResourceAsStream("/" + id);
         Player player = Manager.createPlayer(in, "audio/x-wav");
         player.realize();
         player.setLoopCount(loops);
         player.prefetch();
         players[slot] = player;
      }
      catch(Exception e)
      {
      }
   }

   /** Closes the slot's player; -1 closes every one. */
   void unload(int slot)
   {
      for(int i = 0; i < players.length; i++)
      {
         if((slot == -1 || slot == i) && players[i] != null)
         {
            players[i].close();
            players[i] = null;
         }
      }
   }

   void play(int slot)
   {
      if(enabled && slot < players.length && players[slot] != null)
      {
         try
         {
            players[slot].start();
         }
         catch(Exception e)
         {
         }
      }
   }

   void stop()
   {
      for(int i = 0; i < players.length; i++)
      {
         if(isPlaying(i))
         {
            try
            {
               players[i].stop();
            }
            catch(Exception e)
            {
            }
         }
      }
   }

   boolean isPlaying(int slot)
   {
      return slot < players.length && players[slot] != null && players[slot].getState() == Player.STARTED;
   }

   void setEnabled(boolean on)
   {
      enabled = on;
      if(!on)
      {
         stop();
      }
   }
}
