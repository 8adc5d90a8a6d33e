/*
 * An AdapterDelegate that claims the Package entries of a package list's item list. Rows use the
 * platform two-line layout and are coloured once at creation when the list lies over the player.
 * Each bind fills in the name and price and hands clicks to the BookmarkClickListener with the
 * Package.
 */
package packagelist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import listeners.BookmarkClickListener;
import tv.perception.android.model.Package;

/**
 * A package row of a package list: its name and its price; a click goes to the listener.
 */
public class PackageItemDelegate extends AdapterDelegate<List<Object>> {

    private final BookmarkClickListener listener;
    private final boolean inPlayer;

    /**
     * @param inPlayer the list lies over the player, so its text is light
     */
    public PackageItemDelegate(BookmarkClickListener listener, boolean inPlayer) {
        this.listener = listener;
        this.inPlayer = inPlayer;
    }

    @Override
    protected boolean isForViewType(@NonNull List<Object> items, int position) {
        return items.get(position) instanceof Package;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        // Colours are set only when the holder is made, since a delegate keeps one inPlayer value
        // for all its rows.
        if (inPlayer) {
            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
            ((TextView) view.findViewById(android.R.id.text2)).setTextColor(Color.LTGRAY);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<Object> items, int position, @NonNull RecyclerView.ViewHolder holder,
                                    @NonNull List<Object> payloads) {
        // The cast holds because isForViewType accepted only Package items at this position.
        Package pkg = (Package) items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(pkg.getName());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(pkg.getPriceString(true));
        // The position is taken when the row is clicked rather than when it is bound, so it
        // follows later inserts and moves.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), pkg, v));
    }
}
