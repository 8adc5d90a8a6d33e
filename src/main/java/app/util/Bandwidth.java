package app.util;

import app.settings.AppSettings;

/**
 * The highest stream bitrate the app may choose, in bits per second; the developer setting
 * "max_bitrate" lowers it, otherwise there is no cap.
 */
public class Bandwidth {

    public static long getMaxBitrate() {
        return AppSettings.getDefaultPreferences().getLong("max_bitrate", Integer.MAX_VALUE);
    }
}
