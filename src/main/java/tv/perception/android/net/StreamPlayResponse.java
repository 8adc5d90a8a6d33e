package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import tv.perception.android.model.ApiStreamPlay;

/**
 * The answer to getStreamPlay: where and how the asked content plays.
 */
public class StreamPlayResponse extends ApiResponse {

    @JsonProperty("streamPlay")
    private ApiStreamPlay streamPlay;

    public ApiStreamPlay getStreamPlay() {
        return streamPlay;
    }
}
