/*
 * Claims a list position when the item there is a Channel and fills its card through
 * CardBinder.bindChannel.
 */
package app.delegates;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.model.Channel;

/**
 * The TV channels found by a search.
 */
public class SearchHeaderItem extends SearchCardDelegate {

    public SearchHeaderItem(BookmarkClickListener listener) {
        // Unlike the other search delegates here, this one fixes the adapter kind to SEARCH and
        // does not take it from the caller.
        super(listener, AdapterFactory.AdapterKind.SEARCH);
    }

    @Override
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof Channel;
    }

    @Override
    void bind(CardBinder.CardHolder holder, ContentItem item) {
        // The cast relies on the item having passed isForViewType for this position.
        CardBinder.bindChannel(holder, (Channel) item);
    }
}
