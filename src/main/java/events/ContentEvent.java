package events;

/**
 * Posted (often sticky) when content of a category kind changed, e.g. My Content or recent
 * recordings, so the screens showing such a category load it again.
 */
public class ContentEvent {

    private final String categoryType;
    private final String source;
    private boolean consumed;

    /**
     * @param categoryType the name of the changed CategoryType
     * @param source       the class name of the poster
     */
    public ContentEvent(String categoryType, String source) {
        this.categoryType = categoryType;
        this.source = source;
    }

    /**
     * @return the name of the changed CategoryType
     */
    public String getCategoryType() {
        return categoryType;
    }

    /**
     * @return the class name of the poster
     */
    public String getSource() {
        return source;
    }

    /**
     * @return true once a screen has taken the event, so it is not applied again
     */
    public boolean isConsumed() {
        return consumed;
    }
}
