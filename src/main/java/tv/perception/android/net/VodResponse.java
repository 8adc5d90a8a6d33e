/*
 * Holds a parsed video-on-demand listing reply: content categories, contents, subcategories and a
 * total count, plus a category id that the caller sets. After parsing, afterProcess saves the
 * nonzero last-played position of each content when the playback-positions feature is on and the
 * user is not a guest. It then drops every category whose type is null. Both the "contents" and
 * "favorites" JSON keys write the same contents field.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;

import app.settings.AppConfig;
import app.settings.PlaybackPositions;
import app.settings.UserSession;

import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Content;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;

import types.Feature;

public class VodResponse extends ApiResponse {

    @JsonProperty("contentCategories")
    private ArrayList<ApiContentCategory> contentCategories;

    @JsonProperty("contents")
    private ArrayList<VodContent> contents;

    @JsonProperty("subcategories")
    private ArrayList<VodCategory> subcategories;

    @JsonProperty("totalContents")
    private int totalContents;

    private String vodCategoryId;

    @Override
    public void afterProcess() {
        // Base processing runs first, then the subclass steps below.
        super.afterProcess();

        if (contents != null) {
            for (Content content : contents) {
                // A content whose last-played position is 0 is skipped, so only real progress is
                // stored.
                if (AppConfig.isFeatureEnabled(Feature.PLAYBACK_POSITIONS)
                        && !UserSession.isGuest()
                        && content.getLastPlayedPosition() != 0L) {
                    PlaybackPositions.storePosition(content, false);
                }
            }
        }

        if (contentCategories != null) {
            // This loop walks a copy of the list because removing from the list it is walking
            // would throw ConcurrentModificationException.
            for (ApiContentCategory category : new ArrayList<>(this.contentCategories)) {
                if (category.getType() == null) {
                    contentCategories.remove(category);
                }
            }
        }
    }

    public ArrayList<ApiContentCategory> getContentCategories() {
        return contentCategories;
    }

    public ArrayList<VodContent> getContents() {
        return contents;
    }

    public ArrayList<VodCategory> getSubcategories() {
        return subcategories;
    }

    public int getTotalContents() {
        // This falls back to the list size when the server sends 0. For example, a totalContents
        // of 0 with 12 contents gives 12; with contents null it gives 0.
        return totalContents == 0 && contents != null ? contents.size() : totalContents;
    }

    public String getVodCategoryId() {
        return vodCategoryId;
    }

    public boolean hasSubcategories() {
        return subcategories != null && !subcategories.isEmpty();
    }

    public void setContents(ArrayList<VodContent> contents) {
        this.contents = contents;
    }

    /**
     * A favorites reply fills the same list as contents, so callers read favorites through
     * getContents.
     */
    @JsonSetter("favorites")
    public void setFavorites(ArrayList<VodContent> favorites) {
        this.contents = favorites;
    }

    public void setSubcategories(ArrayList<VodCategory> subcategories) {
        this.subcategories = subcategories;
    }

    public void setVodCategoryId(String vodCategoryId) {
        this.vodCategoryId = vodCategoryId;
    }

}
