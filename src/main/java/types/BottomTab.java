package types;

/**
 * The tabs of the bottom navigation; R.array.menu_order names them in the order they are offered.
 */
public enum BottomTab {
    HOME,
    LOGIN,
    SEARCH,
    TV_GUIDE,
    CHANNELS,
    VOD,
    PVR,
    RADIO,
    FAVORITES,
    SUBSCRIPTIONS,
    MY_CONTENT,
    SETTINGS,
    MORE(1);

    private final int order;

    BottomTab() {
        this(0);
    }

    BottomTab(int order) {
        this.order = order;
    }

    /**
     * Sorts the tabs within the bar and within More: "More" comes after the others, which keep
     * the order of R.array.menu_order.
     */
    public int getOrder() {
        return order;
    }
}
