package types;

/**
 * Kinds of content categories (rows) the server sends. Jackson maps the constants by name;
 * events carry them by name too.
 */
public enum CategoryType {
    CONTENT_CATEGORY,
    LAST_WATCHED,
    RECENT_RECORDINGS,
    RENTED_CONTENT,
    VOD_ROOT_CATEGORIES,
    PROMOTIONS
}
