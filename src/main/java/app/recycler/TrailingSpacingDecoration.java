/*
 * Puts a gap before the first item and after the last one in a horizontal list, mirrored for
 * right-to-left layouts, and clears offsets for the items in between.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;

public class TrailingSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public TrailingSpacingDecoration(int space) {
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        int itemCount = state.getItemCount();

        // With 4 items, position 0 gets the gap on its start side, position 3 on its end side, and
        // 1 and 2 get none; a lone item only gets the start gap.
        if (pos == 0) {
            // first
            outRect.set(ViewUtils.isRtl() ? 0 : spacing,
                        0,
                        ViewUtils.isRtl() ? spacing : 0,
                        0);

        } else if (itemCount > 0 && pos == --itemCount) {
            // last
            outRect.set(ViewUtils.isRtl() ? spacing : 0,
                        0,
                        ViewUtils.isRtl() ? 0 : spacing,
                        0);

        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

}
