/*
 * Stores and reads the app's settings through Android shared preferences, using static getters and
 * setters that each obtain the application context themselves. Player tuning values are kept as
 * ints or floats in which -1 marks an unset value, and their getters put in fixed numbers only
 * when PlayerSettings.current() is EXO_PLAYER_2. Adaptiveness flags are stored as 1 or 0 and read
 * back as true, false or null. Stream quality is stored per network key as a bitrate and a height,
 * and the bitrate default is computed from AppConfig levels and capped by Bandwidth. Profile JSON
 * and GUID go to an encrypted store that is built lazily and cached, with default preferences as
 * the fallback, and migrateProfile moves older plain entries into it.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.StringTokenizer;

import android.preference.PreferenceManager;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.model.QualityLevel;
import tv.perception.android.net.ApiDefaultQualityLevel;

import player.AudioCodec;
import settings.PlayerSettings;
import player.VideoCodec;

import app.Theme;
import app.util.Bandwidth;
import app.util.PreferencesUtils;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;

/**
 * Static access point for the app's stored settings. Most values live in the default shared
 * preferences. Profile data goes to an encrypted store when one can be created. Numeric tuning
 * values use -1 to mean "unset" and fall back to ExoPlayer defaults only when that player is
 * active.
 */
public class AppSettings {

    /**
     * Returns -1 when no duration is stored. Unlike the buffer getters, it has no player-specific
     * fallback, and after resetSettings removes the key it yields -1 again.
     */
    public static int getSegmentDuration() {
        return PreferencesUtils.getIntPref("segment_duration", -1, App.getAppContext());
    }

    /**
     * Writes the same key string as K_DRM_WIDEVINE, so isDrmWidevine reads this value back and
     * resetSettings clears it.
     */
    public static void setDrmWidevine(boolean drmWidevine) {
        PreferencesUtils.putBooleanPref("setting_drm_widevine", drmWidevine, App.getAppContext());
    }

