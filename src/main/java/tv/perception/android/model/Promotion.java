package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import items.ContentItem;
import tv.perception.android.model.vod.VodCategoryPath;
import types.PromotionType;

import java.util.List;
import java.util.UUID;

/**
 * A promoted item of the home and store carousels: a channel, a programme, a VOD title or
 * category, a package or a link. Each showing gets a transaction id that ties its tracking events.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotion implements ContentItem {

    @JsonProperty("id")
    private int id;
    @JsonProperty("type")
    private PromotionType type;
    @JsonProperty("title")
    private String title;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("description")
    private String description;
    @JsonProperty("images")
    private List<ApiImage> images;
    @JsonProperty("channelId")
    private int channelId;
    @JsonProperty("epgTimestamp")
    private long epgTimestamp;
    @JsonProperty("packageIds")
    private List<String> packageIds;
    @JsonProperty("url")
    private String url;
    @JsonProperty("vodCategoryPath")
    private VodCategoryPath vodCategoryPath;
    @JsonProperty("vodContentId")
    private int vodContentId;
    @JsonProperty("trackingInfo")
    private String trackingInfo;
    private transient String transactionId;

    public int getId() {
        return id;
    }

    public PromotionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getEpgTimestamp() {
        return epgTimestamp;
    }

    public List<String> getPackageIds() {
        return packageIds;
    }

    public String getUrl() {
        return url;
    }

    public VodCategoryPath getVodCategoryPath() {
        return vodCategoryPath;
    }

    public int getVodContentId() {
        return vodContentId;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public ApiImage getFirstImage() {
        return images != null && !images.isEmpty() ? images.get(0) : null;
    }

    /**
     * Starts a new showing of the promotion: the events tracked from now on carry a fresh id.
     */
    public void generateTransactionId() {
        transactionId = UUID.randomUUID().toString();
    }

}
