package app.events;

/**
 * Posted when the user rated the title that played, so screens showing its rating update it.
 */
public class RatingChangedEvent {

    private final int rating;

    public RatingChangedEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
