/*
 * Shows search results as a vertical list of rows, one per connection id, and each row is a
 * horizontally scrolling RecyclerView. For every key in the caller's insertion-ordered map, the
 * adapter builds and caches an inner item adapter and a snap helper, and these are reused whenever
 * a row is bound. SectionViewHolder.bindSection wires a row for one id: it sets the shared view
 * pool, the snap helper, the scroll listener, the decorations and the cached adapter, then
 * restores the saved scroll state or snaps the list. onViewRecycled saves that state per id, and
 * clearSections releases the cached adapters and snap helpers before new results arrive.
 */
package app.search

import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import app.recycler.ItemDecorations
import app.recycler.RecyclerViewUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import app.delegates.SearchHeaderItem
import app.delegates.SearchMenuItem
import app.delegates.SearchRadioItem
import app.delegates.SearchSection
import app.delegates.SearchVideosItem
import listeners.BookmarkClickListener
import items.ContentItem
import app.recycler.CardSizeDecoration
import app.util.CenterSnapHelper
import app.util.GridLayoutUtils
import app.util.PageSnapHelper
import app.util.ScreenUtils2
import app.util.ViewUtils
import com.google.android.material.button.MaterialButton
import tv.perception.android.elshasha.R

/**
 * A recycler view adapter that hosts a list of sections Each section holds a separate recycler view
 * and can be scrolled horizontally.<br></br>
 * The sections are set initially using the constructor or added using `addSearchResult`
 */
