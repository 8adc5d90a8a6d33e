package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import android.graphics.Color;

import app.settings.UserSession;
import base.ShareTarget;
import items.ContentItem;
import tv.perception.android.elshasha.R;
import types.ContentSource;
import restriction.Restrictable;
import app.lock.PasswordTarget;

/**
 * What a VOD title and a recording have in common: an id, a name, a picture, a length, its owner
 * profile and the last played position the server remembers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content implements ContentItem, ShareTarget, ContentSource, Restrictable, PasswordTarget {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("image")
    private ApiImage image;

    /** Length in milliseconds. */
    @JsonProperty("duration")
    private long duration;

    /** Position in milliseconds where the profile stopped watching, 0 when never played. */
    @JsonProperty("lastPlayedPosition")
    private long lastPlayedPosition;

    @JsonProperty("ownerProfileGuid")
    private long ownerProfileGuid;

    @JsonProperty("restricted")
    private boolean restricted;

    /** SD, HD or UHD. */
    @JsonProperty("bestStreamResolution")
    private String bestStreamResolution;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public ApiImage getImage() {
        return image;
    }

    public String getImageUrl() {
        return image != null ? image.getUrl() : null;
    }

    public int getImageAverageColor() {
        return image != null ? image.getResolvedAverageColor() : Color.BLACK;
    }

    /**
     * A drawable marking the best resolution (HD or UHD), 0 for SD or unknown.
     */
    public int getBestStreamResolutionIcon() {
        if ("UHD".equals(bestStreamResolution)) {
            return R.drawable.ic_resolution_uhd;
        }
        return "HD".equals(bestStreamResolution) ? R.drawable.ic_resolution_hd : 0;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastPlayedPosition() {
        return lastPlayedPosition;
    }

    public long getOwnerProfileGuid() {
        return ownerProfileGuid;
    }

    public void setOwnerProfileGuid(long ownerProfileGuid) {
        this.ownerProfileGuid = ownerProfileGuid;
    }

    /**
     * True when the signed-in profile owns it, or when it has no owner (0).
     */
    public boolean isFromCurrentProfile() {
        return ownerProfileGuid == 0 || ownerProfileGuid == UserSession.getCurrentProfileGuid();
    }

    /**
     * Restricted by age for the current profile: the server marks it, and it stays hidden until
     * the profile PIN unlocks restricted content.
     */
    public boolean isRestricted() {
        return restricted && UserSession.isRestrictedMode();
    }
}
