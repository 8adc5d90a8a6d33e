package tv.perception.android.chromecast.enums;

/**
 * What the cast receiver plays. Jackson maps the constants by name.
 */
public enum ChromecastContentType {
    LIVE,
    PLTV,
    VOD,
    PVR,
    RADIO
}
