package app.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import java.util.List;

import app.cards.ItemAdapter;

import items.ContentItem;

import paging.LoadMoreListener;

/**
 * A content row or grid loaded page by page: when a row near the end of the loaded items is bound
 * and the server has more, the LoadMoreListener is asked once for the next page.
 */
public class BaseContentAdapter extends ItemAdapter<ContentItem> {

    /** Rows before the end of the loaded items at which the next page is asked for. */
    private static final int LOAD_AHEAD = 3;

    private final Object id;
    private int totalContents;
    private final int positionedAt;
    private String name;
    private final LoadMoreListener loadMoreListener;
    private boolean loading;

    /**
     * @param id           the list's id, handed back to the LoadMoreListener
     * @param totalContents the number of items the list has on the server
     * @param positionedAt the server index of the first item in items
     * @param name         the list's title
     * @param loadMoreListener asked for more pages, or null for a fixed list
     */
    public BaseContentAdapter(List<ContentItem> items, Object id, int totalContents, int positionedAt, String name,
                              AdapterDelegatesManager<List<ContentItem>> delegatesManager, LoadMoreListener loadMoreListener) {
        super(items, delegatesManager);
        this.id = id;
        this.totalContents = totalContents;
        this.positionedAt = positionedAt;
        this.name = name;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int loaded = positionedAt + getItemCount();
        if (loadMoreListener != null && !loading && position >= getItemCount() - LOAD_AHEAD
                && loaded < totalContents) {
            loading = true;
            loadMoreListener.onLoadMore(id, loaded, totalContents);
        }
    }

    public void setTotalContents(int totalContents) {
        this.totalContents = totalContents;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the items with a first page.
     */
    @Override
    public void setItems(List<ContentItem> newItems) {
        loading = false;
        super.setItems(newItems);
    }

    /**
     * Appends a page that was asked for.
     */
    @Override
    public void addItems(List<? extends ContentItem> newItems) {
        loading = false;
        super.addItems(newItems);
    }

    @Override
    public void release() {
        loading = false;
        super.release();
    }
}
