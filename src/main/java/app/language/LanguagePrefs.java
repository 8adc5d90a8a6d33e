package app.language;

import app.settings.UserSession;
import tv.perception.android.model.Profile;

/**
 * The current profile's preferred audio and subtitle languages, read once from the profile and
 * kept until invalidate is called after the profile changed. A missing preference is -1.
 */
public class LanguagePrefs {

    private static boolean loaded;
    private static boolean subtitlesDisabled;
    private static int primarySubtitleLanguageId = -1;
    private static int secondarySubtitleLanguageId = -1;
    private static int primaryAudioLanguageId = -1;
    private static int secondaryAudioLanguageId = -1;
    private static boolean preferHearingImpaired;
    private static boolean preferVisuallyImpaired;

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
        primaryAudioLanguageId = profile != null ? profile.getPrimaryAudioLanguageId() : -1;
        secondaryAudioLanguageId = profile != null ? profile.getSecondaryAudioLanguageId() : -1;
        preferHearingImpaired = profile != null && profile.isPreferHearingImpaired();
        preferVisuallyImpaired = profile != null && profile.isPreferVisuallyImpaired();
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
        load();
        return primaryAudioLanguageId;
    }

    public static int getSecondaryAudioLanguageId() {
        load();
        return secondaryAudioLanguageId;
    }

    public static boolean isPreferHearingImpaired() {
        load();
        return preferHearingImpaired;
    }

    public static boolean isPreferVisuallyImpaired() {
        load();
        return preferVisuallyImpaired;
    }
}
