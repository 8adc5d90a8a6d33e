/*
 * Adds margin pixels above every row but the first, so the gaps sit only between rows.
 */
package packagelist;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the rows of a package list.
 */
public class PackageItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public PackageItemDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Position 0 gets no top offset; a view without an adapter position (-1) gets none either.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = margin;
        }
    }
}
