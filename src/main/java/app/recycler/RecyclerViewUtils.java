package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers for RecyclerViews whose decorations are rebuilt on rebind or on a configuration change.
 */
public class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * Removes every item decoration, so a rebind can add a fresh set without stacking.
     */
    public static void removeItemDecorations(RecyclerView recyclerView) {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Drops the decorations computed for the old screen size and lays the list out again; the
     * caller then sets the grid up anew.
     */
    public static void updateRecyclerLayout(RecyclerView recyclerView) {
        removeItemDecorations(recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        recyclerView.requestLayout();
    }
}
