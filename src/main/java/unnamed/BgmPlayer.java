package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: plays the MIDI track "/" + name + ".mid". Without a sound device the player
 * stays silent.
 */
public final class BgmPlayer {
    // The track the screen asks for, and the last one started.
    public static String current;
    public static String lastTrack;

    private Player player;

    // Mode 0 loops the track; any other mode plays it that many times.
    public BgmPlayer(String name, byte mode) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            // A loop count of -1 repeats the track without end.
            player.setLoopCount(mode == 0 ? -1 : mode);
            player.prefetch();
        } catch (Throwable e) {
            // With a null player, play, stop and close throw into their empty catch, so a missing
            // file or sound device stays silent.
            player = null;
        }
    }

    public final void play() {
        try {
            player.start();
        } catch (Throwable e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }

    public final void close() {
        try {
            player.close();
        } catch (Throwable e) {
        }
        player = null;
    }
}
