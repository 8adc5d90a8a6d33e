/*
 * Adds the receiver's audio flags to StreamModel's shared track fields. Jackson reads them from
 * the surround and visuallyImpaired keys, skips unknown keys and leaves absent flags false.
 */
package tv.perception.android.chromecast.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


/**
 * An audio track on the cast receiver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioModel extends StreamModel {

    @JsonProperty("surround")
    private boolean surround;
    @JsonProperty("visuallyImpaired")
    private boolean visuallyImpaired;

    public boolean isSurround() {
        return surround;
    }

    public boolean isVisuallyImpaired() {
        return visuallyImpaired;
    }

}
