package tv.perception.android.player;

import android.content.Context;

import tv.perception.android.App;

/**
 * Playback choices kept on the device.
 */
public final class PlaybackSettings {

    private static final String PREFS = "playback_settings";
    private static final String KEY_VIDEO_DISABLED = "video_disabled";

    private PlaybackSettings() {
    }

    /** Sound only: the picture is switched off to save data. */
    public static boolean isVideoDisabled() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_VIDEO_DISABLED, false);
    }
}
