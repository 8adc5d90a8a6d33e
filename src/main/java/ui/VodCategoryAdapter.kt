/*
 * Shows a vertical list of VOD categories, each row holding a horizontal RecyclerView of that
 * category's content. Per-category state lives in three maps keyed by category id: a content
 * adapter, a snap helper and the saved layout state of the row's list. Adapters and snap helpers
 * are made when a category enters the list, so paged items from updateCategoryItems reach a
 * category even while its row is off screen. A row holder plugs in the category's adapter on bind
 * and again on window attach, and on detach saves the scroll state and unplugs the adapter. All
 * rows draw card views from one shared view pool, and release tears the per-category state down.
 */
package ui

import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import app.adapter.BaseContentAdapter
import paging.LoadMoreListener
import app.cards.AdapterFactory
import app.carousel.PromotionCarouselAdapter
import listeners.BookmarkClickListener
import items.ContentItem
import app.list.ItemViewHolder
import app.list.ListItemAdapter
import app.recycler.ItemDecorations
import app.recycler.RecyclerViewUtils
import app.util.CenterSnapHelper
import app.util.GridLayoutUtils
import app.util.PageSnapHelper
import app.util.ScreenUtils2
import app.util.ViewUtils

import com.google.android.material.button.MaterialButton

import tv.perception.android.elshasha.R
import tv.perception.android.model.vod.VodCategory

