package tv.perception.android.playertest;

/**
 * A sample video of the player test screen: a title and the address it plays from.
 */
public class VideoItem {

    private final String title;
    private final String url;

    public VideoItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** The grid's ArrayAdapter shows this text. */
    @Override
    public String toString() {
        return title;
    }
}
