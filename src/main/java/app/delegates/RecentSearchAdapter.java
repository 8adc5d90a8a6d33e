package app.delegates;

import java.util.ArrayList;
import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import app.cards.ItemAdapter;
import items.ContentItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The recent search panel's list: tab 1 shows the trending terms, any other tab the recent terms
 * followed by a clear row. Each change of the shown list reports the old and the new row count.
 */
public class RecentSearchAdapter extends ItemAdapter<ContentItem> {

    private final Function2<Integer, Integer, Unit> onSizeChanged;
    private final List<ContentItem> recentItems = new ArrayList<>();
    private final List<ContentItem> trendingItems = new ArrayList<>();
    private int selectedTab;

    public RecentSearchAdapter(ArrayList<ContentItem> items, AdapterDelegatesManager<List<ContentItem>> delegatesManager,
                               Function2<Integer, Integer, Unit> onSizeChanged) {
        super(items, delegatesManager);
        this.onSizeChanged = onSizeChanged;
    }

    /**
     * @param items RecentTrendingSearchItems, or null for none
     */
    public void setRecentItems(List<?> items) {
        copy(items, recentItems);
        if (selectedTab != 1) {
            show();
        }
    }

    /**
     * @param items RecentTrendingSearchItems, or null for none
     */
    public void setTrendingItems(List<?> items) {
        copy(items, trendingItems);
        if (selectedTab == 1) {
            show();
        }
    }

    public void selectTab(int tab) {
        selectedTab = tab;
        show();
    }

    /**
     * @return the number of term rows shown
     */
    public int getVisibleItemCount() {
        int count = 0;
        for (ContentItem item : items) {
            if (item instanceof RecentSearchDelegate.RecentTrendingSearchItem) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void removeItem(ContentItem item) {
        if (selectedTab != 1 && recentItems.remove(item)) {
            show();
        } else if (trendingItems.remove(item)) {
            show();
        }
    }

    private static void copy(List<?> from, List<ContentItem> to) {
        to.clear();
        if (from != null) {
            for (Object item : from) {
                if (item instanceof ContentItem) {
                    to.add((ContentItem) item);
                }
            }
        }
    }

    private void show() {
        int oldSize = getItemCount();
        List<ContentItem> shown = new ArrayList<>(selectedTab == 1 ? trendingItems : recentItems);
        if (selectedTab != 1 && !shown.isEmpty()) {
            shown.add(new RecentSearchClearDelegate.ClearItem());
        }
        setItems(shown);
        if (onSizeChanged != null) {
            onSizeChanged.invoke(oldSize, shown.size());
        }
    }
}
