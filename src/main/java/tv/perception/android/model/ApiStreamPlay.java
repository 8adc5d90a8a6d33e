package tv.perception.android.model;

import app.stream.StreamQuality;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The answer to a play request: the stream URL, its quality, the server's clock (milliseconds since
 * the epoch, 0 when not sent), or why it can't be played.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiStreamPlay implements Serializable {

    @JsonProperty("url")
    private String url;
    @JsonProperty("serverTime")
    private long serverTime;
    @JsonProperty("streamQuality")
    private StreamQuality streamQuality;
    @JsonProperty("errorMessage")
    private String errorMessage;

    public String getUrl() {
        return url;
    }

    public long getServerTime() {
        return serverTime;
    }

    public StreamQuality getStreamQuality() {
        return streamQuality;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
