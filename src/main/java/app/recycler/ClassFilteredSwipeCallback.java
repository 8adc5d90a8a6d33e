package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Limits swiping to view holders of one class.
 */
public abstract class ClassFilteredSwipeCallback extends SwipeActionCallback {
    private final Class<?> filterClass;

    public ClassFilteredSwipeCallback(final Context context, final Class<?> filterClass, final int backgroundColor, final int iconId, final int iconMargin) {
        super(context, backgroundColor, iconId, iconMargin);

        this.filterClass = filterClass;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Holders that are not instances of filterClass (subclasses count), and every holder while
        // isAdapterEmpty(), get 0. All others get the inherited value.
        return filterClass.isInstance(viewHolder) && !isAdapterEmpty() ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    /**
     * @return true when the list shows no swipeable rows; nothing is swiped then.
     */
    public boolean isAdapterEmpty() {
        return false;
    }
}
