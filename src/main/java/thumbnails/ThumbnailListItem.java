package thumbnails;

import java.util.ArrayList;

import items.ListItem;
import tv.perception.android.model.Mask;

/**
 * One seek-preview image of the thumbnail strip: its time, its address and whether a mask hides
 * it. The strip is sorted by time.
 */
public class ThumbnailListItem implements ListItem {

    /** How the hover shows an image: the picture, a masked one, or a locked (restricted) one. */
    public enum Kind {
        IMAGE, MASKED, LOCKED
    }

    private final long time;
    private final String url;
    private Kind kind = Kind.IMAGE;

    public ThumbnailListItem(long time, String url, ArrayList<Mask> masks) {
        this.time = time;
        this.url = url;
        updateMasks(masks);
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public Kind getKind() {
        return kind;
    }

    /** The kind follows the first mask whose span holds this item's time. */
    public void updateMasks(ArrayList<Mask> masks) {
        kind = Kind.IMAGE;
        if (masks != null) {
            for (Mask mask : masks) {
                if (mask.getStart() <= time && time < mask.getEnd()) {
                    kind = mask.isRestricted() ? Kind.LOCKED : Kind.MASKED;
                    break;
                }
            }
        }
    }

    @Override
    public boolean isItemSame(ListItem other) {
        return other instanceof ThumbnailListItem && ((ThumbnailListItem) other).time == time;
    }

    @Override
    public boolean isContentSame(ListItem other) {
        return isItemSame(other) && ((ThumbnailListItem) other).kind == kind
                && String.valueOf(url).equals(String.valueOf(((ThumbnailListItem) other).url));
    }

    @Override
    public int compareTo(ListItem other) {
        return other instanceof ThumbnailListItem ? Long.compare(time, ((ThumbnailListItem) other).time) : -1;
    }
}
