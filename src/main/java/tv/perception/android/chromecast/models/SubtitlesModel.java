/*
 * Extends StreamModel's track fields with the receiver's hearingImpaired flag, which Jackson reads
 * from the key of that name and leaves false when it is absent.
 */
package tv.perception.android.chromecast.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


/**
 * A subtitle track on the cast receiver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubtitlesModel extends StreamModel {

    @JsonProperty("hearingImpaired")
    private boolean hearingImpaired;

    public boolean isHearingImpaired() {
        return hearingImpaired;
    }

}
