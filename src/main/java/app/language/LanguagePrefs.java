package app.language;

import app.settings.UserSession;
import tv.perception.android.model.Profile;

/**
 * The current profile's preferred audio and subtitle languages. The subtitle choices are read once
 * from the profile and kept until invalidate is called after they changed; the audio and
 * accessibility choices are read from the profile each time. A missing preference is -1.
 */
public class LanguagePrefs {

    private static boolean loaded;
    private static boolean subtitlesDisabled;
    private static int primarySubtitleLanguageId = -1;
    private static int secondarySubtitleLanguageId = -1;

    public static synchronized void invalidate() {
        loaded = false;
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        Profile profile = UserSession.getProfile();
        subtitlesDisabled = profile != null && profile.isSubtitlesDisabled();
        primarySubtitleLanguageId = profile != null ? profile.getPrimarySubtitleLanguageId() : -1;
        secondarySubtitleLanguageId = profile != null ? profile.getSecondarySubtitleLanguageId() : -1;
        loaded = true;
    }

    public static boolean isSubtitlesDisabled() {
        load();
        return subtitlesDisabled;
    }

    public static int getPrimarySubtitleLanguageId() {
        load();
        return primarySubtitleLanguageId;
    }

    public static int getSecondarySubtitleLanguageId() {
        load();
        return secondarySubtitleLanguageId;
    }

    public static int getPrimaryAudioLanguageId() {
        Profile profile = UserSession.getProfile();
        return profile != null ? profile.getPrimaryAudioLanguageId() : -1;
    }

    public static int getSecondaryAudioLanguageId() {
        Profile profile = UserSession.getProfile();
        return profile != null ? profile.getSecondaryAudioLanguageId() : -1;
    }

    public static boolean isPreferHearingImpaired() {
        Profile profile = UserSession.getProfile();
        return profile != null && profile.isPreferHearingImpaired();
    }

    public static boolean isPreferVisuallyImpaired() {
        Profile profile = UserSession.getProfile();
        return profile != null && profile.isPreferVisuallyImpaired();
    }
}
