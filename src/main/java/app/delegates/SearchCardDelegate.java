package app.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.elshasha.R;

/**
 * Base of the search result delegates: one content card per item, its clicks going to the
 * listener with the item.
 */
abstract class SearchCardDelegate extends AdapterDelegate<List<ContentItem>> {

    private final BookmarkClickListener listener;
    private final AdapterFactory.AdapterKind kind;

    SearchCardDelegate(BookmarkClickListener listener, AdapterFactory.AdapterKind kind) {
        this.listener = listener;
        this.kind = kind;
    }

    AdapterFactory.AdapterKind getKind() {
        return kind;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_advanced, parent, false);
        return new CardBinder.CardHolder(view, listener, kind);
    }

    @Override
    protected void onBindViewHolder(List<ContentItem> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        CardBinder.CardHolder card = (CardBinder.CardHolder) holder;
        card.setPayload(items.get(position));
        bind(card, items.get(position));
    }

    abstract void bind(CardBinder.CardHolder holder, ContentItem item);
}
