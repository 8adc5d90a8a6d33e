package playback;

/**
 * What the player is showing: a picture, sound only, or a cast to a receiver.
 */
public enum PlayerState {
    IDLE,
    VIDEO,
    AUDIO,
    CASTING
}
