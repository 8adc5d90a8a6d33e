/*
 * Deserialises a list of Position entries, each naming a content by type and id with the stopped
 * position. Unknown keys inside a Position are skipped because of ignoreUnknown. Nothing is stored
 * elsewhere.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import types.ContentType;

/**
 * The playback positions saved since the asked time, oldest first.
 */
public class PlayPositionsResponse extends ApiResponse {

    /**
     * Where playback of one content stopped, in milliseconds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Position implements Serializable {
        @JsonProperty("type")
        private ContentType type;
        @JsonProperty("contentId")
        private int contentId;
        /**
         * A long, so positions past about 24.8 days in milliseconds (the int limit) still fit.
         */
        @JsonProperty("position")
        private long position;

        public ContentType getType() {
            return type;
        }

        public int getContentId() {
            return contentId;
        }

        public long getPosition() {
            return position;
        }
    }

    @JsonProperty("positions")
    private ArrayList<Position> positions;

    /**
     * Null when the response has no positions key. Callers must check before iterating.
     */
    public ArrayList<Position> getPositions() {
        return positions;
    }
}
