/*
 * An AdapterDelegate for a package list's item list that claims only MorePackagesItem entries. It
 * shows them as a one-line platform row and passes clicks to the BookmarkClickListener with the
 * row's item, so the screen can tell this row from a package.
 */
package packagelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import listeners.BookmarkClickListener;
import tv.perception.android.elshasha.R;

/**
 * The last row of a shortened package list: how many packages are left out; a click goes to the
 * listener with the MorePackagesItem.
 */
public class MorePackagesDelegate extends AdapterDelegate<List<Object>> {

    /**
     * Stands for the packages a list leaves out.
     */
    public static class MorePackagesItem {
        private final int count;

        public MorePackagesItem(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    private final BookmarkClickListener listener;

    public MorePackagesDelegate(BookmarkClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<Object> items, int position) {
        // The delegate is chosen by the item's class alone, so one list may mix packages and this
        // marker.
        return items.get(position) instanceof MorePackagesItem;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // ViewHolder is abstract, hence the empty subclass; the row needs no fields of its own.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<Object> items, int position, @NonNull RecyclerView.ViewHolder holder,
                                    @NonNull List<Object> payloads) {
        MorePackagesItem item = (MorePackagesItem) items.get(position);
        TextView text = holder.itemView.findViewById(android.R.id.text1);
        // For count 5 the row reads the MoreOptions string followed by " (5)".
        text.setText(text.getContext().getString(R.string.MoreOptions) + " (" + item.getCount() + ")");
        // The position is read at click time, so it is the current one even after the list changed
        // around this row.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), item, v));
    }
}
