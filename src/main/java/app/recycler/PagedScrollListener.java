package app.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For a row that repeats its items (e.g. a carousel showing item i at every position p with
 * p % total == i): once scrolling stops past the real items, jumps back to the same item among the
 * first total positions, so the row never runs out.
 */
public class PagedScrollListener extends RecyclerView.OnScrollListener {

    /**
     * @return the number of real items; the adapter's count by default.
     */
    public int getTotalItemCount(@NonNull RecyclerView recyclerView) {
        return recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int total = getTotalItemCount(recyclerView);
        int first = layoutManager.findFirstVisibleItemPosition();
        if (total > 0 && first >= total) {
            int offset = 0;
            android.view.View firstView = layoutManager.findViewByPosition(first);
            if (firstView != null) {
                offset = layoutManager.getDecoratedLeft(firstView) - recyclerView.getPaddingLeft();
            }
            layoutManager.scrollToPositionWithOffset(first % total, offset);
        }
    }
}
