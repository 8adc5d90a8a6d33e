package enums;

/**
 * Kinds of recording albums: the automatic album of recent recordings, and albums the profiles
 * make. Jackson maps the constants by name.
 */
public enum AlbumType {
    RECENT,
    USER
}
