package app.settings;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.perception.android.model.Profile;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.restrictions.RestrictedService;

/**
 * The session of the logged-in account: its profiles (from ApiClient.listProfiles), the current
 * profile (from ApiClient.getProfile, saved encrypted through AppSettings.saveProfile), the
 * account password, the recording albums and schedules, and the VOD titles the profile rented.
 */
public class UserSession {

    private static final String K_ACCOUNT_PASSWORD = "account_password";

    private static Profile currentProfile;
    private static boolean profileLoaded;
    private static List<Profile> profiles;
    private static List<PvrAlbum> albums = new ArrayList<>();
    private static List<PvrSchedule> schedules;
    private static final List<VodContent> rentedContents = new ArrayList<>();
    private static int profileMode;
    private static volatile boolean loggingOut;

    // ---- account ----

    public static boolean isLoggedIn() {
        return AccountUtils.isLoggedIn();
    }

    public static boolean isSignedIn() {
        return AccountUtils.isLoggedIn();
    }

    /**
     * The app is used without a subscriber: settings stay on the device instead of the profile.
     */
    public static boolean isAuthenticated() {
        return !AccountUtils.isLoggedIn();
    }

    /**
     * Nobody is logged in; the app is used anonymously.
     */
    public static boolean isGuest() {
        return !AccountUtils.isLoggedIn();
    }

    public static boolean isLoggingOut() {
        return loggingOut;
    }

    public static void setLoggingOut(boolean value) {
        loggingOut = value;
    }

    /**
     * Kept in the encrypted store so the app can check it locally before protected actions.
     */
    public static void setAccountPassword(String password) {
        AppSettings.getProfilePreferences().edit().putString(K_ACCOUNT_PASSWORD, password).apply();
    }

    public static String getAccountPassword() {
        return AppSettings.getProfilePreferences().getString(K_ACCOUNT_PASSWORD, null);
    }

    /**
     * The password of the current profile, which locked channels and protected settings ask for.
     */
    public static String getPassword() {
        return getProfilePassword();
    }

    public static String getProfilePassword() {
        Profile profile = getProfile();
        return profile != null ? profile.getPassword() : null;
    }

    // ---- current profile ----

    /**
     * The current profile, read once from the encrypted store and then kept in memory.
     */
    @Nullable
    public static synchronized Profile getProfile() {
        if (!profileLoaded) {
            currentProfile = AppSettings.getProfile();
            profileLoaded = true;
        }
        return currentProfile;
    }

    @Nullable
    public static Profile getCurrentProfile() {
        return getProfile();
    }

    /**
     * Makes the profile current and saves it; null leaves the session without a profile.
     */
    public static synchronized void setCurrentProfile(@Nullable Profile profile) {
        // An unlock with the profile password holds for that profile only.
        if (profile == null || currentProfile == null || profile.getGuid() != currentProfile.getGuid()) {
            RestrictedService.lock();
        }
        currentProfile = profile;
        profileLoaded = true;
        AppSettings.saveProfile(profile);
    }

    public static void setSelectedProfile(@Nullable Profile profile) {
        setCurrentProfile(profile);
    }

    public static boolean isProfileSelected() {
        return getProfile() != null;
    }

    public static boolean hasNoCurrentProfile() {
        return getProfile() == null;
    }

    /**
     * The guid of the current profile, or 0 without one.
     */
    public static long getCurrentProfileGuid() {
        Profile profile = getProfile();
        return profile != null ? profile.getGuid() : 0;
    }

    public static long getActiveProfileGuid() {
        return getCurrentProfileGuid();
    }

    public static long getProfileGuid() {
        return getCurrentProfileGuid();
    }

    public static long getProfileId() {
        return getCurrentProfileGuid();
    }

    public static long getCurrentProfileId() {
        return getCurrentProfileGuid();
    }

    public static String getCurrentProfileName() {
        Profile profile = getProfile();
        return profile != null ? profile.getName() : null;
    }

