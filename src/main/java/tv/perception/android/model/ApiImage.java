package tv.perception.android.model;

import android.graphics.Color;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiImage implements Serializable {

    @JsonProperty("url")
    private String url;
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;
    @JsonProperty("averageColor")
    private String averageColor;
    @JsonProperty("type")
    private String type;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAverageColor() {
        return averageColor;
    }

    public String getType() {
        return type;
    }

    /**
     * The average colour the server sent as "#RRGGBB" (or "#AARRGGBB"), opaque black when absent or
     * unreadable, so an image placeholder always gets a colour.
     */
    public int getResolvedAverageColor() {
        if (averageColor != null && !averageColor.isEmpty()) {
            try {
                return Color.parseColor(averageColor.startsWith("#") ? averageColor : "#" + averageColor);
            } catch (IllegalArgumentException ignored) {
                // falls through to the default colour
            }
        }
        return Color.BLACK;
    }

}
