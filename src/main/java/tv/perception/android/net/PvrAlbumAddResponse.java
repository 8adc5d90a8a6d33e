package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to addAlbum: the id of the new album.
 */
public class PvrAlbumAddResponse extends ApiResponse {

    @JsonProperty("albumId")
    private String albumId;

    public String getAlbumId() {
        return albumId;
    }
}
