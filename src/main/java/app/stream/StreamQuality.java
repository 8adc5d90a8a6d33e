package app.stream;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What a play request grants for the stream: whether the content is bought, and the free preview
 * (its info text, whether one is available, and when it runs out, in milliseconds since the epoch,
 * 0 when there is none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamQuality implements Serializable {

    @JsonProperty("previewInfo")
    private String previewInfo;
    @JsonProperty("purchased")
    private boolean purchased;
    @JsonProperty("previewAvailable")
    private boolean previewAvailable;
    @JsonProperty("expiryTime")
    private long expiryTime;

    public String getPreviewInfo() {
        return previewInfo;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isPreviewAvailable() {
        return previewAvailable;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
}
