/*
 * Plays one registered sound at a time through the Samsung AudioClip class. Sounds are added as
 * raw byte arrays with an id, kept in two parallel arrays that grow by one slot per addSound call.
 * playSound stops whatever is playing, looks up the first entry with the matching id and starts a
 * new clip. Disabling stops playback and makes both play and stop do nothing.
 */
import com.samsung.util.AudioClip;

public final class SoundPlayer
{
    private static boolean enabled = true;
    private static AudioClip currentClip = null;
    private static int volume = 3;
    private static byte[][] soundData = new byte[0][];
    private static int soundIds[] = new int[0];

    private SoundPlayer()
    {
    }

    /**
     * If an id is added twice, the earlier entry is the one played, because the lookup stops at
     * the first match.
     */
    public static final void addSound(byte data[], int id)
    {
        byte temp[][] = new byte[soundData.length + 1][];
        System.arraycopy(soundData, 0, temp, 0, soundData.length);
        soundData = temp;
        soundData[soundData.length - 1] = data;
        int tmpIds[] = new int[soundIds.length + 1];
        System.arraycopy(soundIds, 0, tmpIds, 0, soundIds.length);
        soundIds = tmpIds;
        soundIds[soundIds.length - 1] = id;
    }

    /**
     * A loop count of -1 becomes 0 and counts above 255 are capped at 255. An unknown id, or any
     * exception while building or playing the clip, leaves nothing playing.
     */
    public static final void playSound(int id, int loops)
    {
        stopSound();
        if (!enabled)
            return;
        try {
            byte buf[] = null;
            for (int i = 0; i < soundIds.length; i++) {
                if (soundIds[i] != id)
                    continue;
                buf = soundData[i];
                break;
            }

            if (buf == null)
                return;
            currentClip = new AudioClip(3, buf, 0, buf.length);
            if (loops == -1)
                loops = 0;
            else if (loops > 255)
                loops = 255;
            currentClip.play(loops, volume);
        }
        catch (Exception _ex) { }
    }

    public static final void stopSound()
    {
        if (!enabled)
            return;
        if (currentClip != null) {
            try {
                currentClip.stop();
            }
            catch (Exception _ex) { }
            currentClip = null;
        }
    }

    public static final void setEnabled(boolean flag)
    {
        // Stops before clearing the flag, because stopSound does nothing once enabled is false.
        if (!flag)
            stopSound();
        enabled = flag;
    }

    public static final boolean isEnabled()
    {
        return enabled;
    }
}
