package types;

/**
 * A part of the app the server can switch on or off for the platform (AppConfig.isFeatureEnabled).
 * The names are the server's feature names.
 */
public enum Feature {
    TV,
    RADIO,
    EPG,
    VOD,
    VOD_PURCHASE,
    PVR,
    MY_CONTENT,
    LOGIN,
    PROFILES,
    MANAGE_DEVICES,
    SUBSCRIPTIONS,
    DISPLAY_PACKAGE_DESCRIPTIONS,
    PLAYBACK_POSITIONS,
    STARTUP_MESSAGES,
    AUDIO_TRACK_SELECTION,
    SUBTITLES_SELECTION,
    TITLE_LANGUAGE_SELECTION,
    DEBUG_FEATURES
}
