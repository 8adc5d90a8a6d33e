package app.delegates;

import java.util.List;

import app.cards.AdapterFactory;
import app.cards.CardBinder;
import items.ContentItem;
import listeners.BookmarkClickListener;
import tv.perception.android.model.Epg;

/**
 * The programmes found by a search, of one time section; the card words their time by the
 * section's mode.
 */
public class SearchSection extends SearchCardDelegate {

    /**
     * Which programmes a section holds: shows in general, on air now, future or past ones.
     */
    public enum SearchMode {
        DEFAULT, SEARCH_CURRENT, SEARCH_FUTURE, SEARCH_PAST
    }

    private final SearchMode mode;
    private final boolean showPicture;

    public SearchSection(BookmarkClickListener listener, AdapterFactory.AdapterKind kind, SearchMode mode, boolean showPicture) {
        super(listener, kind);
        this.mode = mode;
        this.showPicture = showPicture;
    }

    @Override
    protected boolean isForViewType(List<ContentItem> items, int position) {
        return items.get(position) instanceof Epg;
    }

    @Override
    void bind(CardBinder.CardHolder holder, ContentItem item) {
        holder.setExtra(mode);
        CardBinder.bindEpg(holder, (Epg) item, showPicture);
    }
}
