package tv.perception.android.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppConfig;
import app.settings.UserSession;
import app.types.ProductType;
import app.ui.favorites.ChannelType;
import items.ContentItem;
import tv.perception.android.elshasha.R;
import restriction.Restrictable;

/**
 * A TV or radio channel of the lineup, with what the subscriber may do with it: play it live, go
 * back within its timeshift (PLTV) window, record it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel implements ContentItem, Restrictable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("type")
    private ChannelType type;

    @JsonProperty("name")
    private String name;

    /** The channel's number in the list. */
    @JsonProperty("number")
    private int number;

    @JsonProperty("nameMedium")
    private String nameMedium;

    @JsonProperty("nameShort")
    private String nameShort;

    @JsonProperty("logos")
    private List<ApiImage> logos;

    @JsonProperty("pictures")
    private List<ApiImage> pictures;

    /** SD, HD or UHD. */
    @JsonProperty("bestStreamResolution")
    private String bestStreamResolution;

    @JsonProperty("playable")
    private boolean playable;

    @JsonProperty("pvrEnabled")
    private boolean pvrEnabled;

    @JsonProperty("pvrPlayable")
    private boolean pvrPlayable;

    @JsonProperty("subscribed")
    private boolean subscribed;

    @JsonProperty("visibleByDefault")
    private boolean visibleByDefault;

    @JsonProperty("favorite")
    private boolean favorite;

    @JsonProperty("restricted")
    private boolean restricted;

    /** Left out when zapping up and down. */
    @JsonProperty("skipped")
    private boolean skipped;

    /** How far back the timeshift window reaches, in milliseconds; 0 without timeshift. */
    @JsonProperty("pltvTimespan")
    private long pltvTimespan;

    @JsonProperty("errorMessage")
    private String errorMessage;

    @JsonProperty("pltvDisabledMessage")
    private String pltvDisabledMessage;

    /** Ids of the packages that include the channel. */
    @JsonProperty("packages")
    private List<String> packages;

    @JsonProperty("streamPlay")
    private ApiStreamPlay streamPlay;

    @JsonProperty("contentCategories")
    private List<ApiContentCategory> contentCategories;

    @JsonProperty("categoryIds")
    private List<Integer> categoryIds;

    @JsonProperty("genreIds")
    private List<Integer> genreIds;

    @JsonProperty("languageIds")
    private List<Integer> languageIds;

    public int getId() {
        return id;
    }

    public ChannelType getType() {
        return type;
    }

    /**
     * The full name; with {@code fallback}, the medium name when the full one is empty.
     */
    public int getNumber() {
        return number;
    }

    public String getName(boolean fallback) {
        return fallback && TextUtils.isEmpty(name) ? nameMedium : name;
    }

    /**
     * The medium name; with {@code fallback}, the full name when there is no medium one.
     */
    public String getNameMedium(boolean fallback) {
        return fallback && TextUtils.isEmpty(nameMedium) ? name : nameMedium;
    }

    /**
     * The short name; with {@code fallback}, the medium (then full) name when there is none.
     */
    public String getNameShort(boolean fallback) {
        return fallback && TextUtils.isEmpty(nameShort) ? getNameMedium(true) : nameShort;
    }

    /**
     * The channel's logo ({@code picture} false) or picture ({@code picture} true), the widest
     * ({@code large}) or the narrowest; null when it has none.
     */
    public ApiImage getImage(boolean large, boolean picture) {
        return pickImage(picture ? pictures : logos, large);
    }

    public String getImageUrl(boolean large, boolean picture) {
        ApiImage image = getImage(large, picture);
        return image != null ? image.getUrl() : null;
    }

    public int getImageAverageColor(boolean large, boolean picture) {
        ApiImage image = getImage(large, picture);
        return image != null ? image.getResolvedAverageColor() : Color.BLACK;
    }

    static ApiImage pickImage(List<ApiImage> images, boolean large) {
        ApiImage best = null;
        if (images != null) {
            for (ApiImage image : images) {
                if (best == null || (large ? image.getWidth() > best.getWidth() : image.getWidth() < best.getWidth())) {
                    best = image;
                }
            }
        }
        return best;
    }

    /**
     * A drawable marking HD or UHD, 0 for SD.
     */
    public int getBestStreamResolutionIcon() {
        if (isUhd()) {
            return R.drawable.ic_resolution_uhd;
        }
        return isHd() ? R.drawable.ic_resolution_hd : 0;
    }

    public boolean isHd() {
        return "HD".equals(bestStreamResolution);
    }

    public boolean isUhd() {
        return "UHD".equals(bestStreamResolution);
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isPvrEnabled() {
        return pvrEnabled;
    }

    public boolean isPvrPlayable() {
        return pvrPlayable;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSkipped() {
        return skipped;
    }

    /**
     * Age-restricted for the current profile until the profile PIN unlocks it.
     */
    public boolean isRestricted() {
        return restricted && UserSession.isRestrictedMode();
    }

    public long getPltvTimespan() {
        return pltvTimespan;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPltvDisabledMessage() {
        return pltvDisabledMessage;
    }

    public List<String> getPackages() {
        return packages;
    }

    /**
     * The known packages that include this channel, of the given product type (any when null);
     * with {@code notSubscribed}, only those the subscriber is not in.
     */
    public List<Package> getNotSubscribedPackages(boolean notSubscribed, ProductType type) {
        List<Package> result = new ArrayList<>();
        if (packages != null) {
            for (String packageId : packages) {
                Package p = AppConfig.getPackage(packageId);
                if (p != null && (type == null || p.getProductType() == type) && !(notSubscribed && p.isActive())) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    public ApiStreamPlay getStreamPlay() {
        return streamPlay;
    }

    public List<ApiContentCategory> getContentCategories() {
        return contentCategories;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public List<Integer> getGenreIds() {
        return genreIds;
    }

    public List<Integer> getLanguageIds() {
        return languageIds;
    }
}
