/*
 * Profile data sits in annotated private fields that Jackson reads and writes directly, so each
 * JSON key is the name given in its annotation. getJson and fromJson round-trip an instance
 * through one shared static mapper. Most fields have setters for editing in the app; guid,
 * password and the restriction age have none and change only by reading JSON, and the three
 * original-title flags change only together through one combined setter.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import items.ContentItem;


/**
 * A profile of the subscriber: its name, PIN lock, age restriction and playback preferences.
 * It is stored on the device as JSON.
 */
/* Only the annotated fields travel as JSON: the computed getters (and getClone) stay out. */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements ContentItem {

    /**
     * A long identifier with no setter, so a profile read from JSON keeps the guid it was stored
     * with.
     */
    @JsonProperty("guid")
    private long guid;
    @JsonProperty("name")
    private String name;
    @JsonProperty("password")
    private String password;
    @JsonProperty("locked")
    private boolean locked;
    /**
     * Only the on or off switch; the age itself is kept in profileContentRestrictionAge, which
     * setContentRestricted leaves untouched.
     */
    @JsonProperty("contentRestricted")
    private boolean contentRestricted;
    @JsonProperty("profileContentRestrictionAge")
    private int profileContentRestrictionAge;
    @JsonProperty("bookmarksHidden")
    private boolean bookmarksHidden;
    @JsonProperty("defaultReminderTime")
    private long defaultReminderTime;
    /**
     * Languages are held as integer ids, a primary and a secondary each for audio and for
     * subtitles; this class does not resolve what an id stands for.
     */
    @JsonProperty("primaryAudioLanguageId")
    private int primaryAudioLanguageId;
    @JsonProperty("secondaryAudioLanguageId")
    private int secondaryAudioLanguageId;
    @JsonProperty("primarySubtitleLanguageId")
    private int primarySubtitleLanguageId;
    @JsonProperty("secondarySubtitleLanguageId")
    private int secondarySubtitleLanguageId;
    @JsonProperty("preferHearingImpaired")
    private boolean preferHearingImpaired;
    @JsonProperty("preferVisuallyImpaired")
    private boolean preferVisuallyImpaired;
    /**
     * Independent of the subtitle language ids: switching it on keeps the chosen ids for when
     * subtitles are turned back on.
     */
    @JsonProperty("subtitlesDisabled")
    private boolean subtitlesDisabled;
    @JsonProperty("preferOriginalTitlesOnLocalChannels")
    private boolean preferOriginalTitlesOnLocalChannels;
    @JsonProperty("preferOriginalTitlesOnForeignChannels")
    private boolean preferOriginalTitlesOnForeignChannels;
    @JsonProperty("preferOriginalTitlesOnVod")
    private boolean preferOriginalTitlesOnVod;

    public long getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isContentRestricted() {
        return contentRestricted;
    }

    public void setContentRestricted(boolean contentRestricted) {
        this.contentRestricted = contentRestricted;
    }

    public int getProfileContentRestrictionAge() {
        return profileContentRestrictionAge;
    }

    public boolean isBookmarksHidden() {
        return bookmarksHidden;
    }

    public void setBookmarksHidden(boolean bookmarksHidden) {
        this.bookmarksHidden = bookmarksHidden;
    }

    public long getDefaultReminderTime() {
        return defaultReminderTime;
    }

    public void setDefaultReminderTime(long defaultReminderTime) {
        this.defaultReminderTime = defaultReminderTime;
    }

    public int getPrimaryAudioLanguageId() {
        return primaryAudioLanguageId;
    }

    public void setPrimaryAudioLanguageId(int primaryAudioLanguageId) {
        this.primaryAudioLanguageId = primaryAudioLanguageId;
    }

    public int getSecondaryAudioLanguageId() {
        return secondaryAudioLanguageId;
    }

    public void setSecondaryAudioLanguageId(int secondaryAudioLanguageId) {
        this.secondaryAudioLanguageId = secondaryAudioLanguageId;
    }

    public int getPrimarySubtitleLanguageId() {
        return primarySubtitleLanguageId;
    }

    public void setPrimarySubtitleLanguageId(int primarySubtitleLanguageId) {
        this.primarySubtitleLanguageId = primarySubtitleLanguageId;
    }

    public int getSecondarySubtitleLanguageId() {
        return secondarySubtitleLanguageId;
    }

    public void setSecondarySubtitleLanguageId(int secondarySubtitleLanguageId) {
        this.secondarySubtitleLanguageId = secondarySubtitleLanguageId;
    }

    public boolean isPreferHearingImpaired() {
        return preferHearingImpaired;
    }

    public void setPreferHearingImpaired(boolean preferHearingImpaired) {
        this.preferHearingImpaired = preferHearingImpaired;
    }

    public boolean isPreferVisuallyImpaired() {
        return preferVisuallyImpaired;
    }

    public void setPreferVisuallyImpaired(boolean preferVisuallyImpaired) {
        this.preferVisuallyImpaired = preferVisuallyImpaired;
    }

    public boolean isSubtitlesDisabled() {
        return subtitlesDisabled;
    }

    public void setSubtitlesDisabled(boolean subtitlesDisabled) {
        this.subtitlesDisabled = subtitlesDisabled;
    }

    public boolean isPreferOriginalTitlesOnLocalChannels() {
        return preferOriginalTitlesOnLocalChannels;
    }

    public boolean isPreferOriginalTitlesOnForeignChannels() {
        return preferOriginalTitlesOnForeignChannels;
    }

    public boolean isPreferOriginalTitlesOnVod() {
        return preferOriginalTitlesOnVod;
    }

    /**
     * One mapper serves every instance and both conversions; an ObjectMapper may be shared across
     * threads once configured, and this one is never reconfigured here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The only way to change these three preferences, so a caller must pass the current value of
     * any flag it means to keep.
     */
    public void setPreferOriginalTitles(boolean onLocalChannels, boolean onForeignChannels, boolean onVod) {
        this.preferOriginalTitlesOnLocalChannels = onLocalChannels;
        this.preferOriginalTitlesOnForeignChannels = onForeignChannels;
        this.preferOriginalTitlesOnVod = onVod;
    }

    /** The profile as JSON, as the server sends it; null if it can't be written. */
    public String getJson() {
        try {
            // Builds a new string from the current field values on each call, so changes made
            // through setters appear in the next result.
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /** A profile read back from {@link #getJson()}; null if the text is not one. */
    public static Profile fromJson(String json) {
        try {
            // Keys missing from the text leave fields at their Java defaults (0, false, null) and
            // extra keys are skipped, so JSON with fewer or more keys than this class still reads.
            return MAPPER.readValue(json, Profile.class);
        } catch (JsonProcessingException e) {
            // Malformed text and type mismatches both end here, since Jackson's mapping errors are
            // a subclass of JsonProcessingException.
            return null;
        }
    }

}
