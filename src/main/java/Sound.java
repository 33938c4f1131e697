import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The one player of the click; each call answers -1 for success
public class Sound
{
    public static Player player;

    public static int open(String resource, String contentType)
    {
        try
        {
            // player is replaced only if createPlayer succeeds; if prefetch then fails, the new
            // player stays set and the call answers 0.
            player = Manager.createPlayer(Helpers.openResource(resource), contentType);
            // Prefetching here keeps resource acquisition out of the first start.
            player.prefetch();
            return -1;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    public static int setLoopCount(int count)
    {
        try
        {
            player.setLoopCount(count);
            return -1;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    public static int start()
    {
        try
        {
            player.start();
            return -1;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    // Stops and rewinds, so that the next start plays the click from its beginning
    public static void stop()
    {
        try
        {
            // Any failure is ignored, including there being no player yet.
            player.stop();
            player.setMediaTime(0L);
        }
        catch(Exception exception)
        {
        }
    }
}
