/*
 * Describes one audio track the player offers: an id, an ISO language code, and flags for
 * selection, surround and visual impairment. Each is a bean property that Jackson maps to the JSON
 * key of the same name.
 */
package tv.perception.android.library.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An audio track the player offers.
 */
public class AudioTrackInfo implements Serializable {

    /**
     * TrackSelectionDialog hands this id back to the player's selectAudioTrack, and shows
     * languageIso as a language name.
     */
    @JsonProperty("id")
    private int id;
    @JsonProperty("languageIso")
    private String languageIso;
    @JsonProperty("selected")
    private boolean selected;
    @JsonProperty("surround")
    private boolean surround;
    @JsonProperty("visuallyImpaired")
    private boolean visuallyImpaired;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguageIso() {
        return languageIso;
    }

    public void setLanguageIso(String languageIso) {
        this.languageIso = languageIso;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSurround() {
        return surround;
    }

    public void setSurround(boolean surround) {
        this.surround = surround;
    }

    public boolean isVisuallyImpaired() {
        return visuallyImpaired;
    }

    public void setVisuallyImpaired(boolean visuallyImpaired) {
        this.visuallyImpaired = visuallyImpaired;
    }

}
