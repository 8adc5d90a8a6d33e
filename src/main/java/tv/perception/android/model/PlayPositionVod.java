/*
 * Pairs a VOD title with a playback position inside it, both read from JSON; unknown keys in the
 * input are ignored.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import tv.perception.android.model.vod.VodContent;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayPositionVod implements Serializable {

    @JsonProperty("content")
    private VodContent content;
    /**
     * Defaults to 0 when absent, so a missing position and a position of 0 look the same.
     */
    @JsonProperty("position")
    private long position;

    public VodContent getContent() {
        return content;
    }

    public long getPosition() {
        return position;
    }

}
