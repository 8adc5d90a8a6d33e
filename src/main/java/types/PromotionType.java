package types;

/**
 * What a promotion leads to. Jackson maps the constants by name.
 */
public enum PromotionType {
    TV_CHANNEL,
    RADIO_CHANNEL,
    EPG_ENTRY,
    VOD_CATEGORY,
    VOD_CONTENT,
    SUBSCRIPTION_PACKAGE,
    GENERIC
}
