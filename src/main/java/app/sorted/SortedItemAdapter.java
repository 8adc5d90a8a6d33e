/*
 * Backs a RecyclerView with a SortedList of ListItem. View type, holder creation and binding for
 * each row go to an AdapterDelegatesManager, which gets the whole sorted list plus a position.
 * Items enter through add and leave through clear. The SortedList places each item and reports the
 * affected range back through its callback, so the RecyclerView updates only that range.
 */
package app.sorted;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import items.ListItem;

public class SortedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Chooses the view type for each position and creates and binds the matching holder, reading
     * from the same SortedList this adapter keeps.
     */
    private AdapterDelegatesManager<SortedList<ListItem>> delegate;
    private SortedList<ListItem> items;

    public SortedItemAdapter(AdapterDelegatesManager<SortedList<ListItem>> delegate) {
        this.delegate = delegate;
        // Row order comes only from ListItem.compareTo; list change callbacks pass their position
        // and count straight on to notifyItemRangeInserted, notifyItemRangeRemoved, notifyItemRangeChanged and notifyItemMoved.
        items = new SortedList<>(ListItem.class,new SortedList.Callback<ListItem>() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public boolean areContentsTheSame(ListItem item1, ListItem item2) {
                // Called only for entries that isItemSame matched; a false result makes SortedList
                // fire onChanged for that row.
                return item1.isContentSame(item2);
            }

            @Override
            public boolean areItemsTheSame(ListItem item1, ListItem item2) {
                // SortedList looks for an existing entry only among items where compare returns 0;
                // a match here makes add replace that entry rather than insert a duplicate.
                return item1.isItemSame(item2);
            }

            @Override
            public int compare(ListItem item1, ListItem item2) {
                return item1.compareTo(item2);
            }
        });
    }

    public void add(ListItem model) {
        // The position is found by binary search with compare, and the callback notifies the
        // RecyclerView, so no notify call is needed here.
        items.add(model);
    }

    public void clear() {
        items.clear();
    }


    public ListItem getItem(int position) {
        return items.get(position);
    }

    public SortedList<ListItem> getItems() {
        // Returns the live list, not a copy, so changes made through it still reach the
        // RecyclerView via the same callback.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(items, position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(items, position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

}
