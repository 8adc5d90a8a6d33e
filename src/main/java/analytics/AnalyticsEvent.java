package analytics;

/**
 * What the viewer did with a promotion; reported with the promotion's tracking data.
 */
public enum AnalyticsEvent {
    PROMOTION_VIEW,
    PROMOTION_OPEN,
    PROMOTION_PLAY,
    PROMOTION_RECORD,
    PROMOTION_REMIND,
    PROMOTION_LINK_OPEN,
    PROMOTION_SUBSCRIPTION,
    PROMOTION_PURCHASE
}
