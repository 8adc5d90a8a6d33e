package tv.perception.android.model.vod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.UserSession;
import items.ContentItem;
import tv.perception.android.model.ApiImage;
import restriction.Restrictable;

/**
 * A category of the video store. It holds either titles or subcategories; a series list holds
 * series, a series holds seasons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodCategory implements ContentItem, Restrictable {

    public enum Type {
        CATEGORY,
        RECENTLY_ADDED,
        TOP_RATED,
        SERIES_LIST,
        SERIES,
        SEASON
    }

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private Type type;

    @JsonProperty("coverImage")
    private ApiImage coverImage;

    @JsonProperty("latestEpisode")
    private EpisodeBasic latestEpisode;

    @JsonProperty("restricted")
    private boolean restricted;

    @JsonProperty("totalContents")
    private int totalContents;

    @JsonProperty("contents")
    private ArrayList<VodContent> contentList;

    @JsonProperty("subcategories")
    private ArrayList<VodCategory> subcategories;

    public VodCategory() {
    }

    /**
     * A copy holding the same id, name, type, contents and subcategories.
     */
    public VodCategory(VodCategory other) {
        this.id = other.id;
        this.name = other.name;
        this.type = other.type;
        this.coverImage = other.coverImage;
        this.latestEpisode = other.latestEpisode;
        this.restricted = other.restricted;
        this.totalContents = other.totalContents;
        this.contentList = other.contentList;
        this.subcategories = other.subcategories;
    }

    /**
     * The category that a step of a path names, to be loaded by its id.
     */
    public VodCategory(VodCategoryPathItem item) {
        this.id = item.getCategoryId();
        this.name = item.getName();
        this.type = item.getCategoryType();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getCoverImageUrl() {
        return coverImage != null ? coverImage.getUrl() : null;
    }

    public int getCoverImageAverageColor() {
        return coverImage != null ? coverImage.getResolvedAverageColor() : android.graphics.Color.BLACK;
    }

    public EpisodeBasic getLatestEpisode() {
        return latestEpisode;
    }

    /**
     * Age-restricted for the current profile until the profile PIN unlocks it.
     */
    public boolean isRestricted() {
        return restricted && UserSession.isRestrictedMode();
    }

    public int getTotalContents() {
        return totalContents;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalContents(int totalContents) {
        this.totalContents = totalContents;
    }

    public ArrayList<VodContent> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<VodContent> contentList) {
        this.contentList = contentList;
    }

    public ArrayList<VodCategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(ArrayList<VodCategory> subcategories) {
        this.subcategories = subcategories;
    }

    public boolean hasSubcategories() {
        return subcategories != null && !subcategories.isEmpty();
    }

    /**
     * A list of series: its items are the series (subcategories), never its own titles.
     */
    public boolean isSeriesListCategory() {
        return type == Type.SERIES_LIST;
    }

    /**
     * What a row of this category shows: the series of a series list, else its titles.
     */
    public ArrayList<ContentItem> getAdapterItems() {
        ArrayList<ContentItem> items = new ArrayList<>();
        if (isSeriesListCategory()) {
            if (subcategories != null) items.addAll(subcategories);
        } else if (contentList != null) {
            items.addAll(contentList);
        }
        return items;
    }
}
