package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiThumbnail implements Serializable {

    /** The address of one image; "{time}" stands for the image's time in seconds. */
    @JsonProperty("url")
    private String url;

    /** Milliseconds between two images. */
    @JsonProperty("interval")
    private long interval;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public long getInterval() {
        return interval;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
