package tv.perception.android.model.vod;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.mycontent.MyContentManager;
import asynctask.EmptyResultCallback;
import asynctask.Result2;
import events.ContentEvent;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Content;
import tv.perception.android.model.apiShow.ApiShow;
import tv.perception.android.net.ApiAddProfileContent;
import tv.perception.android.net.ApiResponse;
import types.CategoryType;

/**
 * A title of the video store: a film, an episode or a live event, with its pricing options.
 * Times are milliseconds since the epoch, 0 when unset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodContent extends Content {

    /** The title's entry in the profile's My Content, 0 when it is not there. */
    @JsonProperty("profileContentId")
    private int profileContentId;

    @JsonProperty("subTitle")
    private String subTitle;

    @JsonProperty("year")
    private int year;

    @JsonProperty("genres")
    private List<String> genres;

    @JsonProperty("availableFrom")
    private long availableFrom;

    @JsonProperty("availableUntil")
    private long availableUntil;

    @JsonProperty("introStartPosition")
    private long introStartPosition;

    @JsonProperty("introEndPosition")
    private long introEndPosition;

    /** Where the end credits start, in milliseconds; 0 when unknown. */
    @JsonProperty("outroPosition")
    private long outroPosition;

    @JsonProperty("pricingOptions")
    private List<VodPricingOption> pricingOptions;

    @JsonProperty("termsId")
    private String termsId;

    @JsonProperty("providerAbbreviatedName")
    private String providerAbbreviatedName;

    @JsonProperty("providerGraphics")
    private String providerGraphics;

    /** The profile's own rating, 0 when not rated. */
    @JsonProperty("rating")
    private int rating;

    @JsonProperty("show")
    private ApiShow show;

    @JsonProperty("showTitle")
    private String showTitle;

    @JsonProperty("showDescription")
    private String showDescription;

    @JsonProperty("showEpisodes")
    private List<EpisodeBasic> showEpisodes;

    @JsonProperty("descriptionContentCategories")
    private List<ApiContentCategory> descriptionContentCategories;

    @JsonProperty("favorite")
    private boolean favorite;

    @JsonProperty("shared")
    private boolean shared;

    @JsonProperty("protected")
    private boolean protectedContent;

    @JsonProperty("watched")
    private boolean watched;

    @JsonProperty("live")
    private boolean live;

    @JsonProperty("playable")
    private boolean playable;

    /** Set by the loader when this content was fetched again after a failed attempt. */
    private transient boolean retry;

    public VodContent() {
    }

    /**
     * The title of an episode, known by its id and names until its details are loaded.
     */
    public VodContent(EpisodeBasic episode) {
        setId(episode.getContentId());
        setName(episode.getEpisodeTitle());
        this.showTitle = episode.getShowTitle();
    }

    public int getProfileContentId() {
        return profileContentId;
    }

    public void setProfileContentId(int profileContentId) {
        this.profileContentId = profileContentId;
    }

    public boolean isMyContent() {
        return profileContentId > 0;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * The name on one line: line breaks of a long title become spaces.
     */
    public String getNameSingleLine() {
        return getName() != null ? getName().replaceAll("\\s*\\n\\s*", " ") : null;
    }

    /**
     * The production year as text, null when unknown.
     */
    public String getYear(Context context) {
        return year > 0 ? String.valueOf(year) : null;
    }

    /**
     * At most {@code max} genres, separated by commas; empty when there are none.
     */
    public String getGenresString(int max) {
        if (genres == null || genres.isEmpty()) {
            return "";
        }
        return TextUtils.join(", ", genres.subList(0, Math.min(max, genres.size())));
    }

    public long getAvailableFrom() {
        return availableFrom;
    }

    public long getAvailableUntil() {
        return availableUntil;
    }

    public void setAvailableUntil(long availableUntil) {
        this.availableUntil = availableUntil;
    }

    /**
     * Announced but not yet released: it can be pre-ordered, not played.
     */
    public boolean isAvailableInFuture() {
        return availableFrom > System.currentTimeMillis();
    }

    public long getIntroStartPosition() {
        return introStartPosition;
    }

    public long getIntroEndPosition() {
        return introEndPosition;
    }

    public long getOutroPosition() {
        return outroPosition;
    }

    public List<VodPricingOption> getPricingOptions() {
        return pricingOptions != null ? pricingOptions : new ArrayList<>();
    }

    /**
     * The first pricing option that the subscriber has bought, or null.
     */
    public VodPricingOption getPurchasedPricingOption() {
        for (VodPricingOption option : getPricingOptions()) {
            if (option.isPurchased()) {
                return option;
            }
        }
        return null;
    }

    public boolean isPurchased() {
        return getPurchasedPricingOption() != null;
    }

    /**
     * True when the store offers the title at all: it has at least one pricing option.
     */
    public boolean isRentingAvailable() {
        return !getPricingOptions().isEmpty();
    }

    public boolean hasCampaign() {
        for (VodPricingOption option : getPricingOptions()) {
            if (option.getCampaign() != null) {
                return true;
            }
        }
        return false;
    }

    public String getTermsId() {
        return termsId;
    }

    public String getProviderAbbreviatedName() {
        return providerAbbreviatedName;
    }

    public String getProviderGraphics() {
        return providerGraphics;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public ApiShow getShow() {
        return show;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public String getShowDescription() {
        return showDescription;
    }

    public List<EpisodeBasic> getShowEpisodes() {
        return showEpisodes;
    }

    public List<ApiContentCategory> getDescriptionContentCategories() {
        return descriptionContentCategories;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Adds the title to the profile's My Content (watch later) or removes it there; once the server
     * answers, marks it a favourite (or not) and tells the screens showing content categories.
     */
    public void setFavoriteAndNotify(boolean favorite) {
        MyContentManager.actions.toggleMyContent(this, new EmptyResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(Result2.Success<? extends ApiResponse> result) {
                profileContentId = result.getValue() instanceof ApiAddProfileContent ? ((ApiAddProfileContent) result.getValue()).getId() : 0;
                VodContent.this.favorite = favorite;
                EventBus.getDefault().post(new ContentEvent(CategoryType.CONTENT_CATEGORY.toString(), VodContent.class.getName()));
            }
        });
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isProtected() {
        return protectedContent;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Whether this device may play the title (the server answers per device type).
     */
    public boolean isPlayable() {
        return playable;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * Restricted titles ask for the profile PIN before they play.
     */
    public boolean needsPassword() {
        return isRestricted();
    }

    /**
     * Where playback starts: the last played position, or the start once the title was watched
     * to the end.
     */
    public long getPlaybackStartPosition() {
        return watched || getLastPlayedPosition() >= getDuration() ? 0L : getLastPlayedPosition();
    }

    /**
     * How much of the title was played, from 0 to 1; 1 once watched.
     */
    public double getPlayProgress() {
        if (watched) {
            return 1.0;
        }
        return getDuration() > 0 ? Math.min(1.0, (double) getLastPlayedPosition() / getDuration()) : 0.0;
    }
}