    /**
     * Returns null until setSelectedLanguageLocale has stored a value under the same _v1 key.
     */
    public static String getSelectedLanguageLocale() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("selected_language_locale_v1", null);
    }

    /**
     * The key string equals K_HLS_CHUNKLESS_PREPARATION, which isHlsChunklessPreparation reads
     * with a default of false.
     */
    public static void setHlsChunklessPreparation(boolean hlsChunklessPreparation) {
        PreferencesUtils.putBooleanPref("setting_hls_chunkless_preparation", hlsChunklessPreparation, App.getAppContext());
    }

    /**
     * Returns null until setSelectedLanguageOldLocale has written this key.
     */
    public static String getSelectedLanguageOldLocale() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("selected_language_old_locale_v1", null);
    }

    /**
     * The key string equals K_PLAYLIST_HLS, which isPlaylistHls reads with a default of true.
     */
    public static void setPlaylistHls(boolean playlistHls) {
        PreferencesUtils.putBooleanPref("setting_playlist_hls", playlistHls, App.getAppContext());
    }

    /**
     * Reads from getProfilePreferences, so the encrypted store is used when it could be built and
     * the default preferences otherwise. Returns null when no JSON is stored, including after
     * saveProfile(null), whose null string removes the entry.
     */
    public static Profile getProfile() {
        String json = getProfilePreferences().getString(K_PROFILE_TAG, null);
        Profile profile = null;
        if (json != null) {
            profile = Profile.fromJson(json);
        }
        return profile;
    }

    /**
     * The key string equals K_BUFFER_MAX_MS. Storing -1 makes getBufferMaxMs treat the value as
     * unset and return 50000 under ExoPlayer.
     */
    public static void setBufferMaxMs(int value) {
        PreferencesUtils.putIntPref("setting_buffer_max_ms", value, App.getAppContext());
    }

    /**
     * The last time is stored as a decimal string, and getLastTime parses it with Long.parseLong.
     */
    private static final String K_LAST_TIME = "time";
    /**
     * Flag that setLoginSkipped sets to true and that isNotSkipped negates. No shown code resets
     * it.
     */
    private static final String K_SKIP = "skip";
    /**
     * Long GUID kept in the profile store. Both getProfileGuid and migrateProfile treat 0 as no
     * GUID.
     */
    private static final String K_PROFILE_GUID = "profile";
    private static final String K_PROFILE_TAG = "pref_profile_tag";
    /**
     * Flag kept in the default preferences, not in the encrypted store. Once it is true,
     * migrateProfile does nothing, and saveProfile sets it on every save.
     */
    private static final String K_PROFILE_SECURED = "profile_secured";
    /**
     * resetSettings leaves the background playback, theme, custom URL, player, messages, sound and
     * timeline keys untouched. It clears the playlist, DRM, codec, adaptiveness and tuning keys.
     */
    public static final String K_BACKGROUND_PLAYBACK = "background_playback";
    public static final String K_PLAYLIST_DASH = "setting_playlist_dash";
    public static final String K_DRM_WIDEVINE = "setting_drm_widevine";
    public static final String K_DRM_WIDEVINE_CENC = "setting_drm_widevine_cenc";
    public static final String K_DRM_WIDEVINE_CBCS = "setting_drm_widevine_cbcs";
    public static final String K_DRM_CLEARKEY = "setting_drm_clearkey";
    public static final String K_DRM_PLAYREADY = "setting_drm_playready";
    public static final String K_SEGMENT_DURATION = "segment_duration";

    /**
     * Read as an int with -1 when unset, with no player-specific default.
     */
    public static final String K_NUMBER_OF_SEGMENTS_FOR_LIVE = "number_of_segments_for_live";
    public static final String K_SELECTED_APP_THEME_MODE = "selected_app_theme_mode";
    public static final String K_CUSTOM_URL = "custom_url";
    /**
     * Holds the string produced by PlayerSettings.serialize and read back by getPlayer.
     */
    public static final String K_PLAYER = "player2";
    public static final String K_VIDEO_MIXED_MIME_TYPE_ADAPTIVENESS = "setting_video_mixed_mime_type_adaptiveness";
    public static final String K_VIDEO_NON_SEAMLESS_ADAPTIVENESS = "setting_video_non_seamless_adaptiveness";
    public static final String K_AUDIO_MIXED_MIME_TYPE_ADAPTIVENESS = "setting_audio_mixed_mime_type_adaptiveness";
    /**
     * The stored key string is used exactly as written. Changing it would cut off values already
     * saved under it.
     */
    public static final String K_AUDIO_MIXED_SAMPLE_RATE_ADAPTIVENESS = "setting_audio_mixed_sample_rata_adaptiveness";
    public static final String K_AUDIO_MIXED_CHANNEL_COUNT_ADAPTIVENESS = "setting_audio_mixed_channel_count_adaptiveness";
    public static final String K_PLAYLIST_HLS = "setting_playlist_hls";
    public static final String K_MIXED_CODEC_PLAYLIST = "setting_mixed_codec_playlist";
    public static final String K_HLS_CHUNKLESS_PREPARATION = "setting_hls_chunkless_preparation";
    public static final String K_CODEC_VIDEO_H264 = "setting_codec_video_h264";
    public static final String K_CODEC_VIDEO_H265 = "setting_codec_video_h265";
    public static final String K_CODEC_VIDEO_MPEG2 = "setting_codec_video_mpeg2";
    public static final String K_CODEC_AUDIO_AAC = "setting_codec_audio_aac";
    public static final String K_CODEC_AUDIO_AC3 = "setting_codec_audio_ac3";
    public static final String K_CODEC_AUDIO_MPEG2 = "setting_codec_audio_mpeg2";
    public static final String K_TUNNELING_ENABLED = "setting_tunneling_enabled";
    /**
     * Holds message ids as one space-separated string, for example "7 12", built by addMessage and
     * scanned by hasMessage.
     */
    public static final String K_MESSAGES = "messages";
    public static final String K_BUFFER_MIN_MS = "setting_buffer_min_ms";
    public static final String K_BUFFER_MAX_MS = "setting_buffer_max_ms";
    public static final String K_BUFFER_FOR_PLAYBACK_MS = "setting_buffer_for_playback_ms";
    public static final String K_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = "setting_buffer_for_playback_after_rebuffer_ms";
    public static final String K_MIN_DURATION_FOR_QUALITY_INCREASE = "setting_min_duration_for_quality_increase";
    public static final String K_MAX_DURATION_FOR_QUALITY_DECREASE = "setting_max_duration_for_quality_decrease";
    public static final String K_MIN_DURATION_TO_RETAIN_AFTER_DISCARD = "setting_min_duration_to_retain_after_discard";
    /**
     * The only tuning key stored as a float. The others are ints.
     */
    public static final String K_BANDWIDTH_FRACTION = "setting_bandwidth_fraction";
    public static final String K_SLIDING_WINDOW_MAX_WEIGHT = "setting_sliding_window_max_weight";
    public static final String K_SOUND = "sound";
    public static final String K_TIMELINE_CHANNELS_EXPANDED = "timeline_channels_expanded";
    public static final String K_SELECTED_TIMELINE_GROUP = "selected_timeline_group";

    /**
     * Cache for getLastTime. -1 means not loaded yet, so the next read goes to preferences.
     */
    private static long lastTime = -1;

    /**
     * Writes under key plus "_bitrate", so "stream_quality_2" becomes "stream_quality_2_bitrate".
     * The base key itself is never written here.
     */
    private static void storeBitrate(@NonNull String key, long value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putLong(key + "_bitrate", value);
        edit.apply();
    }

    /**
     * Returns the given fallback when nothing is stored under key plus "_bitrate".
     * getStreamBitrate passes its computed default here.
     */
    private static long getStoredBitrate(@NonNull String key, long value) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getLong(key + "_bitrate", value);
    }

    /**
     * Writes under key plus "_height", the same key that getStreamHeight reads.
     */
    private static void storeHeight(String key, int value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putInt(key + "_height", value);
        edit.apply();
    }

    /**
     * Saves bitrate and height through two separate editors, each committed with apply, so the two
     * writes are not one atomic change.
     */
    public static void storeQuality(@NonNull String key, @NonNull QualityLevel qualityLevel) {
        storeBitrate(key, qualityLevel.getBitrate());
        storeHeight(key, qualityLevel.getMaxVideoHeight());
    }

    /**
     * Appends the id after a space, or starts the list when none exists. Example: with nothing
     * stored, addMessage(7) gives "7", then addMessage(12) gives "7 12". Ids are not
     * de-duplicated, so adding 7 again gives "7 12 7", and hasMessage still finds it.
     */
    public static void addMessage(int messageId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String messages = preferences.getString(K_MESSAGES, null);
        if (messages != null) {
            messages = messages + " " + messageId;
        } else {
            messages = String.valueOf(messageId);
        }
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString(K_MESSAGES, messages);
        edit.apply();
    }

    /**
     * A stored bitrate always wins. The computed value is only the fallback. For example, with
     * nothing stored for "stream_quality_2", the result is computeBitrateLimit of the Wi-Fi config
     * levels, and after storeQuality it is the saved bitrate.
     */
    public static long getStreamBitrate(@NonNull String key) {
        // get level from config
        long defaultValue = 0;
        // Only the three known network keys get a config-based default. Any other key falls back
        // to 0 when nothing is stored.
        switch (key) {
            case "stream_quality_2":
                defaultValue = computeBitrateLimit(AppConfig.getWifiLevel(), AppConfig.getWifiQualityLevel());
                break;
            case "stream_quality_3g_2":
                defaultValue = computeBitrateLimit(AppConfig.get3gLevel(), AppConfig.get3gQualityLevel());
                break;
            case "stream_quality_roaming_2":
                defaultValue = computeBitrateLimit(AppConfig.getRoamingLevel(), AppConfig.getRoamingQualityLevel());
                break;
        }
        return getStoredBitrate(key, defaultValue);
    }

    /**
     * The checks run in a fixed order. A no-limit level returns Integer.MAX_VALUE without the
     * Bandwidth cap, so it wins even if playback is also disallowed. A disallow level returns -1.
     * Otherwise the level's bitrate is used, a null level or a bitrate of -1 becomes
     * Integer.MAX_VALUE, and the result is capped. Example: level 3000000 with a Bandwidth maximum
     * of 2000000 gives 2000000.
     */
    private static long computeBitrateLimit(@Nullable ApiDefaultQualityLevel apiLevel, @Nullable QualityLevel level) {
        Boolean isNoLimitLevel = isNoLimitLevel(apiLevel);
        if (isNoLimitLevel != null && isNoLimitLevel) {
            return Integer.MAX_VALUE;
        }
        Boolean doNotAllowPlaybackLevel = isDoNotAllowPlaybackLevel(apiLevel);
        if (doNotAllowPlaybackLevel != null && doNotAllowPlaybackLevel) {
            return -1;
        }
        // A null QualityLevel is mapped to -1 and then widened to Integer.MAX_VALUE on the next
        // line, so a missing level means "no level cap" rather than "blocked".
        long bitrateLimit = (level != null) ? level.getBitrate() : -1;
        if (bitrateLimit == -1) {
            bitrateLimit = Integer.MAX_VALUE;
        }
        return Math.min(bitrateLimit, Bandwidth.getMaxBitrate());
    }

    /**
     * Returns null for a null apiLevel so the caller can test for null before unboxing. A null
     * result counts as not no-limit.
     */
    private static Boolean isNoLimitLevel(@Nullable ApiDefaultQualityLevel apiLevel) {
        if (apiLevel != null) {
            return apiLevel.isNoLimit();
        }
        return null;
    }

    /**
     * Same null-for-absent contract as isNoLimitLevel. The caller treats null as playback allowed.
     */
    private static Boolean isDoNotAllowPlaybackLevel(@Nullable ApiDefaultQualityLevel apiLevel) {
        if (apiLevel != null) {
            return apiLevel.isDoNotAllowPlayback();
        }
        return null;
    }

    /**
     * Returns -2 when no height has been stored for the key, for example after
     * clearStreamQualities.
     */
    public static int getStreamHeight(@NonNull String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt(key + "_height", -2);
    }

    /**
     * Stores the level from the list whose bitrate best matches the currently stored bitrate for the key.
     */
    public static void updateStreamQuality(List<QualityLevel> qualityLevels, String key) {
        // Builds the bitrates in list order so that the index returned below refers to the same
        // entry in qualityLevels.
        long[] bitrates = new long[qualityLevels.size()];
        for (int i = 0; i < qualityLevels.size(); i++) {
            bitrates[i] = qualityLevels.get(i).getBitrate();
        }
        // Looks up the match against the effective bitrate for the key, meaning the stored value
        // or, if none, the config-derived default.
        int index = AppConfig.findBitrateIndex(bitrates, getStreamBitrate(key));
        // Nothing is stored when the effective bitrate is -1, which is the value
        // computeBitrateLimit returns for a level that disallows playback.
        if (getStreamBitrate(key) != -1) {
            storeQuality(key, qualityLevels.get(index));
        }
    }

    /**
     * Removes the base key plus its _bitrate and _height entries for all three networks in one
     * editor. Afterwards getStreamBitrate falls back to the config default and getStreamHeight
     * returns -2.
     */
    public static void clearStreamQualities() {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.remove("stream_quality_2");
        edit.remove("stream_quality_2_bitrate");
        edit.remove("stream_quality_2_height");
        edit.remove("stream_quality_3g_2");
        edit.remove("stream_quality_3g_2_bitrate");
        edit.remove("stream_quality_3g_2_height");
        edit.remove("stream_quality_roaming_2");
        edit.remove("stream_quality_roaming_2_bitrate");
        edit.remove("stream_quality_roaming_2_height");
        edit.apply();
    }

    /**
     * Splits the stored string on whitespace and parses each token as an int. Example: with "7 12"
     * stored, hasMessage(12) is true and hasMessage(5) is false. A non-numeric token would make
     * Integer.parseInt throw NumberFormatException.
     */
    public static boolean hasMessage(int messageId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String messages = preferences.getString(K_MESSAGES, null);
        if (messages != null) {
            StringTokenizer stringTokenizer = new StringTokenizer(messages);
            while (stringTokenizer.hasMoreElements()) {
                int message = Integer.parseInt(stringTokenizer.nextToken());
                if (messageId == message) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After this runs, each cleared getter returns its default again. Tuning values go back to -1,
     * or to the ExoPlayer numbers, and boolean flags go back to their per-getter defaults such as
     * codec support or the Android O check.
     */
    public static void resetSettings() {
        PreferencesUtils.removePref(K_SEGMENT_DURATION);
        PreferencesUtils.removePref(K_NUMBER_OF_SEGMENTS_FOR_LIVE);
        PreferencesUtils.removePref(K_VIDEO_MIXED_MIME_TYPE_ADAPTIVENESS);
        PreferencesUtils.removePref(K_VIDEO_NON_SEAMLESS_ADAPTIVENESS);
        PreferencesUtils.removePref(K_AUDIO_MIXED_MIME_TYPE_ADAPTIVENESS);
        PreferencesUtils.removePref(K_AUDIO_MIXED_SAMPLE_RATE_ADAPTIVENESS);
        PreferencesUtils.removePref(K_AUDIO_MIXED_CHANNEL_COUNT_ADAPTIVENESS);
        PreferencesUtils.removePref(K_MIXED_CODEC_PLAYLIST);
        PreferencesUtils.removePref(K_PLAYLIST_HLS);
        PreferencesUtils.removePref(K_HLS_CHUNKLESS_PREPARATION);
        PreferencesUtils.removePref(K_PLAYLIST_DASH);
        PreferencesUtils.removePref(K_DRM_WIDEVINE);
        PreferencesUtils.removePref(K_DRM_WIDEVINE_CENC);
        PreferencesUtils.removePref(K_DRM_WIDEVINE_CBCS);
        PreferencesUtils.removePref(K_DRM_CLEARKEY);
        PreferencesUtils.removePref(K_DRM_PLAYREADY);
        PreferencesUtils.removePref(K_CODEC_VIDEO_H264);
        PreferencesUtils.removePref(K_CODEC_VIDEO_H265);
        PreferencesUtils.removePref(K_CODEC_VIDEO_MPEG2);
        PreferencesUtils.removePref(K_CODEC_AUDIO_AAC);
        PreferencesUtils.removePref(K_CODEC_AUDIO_AC3);
        PreferencesUtils.removePref(K_CODEC_AUDIO_MPEG2);
        PreferencesUtils.removePref(K_TUNNELING_ENABLED);
        PreferencesUtils.removePref(K_BUFFER_MIN_MS);
        PreferencesUtils.removePref(K_BUFFER_MAX_MS);
        PreferencesUtils.removePref(K_BUFFER_FOR_PLAYBACK_MS);
        PreferencesUtils.removePref(K_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
        PreferencesUtils.removePref(K_MIN_DURATION_FOR_QUALITY_INCREASE);
        PreferencesUtils.removePref(K_MAX_DURATION_FOR_QUALITY_DECREASE);
        PreferencesUtils.removePref(K_MIN_DURATION_TO_RETAIN_AFTER_DISCARD);
        PreferencesUtils.removePref(K_BANDWIDTH_FRACTION);
        PreferencesUtils.removePref(K_SLIDING_WINDOW_MAX_WEIGHT);
    }

    public static void setCustomUrl(String customUrl) {
        if (customUrl == null || customUrl.isEmpty() || !(customUrl.startsWith("http://") || customUrl.startsWith("https://"))) {
            customUrl = null;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString(AppSettings.K_CUSTOM_URL, customUrl);
        edit.apply();
    }

    /**
     * A null sound removes the key, so getSoundUri falls back to the system default notification
     * sound. An empty string is stored and read back as no sound.
     */
    public static void setSound(String sound) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString(K_SOUND, sound);
        edit.apply();
    }

    public static void setDrmClearkey(boolean drmClearkey) {
        PreferencesUtils.putBooleanPref(K_DRM_CLEARKEY, drmClearkey, App.getAppContext());
    }

    public static void setDrmPlayready(boolean drmPlayready) {
        PreferencesUtils.putBooleanPref(K_DRM_PLAYREADY, drmPlayready, App.getAppContext());
    }

    public static void setDrmWidevineCenc(boolean drmWidevineCenc) {
        PreferencesUtils.putBooleanPref(K_DRM_WIDEVINE_CENC, drmWidevineCenc, App.getAppContext());
    }

    public static void setDrmWidevineCbcs(boolean drmWidevineCbcs) {
        PreferencesUtils.putBooleanPref(K_DRM_WIDEVINE_CBCS, drmWidevineCbcs, App.getAppContext());
    }

    /**
     * Uses the getBooleanPref overload without an explicit default, unlike the other boolean
     * getters in this class.
     */
    public static boolean isMixedCodecPlaylist() {
        return PreferencesUtils.getBooleanPref(K_MIXED_CODEC_PLAYLIST, App.getAppContext());
    }

    public static void setMixedCodecPlaylist(boolean mixedCodecPlaylist) {
        PreferencesUtils.putBooleanPref(K_MIXED_CODEC_PLAYLIST, mixedCodecPlaylist, App.getAppContext());
    }

    public static void setCodecVideoH264(boolean codecVideoH264) {
        PreferencesUtils.putBooleanPref(K_CODEC_VIDEO_H264, codecVideoH264, App.getAppContext());
    }

    public static void setCodecVideoH265(boolean codecVideoH265) {
        PreferencesUtils.putBooleanPref(K_CODEC_VIDEO_H265, codecVideoH265, App.getAppContext());
    }

    public static void setCodecVideoMpeg2(boolean codecVideoMpeg2) {
        PreferencesUtils.putBooleanPref(K_CODEC_VIDEO_MPEG2, codecVideoMpeg2, App.getAppContext());
    }

    public static void setCodecAudioAac(boolean codecAudioAac) {
        PreferencesUtils.putBooleanPref(K_CODEC_AUDIO_AAC, codecAudioAac, App.getAppContext());
    }

    public static void setCodecAudioAc3(boolean codecAudioAc3) {
        PreferencesUtils.putBooleanPref(K_CODEC_AUDIO_AC3, codecAudioAc3, App.getAppContext());
    }

    public static void setCodecAudioMpeg2(boolean codecAudioMpeg2) {
        PreferencesUtils.putBooleanPref(K_CODEC_AUDIO_MPEG2, codecAudioMpeg2, App.getAppContext());
    }

    public static void setTunnelingEnabled(boolean tunnelingEnabled) {
        PreferencesUtils.putBooleanPref(K_TUNNELING_ENABLED, tunnelingEnabled, App.getAppContext());
    }

    public static void setPlaylistDash(boolean playlistDash) {
        PreferencesUtils.putBooleanPref(K_PLAYLIST_DASH, playlistDash, App.getAppContext());
    }

    public static void setBufferMinMs(int value) {
        PreferencesUtils.putIntPref(K_BUFFER_MIN_MS, value, App.getAppContext());
    }

    public static void setMaxDurationForQualityDecrease(int value) {
        PreferencesUtils.putIntPref(K_MAX_DURATION_FOR_QUALITY_DECREASE, value, App.getAppContext());
    }

    public static void setMinDurationForQualityIncrease(int value) {
        PreferencesUtils.putIntPref(K_MIN_DURATION_FOR_QUALITY_INCREASE, value, App.getAppContext());
    }

    public static void setMinDurationToRetainAfterDiscard(int value) {
        PreferencesUtils.putIntPref(K_MIN_DURATION_TO_RETAIN_AFTER_DISCARD, value, App.getAppContext());
    }

    public static void setSegmentDuration(int duration) {
        PreferencesUtils.putIntPref(K_SEGMENT_DURATION, duration, App.getAppContext());
    }

    public static void setNumberOfSegmentsForLive(int numberOfSegments) {
        PreferencesUtils.putIntPref(K_NUMBER_OF_SEGMENTS_FOR_LIVE, numberOfSegments, App.getAppContext());
    }

    public static void setBufferForPlaybackAfterRebufferMs(int value) {
        PreferencesUtils.putIntPref(K_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, value, App.getAppContext());
    }

    public static void setBufferForPlaybackMs(int value) {
        PreferencesUtils.putIntPref(K_BUFFER_FOR_PLAYBACK_MS, value, App.getAppContext());
    }

    /**
     * Adaptiveness flags are stored as 1 or 0 rather than as booleans. This lets the missing key,
     * read as -1, form a third state, and the getters map it to true under ExoPlayer or to null
     * otherwise.
     */
    public static void setVideoMixedMimeTypeAdaptiveness(boolean mixedMimeTypeAdaptiveness) {
        PreferencesUtils.putIntPref(K_VIDEO_MIXED_MIME_TYPE_ADAPTIVENESS, mixedMimeTypeAdaptiveness ? 1 : 0, App.getAppContext());
    }

    public static void setVideoNonSeamlessAdaptiveness(boolean nonSeamlessAdaptiveness) {
        PreferencesUtils.putIntPref(K_VIDEO_NON_SEAMLESS_ADAPTIVENESS, nonSeamlessAdaptiveness ? 1 : 0, App.getAppContext());
    }

    public static void setAudioMixedMimeTypeAdaptiveness(boolean mixedMimeTypeAdaptiveness) {
        PreferencesUtils.putIntPref(K_AUDIO_MIXED_MIME_TYPE_ADAPTIVENESS, mixedMimeTypeAdaptiveness ? 1 : 0, App.getAppContext());
    }

    public static void setAudioMixedSampleRateAdaptiveness(boolean mixedSampleRateAdaptiveness) {
        PreferencesUtils.putIntPref(K_AUDIO_MIXED_SAMPLE_RATE_ADAPTIVENESS, mixedSampleRateAdaptiveness ? 1 : 0, App.getAppContext());
    }

    public static void setAudioMixedChannelCountAdaptiveness(boolean mixedChannelCountAdaptiveness) {
        PreferencesUtils.putIntPref(K_AUDIO_MIXED_CHANNEL_COUNT_ADAPTIVENESS, mixedChannelCountAdaptiveness ? 1 : 0, App.getAppContext());
    }

    /**
     * Stored as a float. getBandwidthFraction compares the read value with -1 to decide whether
     * the ExoPlayer default applies.
     */
    public static void setBandwidthFraction(float bandwidthFraction) {
        PreferencesUtils.putFloatPref(K_BANDWIDTH_FRACTION, bandwidthFraction, App.getAppContext());
    }

    public static void setSelectedLanguageLocale(String locale) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString("selected_language_locale_v1", locale);
        edit.apply();
    }

    public static void setSelectedLanguageOldLocale(String locale) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString("selected_language_old_locale_v1", locale);
        edit.apply();
    }

    /**
     * Stores the serialized form under K_PLAYER. getPlayer passes the same string, or null when
     * unset, to PlayerSettings.parse.
     */
    public static void setPlayer(PlayerSettings playerSettings) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString(K_PLAYER, PlayerSettings.serialize(playerSettings));
        edit.apply();
    }

    public static void setSlidingWindowMaxWeight(int slidingWindowMaxWeight) {
        PreferencesUtils.putIntPref(K_SLIDING_WINDOW_MAX_WEIGHT, slidingWindowMaxWeight, App.getAppContext());
    }

    /**
     * Defaults to false. isBackgroundNotificationAllowed also requires this flag.
     */
    public static boolean isBackgroundPlayback() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(K_BACKGROUND_PLAYBACK, false);
    }

    public static void setBackgroundPlayback(boolean backgroundPlayback) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putBoolean(K_BACKGROUND_PLAYBACK, backgroundPlayback);
        edit.apply();
    }

    /**
     * Returns true until setLoginSkipped has stored the skip flag.
     */
    public static boolean isNotSkipped() {
        return !PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(K_SKIP, false);
    }

    /**
     * Writes only when the flag is not yet set, so repeated calls do not queue more commits.
     */
    public static void setLoginSkipped() {
        if (isNotSkipped()) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
            edit.putBoolean(K_SKIP, true);
            edit.apply();
        }
    }

    /**
     * Reads from the same store as getProfile, so the GUID and JSON always come from one place.
     * Returns 0 when no profile is saved.
     */
    public static long getProfileGuid() {
        return getProfilePreferences().getLong(K_PROFILE_GUID, 0);
    }

    /**
     * Expects one of the AppCompatDelegate night-mode constants, which getAppThemeMode returns as
     * stored.
     */
    public static void setAppThemeMode(int mode) {
        final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        preferences.putInt(K_SELECTED_APP_THEME_MODE, mode);
        preferences.apply();
    }

    public static String getCustomUrl() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(K_CUSTOM_URL, null);
    }

    public static PlayerSettings getPlayer() {
        return PlayerSettings.parse(PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(K_PLAYER, null));
    }

    /**
     * Example: a stored 0 gives false whatever the player is, and a missing key gives true for
     * EXO_PLAYER_2 and null for any other player.
     */
    public static Boolean getVideoMixedMimeTypeAdaptiveness() {
        // Unset values are enabled for ExoPlayer and unspecified otherwise
        int value = PreferencesUtils.getIntPref(K_VIDEO_MIXED_MIME_TYPE_ADAPTIVENESS, -1, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            return true;
        }
        return value == -1 ? null : value == 1;
    }

    /**
     * Uses the same three-state mapping as the video mime-type getter: 1 gives true, 0 gives
     * false, and an unset value gives true under ExoPlayer and null otherwise.
     */
    public static Boolean getVideoNonSeamlessAdaptiveness() {
        int value = PreferencesUtils.getIntPref(K_VIDEO_NON_SEAMLESS_ADAPTIVENESS, -1, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            return true;
        }
        return value == -1 ? null : (value == 1 ? true : false);
    }

    /**
     * Uses the same three-state mapping. isAdaptiveEnabled combines this result with the video
     * mime-type flag.
     */
    public static Boolean getAudioMixedMimeTypeAdaptiveness() {
        int value = PreferencesUtils.getIntPref(K_AUDIO_MIXED_MIME_TYPE_ADAPTIVENESS, -1, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            return true;
        }
        return value == -1 ? null : value == 1;
    }

    /**
     * Uses the same mapping. A null result leaves the choice to the caller.
     */
    public static Boolean getAudioMixedSampleRateAdaptiveness() {
        int value = PreferencesUtils.getIntPref(K_AUDIO_MIXED_SAMPLE_RATE_ADAPTIVENESS, -1, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            return true;
        }
        return value == -1 ? null : (value == 1 ? true : false);
    }

    /**
     * Uses the same mapping for the channel-count flag.
     */
    public static Boolean getAudioMixedChannelCountAdaptiveness() {
        int value = PreferencesUtils.getIntPref(K_AUDIO_MIXED_CHANNEL_COUNT_ADAPTIVENESS, -1, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            return true;
        }
        return value == -1 ? null : value == 1;
    }

    /**
     * Unset gives 100 under ExoPlayer. For other players -1 is passed through for the caller to
     * treat as unset.
     */
    public static int getSlidingWindowMaxWeight() {
        int weight = PreferencesUtils.getIntPrefOrMinusOne(K_SLIDING_WINDOW_MAX_WEIGHT, App.getAppContext());
        if (weight == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            weight = 100;
        }
        return weight;
    }

    /**
     * Falls back to the mode derived from Theme.mode while no choice has been saved.
     */
    public static int getAppThemeMode() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt(K_SELECTED_APP_THEME_MODE, getDefaultThemeMode());
    }

    /**
     * Example: with nothing stored, the value is 50000 under ExoPlayer and -1 for any other
     * player. A stored 30000 is returned as is for both.
     */
    public static int getBufferMaxMs() {
        int bufferMaxMs = PreferencesUtils.getIntPrefOrMinusOne(K_BUFFER_MAX_MS, App.getAppContext());
        if (bufferMaxMs == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            bufferMaxMs = 50000;
        }
        return bufferMaxMs;
    }

    /**
     * Unset gives 9000 under ExoPlayer and -1 otherwise.
     */
    public static int getMaxDurationForQualityDecrease() {
        int maxDurationForQualityDecrease = PreferencesUtils.getIntPrefOrMinusOne(K_MAX_DURATION_FOR_QUALITY_DECREASE, App.getAppContext());
        if (maxDurationForQualityDecrease == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            maxDurationForQualityDecrease = 9000;
        }
        return maxDurationForQualityDecrease;
    }

    /**
     * Unset gives 3000 under ExoPlayer and -1 otherwise.
     */
    public static int getBufferForPlaybackAfterRebufferMs() {
        int value = PreferencesUtils.getIntPrefOrMinusOne(K_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            value = 3000;
        }
        return value;
    }

    /**
     * Returns -1 when unset, with no player-specific fallback.
     */
    public static int getNumberOfSegmentsForLive() {
        return PreferencesUtils.getIntPref(K_NUMBER_OF_SEGMENTS_FOR_LIVE, -1, App.getAppContext());
    }

    /**
     * Unset gives 50000 under ExoPlayer, the same value as the maximum buffer default, and -1
     * otherwise.
     */
    public static int getBufferMinMs() {
        int bufferMinMs = PreferencesUtils.getIntPrefOrMinusOne(K_BUFFER_MIN_MS, App.getAppContext());
        if (bufferMinMs == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            bufferMinMs = 50000;
        }
        return bufferMinMs;
    }

    /**
     * Unset gives 14500 under ExoPlayer and -1 otherwise.
     */
    public static int getMinDurationForQualityIncrease() {
        int quality = PreferencesUtils.getIntPrefOrMinusOne(K_MIN_DURATION_FOR_QUALITY_INCREASE, App.getAppContext());
        if (quality == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            quality = 14500;
        }
        return quality;
    }

    /**
     * Unset gives 25000 under ExoPlayer and -1 otherwise.
     */
    public static int getMinDurationToRetainAfterDiscard() {
        int minDurationToRetainAfterDiscard = PreferencesUtils.getIntPrefOrMinusOne(K_MIN_DURATION_TO_RETAIN_AFTER_DISCARD, App.getAppContext());
        if (minDurationToRetainAfterDiscard == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            minDurationToRetainAfterDiscard = 25000;
        }
        return minDurationToRetainAfterDiscard;
    }

    /**
     * Unset gives 2000 under ExoPlayer and -1 otherwise.
     */
    public static int getBufferForPlaybackMs() {
        int value = PreferencesUtils.getIntPrefOrMinusOne(K_BUFFER_FOR_PLAYBACK_MS, App.getAppContext());
        if (value == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            value = 2000;
        }
        return value;
    }

    /**
     * Only a read value of exactly -1 triggers the fallback, which is 0.6 under ExoPlayer. Other
     * players get -1 back when the value is unset.
     */
    public static float getBandwidthFraction() {
        float fraction = PreferencesUtils.getFloatPref(K_BANDWIDTH_FRACTION, App.getAppContext());
        if (fraction == -1 && PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2) {
            fraction = 0.6f;
        }
        return fraction;
    }

    /**
     * Defaults to false, and setHlsChunklessPreparation writes the same key.
     */
    public static boolean isHlsChunklessPreparation() {
        return PreferencesUtils.getBooleanPref(K_HLS_CHUNKLESS_PREPARATION, false, App.getAppContext());
    }

    /**
     * Defaults to true, so HLS stays enabled until it is switched off.
     */
    public static boolean isPlaylistHls() {
        return PreferencesUtils.getBooleanPref(K_PLAYLIST_HLS, true, App.getAppContext());
    }

    /**
     * Defaults to true, like HLS.
     */
    public static boolean isPlaylistDash() {
        return PreferencesUtils.getBooleanPref(K_PLAYLIST_DASH, true, App.getAppContext());
    }

    /**
     * Each DRM flag below defaults to true, except CBCS, which depends on the SDK level.
     */
    public static boolean isDrmWidevine() {
        return PreferencesUtils.getBooleanPref(K_DRM_WIDEVINE, true, App.getAppContext());
    }

    public static boolean isDrmWidevineCenc() {
        return PreferencesUtils.getBooleanPref(K_DRM_WIDEVINE_CENC, true, App.getAppContext());
    }

    public static boolean isDrmWidevineCbcs() {
        // Enable CBCS by default only from Android Oreo on
        return PreferencesUtils.getBooleanPref(K_DRM_WIDEVINE_CBCS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O, App.getAppContext());
    }

    public static boolean isDrmClearkey() {
        return PreferencesUtils.getBooleanPref(K_DRM_CLEARKEY, true, App.getAppContext());
    }

    public static boolean isDrmPlayready() {
        return PreferencesUtils.getBooleanPref(K_DRM_PLAYREADY, true, App.getAppContext());
    }

    /**
     * The default comes from VideoCodec.supported(), so device support decides until a choice is
     * stored. resetSettings restores that behaviour.
     */
    public static boolean isCodecVideoH264() {
        return PreferencesUtils.getBooleanPref(K_CODEC_VIDEO_H264, VideoCodec.supported().contains(VideoCodec.H264), App.getAppContext());
    }

    public static boolean isCodecVideoH265() {
        return PreferencesUtils.getBooleanPref(K_CODEC_VIDEO_H265, VideoCodec.supported().contains(VideoCodec.H265), App.getAppContext());
    }

    public static boolean isCodecVideoMpeg2() {
        return PreferencesUtils.getBooleanPref(K_CODEC_VIDEO_MPEG2, VideoCodec.supported().contains(VideoCodec.MPEG2), App.getAppContext());
    }

    /**
     * The default comes from AudioCodec.supported(), the same pattern as the video codec getters.
     */
    public static boolean isCodecAudioAacEnabled() {
        return PreferencesUtils.getBooleanPref(K_CODEC_AUDIO_AAC, AudioCodec.supported().contains(AudioCodec.AAC), App.getAppContext());
    }

    public static boolean isCodecAudioAc3Enabled() {
        return PreferencesUtils.getBooleanPref(K_CODEC_AUDIO_AC3, AudioCodec.supported().contains(AudioCodec.AC3), App.getAppContext());
    }

    public static boolean isCodecAudioMpeg2Enabled() {
        return PreferencesUtils.getBooleanPref(K_CODEC_AUDIO_MPEG2, AudioCodec.supported().contains(AudioCodec.MPEG2), App.getAppContext());
    }

    /**
     * Defaults to false, so tunneling stays off until it is set explicitly.
     */
    public static boolean isTunnelingEnabled() {
        return PreferencesUtils.getBooleanPref(K_TUNNELING_ENABLED, false, App.getAppContext());
    }

    /**
     * Both conditions must hold: background playback is on, and ScreenUtils reports that the
     * player notification channel exists.
     */
    public static boolean isBackgroundNotificationAllowed() {
        return isBackgroundPlayback() && ScreenUtils.hasNotificationChannel("tv.perception.android.NOTIFICATION_CHANNEL.PLAYER");
    }

    /**
     * Adaptive playback needs to be allowed by the config and neither video nor audio mixed mime type
     * adaptiveness may be switched off.
     */
    public static boolean isAdaptiveEnabled() {
        return AppConfig.isAdaptiveAllowed() && ScreenUtils.isNotFalse(getVideoMixedMimeTypeAdaptiveness()) && ScreenUtils.isNotFalse(getAudioMixedMimeTypeAdaptiveness());
    }

    /**
     * There are three cases. A missing key gives the system default notification URI, an empty
     * string gives null for no sound, and any other string is parsed as a Uri.
     */
    public static Uri getSoundUri() {
        String sound = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(K_SOUND, null);
        if (sound != null) {
            if (sound.isEmpty()) {
                return null;
            } else {
                return Uri.parse(sound);
            }
        } else {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
    }

    public static void setTimelineChannelsExpanded(boolean timelineChannelsExpanded) {
        PreferencesUtils.putBooleanPref(K_TIMELINE_CHANNELS_EXPANDED, timelineChannelsExpanded, App.getAppContext());
    }

    /**
     * The given context is used only for the tablet check, while the preference itself is read
     * through the application context. The default is expanded on non-tablets and collapsed on
     * tablets.
     */
    public static boolean isTimelineChannelsExpanded(Context context) {
        return PreferencesUtils.getBooleanPref(K_TIMELINE_CHANNELS_EXPANDED,
                !ScreenUtils2.isTablet(context), App.getAppContext());
    }

    /**
     * A null group is stored as the localized R.string.All text, which also matches the getter's
     * default, so "no group" and "All" read the same.
     */
    public static void setSelectedTimelineGroup(String group) {
        PreferencesUtils.putStringPref(K_SELECTED_TIMELINE_GROUP,
                group == null ? App.getAppContext().getString(R.string.All) : group, App.getAppContext());
    }

    /**
     * Falls back to the same localized R.string.All string that setSelectedTimelineGroup stores
     * for null.
     */
    public static String getSelectedTimelineGroup() {
        return PreferencesUtils.getStringPref(K_SELECTED_TIMELINE_GROUP, App.getAppContext().getString(R.string.All), App.getAppContext());
    }

    /**
     * Maps Theme.mode "DARK" to night mode on and "LIGHT" to night mode off. Any other value gives
     * follow-system. Calling equals on the literal means a null mode also gives follow-system.
     */
    private static int getDefaultThemeMode() {
        String mode = Theme.mode;
        if ("DARK".equals(mode)) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        } else if ("LIGHT".equals(mode)) {
            return AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

    /**
     * This is the store that holds every setting outside the profile data.
     */
    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    /**
     * Builds the encrypted store on first use and caches it in securePrefs. It uses an AES256_GCM
     * master key and the file name "secure_prefs". If creation throws IOException or
     * GeneralSecurityException, the trace is printed and null is returned, and the field stays
     * null, so the next call tries again.
     */
    public static SharedPreferences getSecurePreferences() {
        if (securePrefs == null) {
            try {
                MasterKey mainKey = new MasterKey.Builder(App.getAppContext()).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();

                securePrefs = EncryptedSharedPreferences.create(App.getAppContext(), "secure_prefs",
                        mainKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return securePrefs;
    }

    /**
     * Profile reads and writes go through here, so they use the encrypted store when it exists and
     * otherwise fall back to the default preferences.
     */
    public static SharedPreferences getProfilePreferences() {
        SharedPreferences sharedPrefs = AppSettings.getSecurePreferences();
        return sharedPrefs != null ? sharedPrefs : AppSettings.getDefaultPreferences();
    }

    /**
     * Cached encrypted store. It stays null until getSecurePreferences succeeds.
     */
    private static SharedPreferences securePrefs;

    /**
     * Runs only when the encrypted store exists and the secured flag is not yet set. Nothing is
     * done if the encrypted store already holds both JSON and a non-zero GUID. Otherwise each
     * value present in the default preferences is copied over and removed. Example: the default
     * store has JSON but GUID 0, so only the JSON moves and the flag is set. If nothing moves, the
     * flag stays unset and the check repeats on the next call.
     */
    public static void migrateProfile() {
        SharedPreferences sharedPrefs = AppSettings.getSecurePreferences();
        SharedPreferences defaultPrefs = AppSettings.getDefaultPreferences();
        if (sharedPrefs != null && !defaultPrefs.getBoolean(K_PROFILE_SECURED, false)) {
            String savedProfileJson = sharedPrefs.getString(K_PROFILE_TAG, null);
            long profileGuid = sharedPrefs.getLong(AppSettings.K_PROFILE_GUID, 0);
            // Reaching this branch means at least one of the two values is missing in the
            // encrypted store. Any value found in the default preferences then overwrites the
            // encrypted copy.
            if ((savedProfileJson == null) || (profileGuid == 0)) {
                SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
                savedProfileJson = defaultPrefs.getString(K_PROFILE_TAG, null);
                profileGuid = defaultPrefs.getLong(AppSettings.K_PROFILE_GUID, 0);
                // This local editor for the encrypted store hides the static securePrefs field
                // inside this block.
                SharedPreferences.Editor securePrefs = sharedPrefs.edit();
                boolean moved = false;
                if (savedProfileJson != null) {
                    securePrefs.putString(K_PROFILE_TAG, savedProfileJson);
                    defaultPrefsEditor.remove(K_PROFILE_TAG);
                    moved = true;
                }
                if (profileGuid != 0) {
                    securePrefs.putLong(K_PROFILE_GUID, profileGuid);
                    defaultPrefsEditor.remove(K_PROFILE_GUID);
                    moved = true;
                }
                // The encrypted editor is applied before the default editor, so the plain copies
                // are removed only after the encrypted write has been queued. Only then is the
                // flag that stops later migration set.
                if (moved) {
                    securePrefs.apply();
                    defaultPrefsEditor.putBoolean(K_PROFILE_SECURED, true);
                    defaultPrefsEditor.apply();
                }
            }
        }
    }

    /**
     * A null profile writes null JSON, which removes the entry, and GUID 0, so getProfile returns
     * null and getProfileGuid returns 0. The secured flag in the default preferences is set on
     * every call, which stops migrateProfile from moving anything later.
     */
    public static void saveProfile(Profile profile) {
        SharedPreferences.Editor editor = getProfilePreferences().edit();
        String json = null;
        long guid = 0;
        if (profile != null) {
            json = profile.getJson();
            guid = profile.getGuid();
        }
        editor.putString(K_PROFILE_TAG, json);
        editor.putLong(AppSettings.K_PROFILE_GUID, guid);
        editor.apply();
        editor = AppSettings.getDefaultPreferences().edit();
        editor.putBoolean(K_PROFILE_SECURED, true);
        editor.apply();
    }

    /**
     * Saves the time as a string and then updates the cache, so a following getLastTime returns it
     * without reading preferences.
     */
    public static void setLastTime(long time) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        edit.putString(K_LAST_TIME, String.valueOf(time));
        edit.apply();
        lastTime = time;
    }

    /**
     * The first call parses the stored string, or "0" when nothing is stored, and caches it.
     * Example: with nothing stored, the result is 0, and later calls return the cached 0. If -1
     * itself was stored, the cache still reads as not loaded, so every call reads preferences
     * again.
     */
    public static long getLastTime() {
        if (lastTime != -1) {
            return lastTime;
        }
        lastTime = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(K_LAST_TIME, "0"));
        return lastTime;
    }

}
