package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * The answer to getBookmarkGraphics: the image address of each asked bookmark type.
 */
public class GraphicsResponse extends ApiResponse {

    @JsonProperty("graphics")
    private HashMap<Integer, String> graphics;

    public HashMap<Integer, String> getGraphics() {
        return graphics;
    }
}
