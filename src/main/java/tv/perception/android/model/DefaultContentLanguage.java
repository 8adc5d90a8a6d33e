/*
 * Holds four language ids read from JSON, a primary and a secondary one for audio and for
 * subtitles, and returns them unchanged through getters; unknown keys are ignored.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultContentLanguage implements Serializable {

    /**
     * Each id is an int, so a key the server leaves out reads back as 0; nothing here checks that
     * an id names a known language.
     */
    @JsonProperty("defaultPrimaryAudioLanguageId")
    private int defaultPrimaryAudioLanguageId;
    @JsonProperty("defaultSecondaryAudioLanguageId")
    private int defaultSecondaryAudioLanguageId;
    @JsonProperty("defaultPrimarySubtitleLanguageId")
    private int defaultPrimarySubtitleLanguageId;
    @JsonProperty("defaultSecondarySubtitleLanguageId")
    private int defaultSecondarySubtitleLanguageId;

    public int getDefaultPrimaryAudioLanguageId() {
        return defaultPrimaryAudioLanguageId;
    }

    public int getDefaultSecondaryAudioLanguageId() {
        return defaultSecondaryAudioLanguageId;
    }

    public int getDefaultPrimarySubtitleLanguageId() {
        return defaultPrimarySubtitleLanguageId;
    }

    public int getDefaultSecondarySubtitleLanguageId() {
        return defaultSecondarySubtitleLanguageId;
    }

}
