/*
 * Gives the paged scroll listener the real promotion count for carousel adapters, otherwise the
 * adapter's own count, or 0 with no adapter.
 */
package app.carousel

import androidx.recyclerview.widget.RecyclerView
import app.recycler.PagedScrollListener

class ItemCountScrollListener : PagedScrollListener() {

    override fun getTotalItemCount(recyclerView: RecyclerView): Int {
        return (recyclerView.adapter as? PromotionCarouselAdapter)?.realItemCount ?: recyclerView.adapter?.itemCount ?: 0
    }
}
