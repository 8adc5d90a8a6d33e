package app.delegates;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

import items.ContentItem;
import tv.perception.android.elshasha.R;

/**
 * The row after the recent search terms that clears them all.
 */
public class RecentSearchClearDelegate extends AdapterDelegate<List<ContentItem>> {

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
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof ClearItem;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.listview_material__padding);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(R.string.Delete);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(List<ContentItem> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        holder.itemView.setOnClickListener(onClearListener);
    }
}
