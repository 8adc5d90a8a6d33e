package tv.perception.android.chromecast.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A track of the stream on the cast receiver, as the receiver reports it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamModel implements Serializable {

    @JsonProperty("id")
    private int id;
    @JsonProperty("languageIso")
    private String languageIso;
    @JsonProperty("selected")
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getLanguageIso() {
        return languageIso;
    }

    public boolean isSelected() {
        return selected;
    }

}
