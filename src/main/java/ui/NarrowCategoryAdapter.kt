/*
 * Content adapter that puts every card holder into the narrow image aspect, passing its
 * constructor arguments on to BaseContentAdapter with a fixed 0 as the fourth argument.
 */
package ui

import androidx.recyclerview.widget.RecyclerView

import app.adapter.BaseContentAdapter
import paging.LoadMoreListener
import app.cards.CardBinder
import items.ContentItem
import app.util.GridLayoutUtils

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

class NarrowCategoryAdapter(
    items: List<ContentItem>,
    categoryId: String,
    totalContents: Int,
    categoryTitle: String?,
    delegatesManager: AdapterDelegatesManager<List<ContentItem>>,
    loadMoreListener: LoadMoreListener?
) : BaseContentAdapter(items, categoryId, totalContents, 0, categoryTitle, delegatesManager, loadMoreListener) {

    /**
     * The shape is set before the base adapter binds the holder; holders that are not CardHolder
     * skip the shape step and are bound unchanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardBinder.CardHolder) {
            holder.setShape(GridLayoutUtils.ImageAspect.NARROW)
        }
        super.onBindViewHolder(holder, position)
    }
}
