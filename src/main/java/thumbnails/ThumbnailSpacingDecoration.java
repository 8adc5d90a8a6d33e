/*
 * Spaces the items of a RecyclerView apart horizontally by giving each item the same inset on its
 * left and right.
 */
package thumbnails;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tv.perception.android.App;

/**
 * A small gap between the images of the thumbnail strip.
 */
public class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Half the gap, truncated to whole pixels, because neighbouring items each add their own
     * inset: 1dp on each side makes a 2dp gap between two images.
     */
    private final int halfGap = (int) App.dpToPx(1);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(halfGap, 0, halfGap, 0);
    }
}
