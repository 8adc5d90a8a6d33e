/*
 * Pairs a network recording with a playback position inside it, both read from JSON and then only
 * read back through getters.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayPositionPvr implements Serializable {

    @JsonProperty("recording")
    private PvrRecording recording;
    /**
     * Stays 0 when the JSON has no position.
     */
    @JsonProperty("position")
    private long position;

    public PvrRecording getRecording() {
        return recording;
    }

    public long getPosition() {
        return position;
    }

}
