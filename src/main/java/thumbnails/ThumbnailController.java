package thumbnails;

import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;

import items.ListItem;
import tv.perception.android.model.ApiThumbnail;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Mask;
import types.ContentType;

/**
 * Builds the seek-preview strip of the playing stream and finds the image for a scrub position.
 */
public interface ThumbnailController {

    /** What the server keeps of the stream. */
    class StreamConfig {
        private final long serverMaxDelay;

        public StreamConfig(long serverMaxDelay) {
            this.serverMaxDelay = serverMaxDelay;
        }

        /** How far (ms) behind live the server keeps images of a channel; 0 or less: none. */
        public long getServerMaxDelay() {
            return serverMaxDelay;
        }
    }

    /**
     * Fills the strip from the stream's thumbnail description; time is the position (channels:
     * the wall-clock time) the strip ends at, null for now.
     */
    void loadThumbnails(ApiThumbnail thumbnail, ArrayList<Mask> masks, Long time, ContentType type, Content content);

    /**
     * Shows the image for the scrub position and returns its time (the position itself when there
     * is none).
     */
    long resolveThumbnailPosition(SortedList<ListItem> items, long position, boolean backwards, ContentType type,
                                  Content content);

    StreamConfig getStreamConfig();

    /** The programme a channel's strip belongs to. */
    void setEpg(Epg epg);

    void pause();

    /** Drops the strip (another channel or content). */
    void reset();

    void onDestroy();
}
