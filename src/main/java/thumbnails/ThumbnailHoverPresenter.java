package thumbnails;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.sorted.SortedItemAdapter;
import app.util.DateTimeFormatUtil;
import tv.perception.android.player.PlayerController;
import types.ContentType;

/**
 * Lays out the thumbnail strip under the scrub position and the enlarged hover image above it.
 */
public class ThumbnailHoverPresenter {

    /** Shows or hides the strip together with the hover image. */
    public void setHoverVisible(RecyclerView recycler, ViewGroup hoverContainer, boolean visible) {
        recycler.setVisibility(visible ? View.VISIBLE : View.GONE);
        hoverContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls the strip so the scrub position lies in its middle: the item at parentPosition,
     * moved by the distance between its time and the position (multiplier px per ms of an image
     * currentWidth px wide).
     */
    public void showThumbnails(SortedItemAdapter adapter, RecyclerView recycler, LinearLayoutManager layoutManager,
                               PlayerController player, ThumbnailListItem item, ContentType type,
                               int parentPosition, int currentWidth, long dataTime, long position,
                               double multiplier) {
        if (adapter == null || parentPosition < 0 || parentPosition >= adapter.getItemCount()) {
            return;
        }
        int width = recycler.getChildCount() > 0 ? recycler.getChildAt(0).getWidth() : currentWidth;
        double pxPerMs = currentWidth > 0 ? multiplier * width / currentWidth : multiplier;
        int offset = recycler.getWidth() / 2 - width / 2 - (int) ((position - dataTime) * pxPerMs);
        layoutManager.scrollToPositionWithOffset(parentPosition, offset);
    }

    /**
     * Shows the item in the hover image, targetWidth x targetHeight px, centred over the strip,
     * with its time (clock time for channels, position for content). Masked images are covered
     * and locked ones show the lock.
     */
    public void updateHover(RecyclerView recycler, ViewGroup container, ImageView image, View mask, View shadow,
                            ImageView locked, TextView time, long maxDuration, ThumbnailListItem item,
                            int targetWidth, int targetHeight, boolean isTv, ContentType type,
                            ThumbnailListItem.Kind kind) {
        if (item == null) {
            return;
        }
        if (targetWidth > 0 && targetHeight > 0) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = targetWidth;
            params.height = targetHeight;
            image.setLayoutParams(params);
        }
        if (kind == ThumbnailListItem.Kind.IMAGE && item.getUrl() != null) {
            Glide.with(image.getContext()).load(item.getUrl()).into(image);
        } else {
            Glide.clear(image);
            image.setImageDrawable(null);
        }
        mask.setVisibility(kind == ThumbnailListItem.Kind.IMAGE ? View.GONE : View.VISIBLE);
        locked.setVisibility(kind == ThumbnailListItem.Kind.LOCKED ? View.VISIBLE : View.GONE);
        shadow.setVisibility(View.VISIBLE);
        long shown = maxDuration > 0 && !isTv ? Math.min(item.getTime(), maxDuration) : item.getTime();
        time.setText(isTv ? DateTimeFormatUtil.formatTimeWithSeconds(shown) : DateUtils.formatElapsedTime(shown / 1000L));
        container.setX(recycler.getX() + (recycler.getWidth() - container.getWidth()) / 2f);
    }
}
