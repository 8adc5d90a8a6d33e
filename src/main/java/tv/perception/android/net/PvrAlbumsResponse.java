package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.PvrAlbum;

/**
 * The recording albums under the asked parent, each with its recordings.
 */
public class PvrAlbumsResponse extends ApiResponse {

    @JsonProperty("albums")
    private ArrayList<PvrAlbum> albums;

    public ArrayList<PvrAlbum> getAlbums() {
        return albums != null ? albums : new ArrayList<>();
    }
}
