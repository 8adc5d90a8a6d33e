/*
 * Shows a vertical list of content categories, each row holding its own horizontal RecyclerView of
 * ContentItem, and keeps the per-row state outside the view holders, keyed by category id: one
 * child adapter, one SnapHelper and one saved layout state for each category. Adapters and snap
 * helpers are built when categories arrive, in the constructor or addCategory. bind reuses them
 * and creates an adapter only if none is stored. On detach a row's scroll state is saved and its
 * adapter cleared; on attach or bind the adapter is set back and the scroll state restored, or, if
 * none was saved, the row is snapped. The update and remove methods change a row's items or drop
 * the row and its state, and release tears all of it down.
 */
package app.carousel

import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import listeners.BookmarkClickListener
import items.ContentItem
import app.list.ItemViewHolder
import app.list.ListItemAdapter
import app.adapter.BaseContentAdapter
import paging.LoadMoreListener
import app.recycler.ItemDecorations
import app.recycler.RecyclerViewUtils
import types.CategoryType
import types.ContentsType
import app.util.CenterSnapHelper
import app.util.GridLayoutUtils
import app.util.PageSnapHelper
import app.util.ScreenUtils2
import app.util.ViewUtils
import com.google.android.material.button.MaterialButton
import home.ContentAdapter
import java.util.concurrent.TimeUnit
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory

/**
 * An adapter for content categories, each shown as a horizontal row of [ContentItem]s
 */