class SectionsAdapter(
    private val activity: FragmentActivity,
    private val fragmentManager: FragmentManager,
    // A map between connection ids and sections items
    private var sections: LinkedHashMap<Int, ArrayList<ContentItem>>,
    private var onAdapterItemClickedListener: BookmarkClickListener,
    private var onSeeAllClickedListener: OnSeeAllClickedListener,
    private var onScrollListener: RecyclerView.OnScrollListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called from SectionViewHolder.onClick with the row's connection id, its localized title and
     * the same list object the row displays.
     */
    interface OnSeeAllClickedListener {
        fun onSeeAllClicked(
            connectionId: Int,
            title: String,
            contentItems: ArrayList<ContentItem>
        )
    }

    /**
     * Passed to every inner RecyclerView in bindSection, so item views can move between section
     * rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Keyed by connection id. Entries are built in init and addSearchResult, or lazily in
     * bindSection, and each one is released in clearSections.
     */
    private val sectionAdapters = LinkedHashMap<Int, ItemAdapter<ContentItem>>()
    /**
     * Keyed by connection id. A section's helper is detached and attached again to whichever inner
     * RecyclerView shows that section.
     */
    private val snapHelpers = LinkedHashMap<Int, SnapHelper>()
    // A map between section connection ids and their recycler view layoutmanager state, so we could
    // restore the scroll position once we reuse a recycler view from a previous position
    private val layoutStates = LinkedHashMap<Int, Parcelable?>()

    init {

        // Stable ids make RecyclerView call getItemId for every position.
        setHasStableIds(true)
        // Every outer and inner row that uses view type 0 shares this slot, which holds at most 24
        // spare views.
        recycledViewPool.setMaxRecycledViews(0, 24)
        // Builds the cached objects in map order, so bindSection normally finds an adapter and a
        // snap helper for every initial key.
        for (section in sections) {
            sectionAdapters[section.key] = createSectionAdapter(section.key, section.value)
            snapHelpers[section.key] = createSnapHelper()
        }
    }

    /**
     * Builds the adapter for one section, choosing the item delegate from the connection id. A key
     * that matches none of the constants gets a manager with no delegates.
     */
    private fun createSectionAdapter(
        connectionType: Int,
        contentItems: List<ContentItem>
    ): ItemAdapter<ContentItem> {
        val adapterDelegatesManager = AdapterDelegatesManager<List<ContentItem>>()
        when (connectionType) {
            TYPE_MENU -> adapterDelegatesManager.addDelegate(
                SearchMenuItem(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH
                )
            )
            // The section, backward, current and forward types all use SearchSection and differ
            // only in the SearchMode they pass.
            TYPE_SECTION -> adapterDelegatesManager.addDelegate(
                SearchSection(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH,
                    SearchSection.SearchMode.DEFAULT,
                    false
                )
            )
            TYPE_BACKWARD -> adapterDelegatesManager.addDelegate(
                SearchSection(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH,
                    SearchSection.SearchMode.SEARCH_PAST,
                    false
                )
            )
            TYPE_CURRENT -> adapterDelegatesManager.addDelegate(
                SearchSection(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH,
                    SearchSection.SearchMode.SEARCH_CURRENT,
                    false
                )
            )
            TYPE_FORWARD -> adapterDelegatesManager.addDelegate(
                SearchSection(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH,
                    SearchSection.SearchMode.SEARCH_FUTURE,
                    false
                )
            )
            // Radio is installed as the fallback delegate, which the manager uses for any item
            // that no added delegate claims. Here it is the only delegate.
            TYPE_RADIO -> adapterDelegatesManager.setFallbackDelegate(
                SearchRadioItem(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH
                )
            )
            TYPE_TITLE -> adapterDelegatesManager.addDelegate(
                SearchHeaderItem(onAdapterItemClickedListener)
            )
            TYPE_VIDEO -> adapterDelegatesManager.addDelegate(
                SearchVideosItem(
                    onAdapterItemClickedListener,
                    AdapterFactory.AdapterKind.SEARCH
                )
            )
        }

        // The list given here is the same object stored in sections, so the row and the adapter
        // share one list.
        return ItemAdapter(contentItems, adapterDelegatesManager)
    }

    /**
     * The helper is built by GridLayoutUtils with the row padding and with gravity taken from the
     * layout direction: END under RTL, START otherwise.
     */
    private fun createSnapHelper(): SnapHelper {
        val gravity = if (ViewUtils.isRtl()) {
            Gravity.END
        } else {
            Gravity.START
        }
        val padding =
            activity.resources.getDimensionPixelSize(R.dimen.space_content_row)
        return GridLayoutUtils.createLayoutManager(gravity, padding)
    }

    /**
     * Runs before the outer holder is reused for another position.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SectionViewHolder) {
            val recyclerView = holder.recyclerView
            if (holder.getBindingAdapterPosition() < holder.adapterItems.size) {
                // The inner scroll state is stored under the connection id held in
                // sectionPosition, and bindSection restores it the next time that id is bound.
                layoutStates[holder.sectionPosition] = recyclerView.layoutManager?.onSaveInstanceState()
            }
            // Detaches the inner adapter from this row. bindSection always attaches the cached
            // adapter for the new id.
            recyclerView.adapter = null
        }
        super.onViewRecycled(holder)
    }

    /**
     * Adds one section, or replaces an existing key, building a fresh adapter and snap helper for
     * it.
     */
    fun addSearchResult(searchResult: SearchResults.SearchResult) {
        val connectionId = searchResult.connectionId
        val contentItems = searchResult.items
        // The cast throws ClassCastException if items is not an ArrayList. This also writes into
        // the map the caller passed to the constructor.
        sections[connectionId] = contentItems as ArrayList<ContentItem>
        sectionAdapters[connectionId] = createSectionAdapter(connectionId, contentItems)
        snapHelpers[connectionId] = createSnapHelper()
        // A new key goes to the end of the insertion-ordered map, so its position is size - 1. For
        // example, adding a fourth key gives position 3.
        notifyItemInserted(sections.size - 1)
    }

    /**
     * Releases every cached adapter and detaches every snap helper, then empties all three maps.
     * layoutStates is kept, so a connection id that returns later gets its old scroll position
     * back.
     */
    fun clearSections() {
        for (adapters in sectionAdapters.values) {
            adapters.release()
        }
        sectionAdapters.clear()
        for (snapHelper in snapHelpers.values) {
            snapHelper.attachToRecyclerView(null)
        }
        snapHelpers.clear()
        sections.clear()
        notifyDataSetChanged()
    }

    /**
     * There is one row per map entry.
     */
    override fun getItemCount(): Int {
        return sections.size
    }

    override fun getItemId(position: Int): Long {
        // The values are copied to an array on each call, and position indexes the map's insertion
        // order.
        val currentSection = sections.values.toTypedArray()[position]
        // ArrayList.hashCode combines its elements' hash codes, so the id follows the section's
        // contents rather than its connection id.
        return currentSection.hashCode().toLong()
    }

    /**
     * There is a single view type, which matches the pool slot 0 configured in init.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * keys and values iterate in the same insertion order, so one index yields a matching
     * connection id and list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SectionViewHolder).bindSection(
            sections.keys.toTypedArray()[position],
            sections.values.toTypedArray()[position]
        )
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_recycler_category, parent, false)
        return SectionViewHolder(view)
    }

    /**
     * These are the connection ids the adapter recognizes. Each is a distinct bit value that
     * selects the delegate, title, aspect and size decoration.
     */
    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_SECTION = 1 shl 2
        private const val TYPE_MENU = 1 shl 3
        private const val TYPE_VIDEO = 1 shl 4
        private const val TYPE_CURRENT = 1 shl 5
        private const val TYPE_FORWARD = 1 shl 6
        private const val TYPE_BACKWARD = 1 shl 7
        private const val TYPE_RADIO = 1 shl 8
    }

    /**
     * A view holder that hosts a recycler view (a section or category) and share the recycled view
     * pool with all other sections
     */
    private inner class SectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        // The ID of the current section
        var sectionPosition = -1
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)!!
        private val title: TextView = itemView.findViewById(R.id.textSectionTitle)!!
        private val buttonSeeAll: MaterialButton =
            itemView.findViewById(R.id.buttonSectionAction)!!
        private val layoutTitle: View = itemView.findViewById(R.id.layoutTitle)!!
        /**
         * Set on every bind. onViewRecycled and onClick read it, so it must be bound before either
         * runs.
         */
        lateinit var adapterItems: ArrayList<ContentItem>

        // The recycler view layout manager
        private val layoutManager: LinearLayoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Element padding
        private val padding = activity.resources.getDimension(R.dimen.space_content_row)
        // The approximate item preferred width
        private val elementWidth = (ScreenUtils2.getScreenSize(activity, false).first.toInt() - 2 * padding).toInt()
        private val spacing = ScreenUtils2.getItemSpacing(activity, elementWidth)
        // Element aspect
        private lateinit var elementAspect: GridLayoutUtils.ImageAspect

        /**
         * The aspect matches getElementAspect: radio is SQUARE and passes 2 as the last argument,
         * video is NARROW, and everything else is WIDE with 4.
         */
        private fun createDecoration(
            connectionType: Int
        ): CardSizeDecoration {
            return when (connectionType) {
                TYPE_RADIO -> ItemDecorations.createItemSizeDecoration(
                    activity,
                    GridLayoutUtils.ImageAspect.SQUARE,
                    elementWidth,
                    R.dimen.space_content_row,
                    R.dimen.grid_item_spacing,
                    2
                )
                TYPE_VIDEO -> ItemDecorations.createItemSizeDecoration(
                    activity,
                    GridLayoutUtils.ImageAspect.NARROW,
                    elementWidth,
                    R.dimen.space_content_row,
                    R.dimen.grid_item_spacing,
                    4
                )
                else -> ItemDecorations.createItemSizeDecoration(
                    activity,
                    GridLayoutUtils.ImageAspect.WIDE,
                    elementWidth,
                    R.dimen.space_content_row,
                    R.dimen.grid_item_spacing,
                    4
                )
            }
        }

        private fun getElementAspect(connectionType: Int): GridLayoutUtils.ImageAspect {
            return when (connectionType) {
                TYPE_RADIO -> GridLayoutUtils.ImageAspect.SQUARE
                TYPE_VIDEO -> GridLayoutUtils.ImageAspect.NARROW
                else -> GridLayoutUtils.ImageAspect.WIDE
            }
        }

        /**
         * Any id outside the constants gets an empty title.
         */
        private fun getTitle(connectionType: Int): String {
            return when (connectionType) {
                TYPE_TITLE -> activity.getString(R.string.TvChannels)
                TYPE_SECTION -> activity.getString(R.string.TvShows)
                TYPE_MENU -> activity.getString(R.string.Recordings)
                TYPE_VIDEO -> activity.getString(R.string.Videos)
                TYPE_CURRENT -> activity.getString(R.string.NowPlaying)
                TYPE_FORWARD -> activity.getString(R.string.FutureTvShows)
                TYPE_BACKWARD -> activity.getString(R.string.PastTvShows)
                TYPE_RADIO -> activity.getString(R.string.RadioChannels)
                else -> ""
            }
        }

        /**
         * Sets only the horizontal padding of the title bar to the row padding, keeping its top
         * and bottom padding.
         */
        init {
            buttonSeeAll.setOnClickListener(this)
            layoutTitle.setPadding(
                padding.toInt(),
                layoutTitle.paddingTop,
                padding.toInt(),
                layoutTitle.paddingBottom
            )
            layoutTitle.visibility = View.VISIBLE
        }

        /**
         * Rebinds this row for one connection id. Every listener, helper and decoration is reset
         * here because the holder may last have shown a different section.
         */
        fun bindSection(connectionId: Int, contentItems: ArrayList<ContentItem>) {
            sectionPosition = connectionId
            elementAspect = getElementAspect(sectionPosition)
            adapterItems = contentItems
            // The column count comes from the aspect and the spacing, and it drives both prefetch
            // and the see-all button.
            val numColumns = GridLayoutUtils.getColumnCount(elementAspect, spacing)
            recyclerView.setRecycledViewPool(recycledViewPool)
            // Prefetches two items beyond the visible columns, for example 3 columns give 5.
            layoutManager.setInitialPrefetchItemCount(numColumns + 2)
            // SnapHelper.attachToRecyclerView throws IllegalStateException if the view already has
            // a fling listener, such as one left by the previous section's helper, so it is
            // cleared first.
            recyclerView.onFlingListener = null
            // Clearing happens before the snap helper is attached, because attaching adds the
            // helper's own scroll listener. Clearing also stops the shared listener from piling up
            // across rebinds.
            recyclerView.clearOnScrollListeners()
            // Detaching first pulls the helper off whichever view it was last on, and it also
            // makes the next call attach again even when that view is this same one.
            snapHelpers[connectionId]?.attachToRecyclerView(null)
            snapHelpers[connectionId]?.attachToRecyclerView(recyclerView)
            recyclerView.addOnScrollListener(onScrollListener)
            title.text = getTitle(connectionId)
            // For example, with 3 columns, 5 items show the button and 3 items hide it.
            if (contentItems.size > numColumns) {
                buttonSeeAll.visibility = View.VISIBLE
            } else {
                buttonSeeAll.visibility = View.GONE
            }

            recyclerView.layoutManager = layoutManager
            // This falls back to building and caching an adapter if none exists for this id.
            var adapter = sectionAdapters[connectionId]
            if (adapter == null) {
                adapter = createSectionAdapter(connectionId, contentItems)
                sectionAdapters[connectionId] = adapter
            }
            // Remove decorations that may be already attached to the recycler view before adding
            // the ones of this section
            RecyclerViewUtils.removeItemDecorations(recyclerView)
            // Edge spacing, item spacing and the aspect-based size decoration are added in that
            // order on every bind.
            recyclerView.addItemDecoration(
                ItemDecorations.createEdgeSpacingDecoration(activity.resources.getDimensionPixelSize(R.dimen.space_content_row))
            )
            recyclerView.addItemDecoration(
                ItemDecorations.createItemSpacingDecoration(activity.resources.getDimensionPixelSize(R.dimen.grid_item_spacing))
            )
            recyclerView.addItemDecoration(createDecoration(connectionId))
            recyclerView.adapter = adapter

            val layoutState = layoutStates[connectionId]

            // restore the saved scroll position
            if (layoutState != null) {
                // The state is restored after the adapter is set, so the saved position applies to
                // this section's items.
                layoutManager.onRestoreInstanceState(layoutState)
            } else {
                val itemCount =
                    recyclerView.adapter?.itemCount ?: 0
                // With no saved state, an empty list is left as is. Otherwise the list is snapped
                // to its resting position.
                if (itemCount > 0) {
                    // no saved state, snap the list into place
                    val snapHelper = snapHelpers[connectionId]
                    if (snapHelper != null) {
                        if (snapHelper is PageSnapHelper) {
                            snapHelper.snapToNearestView(false)
                        } else if (snapHelper is CenterSnapHelper) {
                            snapHelper.snapToNearestView(false, true)
                        } else {
                            // A generic helper measures the offset to the view it would snap to
                            // and scrolls by it directly.
                            val snapView = snapHelper.findSnapView(layoutManager)
                            if (snapView != null) {
                                val result = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                                if (result != null) {
                                    // result holds the x and y distances, for example [24, 0] on
                                    // this horizontal list.
                                    recyclerView.scrollBy(result[0], result[1])
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The see-all button reports the bound connection id, its title and the list the row is
         * showing.
         */
        override fun onClick(v: View) {
            onSeeAllClickedListener.onSeeAllClicked(
                sectionPosition,
                getTitle(sectionPosition),
                adapterItems
            )
        }
    }
}
