/*
 * Extends the shared content adapter with one fixed image aspect, which each card holder receives
 * just before the base class binds it.
 */
package home;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cards.CardBinder;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import items.ContentItem;

import app.adapter.BaseContentAdapter;
import paging.LoadMoreListener;

import app.util.GridLayoutUtils;

public class ContentAdapter extends BaseContentAdapter {

    private final GridLayoutUtils.ImageAspect imageAspect;

    /**
     * All paging arguments go to BaseContentAdapter unchanged; only imageAspect is kept here.
     */
    public ContentAdapter(List<ContentItem> items, int count, int totalCount, int draw, String id, AdapterDelegatesManager<List<ContentItem>> adapterDelegatesManager, LoadMoreListener loadMoreListener, GridLayoutUtils.ImageAspect imageAspect) {
        super(items, count, totalCount, draw, id, adapterDelegatesManager, loadMoreListener);
        this.imageAspect = imageAspect;
    }

    /**
     * Non-paged form with count 0, totalCount equal to the list size, draw 0, no id and no
     * load-more listener. items must not be null, because its size is read.
     */
    public ContentAdapter(List<ContentItem> items, AdapterDelegatesManager<List<ContentItem>> delegates, GridLayoutUtils.ImageAspect imageAspect) {
        this(items, 0, items.size(), 0, null, delegates, null, imageAspect);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types are bound without a shape, and the shape is set before the base bind
        // runs.
        if (holder instanceof CardBinder.CardHolder) {
            ((CardBinder.CardHolder) holder).setShape(imageAspect);
        }
        super.onBindViewHolder(holder, position);
    }
}
