package events;

/**
 * Posted when the profile rated a content, so the screens showing it show the new rating.
 */
public class RatingEvent {

    private final int rating;

    public RatingEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
