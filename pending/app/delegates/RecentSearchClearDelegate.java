package app.delegates;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import items.ContentItem;
import tv.perception.android.elshasha.R;

/**
 * The row after the recent search terms that clears them all.
 */
public class RecentSearchClearDelegate implements AdapterDelegate<List<ContentItem>> {

    /**
     * The list item of the clear row.
     */
    public static class ClearItem implements ContentItem {
    }

    private final android.view.View.OnClickListener onClearListener;

    public RecentSearchClearDelegate(android.view.View.OnClickListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public boolean isValidPosition(List<ContentItem> items, int position) {
        return items.get(position) instanceof ClearItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.listview_material__padding);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(R.string.Delete);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(List<ContentItem> items, int position, RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(onClearListener);
    }
}
