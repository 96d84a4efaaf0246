/*
 * Plays background music through a single MIDI Player, created once from a bundled resource when
 * the object is built. play() stops any current playback, records the requested sound ID, applies
 * the stored volume and starts the player. stop() halts the player and resets both timestamps to
 * 255. setVolume() only stores the level, which takes effect at the next play(). A volume of zero
 * or below turns play() into a stop.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{
    int spareInt;
    int volume = 0;
    int track;
    boolean looping;
    Player player;
    int spareCount;
    int fadeTarget = 255;
    int currentSound = 254;
    long stopStamp = 255;
    long startStamp = 255;


    public MidiPlayer()
    {
        track = -1;
        volume = 70;
        try
        {
            try
            {
                // If creation throws, the exception is printed and player stays null; stop()
                // checks for null before using it.
                player = Manager.createPlayer(getClass().getResourceAsStream("/snd/44.mid"), "audio/midi");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Stores the target and zeroes startStamp; stop() later sets startStamp back to 255.
     */
    void setFadeTarget(int value)
    {
        fadeTarget = value;
        startStamp = 0;
    }


    void play(int soundID, boolean loop)
    {
        // A non-positive volume skips playback: the target is reset to 255 and current playback is
        // stopped.
        if(volume <= 0)
        {
            setFadeTarget(255);
            stop();
            return;
        }
        try
        {
            stop();
            currentSound = soundID;
            setFadeTarget(255);
            // stop() has already run, so this early return is taken only if the player still
            // reports STARTED afterwards.
            if(player.getState() == Player.STARTED)
            {
                return;
            }
            player.prefetch();
            ((VolumeControl)((Controllable)player).getControl("VolumeControl")).setLevel(volume);
            // A loop count of -1 repeats the track indefinitely, whatever loop says.
            player.setLoopCount(-1);
            player.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // looping is recorded even when starting threw, because it sits outside the try.
        looping = loop;
    }


    void stop()
    {
        try
        {
            if(player != null)
            {
                player.stop();
            }
            stopStamp = 255;
            startStamp = 255;
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    void setVolume(int volume)
    {
        this.volume = volume;
    }


}
