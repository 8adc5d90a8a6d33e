/*
 * Claims a list position when the item there is a Channel and fills a radio card through
 * CardBinder.bindRadioChannel. The caller's listener and adapter kind go unchanged to
 * SearchCardDelegate.
 */
package app.delegates;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.model.Channel;

/**
 * The radio channels found by a search.
 */
public class SearchRadioItem extends SearchCardDelegate {

    public SearchRadioItem(BookmarkClickListener listener, AdapterFactory.AdapterKind kind) {
        super(listener, kind);
    }

    @Override
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof Channel;
    }

    @Override
    void bind(CardBinder.CardHolder holder, ContentItem item) {
        // The cast relies on the item having passed the Channel test in isForViewType.
        CardBinder.bindRadioChannel(holder, (Channel) item);
    }
}
