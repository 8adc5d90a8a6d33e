package app.types;

/**
 * Kinds of entries of a profile's My Content. Jackson maps the constants by name.
 */
public enum ProfileContentType {
    EPG,
    VOD
}
