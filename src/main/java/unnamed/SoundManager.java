package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Menu music and sound effects through MMAPI Players. One Player sounds at a time; nothing plays
 * while sound is off. A host without audio throws from its Player, and the game goes on silently.
 */
public final class SoundManager
{
    /**
     * The instance is created on first use.
     */
    private static SoundManager instance;

    /** Effect files by number: 1 level cleared, 2 lost, 3 burst, 4 hit or bonus, 5 bumper hit. */
    private static final String[] effects = { null, "cleared", "lost", "burst", "hit", "bumper" };

    private boolean soundOn = true;
    private Player player;
    private boolean musicLoaded = false;

    public static SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }
        return instance;
    }

    public final boolean getSoundStatus()
    {
        return soundOn;
    }

    public final void toggleSound()
    {
        // This does not stop a player that is already sounding.
        soundOn = !soundOn;
    }

    /**
     * Resumes the menu music where pause left it, or starts it.
     */
    public final void play()
    {
        // An effect closes the music player and clears musicLoaded, so after one the music
        // restarts from the beginning.
        if (soundOn && musicLoaded && player != null)
        {
            start(player);
        }
        else
        {
            playMenuMusic();
        }
    }

    public final void playMenuMusic()
    {
        // A loop count of -1 repeats indefinitely. musicLoaded is set even when sound is off or
        // creation failed.
        startNew("music", -1);
        musicLoaded = true;
    }

    public final void play(int n)
    {
        // n must be 1 to 5; index 0 has no file.
        startNew(effects[n], 1);
    }

    public final void pause()
    {
        try
        {
            if (player != null)
            {
                // stop keeps the playback position, so a later start resumes.
                player.stop();
            }
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
    }

    public final void stop()
    {
        try
        {
            if (player != null)
            {
                player.close();
            }
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
        player = null;
        musicLoaded = false;
    }

    private void startNew(String name, int loops)
    {
        // Closing the previous player first keeps only one sounding; this happens even while sound
        // is off.
        stop();
        if (!soundOn)
        {
            return;
        }
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + name + ".wav"), "audio/x-wav");
            // The loop count is set before start, as the Player requires.
            player.setLoopCount(loops);
        }
        catch (Exception e)
        {
            player = null;
            System.out.println(" Exception: " + e);
            return;
        }
        start(player);
    }

    private void start(Player p)
    {
        try
        {
            p.start();
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
    }
}
