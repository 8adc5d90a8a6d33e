/*
 * Describes one subtitle track the player offers, with an id, an ISO language code and the
 * selected and hearingImpaired flags. Each is a bean property that Jackson maps to the JSON key of
 * the same name.
 */
package tv.perception.android.library.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A subtitle track the player offers.
 */
public class SubtitleTrackInfo implements Serializable {

    /**
     * TrackSelectionDialog passes this id to selectSubtitleTrack, and passes -1 there for its
     * "disabled" row.
     */
    @JsonProperty("id")
    private int id;
    @JsonProperty("languageIso")
    private String languageIso;
    @JsonProperty("selected")
    private boolean selected;
    @JsonProperty("hearingImpaired")
    private boolean hearingImpaired;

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

    public boolean isHearingImpaired() {
        return hearingImpaired;
    }

    public void setHearingImpaired(boolean hearingImpaired) {
        this.hearingImpaired = hearingImpaired;
    }

}
