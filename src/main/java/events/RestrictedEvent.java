package events;

/**
 * Posted when restricted content was unlocked or locked again, so the screens showing such content
 * draw it anew (artwork and titles of restricted content are hidden while it is locked).
 */
public class RestrictedEvent {

    private final String source;

    /**
     * @param source the class name of the poster
     */
    public RestrictedEvent(String source) {
        this.source = source;
    }

    /**
     * @return the class name of the poster
     */
    public String getSource() {
        return source;
    }
}
