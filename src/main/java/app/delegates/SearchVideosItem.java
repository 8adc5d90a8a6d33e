/*
 * Claims a list position when the item there is a VodContent and fills its card through
 * CardBinder.bindVodContent. The caller's listener and adapter kind go unchanged to
 * SearchCardDelegate.
 */
package app.delegates;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.model.vod.VodContent;

/**
 * The VOD titles found by a search.
 */
public class SearchVideosItem extends SearchCardDelegate {

    public SearchVideosItem(BookmarkClickListener listener, AdapterFactory.AdapterKind kind) {
        super(listener, kind);
    }

    @Override
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof VodContent;
    }

    @Override
    void bind(CardBinder.CardHolder holder, ContentItem item) {
        // The adapter kind is passed on to the binder, which no other bind call among these search
        // delegates receives.
        CardBinder.bindVodContent(holder, (VodContent) item, getKind());
    }
}
