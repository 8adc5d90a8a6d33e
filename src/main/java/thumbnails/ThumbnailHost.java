package thumbnails;

import java.util.ArrayList;

import tv.perception.android.model.Mask;
import types.ContentType;

/**
 * The screen that shows the thumbnail strip and the hover image (the player); the thumbnail
 * controller drives it.
 */
public interface ThumbnailHost {

    ThumbnailController getThumbnailController();

    void addThumbnailItem(ThumbnailListItem newItem);

    void removeLastThumbnail();

    void onThumbnailClear();

    void updateThumbnailMasks(ArrayList<Mask> masks);

    /**
     * Scrolls the strip so the item at parentPosition lies under the scrub position.
     *
     * @param currentWidth the width of one item in px
     * @param dataTime     the item's time
     * @param position     the scrub position
     * @param multiplier   px per ms of the strip
     */
    void showThumbnails(ThumbnailListItem item, ContentType type, int parentPosition, int currentWidth,
                        long dataTime, long position, double multiplier);

    /** Shows the item in the hover image at the given size. */
    void updateThumbnailHover(long maxDuration, ThumbnailListItem hoverThumbnail, int targetWidth,
                              int targetHeight, boolean isTv, ContentType type, ThumbnailListItem.Kind kind);
}
