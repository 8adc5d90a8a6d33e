/*
 * Holds one quality level read from JSON by Jackson: its bitrate and largest video height, which
 * only getters expose; unknown JSON properties are ignored.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QualityLevel implements Serializable {

    @JsonProperty("bitrate")
    private long bitrate;
    @JsonProperty("maxVideoHeight")
    private int maxVideoHeight;

    public long getBitrate() {
        return bitrate;
    }

    public int getMaxVideoHeight() {
        return maxVideoHeight;
    }

}
