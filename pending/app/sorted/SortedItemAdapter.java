package app.sorted;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import delegates.AdapterDelegatesManager;
import items.ListItem;

/**
 * Adapter over a SortedList; view types, binding and holder creation all go to the delegate
 * manager, which is handed the whole list and a position.
 */
public class SortedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AdapterDelegatesManager<SortedList<ListItem>> delegate;
    private SortedList<ListItem> items;

    public SortedItemAdapter(AdapterDelegatesManager<SortedList<ListItem>> delegate) {
        this.delegate = delegate;
        // Row order comes only from ListItem.compareTo; list change callbacks pass their position
        // and count straight on to q, r and o.
        items = new SortedList<>(ListItem.class,new SortedList.Callback<ListItem>() {
            @Override
            public void a(int position, int count) {
                q(position, count);
            }

            @Override
            public void b(int position, int count) {
                r(position, count);
            }

            @Override
            public void f(int fromPosition, int toPosition) {
                o(fromPosition, toPosition);
            }

            @Override
            public boolean c(ListItem item1, ListItem item2) {
                return item1.isContentSame(item2);
            }

            @Override
            public boolean d(ListItem item1, ListItem item2) {
                return item1.isItemSame(item2);
            }

            @Override
            public int compare(ListItem item1, ListItem item2) {
                return item1.compareTo(item2);
            }
        });
    }

    public void add(ListItem model) {
        items.a(model);
    }

    public void clear() {
        items.d();
    }


    public ListItem getItem(int position) {
        return items.f(position);
    }

    /**
     * Returns the backing list itself, so changes made through it change what this adapter shows.
     */
    public SortedList<ListItem> getItems() {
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
