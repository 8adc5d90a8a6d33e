package tv.perception.android.chromecast.enums;

/**
 * Playback states of the cast receiver. Jackson maps the constants by name.
 */
public enum ChromecastStatus {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    ERROR
}
