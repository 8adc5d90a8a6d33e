/*
 * Binds an episode entry of a series from JSON through Jackson and exposes it as a ContentItem.
 * Only the play progress and the show title have setters, so they can change after binding.
 * VodContent(EpisodeBasic) reads the content id, episode title and show title to build a title
 * that carries only those values until its details load.
 */
package tv.perception.android.model.vod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import items.ContentItem;
import tv.perception.android.model.ApiImage;


/**
 * An episode as a series lists it: enough for a card and the season chips. The date is the
 * release in milliseconds; the play progress runs from 0 to 1.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EpisodeBasic implements ContentItem {

    @JsonProperty("contentId")
    private int contentId;
    @JsonProperty("episodeTitle")
    private String episodeTitle;
    @JsonProperty("date")
    private long date;
    @JsonProperty("image")
    private ApiImage image;
    @JsonProperty("playProgress")
    private double playProgress;
    @JsonProperty("seasonNumberOrTitle")
    private String seasonNumberOrTitle;
    @JsonProperty("seasonTitle")
    private String seasonTitle;
    @JsonProperty("showTitle")
    private String showTitle;

    public int getContentId() {
        return contentId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public long getDate() {
        return date;
    }

    public ApiImage getImage() {
        return image;
    }

    public double getPlayProgress() {
        return playProgress;
    }

    /**
     * No range check is made here, so the value is only within 0 to 1 if the caller passes such a
     * value.
     */
    public void setPlayProgress(double playProgress) {
        this.playProgress = playProgress;
    }

    public String getSeasonNumberOrTitle() {
        return seasonNumberOrTitle;
    }

    public String getSeasonTitle() {
        return seasonTitle;
    }

    public String getShowTitle() {
        return showTitle;
    }

    /**
     * VodContent(EpisodeBasic) copies this value, so it must be set before that constructor runs
     * for the new title to carry a show title.
     */
    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

}