class VodCategoryAdapter(
    val activity: FragmentActivity,
    vodCategories: ArrayList<VodCategory>,
    private var loadMoreListener: LoadMoreListener,
    private var onSeeAllClickedListener: OnSeeAllClickedListener
) : ListItemAdapter<VodCategory>(R.layout.item_recycler_category, vodCategories) {
    // Adapter for the items of each category
    private val contentAdapters = LinkedHashMap<String, BaseContentAdapter>()
    /**
     * One snap helper per category, detached and reattached to whichever row holder binds that
     * category.
     */
    private val snapHelpers = LinkedHashMap<String, SnapHelper>()
    /**
     * Scroll state saved on detach and restored on bind or attach; a null value means there was no
     * layout manager to save.
     */
    private val layoutStates = LinkedHashMap<String, Parcelable?>()
    /**
     * Shared by every inner list so card views scrolled out of one category can be reused in
     * another.
     */
    private val sharedViewPool = RecyclerView.RecycledViewPool()

    /**
     * Any card click opens the item through AdapterFactory with the activity and the clicked view.
     */
    private val itemClickListener = BookmarkClickListener { _, item, view ->
        AdapterFactory.openItem(activity, item, view)
    }

    init {
        // Stable ids come from getItemId, so a category keeps its id when rows move.
        setHasStableIds(true)
        // Caps the shared pool at 24 recycled views for the layoutId view type.
        sharedViewPool.setMaxRecycledViews(layoutId, 24)

        // Built up front so that updates for any category find its adapter before its row is first
        // shown.
        vodCategories.forEach { category ->
            contentAdapters[category.id] = createContentAdapter(category)
            snapHelpers[category.id] = createSnapHelper()
        }
    }

    /**
     * Child adapters are released and snap helpers detached from their lists before both maps are
     * cleared; the final notify makes the list redraw after the base release.
     */
    override fun release() {
        contentAdapters.values.forEach(BaseContentAdapter::release)
        contentAdapters.clear()
        snapHelpers.values.forEach { it.attachToRecyclerView(null) }
        snapHelpers.clear()
        super.release()
        notifyDataSetChanged()
    }

    override fun createViewHolder(itemView: View): ItemViewHolder<VodCategory> = CategoryViewHolder(itemView)

    /**
     * The adapter and snap helper are registered before the item is added so binding the new row
     * finds them; the insert notice assumes the item lands at the end, e.g. index 4 once five
     * categories exist.
     */
    fun addCategory(item: VodCategory) {
        contentAdapters[item.id] = createContentAdapter(item)
        snapHelpers[item.id] = createSnapHelper()
        super.addItem(item)
        notifyItemInserted(items.size - 1)
    }

    /**
     * An unknown id is ignored. The total is set first; if the adapter has no item list yet the
     * new items become its list, otherwise they are appended as the next page.
     */
    fun updateCategoryItems(id: String, newItems: List<ContentItem>, totalContentItems: Int) {
        val adapter = contentAdapters[id]
        if (adapter != null) {
            val currentItems = adapter.items
            adapter.setTotalContents(totalContentItems)

            if (currentItems == null) {
                adapter.setTotalContents(totalContentItems)
                adapter.setItems(newItems)
            } else {
                adapter.addItems(newItems)
            }
        }
    }

    /**
     * A null id returns false without scanning the categories.
     */
    fun containsCategory(category: String?): Boolean {
        return category != null && items.any { it.id == category }
    }

    /**
     * The adapter is plugged back in only when detach removed it, and any saved scroll state is
     * restored with it. Unless the row shows a promotion carousel, the list is then scrolled by
     * the distance its snap helper computes so it rests on a snap position; this is skipped when
     * the adapter is empty.
     */
    override fun onViewAttachedToWindow(holder: ItemViewHolder<VodCategory>) {
        super.onViewAttachedToWindow(holder)
        val categoryViewHolder = holder as CategoryViewHolder
        val recyclerView = categoryViewHolder.recyclerView
        if (recyclerView.adapter == null) {
            contentAdapters[categoryViewHolder.category.id]?.let { adapter ->
                recyclerView.adapter = adapter
                layoutStates[categoryViewHolder.category.id]?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) }
            }
        }
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null && recyclerView.adapter is PromotionCarouselAdapter == false) {
            val snapHelper = snapHelpers[categoryViewHolder.category.id]
            if (snapHelper != null) {
                val snapView = snapHelper.findSnapView(layoutManager)
                if (snapView != null) {
                    val distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                    if (distances != null && recyclerView.adapter?.itemCount ?: 0 > 0) {
                        recyclerView.scrollBy(distances[0], distances[1])
                    }
                }
            }
        }
    }

    /**
     * The state is saved only for a valid binding position, since a holder no longer bound reports
     * a negative position. The adapter is then unplugged, so the attach path or the next bind has
     * to set it again.
     */
    override fun onViewDetachedFromWindow(holder: ItemViewHolder<VodCategory>) {
        val categoryViewHolder = holder as CategoryViewHolder
        val recyclerView = categoryViewHolder.recyclerView
        if (categoryViewHolder.getBindingAdapterPosition() >= 0 && categoryViewHolder.getBindingAdapterPosition() < items.size) {
            val categoryId = getCategoryId(categoryViewHolder.getBindingAdapterPosition())
            layoutStates[categoryId] = recyclerView.layoutManager?.onSaveInstanceState()
        }
        recyclerView.adapter = null
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Derived from the hash of the category id, so the same category gets the same id at any
     * position.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.hashCode().toLong()
    }

    private fun getCategoryId(position: Int): String {
        return items[position].id
    }

    /**
     * Every category gets a NarrowCategoryAdapter built from its items, id, total and name,
     * sharing one click listener and one load-more listener.
     */
    private fun createContentAdapter(category: VodCategory): BaseContentAdapter {
        return NarrowCategoryAdapter(
            category.adapterItems,
            category.id,
            category.totalContents,
            category.name,
            AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.VOD_CATEGORY, itemClickListener),
            loadMoreListener
        )
    }

    private fun createSnapHelper(): SnapHelper {
        // Start gravity becomes END in right-to-left layouts so snapping follows the reading
        // direction.
        val gravity = if (ViewUtils.isRtl()) Gravity.END else Gravity.START
        return GridLayoutUtils.createLayoutManager(gravity, activity.resources.getDimensionPixelSize(R.dimen.space_content_row))
    }

    interface OnSeeAllClickedListener {
        fun onSeeAllClicked(vodCategory: VodCategory)
    }

    /**
     * The category is set only in bind; onClick and the attach and detach hooks read it, so they
     * depend on bind having run.
     */
    inner class CategoryViewHolder(itemView: View) : ItemViewHolder<VodCategory>(itemView), View.OnClickListener {
        lateinit var category: VodCategory
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        private val titleView: TextView = itemView.findViewById(R.id.textSectionTitle)
        private val titleLayout: View = itemView.findViewById(R.id.layoutTitle)
        private val seeAllButton: MaterialButton = itemView.findViewById(R.id.buttonSectionAction)
        /**
         * One horizontal layout manager per holder, reused on every bind.
         */
        private val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        private val spacing = activity.resources.getDimension(R.dimen.space_content_row)
        /**
         * Screen width less row spacing on both sides, e.g. a width of 1080 with spacing 16 gives
         * 1048.
         */
        private val contentWidth = (ScreenUtils2.getScreenSize(activity, false).first.toInt() - (2 * spacing)).toInt()
        private val itemWidth = ScreenUtils2.getItemWidth(activity, contentWidth)

        init {
            seeAllButton.setOnClickListener(this)
            titleLayout.setPadding(spacing.toInt(), titleLayout.paddingTop, spacing.toInt(), titleLayout.paddingBottom)
        }

        /**
         * Adds edge spacing, spacing between items and a narrow-aspect item size computed from the
         * content width.
         */
        private fun createDecorations(): ArrayList<RecyclerView.ItemDecoration> {
            val decorations = ArrayList<RecyclerView.ItemDecoration>().apply {
                add(ItemDecorations.createEdgeSpacingDecoration(activity.resources.getDimensionPixelSize(R.dimen.space_content_row)))
                add(ItemDecorations.createItemSpacingDecoration(activity.resources.getDimensionPixelSize(R.dimen.grid_item_spacing)))
                add(ItemDecorations.createItemSizeDecoration(activity, GridLayoutUtils.ImageAspect.NARROW,
                    contentWidth, R.dimen.space_content_row, R.dimen.grid_item_spacing, 4))
            }
            return decorations
        }

        override fun bind(item: VodCategory, i: Int) {
            category = item

            // The column count sets how many items fit across a row, which decides whether See all
            // is worth showing.
            val columns = GridLayoutUtils.getColumnCount(GridLayoutUtils.ImageAspect.NARROW, itemWidth)

            // Setup recycler view
            recyclerView.setRecycledViewPool(sharedViewPool)
            // SnapHelper refuses to attach while a fling listener is already set, so the previous
            // helper's listener is cleared; stale scroll listeners from the last category are
            // cleared too.
            recyclerView.setOnFlingListener(null)
            recyclerView.clearOnScrollListeners()

            // Reset snap helper
            snapHelpers[item.id]?.attachToRecyclerView(null)
            // Detaching first makes the helper set up again even if it was last attached to this
            // same list.
            snapHelpers[item.id]?.attachToRecyclerView(recyclerView)

            // Setup title
            titleView.text = item.name
            // Series-list categories compare the loaded items, others the reported total; e.g.
            // with 3 columns a total of 10 shows the button and a total of 3 hides it.
            val showSeeAllBtn = if (category.isSeriesListCategory()) item.adapterItems.size > columns else item.totalContents > columns
            seeAllButton.visibility = if (showSeeAllBtn) View.VISIBLE else View.GONE

            // Setup layout manager
            recyclerView.layoutManager = layoutManager

            // Setup adapter
            val adapter = contentAdapters[item.id] ?: createContentAdapter(item).also {
                contentAdapters[item.id] = it
            }

            // Old decorations are removed first so rebinding does not stack spacing.
            RecyclerViewUtils.removeItemDecorations(recyclerView)
            createDecorations().forEach(recyclerView::addItemDecoration)
            recyclerView.adapter = adapter

            // Saved scroll state wins; otherwise a non-empty row snaps to its nearest view, using
            // the helper's own method for page and center helpers and a computed scroll for any
            // other helper.
            val layoutState = layoutStates[getCategoryId(getBindingAdapterPosition())]
            if (layoutState != null) layoutManager.onRestoreInstanceState(layoutState)
            else if ((recyclerView.adapter?.itemCount ?: 0) > 0) {
                val snapHelper = snapHelpers[category.id]
                when (snapHelper) {
                    is PageSnapHelper -> snapHelper.snapToNearestView(false)
                    is CenterSnapHelper -> snapHelper.snapToNearestView(false, true)
                    else -> {
                        snapHelper?.let { helper ->
                            helper.findSnapView(layoutManager)?.let { snapView ->
                                helper.calculateDistanceToFinalSnap(layoutManager, snapView)?.let { dis ->
                                    recyclerView.scrollBy(dis[0], dis[1])
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onClick(view: View?) {
            // Reports the category bound to this row.
            onSeeAllClickedListener.onSeeAllClicked(category)
        }
    }

}
