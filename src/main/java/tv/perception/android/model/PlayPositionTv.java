/*
 * Pairs a guide programme with a playback position inside it, both read from JSON and exposed only
 * through getters.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayPositionTv implements Serializable {

    @JsonProperty("epg")
    private Epg epg;
    /**
     * Left at 0 when the JSON omits it.
     */
    @JsonProperty("position")
    private long position;

    public Epg getEpg() {
        return epg;
    }

    public long getPosition() {
        return position;
    }

}
