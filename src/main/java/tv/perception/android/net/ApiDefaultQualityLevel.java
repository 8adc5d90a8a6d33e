package tv.perception.android.net;

/**
 * The server's default playback quality for one network type: no limit, no playback at all, or
 * the quality level sent beside it.
 */
public enum ApiDefaultQualityLevel {
    NO_LIMIT,
    DO_NOT_ALLOW_PLAYBACK,
    LEVEL;

    public boolean isNoLimit() {
        return this == NO_LIMIT;
    }

    public boolean isDoNotAllowPlayback() {
        return this == DO_NOT_ALLOW_PLAYBACK;
    }
}
