package tv.perception.android.player;

/**
 * Event kinds that PlayerController passes to PlayerListener.onTrackChanged.
 */
public final class PlayerEvents {

    public enum PlayerEventType {
        AUDIO_TRACK_CHANGED,
        SUBTITLE_TRACK_CHANGED
    }

    private PlayerEvents() {
    }
}
