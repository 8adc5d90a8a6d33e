package tv.perception.android.model;

import tv.perception.android.player.PlayerController;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bookmark implements Serializable {

    @JsonProperty("typeId")
    private int typeId;
    @JsonProperty("timestamp")
    private long timestamp;
    @JsonProperty("description")
    private String description;
    @JsonProperty("descriptionHidden")
    private String descriptionHidden;
    @JsonProperty("firstImage")
    private ApiImage firstImage;
    @JsonProperty("highlight")
    private boolean highlight;

    public int getTypeId() {
        return typeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionHidden() {
        return descriptionHidden;
    }

    public ApiImage getFirstImage() {
        return firstImage;
    }

    public boolean isHighlight() {
        return highlight;
    }

    /**
     * The bookmark's time on the device clock, given the offset of the device clock from the
     * server clock (device minus server) that the player measured.
     */
    public long getTimestampWithServerDiff(long serverDiff) {
        return timestamp + serverDiff;
    }

    /**
     * Live TV bookmarks carry the server's clock and are shifted by the player's offset; bookmarks
     * of other content are positions and stay as they are.
     */
    public long getTimestampWithServerDiff(boolean live) {
        return live ? getTimestampWithServerDiff(PlayerController.getInstance().getServerDiff()) : timestamp;
    }

    /**
     * True when at least one bookmark of the list is a highlight.
     */
    public static boolean hasHighlights(List<Bookmark> bookmarks) {
        if (bookmarks != null) {
            for (Bookmark bookmark : bookmarks) {
                if (bookmark.isHighlight()) {
                    return true;
                }
            }
        }
        return false;
    }

}
