package tracks;

import app.player.BasePlayer;
import tv.perception.android.player.PlayerController;

/**
 * Whether the stream that plays offers a choice of audio or subtitle tracks.
 */
public final class SubstreamHelper {

    private SubstreamHelper() {
    }

    public static boolean isAvailable() {
        BasePlayer player = PlayerController.getInstance().getPlayer();
        return player != null && (player.getAudioTrackCount() > 1 || player.getSubtitleTrackCount() > 0);
    }
}
