/*
 * Puts a fixed gap after every item but the last, on the right in left-to-right layouts and on the
 * left in right-to-left ones.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public EdgeSpacingDecoration(int space) {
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

        // With 3 items, positions 0 and 1 get the gap and 2 gets none; a single item is position 0
        // and still gets it. The decrement changes only the local count.
        if (pos == 0) {
            // first
            outRect.set(ViewUtils.isRtl() ? spacing : 0,
                        0,
                        ViewUtils.isRtl() ? 0 : spacing,
                        0);
        } else if (itemCount <= 0 || pos != --itemCount) {
            // not last
            outRect.set(ViewUtils.isRtl() ? spacing : 0,
                        0,
                        ViewUtils.isRtl() ? 0 : spacing,
                        0);
        }
    }

}
