package tv.perception.android.model;

import categories.CategoryRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import items.ContentItem;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import types.CategoryType;
import types.ContentsType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of content (home, store, My Content, related programmes): its type, what kind of
 * items it holds, where its loaded items start in the server's list, and when to refresh it.
 * refreshAtTimestamp is a time in milliseconds since the epoch, refreshInterval a delay in
 * milliseconds; 0 means none. The loader keeps the items it made from the contents in
 * responseData, with how the next load applies (requestAction) and whether its errors stay silent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiContentCategory implements Serializable {

    @JsonProperty("categoryId")
    private int categoryId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private CategoryType type;
    @JsonProperty("contentsType")
    private ContentsType contentsType;
    @JsonProperty("positionedAt")
    private int positionedAt;
    @JsonProperty("totalContents")
    private int totalContents;
    @JsonProperty("refreshAtTimestamp")
    private long refreshAtTimestamp;
    @JsonProperty("refreshInterval")
    private long refreshInterval;
    @JsonProperty("contents")
    private List<ApiContent> contents;

    /** The store's root categories, in a category of type VOD_ROOT_CATEGORIES. */
    @JsonProperty("vodCategories")
    private List<VodCategory> vodCategories;
    private transient List<ContentItem> responseData;
    private transient CategoryRequest.ContentRequestAction requestAction;
    private transient boolean ignoreError;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public CategoryType getType() {
        return type;
    }

    public ContentsType getContentsType() {
        return contentsType;
    }

    public int getPositionedAt() {
        return positionedAt;
    }

    public int getTotalContents() {
        return totalContents;
    }

    public long getRefreshAtTimestamp() {
        return refreshAtTimestamp;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public List<ApiContent> getContents() {
        return contents;
    }

    public List<VodCategory> getVodCategories() {
        return vodCategories;
    }

    public List<ContentItem> getResponseData() {
        return responseData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(CategoryType type) {
        this.type = type;
    }

    public void setTotalContents(int totalContents) {
        this.totalContents = totalContents;
    }

    public void setVodCategories(List<VodCategory> vodCategories) {
        this.vodCategories = vodCategories;
    }

    public void setResponseData(List<ContentItem> responseData) {
        this.responseData = responseData;
    }

    public CategoryRequest.ContentRequestAction getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(CategoryRequest.ContentRequestAction requestAction) {
        this.requestAction = requestAction;
    }

    public boolean isIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    /** The VOD titles among the contents. */
    public List<VodContent> getVod() {
        List<VodContent> vod = new ArrayList<>();
        if (contents != null) {
            for (ApiContent content : contents) {
                if (content.getVod() != null) {
                    vod.add(content.getVod());
                }
            }
        }
        return vod;
    }

}
