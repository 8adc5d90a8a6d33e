package playback;

/**
 * Receives the action button of an overlay shown over the player (the package offer).
 */
public interface PlaybackCallback {

    void onActionButtonClick();
}