class CategoryAdapter(
    val activity: FragmentActivity,
    contentCategories: ArrayList<ApiContentCategory>,
    private var loadMoreListener: LoadMoreListener,
    private var onSeeAllClickedListener: SeeAllListener
) : ListItemAdapter<ApiContentCategory>(R.layout.item_recycler_category, contentCategories) {

    /**
     * Layout states of rows keyed by category id, written in onViewDetachedFromWindow and read in
     * bind and onViewAttachedToWindow; removeCategory and release leave these entries in place, so
     * a category id that comes back restores its last scroll position.
     */
    private val savedLayoutStates = mutableMapOf<Int, Parcelable?>()
    /**
     * Child adapter per category id, kept across binds so a row keeps its items when its view
     * holder is recycled or rebound to another position.
     */
    private val contentAdapters = mutableMapOf<Int, ItemAdapter<ContentItem>>()
    /**
     * Holds a SnapHelper per category id; bind moves it onto whichever RecyclerView currently
     * shows that category, and release and removeCategory detach it.
     */
    private val itemDecorations = mutableMapOf<Int, SnapHelper>()
    /**
     * Shared by every non-promotion row so child item views can be reused between rows; promotion
     * rows get no shared pool in bind.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * One listener shared by every child adapter; a click passes the clicked object and view to
     * AdapterFactory.openItem.
     */
    private val itemClickListener = BookmarkClickListener { _, obj, view ->
        AdapterFactory.openItem(activity, obj, view)
    }

    init {
        // Ids come from categoryId in getItemId, so each category id must appear only once in the
        // list.
        setHasStableIds(true)
        // Allows up to 24 recycled views of the layoutId view type in the shared child pool.
        recycledViewPool.setMaxRecycledViews(layoutId, 24)
        // Builds adapter and snap helper up front for each initial category; a later category with
        // the same id overwrites the earlier entries.
        for (contentCategory in contentCategories) {
            contentAdapters[contentCategory.categoryId] = createContentAdapter(contentCategory)
            itemDecorations[contentCategory.categoryId] = createItemDecoration(contentCategory)
        }
    }

    /**
     * Child adapters are released, snap helpers are detached from their RecyclerViews, and both
     * maps are emptied before the base release and the full redraw. A later bind creates a child
     * adapter on demand, but a row gets no snap helper again until addCategory stores one for it.
     */
    override fun release() {
        for (contentAdapter in contentAdapters.values) {
            contentAdapter.release()
        }
        contentAdapters.clear()

        for (itemDecoration in itemDecorations.values) {
            itemDecoration.attachToRecyclerView(null)
        }
        itemDecorations.clear()

        super.release()
        notifyDataSetChanged()
    }

    override fun createViewHolder(itemView: View): ItemViewHolder<ApiContentCategory> =
        CategoryViewHolder(itemView)

    /**
     * The maps are filled before the item is added, so the bind triggered by the insertion finds
     * the row's adapter and snap helper; the insertion is reported at the last index of items.
     */
    fun addCategory(contentCategory: ApiContentCategory) {
        contentAdapters[contentCategory.categoryId] = createContentAdapter(contentCategory)
        itemDecorations[contentCategory.categoryId] = createItemDecoration(contentCategory)
        addItem(contentCategory)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Merges a page of results into an existing row without notifying the outer list: if the row's
     * adapter had no list yet the items become its list, otherwise they are appended.
     * BaseContentAdapter rows go through its setters; other adapters have their list changed
     * directly and the range reported, e.g. 10 old items plus 5 new gives
     * notifyItemRangeInserted(10, 5).
     */
    fun updateCategory(contentCategory: ApiContentCategory) {
        val contentItems = contentCategory.responseData
        val previousItems = contentAdapters[contentCategory.categoryId]?.items

        val adapter = contentAdapters[contentCategory.categoryId]
        if (adapter is BaseContentAdapter) {
            adapter.setTotalContents(contentCategory.totalContents)
            if (previousItems == null) {
                adapter.setTotalContents(contentCategory.totalContents)
                adapter.setItems(contentItems)
            } else {
                adapter.addItems(contentItems)
            }
            adapter.setName(contentCategory.name)
        } else {
            // Start index of the reported range: 0 when the list is replaced, the old size when
            // items are appended.
            val startPosition =
                if (previousItems == null) {
                    adapter?.items = contentItems
                    0
                } else {
                    val oldSize = previousItems.size
                    adapter?.items?.addAll(contentItems)
                    oldSize
                }
            // A replaced list is reported as changed from 0 over the new item count, not as an
            // insertion.
            if (previousItems == null) {
                adapter?.notifyItemRangeChanged(startPosition, contentItems.size)
            } else {
                adapter?.notifyItemRangeInserted(startPosition, contentItems.size)
            }
        }
    }

    fun getCategories(): List<ApiContentCategory> = items

    /**
     * Returns -1 when no category matches; on duplicates the first match wins.
     */
    fun findPositionByCategoryId(id: Int) = items.indexOfFirst { it.categoryId == id }

    fun findPositionByType(categoryType: CategoryType) = items.indexOfFirst { it.type == categoryType }

    fun findPositionByTypeAndContents(categoryType: CategoryType, contentsType: ContentsType): Int =
        items.indexOfFirst { it.type == categoryType && it.contentsType == contentsType }

    /**
     * Counts as contained only when id, type and contents type all match.
     */
    fun containsCategory(category: ApiContentCategory) =
        items.any {
            it.categoryId == category.categoryId
                    && it.type == category.type && it.contentsType == category.contentsType
        }

    /**
     * Pairs with setHasStableIds(true): the row's id is its category id.
     */
    override fun getItemId(position: Int) = items[position].categoryId.toLong()

    /**
     * On reattach, a row whose adapter was cleared in detach gets its stored adapter and saved
     * scroll state back. Then, unless the row is a promotion carousel, it finds the snap view and
     * scrolls by the remaining snap distance, only when the row has items, e.g. a distance of (12,
     * 0) gives scrollBy(12, 0).
     */
    override fun onViewAttachedToWindow(holder: ItemViewHolder<ApiContentCategory>) {
        super.onViewAttachedToWindow(holder)

        (holder as CategoryViewHolder).also { vh ->
            val recyclerView = vh.recyclerView
            // Only when no adapter is set, which is the state detach leaves; a row already given
            // its adapter by bind keeps its current scroll position.
            if (recyclerView.adapter == null) {
                contentAdapters[vh.category.categoryId]?.let { recyclerView.adapter = it }
                savedLayoutStates[vh.category.categoryId]?.let {
                    recyclerView.layoutManager?.onRestoreInstanceState(it)
                }
            }
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null && recyclerView.adapter !is PromotionCarouselAdapter) {
                itemDecorations[vh.category.categoryId]
                    ?.let { itemDecoration ->
                        itemDecoration.findSnapView(layoutManager)?.let { snapView ->
                            itemDecoration.calculateDistanceToFinalSnap(layoutManager, snapView)
                                ?.let { distance ->
                                    if ((recyclerView.adapter?.itemCount ?: 0) > 0) {
                                        recyclerView.scrollBy(distance[0], distance[1])
                                    }
                                }
                        }
                    }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder<ApiContentCategory>) {
        with(holder as CategoryViewHolder) {
            val recyclerView = this.recyclerView
            // Skips holders whose position is NO_POSITION (-1) or past the end of items, as after
            // a removal, so no state is saved under a wrong id.
            if (adapterPosition >= 0 && adapterPosition < items.size) {
                val categoryId = categoryIdAt(adapterPosition)
                savedLayoutStates[categoryId] = recyclerView.layoutManager?.onSaveInstanceState()
            }
            // The row's adapter is cleared on detach; bind or reattach sets it again, and the scroll position
            // comes back from savedLayoutStates.
            recyclerView.adapter = null

            super.onViewDetachedFromWindow(this)
        }
    }

    /**
     * Matches on id and contents type, replaces the stored category and swaps the row's whole item
     * list; with no match nothing changes. Only the branch for other adapters calls
     * notifyItemChanged, which rebinds the outer row; in that branch the child adapter itself is
     * not notified.
     */
    fun updateContentsOfCategory(category: ApiContentCategory) {
        val position = items.indexOfFirst {
            it.categoryId == category.categoryId && it.contentsType == category.contentsType
        }

        if (position >= 0) {
            items[position] = category
            val adapter = contentAdapters[category.categoryId]
            if (adapter is BaseContentAdapter) {
                adapter.setTotalContents(category.totalContents)
                adapter.setItems(category.responseData)
                adapter.setName(category.name)
            } else {
                adapter?.items = category.responseData
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Does nothing when the id is not found; otherwise drops the category, its adapter and its
     * snap helper, detaching the helper from its RecyclerView before forgetting it.
     */
    fun removeCategory(categoryId: Int) {
        items.indexOfFirst { it.categoryId == categoryId }
            .takeIf { it >= 0 }
            ?.let { position ->
                items.removeAt(position)
                contentAdapters.remove(categoryId)
                itemDecorations[categoryId]?.attachToRecyclerView(null)
                itemDecorations.remove(categoryId)
                notifyItemRemoved(position)
            }
    }

    /**
     * Promotion categories get a PromotionCarouselAdapter built on the promotions delegate set;
     * all others get a ContentAdapter with the home delegate set, the category's paging fields and
     * the image aspect from its contents type.
     */
    private fun createContentAdapter(category: ApiContentCategory): ItemAdapter<ContentItem> =
        if (category.type == CategoryType.PROMOTIONS) {
            PromotionCarouselAdapter(
                activity,
                null,
                null,
                promotions = category.responseData,
                delegatesManager = AdapterFactory.buildAdapterManager(
                    AdapterFactory.AdapterKind.PROMOTIONS,
                    itemClickListener
                )
            )
        } else {
            ContentAdapter(
                category.responseData,
                category.categoryId,
                category.totalContents,
                category.positionedAt,
                category.name,
                    AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.HOME, itemClickListener),
                if (category.type == CategoryType.RECENT_RECORDINGS) {
                    null
                } else {
                    loadMoreListener
                },
                category.contentsType.toItemType()
            )
        }

    /**
     * Promotion rows snap by page; the others use the SnapHelper from
     * GridLayoutUtils.createLayoutManager, aligned to END in right-to-left layouts and START
     * otherwise, with the content row spacing.
     */
    private fun createItemDecoration(category: ApiContentCategory): SnapHelper =
        if (category.type == CategoryType.PROMOTIONS) {
            PageSnapHelper()
        } else {
            GridLayoutUtils.createLayoutManager(
                if (ViewUtils.isRtl()) {
                    Gravity.END
                } else {
                    Gravity.START
                },
                activity.resources.getDimensionPixelSize(R.dimen.space_content_row)
            )
        }

    /**
     * VOD maps to NARROW, RADIO to SQUARE, PROMOTION to PROMOTION and every other type to WIDE;
     * bind uses the result for the column count and title visibility.
     */
    private fun ContentsType.toItemType() =
        when (this) {
            ContentsType.VOD -> GridLayoutUtils.ImageAspect.NARROW
            ContentsType.RADIO -> GridLayoutUtils.ImageAspect.SQUARE
            ContentsType.PROMOTION -> GridLayoutUtils.ImageAspect.PROMOTION
            else -> GridLayoutUtils.ImageAspect.WIDE
        }

    /**
     * Throws IndexOutOfBoundsException for a position outside items, including -1.
     */
    private fun categoryIdAt(position: Int) = items[position].categoryId

    private inner class CategoryViewHolder constructor(view: View) :
        ItemViewHolder<ApiContentCategory>(view), View.OnClickListener {

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)!!
        private val titleView: TextView = view.findViewById(R.id.textSectionTitle)!!
        private val titleLayout: View = view.findViewById(R.id.layoutTitle)!!
        private val sectionButton: MaterialButton = view.findViewById(R.id.buttonSectionAction)!!
        /**
         * Created once per view holder and reused by every bind of this holder.
         */
        private val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        private val spacing = activity.resources.getDimension(R.dimen.space_content_row)
        /**
         * The first value of the screen size minus the spacing on both sides, e.g. 1080 - 2 * 16 =
         * 1048 px.
         */
        private val itemWidth: Int =
            (ScreenUtils2.getScreenSize(activity, false).first.toInt() - spacing * 2).toInt()
        private val itemRatio: Float = ScreenUtils2.getItemRatio(activity, itemWidth)
        /**
         * Set in bind; onViewAttachedToWindow reads it, so it depends on the holder having been
         * bound first.
         */
        lateinit var category: ApiContentCategory
        lateinit var itemType: GridLayoutUtils.ImageAspect

        init {
            // Periodically refresh the row, once a minute
            val oneMinute = TimeUnit.MINUTES.toMillis(1)
            // Posted once, when the holder is created, on this RecyclerView with the one-minute
            // interval passed to the task.
            recyclerView.postDelayed(
                ChannelRefreshTask(recyclerView, oneMinute),
                oneMinute
            )

            sectionButton.setOnClickListener(this)

            titleLayout.setPadding(
                spacing.toInt(),
                titleLayout.paddingTop,
                spacing.toInt(),
                titleLayout.paddingBottom
            )
        }

        /**
         * Sizing decoration per contents type: VOD and the default wide case pass the item spacing
         * and 4, radio passes 2, and promotion passes only the row spacing.
         */
        private fun createSizeDecoration(contentsType: ContentsType) =
            when (contentsType) {
                ContentsType.VOD ->
                    ItemDecorations.createItemSizeDecoration(
                        activity, GridLayoutUtils.ImageAspect.NARROW, itemWidth,
                        R.dimen.space_content_row, R.dimen.grid_item_spacing,
                        4
                    )
                ContentsType.RADIO ->
                    ItemDecorations.createItemSizeDecoration(
                        activity, GridLayoutUtils.ImageAspect.SQUARE, itemWidth,
                        R.dimen.space_content_row, R.dimen.grid_item_spacing,
                        2
                    )
                ContentsType.PROMOTION ->
                    ItemDecorations.createItemSizeDecoration(
                        activity, GridLayoutUtils.ImageAspect.PROMOTION, itemWidth,
                        R.dimen.space_content_row
                    )
                else ->
                    ItemDecorations.createItemSizeDecoration(
                        activity, GridLayoutUtils.ImageAspect.WIDE, itemWidth,
                        R.dimen.space_content_row, R.dimen.grid_item_spacing,
                        4
                    )
            }

        /**
         * Promotion rows get only the sizing decoration; the others get edge spacing, item spacing
         * and then sizing, in that order.
         */
        private fun createItemDecorations(contentsType: ContentsType): List<RecyclerView.ItemDecoration> {
            val itemDecorations = mutableListOf<RecyclerView.ItemDecoration>()
            when (contentsType) {
                ContentsType.PROMOTION -> {
                    itemDecorations.add(createSizeDecoration(contentsType))
                }
                else -> {
                    itemDecorations.add(
                        ItemDecorations.createEdgeSpacingDecoration(
                            activity.resources.getDimensionPixelSize(
                                R.dimen.space_content_row
                            )
                        )
                    )

                    itemDecorations.add(
                        ItemDecorations.createItemSpacingDecoration(
                            activity.resources.getDimensionPixelSize(
                                R.dimen.grid_item_spacing
                            )
                        )
                    )

                    itemDecorations.add(createSizeDecoration(contentsType))
                }
            }
            return itemDecorations
        }

        override fun bind(item: ApiContentCategory, position: Int) {
            category = item

            itemType = item.contentsType.toItemType()

            val columnCount = GridLayoutUtils.getColumnCount(itemType, itemRatio)
            // Prefetches two more items than fit on screen, e.g. 3 columns give 5.
            layoutManager.initialPrefetchItemCount = columnCount + 2

            recyclerView.setRecycledViewPool(
                if (item.type == CategoryType.PROMOTIONS) {
                    null
                } else {
                    recycledViewPool
                }
            )

            // A SnapHelper refuses to attach while the RecyclerView already has a fling listener,
            // so the one left from an earlier binding is cleared and scrolling stopped first.
            recyclerView.onFlingListener = null
            recyclerView.stopScroll()

            // Detaching first lets the same helper be reattached cleanly when it was already on
            // this view.
            itemDecorations[item.categoryId]?.attachToRecyclerView(null)
            itemDecorations[item.categoryId]?.attachToRecyclerView(recyclerView)

            if (itemType == GridLayoutUtils.ImageAspect.PROMOTION) {
                titleLayout.visibility = View.GONE
            } else {
                titleLayout.visibility = View.VISIBLE
                titleView.text = item.name
                sectionButton.visibility =
                    if (item.totalContents <= columnCount) View.GONE else View.VISIBLE
            }

            recyclerView.layoutManager = layoutManager
            // Reuses the stored adapter or creates one and stores it, so later updates reach this
            // same instance.
            val adapter = contentAdapters[item.categoryId]
                ?: createContentAdapter(item).also {
                    contentAdapters[item.categoryId] = it
                }

            if (adapter is PromotionCarouselAdapter) {
                // The carousel gets the view and its snap helper so it can drive paging itself.
                adapter.recyclerView = recyclerView
                adapter.snapHelper = itemDecorations[item.categoryId]
            }

            // Clears decorations from the holder's previous binding; without this they would stack
            // on every rebind.
            RecyclerViewUtils.removeItemDecorations(recyclerView)
            createItemDecorations(item.contentsType)
               .forEach(recyclerView::addItemDecoration)

            recyclerView.adapter = adapter

            // The key is the category id of the current position, matching how detach stores
            // states.
            val itemPosition = categoryIdAt(adapterPosition)
            val layoutState = savedLayoutStates[itemPosition]

            // A saved state wins. Without one, a non-empty row is snapped once without animation:
            // page and center helpers snap to the nearest view, and any other helper scrolls by
            // its computed snap distance.
            if (layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState)
            } else if ((recyclerView.adapter?.itemCount ?: 0) > 0) {
                itemDecorations[category.categoryId]?.let { itemDecoration ->
                    when (itemDecoration) {
                        is PageSnapHelper ->
                            itemDecoration.snapToNearestView(smooth = false)
                        is CenterSnapHelper ->
                            itemDecoration.snapToNearestView(animate = false, smooth = true)
                        else ->
                            itemDecoration.findSnapView(layoutManager)?.let { snapView ->
                                itemDecoration.calculateDistanceToFinalSnap(layoutManager, snapView)
                                    ?.let { distance ->
                                        recyclerView.scrollBy(distance[0], distance[1])
                                    }
                            }
                    }
                }
            }
        }

        /**
         * Reports the row's category, as the latest refresh left it, and the item type from the
         * latest bind.
         */
        override fun onClick(v: View?) {
            // Reads the category at the holder's current position, not the category captured in
            // bind.
            onSeeAllClickedListener.onSeeAllClicked(items[adapterPosition], itemType)
        }
    }

    /**
     * Implemented by the owner of this adapter, which receives the category and its image aspect
     * when a row's section button is pressed.
     */
    interface SeeAllListener {
        fun onSeeAllClicked(category: ApiContentCategory, itemType: GridLayoutUtils.ImageAspect)
    }
}
