package types;

/**
 * What kind of items a content category holds; it sets the shape of the row's cards.
 * Jackson maps the constants by name.
 */
public enum ContentsType {
    TV,
    VOD,
    RADIO,
    PVR,
    PROMOTION,
    MIXED
}
