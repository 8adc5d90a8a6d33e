/*
 * Shows each Suggestion of a mixed item list as a plain TextView that is built in code, with no
 * layout file. A tap reports the row's adapter position, the Suggestion and the tapped view to the
 * BookmarkClickListener. Items that are not Suggestion instances are left to other delegates of
 * the same adapter.
 */
package app.delegates;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.io.Serializable;
import java.util.List;

import listeners.BookmarkClickListener;
import tv.perception.android.elshasha.R;

/**
 * The search term suggestions, one tappable term each; a tap tells the listener the
 * {@link Suggestion}.
 */
public class SuggestionsDelegate extends AdapterDelegate<List<Object>> {

    /**
     * A suggested search term.
     */
    public static class Suggestion implements Serializable {
        private final String term;

        public Suggestion(String term) {
            this.term = term;
        }

        public String getTerm() {
            return term;
        }
    }

    private final BookmarkClickListener listener;

    public SuggestionsDelegate(BookmarkClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isForViewType(List<Object> items, int position) {
        return items.get(position) instanceof Suggestion;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.space_around_small);
        // Horizontal padding is twice the vertical padding. For example, a space_around_small of 8
        // px gives 16 px left and right and 8 px top and bottom.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to wrap
        // the TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(List<Object> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        Suggestion suggestion = (Suggestion) items.get(position);
        ((TextView) holder.itemView).setText(suggestion.getTerm());
        // The click listener is set again on every bind, so it captures the Suggestion now at this
        // row. The position is read at click time through getAdapterPosition rather than taken
        // from the bound position, so it follows later moves. A null listener makes taps do
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), suggestion, v);
            }
        });
    }
}
