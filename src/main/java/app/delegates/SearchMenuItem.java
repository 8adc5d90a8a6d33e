/*
 * Claims a list position when the item there is a PvrRecording and fills its card through
 * CardBinder.bindRecording. The listener and adapter kind from the constructor go unchanged to
 * SearchCardDelegate.
 */
package app.delegates;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.model.PvrRecording;

/**
 * The recordings found by a search.
 */
public class SearchMenuItem extends SearchCardDelegate {

    public SearchMenuItem(BookmarkClickListener listener, AdapterFactory.AdapterKind kind) {
        super(listener, kind);
    }

    @Override
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof PvrRecording;
    }

    @Override
    void bind(CardBinder.CardHolder holder, ContentItem item) {
        // The cast relies on the item having passed the PvrRecording test in isForViewType.
        CardBinder.bindRecording(holder, (PvrRecording) item);
    }
}
