package popups;

import tv.perception.android.player.PlayerController;

/**
 * Tells the playback session that the user is still there.
 */
public final class AudioSessionHelper {

    private AudioSessionHelper() {
    }

    /** A touch or key on the player screen: restarts the player's idle timer. */
    public static void notifyInteraction() {
        PlayerController.getInstance().resetIdleTimer();
    }
}
