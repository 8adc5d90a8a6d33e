package types;

/**
 * What is playing or listed: live TV, TV through its timeshift window (PLTV), a VOD title, a
 * recording, radio; TV stands for the guide's programmes and MIXED for a list of several kinds.
 * Jackson maps the constants by name.
 */
public enum ContentType {
    TV,
    LIVE,
    PLTV,
    VOD,
    PVR,
    RADIO,
    MIXED
}
