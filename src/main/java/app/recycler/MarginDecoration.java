/*
 * Gives every item the same margin on all four sides.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;

public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int start;
    private int end;
    private int top;
    private int bottom;

    private int margin;

    public MarginDecoration(int margin) {
        this.margin = margin;
        this.bottom = margin;
        this.end = margin;
        this.top = margin;
        this.start = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Start and end swap under right-to-left layout, but both hold the constructor's margin,
        // so the rect is the same either way; a margin of 8 gives (8, 8, 8, 8).
        outRect.set(ViewUtils.isRtl() ? end : start, top,
                    ViewUtils.isRtl() ? start : end, bottom);
    }

}