    /**
     * The profile mode the server sent with the profile; 1 is a profile whose management is
     * protected by the account password.
     */
    public static int getProfileMode() {
        return profileMode;
    }

    public static void setProfileMode(int mode) {
        profileMode = mode;
    }

    /**
     * A restricted profile may not see content above its age limit nor change settings.
     */
    public static boolean isRestrictedProfile() {
        Profile profile = getProfile();
        return profile != null && profile.isContentRestricted();
    }

    /**
     * Restricted content stays hidden until the profile password unlocks it for the session.
     */
    public static boolean isRestrictedMode() {
        return isRestrictedProfile() && !RestrictedService.isUnlocked();
    }

    /**
     * True when an age limit is set, i.e. protected content is restricted.
     */
    public static boolean isRestrictedAge(int restrictionAge) {
        return restrictionAge > 0;
    }

    /**
     * Spoilers (bookmark descriptions) are hidden for the current profile.
     */
    public static boolean isDescriptionHidden() {
        Profile profile = getProfile();
        return profile != null && profile.isBookmarksHidden();
    }

    /**
     * How long before a programme starts its reminder fires, in milliseconds.
     */
    public static long getReminderOffset() {
        Profile profile = getProfile();
        return profile != null ? profile.getDefaultReminderTime() : 0;
    }

    public static boolean isReloadRequired() {
        return AppConfig.consumeReloadRequired();
    }

    // ---- profiles ----

    public static synchronized void setProfiles(List<Profile> list) {
        profiles = list;
    }

    @Nullable
    public static synchronized List<Profile> getProfiles() {
        return profiles;
    }

    /**
     * The profile with the guid from the profile list, or the current profile; null if neither.
     */
    @Nullable
    public static synchronized Profile getProfile(long guid) {
        Profile current = getProfile();
        if (current != null && current.getGuid() == guid) {
            return current;
        }
        if (profiles != null) {
            for (Profile profile : profiles) {
                if (profile.getGuid() == guid) {
                    return profile;
                }
            }
        }
        return null;
    }

    // ---- recordings ----

    public static synchronized void setAlbums(List<PvrAlbum> list) {
        albums = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static synchronized void addAlbum(PvrAlbum album) {
        albums.add(album);
    }

    public static synchronized void removeAlbum(String albumId) {
        PvrAlbum album = findAlbum(albumId);
        if (album != null) {
            albums.remove(album);
        }
    }

    @Nullable
    public static synchronized List<PvrAlbum> getAlbums() {
        return new ArrayList<>(albums);
    }

    public static synchronized PvrAlbum findAlbum(String albumId) {
        for (PvrAlbum album : albums) {
            if (album.getId() != null && album.getId().equals(albumId)) {
                return album;
            }
        }
        return null;
    }

    @Nullable
    public static PvrAlbum getAlbum(String albumId) {
        return findAlbum(albumId);
    }

    public static synchronized void setSchedules(List<PvrSchedule> list) {
        schedules = list;
    }

    @Nullable
    public static synchronized List<PvrSchedule> getSchedules() {
        return schedules;
    }

    // ---- rented VOD ----

    /**
     * Keeps a title the profile just bought or rented, replacing an older copy of it.
     */
    public static synchronized void saveVodContent(VodContent content) {
        for (int i = 0; i < rentedContents.size(); i++) {
            if (rentedContents.get(i).getId() == content.getId()) {
                rentedContents.set(i, content);
                return;
            }
        }
        rentedContents.add(content);
    }

    public static synchronized List<VodContent> getRentedContents() {
        return new ArrayList<>(rentedContents);
    }

    /**
     * Forgets everything about the account; called on logout.
     */
    static synchronized void clear() {
        setCurrentProfile(null);
        profiles = null;
        albums = new ArrayList<>();
        schedules = null;
        rentedContents.clear();
        profileMode = 0;
        AppSettings.getProfilePreferences().edit().remove(K_ACCOUNT_PASSWORD).apply();
    }
}
