package tv.perception.android.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.settings.ChannelRepository;
import base.ShareTarget;
import app.settings.UserSession;
import app.ui.favorites.ChannelType;
import items.ContentItem;
import tv.perception.android.model.apiShow.ApiShow;
import restriction.Restrictable;
import app.lock.PasswordTarget;

/**
 * A programme of the guide: one channel, a start and an end in milliseconds since the epoch.
 * What can be done with it (watch live, start over, catch up, record) follows from these times,
 * the channel's timeshift window and the current time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Epg implements ContentItem, ShareTarget, Comparable<Epg>, Restrictable, PasswordTarget {

    @JsonProperty("id")
    private long id;

    @JsonProperty("channelId")
    private int channelId;

    @JsonProperty("start")
    private long start;

    @JsonProperty("end")
    private long end;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("fullDescription")
    private String fullDescription;

    @JsonProperty("year")
    private int year;

    /** LIVE, RERUN or another kind of broadcast; null when unknown. */
    @JsonProperty("broadcastType")
    private String broadcastType;

    @JsonProperty("images")
    private List<ApiImage> images;

    @JsonProperty("show")
    private ApiShow show;

    @JsonProperty("restricted")
    private boolean restricted;

    @JsonProperty("hasBookmarks")
    private boolean hasBookmarks;

    @JsonProperty("bookmarks")
    private ArrayList<Bookmark> bookmarks;

    @JsonProperty("contentCategories")
    private List<ApiContentCategory> contentCategories;

    /** Id of the My Content entry of the current profile, 0 when not saved there. */
    @JsonProperty("profileContentId")
    private int profileContentId;

    /** A reminder of the programme that the user dismissed. */
    @JsonProperty("dismissed")
    private boolean dismissed;

    private transient boolean descriptionExpanded;

    private transient HashMap<Object, Object> detailsState;

    public Epg() {
    }

    /**
     * A programme known only by its channel and times, e.g. a placeholder where the guide has no
     * entry, or a deep link to a time.
     */
    public Epg(long id, int channelId, long start, long end) {
        this.id = id;
        this.channelId = channelId;
        this.start = start;
        this.end = end;
    }

    public long getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDuration() {
        return end - start;
    }

    public String getName() {
        return name;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    /**
     * The name on one line: line breaks become spaces.
     */
    public String getNameSingleLine() {
        return name != null ? name.replaceAll("\\s*\\n\\s*", " ") : null;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The long description, else the short one.
     */
    public String getFullDescription() {
        return TextUtils.isEmpty(fullDescription) ? description : fullDescription;
    }

    /**
     * The production year as text, null when unknown.
     */
    public String getYear(Context context) {
        return year > 0 ? String.valueOf(year) : null;
    }

    public String getBroadcastType() {
        return broadcastType;
    }

    public ApiShow getShow() {
        return show;
    }

    // ---- times

    /** On air now. */
    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        return start <= now && now < end;
    }

    /** The programme the live stream is showing now. */
    public boolean isCurrentlyPlaying() {
        return isCurrent();
    }

    /** Started already (on air or over). */
    public boolean isCurrentOrPast() {
        return start <= System.currentTimeMillis();
    }

    /** Not started yet. */
    public boolean isShowInFuture() {
        return start > System.currentTimeMillis();
    }

    /**
     * Watchable live: it is on air and the channel plays.
     */
    public boolean canBeWatched(boolean channelPlayable) {
        return channelPlayable && isCurrent();
    }

    /**
     * Can be watched from its start: it is on air and its start lies within the channel's
     * timeshift window (milliseconds back from now).
     */
    public boolean canBeStartedOver(boolean channelPlayable, long pltvTimespan) {
        return channelPlayable && isCurrent() && withinTimeshift(pltvTimespan);
    }

    /**
     * Can be watched after it ended: it is over and its start still lies within the channel's
     * timeshift window (milliseconds back from now).
     */
    public boolean canBeCatchedUp(boolean channelPlayable, long pltvTimespan) {
        return channelPlayable && end <= System.currentTimeMillis() && withinTimeshift(pltvTimespan);
    }

    private boolean withinTimeshift(long pltvTimespan) {
        return pltvTimespan > 0 && start >= System.currentTimeMillis() - pltvTimespan;
    }

    /**
     * A recording can be scheduled while the programme has not ended.
     */
    public boolean canBeRecorded(boolean pvrEnabled) {
        return pvrEnabled && end > System.currentTimeMillis();
    }

    /**
     * Record is offered while the programme has not ended: one to come is scheduled, one on air
     * records now.
     */
    public boolean canBeRecordedNow(boolean pvrEnabled) {
        return canBeRecorded(pvrEnabled);
    }

    /**
     * Watch later is offered while the programme is still to come, on air, or can be caught up
     * within its channel's timeshift window.
     */
    public boolean canBeAddedToMyContent() {
        Channel channel = ChannelRepository.getChannelOrNull(channelId);
        long timespan = channel != null ? channel.getPltvTimespan() : 0;
        return end > System.currentTimeMillis() || withinTimeshift(timespan);
    }

    // ---- channel

    private Channel channel() {
        return ChannelRepository.getChannelOrNull(channelId);
    }

    public boolean isTvChannel() {
        Channel channel = channel();
        return channel != null && channel.getType() == ChannelType.TV;
    }

    public String getChannelName() {
        Channel channel = channel();
        return channel != null ? channel.getName(true) : null;
    }

    public String getChannelNameMedium(boolean fallback) {
        Channel channel = channel();
        return channel != null ? channel.getNameMedium(fallback) : null;
    }

    public String getChannelShortName(boolean fallback) {
        Channel channel = channel();
        return channel != null ? channel.getNameShort(fallback) : null;
    }

    // ---- images

    /** The programme's own image, null when it has none. */
    public ApiImage getImage() {
        return Channel.pickImage(images, true);
    }

    public void setImage(ApiImage image) {
        this.images = image != null ? new ArrayList<>(List.of(image)) : null;
    }

    /**
     * The programme's own image, the widest ({@code large}) or the narrowest; when it has none and
     * {@code channelFallback}, its channel's picture.
     */
    public ApiImage getImage(boolean large, boolean channelFallback) {
        ApiImage image = Channel.pickImage(images, large);
        if (image == null && channelFallback) {
            Channel channel = channel();
            image = channel != null ? channel.getImage(large, true) : null;
        }
        return image;
    }

    public String getImageUrl(boolean large, boolean channelFallback) {
        ApiImage image = getImage(large, channelFallback);
        return image != null ? image.getUrl() : null;
    }

    /** The own image's colour, transparent without an image. */
    public int getImageAverageColor() {
        ApiImage image = getImage();
        return image != null ? image.getResolvedAverageColor() : Color.TRANSPARENT;
    }

    public int getImageAverageColor(boolean large, boolean channelFallback) {
        ApiImage image = getImage(large, channelFallback);
        return image != null ? image.getResolvedAverageColor() : Color.TRANSPARENT;
    }

    // ---- restriction, bookmarks, my content

    /** Marked by the server as age-restricted content. */
    public boolean isProtected() {
        return restricted;
    }

    /** Age-restricted for the current profile until the profile PIN unlocks it. */
    public boolean isRestricted() {
        return restricted && UserSession.isRestrictedMode();
    }

    /** The server knows bookmarks of the programme, loaded or not. */
    public boolean isHasBookmarks() {
        return hasBookmarks || isContainsBookmarks();
    }

    /** Bookmarks are loaded into this programme. */
    public boolean isContainsBookmarks() {
        return bookmarks != null && !bookmarks.isEmpty();
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks != null ? bookmarks : new ArrayList<>();
    }

    /** The first {@code max} bookmarks. */
    public List<Bookmark> getBookmarks(int max) {
        List<Bookmark> all = getBookmarks();
        return new ArrayList<>(all.subList(0, Math.min(max, all.size())));
    }

    public List<ApiContentCategory> getContentCategories() {
        return contentCategories;
    }

    public void setContentCategories(List<ApiContentCategory> contentCategories) {
        this.contentCategories = contentCategories;
    }

    public int getProfileContentId() {
        return profileContentId;
    }

    public void setProfileContentId(int profileContentId) {
        this.profileContentId = profileContentId;
    }

    /** Saved to the profile's My Content. */
    public boolean isMyContent() {
        return profileContentId > 0;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public boolean isDescriptionExpanded() {
        return descriptionExpanded;
    }

    public void setDescriptionExpanded(boolean descriptionExpanded) {
        this.descriptionExpanded = descriptionExpanded;
    }

    public void setDetailsState(HashMap<Object, Object> detailsState) {
        this.detailsState = detailsState;
    }

    /** Earlier programmes first. */
    @Override
    public int compareTo(Epg other) {
        return Long.compare(start, other.start);
    }

    /** The same programme: same channel, start and end. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Epg)) return false;
        Epg other = (Epg) o;
        return channelId == other.channelId && start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return (31 * channelId + Long.hashCode(start)) * 31 + Long.hashCode(end);
    }
}
