/** Plays the sounds over MMAPI, one player a slot. */
public final class SoundPlayer
{
   public SoundPlayer(GameCanvas canvas, int slots) {}
   void load(int slot, int id, int loops, int volume) {}
   void unload(int slot) {}
   void play(int slot) {}
   void stop() {}
   boolean isPlaying(int slot) { return false; }
   void setEnabled(boolean enabled) {}
}
