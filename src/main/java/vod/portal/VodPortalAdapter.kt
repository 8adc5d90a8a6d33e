/*
 * Each row's horizontal list runs on its own BaseContentAdapter, kept in contentAdapters by
 * category id. addCategory creates it before the row is inserted, bind attaches it to whichever
 * recycled view shows that row, and updateCategory appends later pages to it. A category must be
 * in the map before updates for it take effect, and clear releases every row adapter along with
 * the rows.
 */
package vod.portal

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseContentAdapter
import app.cards.AdapterFactory
import app.list.ItemViewHolder
import app.list.ListItemAdapter
import com.google.android.material.button.MaterialButton
import items.ContentItem
import listeners.BookmarkClickListener
import paging.LoadMoreListener
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.model.vod.VodCategory
import types.CategoryType

/**
 * The rows of the VOD portal, one per category: the root categories as category cards, every
 * other category as a row of its contents that loads further pages; "See all" opens the whole
 * category. Cards open in the portal's content frame.
 */
class VodPortalAdapter(
    val activity: FragmentActivity,
    private val fragmentManager: FragmentManager,
    categories: ArrayList<ApiContentCategory>,
    private val onSeeAllClickedListener: OnSeeAllClickedListener,
    private val loadMoreListener: LoadMoreListener
) : ListItemAdapter<ApiContentCategory>(R.layout.item_recycler_category, categories) {

    /**
     * The content adapter of each row, by category id.
     */
    private val contentAdapters = LinkedHashMap<Int, BaseContentAdapter>()

    /**
     * One click handler serves all rows: any card, whatever its category, opens through
     * AdapterFactory into R.id.content_frame.
     */
    private val itemClickListener = BookmarkClickListener { _, item, view ->
        AdapterFactory.openItem(activity, fragmentManager, R.id.content_frame, item, view)
    }

    /**
     * A row's See all button calls onCategoryClicked with the raw category. onSeeAllClicked takes
     * a VodCategory and is reached through onCategorySelected.
     */
    interface OnSeeAllClickedListener : CategoryReceiver {
        fun onSeeAllClicked(category: VodCategory)

        fun onCategoryClicked(category: ApiContentCategory)

        /**
         * A category that may be shown now opens like its "See all".
         */
        override fun onCategorySelected(category: VodCategory) = onSeeAllClicked(category)
    }

    override fun createViewHolder(itemView: View): ItemViewHolder<ApiContentCategory> = CategoryViewHolder(itemView)

    fun clear() {
        contentAdapters.values.forEach(BaseContentAdapter::release)
        contentAdapters.clear()
        release()
        notifyDataSetChanged()
    }

    fun addCategory(category: ApiContentCategory) {
        // The adapter goes into the map before the item is added, so binding the new last
        // position, items.size - 1, finds it. For example, the third category added notifies
        // position 2.
        contentAdapters[category.categoryId] = createContentAdapter(category)
        addItem(category)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Appends a further page of a category's contents to its row.
     */
    fun updateCategory(category: ApiContentCategory) {
        // An id with no row adapter, either never added or removed by clear, is ignored.
        val adapter = contentAdapters[category.categoryId] ?: return
        // A page that reports a total of 0 keeps the earlier total instead of resetting it.
        if (category.totalContents > 0) {
            adapter.setTotalContents(category.totalContents)
        }
        category.responseData?.let { adapter.addItems(it) }
    }

    /**
     * Binds every card again, after the restricted state of content changed.
     */
    fun refreshRestricted() {
        contentAdapters.values.forEach { it.refreshItems() }
        notifyDataSetChanged()
    }

    private fun isRootRow(category: ApiContentCategory) = category.type == CategoryType.VOD_ROOT_CATEGORIES

    /**
     * Root rows list the category's vodCategories, with their count as the total and no load-more
     * listener, so 8 subcategories make a fixed row of 8. Other rows start with responseData, the
     * server total and loadMoreListener.
     */
    private fun createContentAdapter(category: ApiContentCategory): BaseContentAdapter {
        val items: List<ContentItem> =
            if (isRootRow(category)) ArrayList<ContentItem>(category.vodCategories ?: emptyList())
            else ArrayList(category.responseData ?: emptyList())
        return BaseContentAdapter(
            items,
            category.categoryId,
            if (isRootRow(category)) items.size else category.totalContents,
            0,
            category.name,
            AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.VOD_CATEGORY, itemClickListener),
            if (isRootRow(category)) null else loadMoreListener
        )
    }

    inner class CategoryViewHolder(itemView: View) : ItemViewHolder<ApiContentCategory>(itemView) {
        private val recyclerView = itemView.findViewById<View>(R.id.recyclerView) as RecyclerView
        private val titleView = itemView.findViewById<View>(R.id.textSectionTitle) as TextView
        private val seeAllButton = itemView.findViewById<View>(R.id.buttonSectionAction) as MaterialButton

        override fun bind(item: ApiContentCategory, position: Int) {
            titleView.text = item.name
            // A recycled holder keeps its layout manager, so the manager is created only on the
            // first bind.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            }
            // getOrPut builds and stores an adapter for a row with no entry. A row that is bound
            // again gets back the same adapter, with the pages it has already loaded.
            recyclerView.adapter = contentAdapters.getOrPut(item.categoryId) { createContentAdapter(item) }
            seeAllButton.visibility = if (isRootRow(item)) View.GONE else View.VISIBLE
            seeAllButton.setOnClickListener { onSeeAllClickedListener.onCategoryClicked(item) }
        }
    }
}
