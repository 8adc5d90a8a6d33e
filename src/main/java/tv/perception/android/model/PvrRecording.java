package tv.perception.android.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.settings.ChannelRepository;
import app.util.DateTimeFormatUtil;
import spans.TagClickableSpan;

/**
 * A network recording: a channel between a start and an end time (milliseconds since the epoch),
 * the programmes it holds, and the albums it is in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvrRecording extends Content {

    @JsonProperty("channelId")
    private int channelId;

    @JsonProperty("startTime")
    private long startTime;

    @JsonProperty("endTime")
    private long endTime;

    /** Whether this device may play it; null when the server does not say. */
    @JsonProperty("playable")
    private Boolean playable;

    @JsonProperty("periodic")
    private boolean periodic;

    @JsonProperty("shared")
    private boolean shared;

    @JsonProperty("errorMessage")
    private String errorMessage;

    /** Size of the recorded file in bytes, 0 when unknown. */
    @JsonProperty("fileSize")
    private long fileSize;

    @JsonProperty("entries")
    private ArrayList<Epg> entries;

    @JsonProperty("bookmarks")
    private ArrayList<Bookmark> bookmarks;

    @JsonProperty("albums")
    private List<PvrAlbum> albums;

    @JsonProperty("parentAlbumId")
    private String parentAlbumId;

    @JsonProperty("parentAlbumOwnerGuid")
    private String parentAlbumOwnerGuid;

    public int getChannelId() {
        return channelId;
    }

    /**
     * The recording's date and time span, after the channel's name when withChannel.
     */
    public CharSequence getSubtitle(Context context, boolean withChannel) {
        String span = DateTimeFormatUtil.formatDateWithTime(context, startTime) + "\u2013"
                + DateTimeFormatUtil.formatTime(endTime);
        return withChannel ? getChannelName(true) + ", " + span : span;
    }

    public String getChannelName(boolean fallback) {
        Channel channel = ChannelRepository.getChannelOrNull(channelId);
        return channel != null ? channel.getName(fallback) : "";
    }

    /**
     * The channel's name as a tappable text; a tap hands this recording to the listener, which
     * opens the channel's guide.
     */
    public SpannableString getChannelSpannable(Context context, TagClickableSpan.OnTagClickListener listener) {
        SpannableString text = new SpannableString(getChannelName(true));
        text.setSpan(new TagClickableSpan(this, listener), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Boolean getPlayable() {
        return playable;
    }

    public boolean isPlayable() {
        return playable != null && playable;
    }

    /** Restricted recordings ask for the profile PIN before they play. */
    public boolean needsPassword() {
        return isRestricted();
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public void setPeriodic(boolean periodic) {
        this.periodic = periodic;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isHasFileSize() {
        return fileSize > 0;
    }

    /** The file size in GB with one decimal from 1 GB up, else in whole MB. */
    public String getFileSizeGbOrMb() {
        double mb = fileSize / (1024.0 * 1024.0);
        return mb >= 1024 ? String.format(Locale.getDefault(), "%.1f GB", mb / 1024) : String.format(Locale.getDefault(), "%.0f MB", mb);
    }

    public ArrayList<Epg> getEntries() {
        return entries;
    }

    /**
     * The programme the recording is mostly made of: the entry that overlaps the recorded time
     * the longest; null without entries.
     */
    public Epg getHighlightedEpg() {
        Epg best = null;
        long bestOverlap = -1;
        if (entries != null) {
            for (Epg epg : entries) {
                long overlap = Math.min(epg.getEnd(), endTime) - Math.max(epg.getStart(), startTime);
                if (overlap > bestOverlap) {
                    best = epg;
                    bestOverlap = overlap;
                }
            }
        }
        return best;
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public List<PvrAlbum> getAlbums() {
        if (albums == null) {
            albums = new ArrayList<>();
        }
        return albums;
    }

    public void addAlbum(PvrAlbum album) {
        getAlbums().add(album);
    }

    /** Takes the recording out of the album with the id. */
    public void removeAlbum(String albumId) {
        getAlbums().removeIf(album -> albumId != null && albumId.equals(album.getId()));
    }

    public String getParentAlbumId() {
        return parentAlbumId;
    }

    public void setParentAlbumId(String parentAlbumId) {
        this.parentAlbumId = parentAlbumId;
    }

    public String getParentAlbumOwnerGuid() {
        return parentAlbumOwnerGuid;
    }

    public void setParentAlbumOwnerGuid(String parentAlbumOwnerGuid) {
        this.parentAlbumOwnerGuid = parentAlbumOwnerGuid;
    }
}
