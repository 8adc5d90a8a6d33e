/*
 * Builds a vertical list for the PVR portal: row 0 always shows the recording quota, and every
 * other row shows a titled horizontal list of content items taken from the sections map by
 * position. For each section id the adapter keeps a child ItemAdapter, a SnapHelper and a saved
 * layout state. The adapter and snap helper are made at construction or in addSection and reused
 * on bind. The layout state is saved when a row is recycled and restored the next time that
 * section is bound. All child lists share one RecycledViewPool, item taps open the item through
 * AdapterFactory in pvr_content_frame, and the section button hands the section to
 * OnSeeAllClickListener.
 */
package pvr.portal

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
import listeners.BookmarkClickListener
import items.ContentItem
import app.recycler.CardSizeDecoration
import app.settings.ClientInfo
import app.settings.UserSession
import app.util.CenterSnapHelper
import app.util.GridLayoutUtils
import app.util.GridLayoutUtils.ImageAspect
import app.util.PageSnapHelper
import app.util.ScreenUtils2
import app.util.ViewUtils
import com.google.android.material.button.MaterialButton
import dialogs.MessageDialog
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.pvr.views.QuotaGraph

/**
 * The sections map is shared with addSection and clearSections, so its insertion order is the row
 * order on screen.
 */
class PvrPortalAdapter(
    val activity: FragmentActivity,
    private val fragmentManager: FragmentManager,
    private var sections: LinkedHashMap<String, ArrayList<ContentItem>>,
    private var onSeeAllClickListener: OnSeeAllClickListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_QUOTA = 1
        private const val VIEW_TYPE_SCHEDULES = 2
        private const val VIEW_TYPE_SECTION = 3
        private const val VIEW_TYPE_OTHER_ALBUMS = 4
    }

    /**
     * Holds the horizontal scroll state per section id, saved in onViewRecycled and read in
     * SectionViewHolder.bind. clearSections leaves it alone, so a section added again under the
     * same id gets its old scroll position back.
     */
    private val layoutManagerState = mutableMapOf<String, Parcelable?>()
    private val sectionAdapters = mutableMapOf<String, ItemAdapter<ContentItem>>()
    private val snapHelpers = mutableMapOf<String, SnapHelper>()

    /**
     * One pool for every child list, so item views released by one row can be reused by another
     * row.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * The same listener object goes to every section adapter, so all sections open items the same
     * way.
     */
    private val itemClickListener = BookmarkClickListener { _, item, view ->
        AdapterFactory.openItem(
            activity,
            fragmentManager,
            R.id.pvr_content_frame,
            item,
            view
        )
    }

    private fun createSectionAdapter(items: ArrayList<ContentItem>): ItemAdapter<ContentItem> {
        return ItemAdapter(
            items,
            AdapterFactory.buildAdapterManager(
                AdapterFactory.AdapterKind.PVR_PORTAL, itemClickListener
            )
        )
    }

    private fun createSnapHelper(): SnapHelper {
        // In right-to-left layouts the snap gravity flips to END, so items line up with the
        // reading start edge.
        val direction = if (ViewUtils.isRtl()) Gravity.END else Gravity.START
        val contentRowSpacing =
            activity.resources.getDimensionPixelSize(R.dimen.space_content_row)

        // The row spacing is passed in pixels. The returned object is what each section row
        // attaches as its snap helper in bind.
        return GridLayoutUtils.createLayoutManager(direction, contentRowSpacing)
    }

    init {
        setHasStableIds(true)
        // Raises the shared pool's cap for view type 3 to 24 spare views.
        recycledViewPool.setMaxRecycledViews(3, 24)

        // One adapter and one snap helper are made per initial section, so bind finds them ready.
        sections.forEach { (sectionId, items) ->
            sectionAdapters[sectionId] = createSectionAdapter(items)
            snapHelpers[sectionId] = createSnapHelper()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SectionViewHolder) {
            val recyclerView = holder.recyclerView

            // Saved before the adapter is detached, because the state is keyed by the section id
            // the holder was last bound to.
            layoutManagerState[holder.sectionId] =
                recyclerView.layoutManager?.onSaveInstanceState()

            // Detaching the adapter removes the child views and recycles them into the shared
            // pool, so other rows can reuse them.
            recyclerView.adapter = null
        }
        super.onViewRecycled(holder)
    }

    /**
     * A new id is added at the end of the map. An existing id keeps its place but gets a fresh
     * adapter and snap helper. Nothing is notified here, so the list shows the change only after a
     * later notify call.
     */
    fun addSection(sectionId: String, items: ArrayList<ContentItem>) {
        sections[sectionId] = items
        sectionAdapters[sectionId] = createSectionAdapter(items)
        snapHelpers[sectionId] = createSnapHelper()
    }

    fun clearSections() {
        sectionAdapters.values.forEach { it.release() }
        sectionAdapters.clear()
        // Attaching null takes each helper off its RecyclerView before the map is dropped.
        snapHelpers.values.forEach { it.attachToRecyclerView(null) }
        snapHelpers.clear()
        sections.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Keys are copied to an array on every call, so the lookup costs grow with the section count.
     */
    override fun getItemId(position: Int): Long {
        // The id comes from the section key, so each section keeps one id while its items change.
        return sections.keys.toTypedArray()[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The first row always shows the recording quota
        if (position == 0)
            return VIEW_TYPE_QUOTA

        // Walks the map in order to find the entry at this position. "schedules" and
        // "other_albums" get their own view types, but onCreateViewHolder builds the same row for
        // both, so the types only separate the outer pool's buckets.
        for ((index, entry) in sections.entries.withIndex()) {
            if (index == position) {
                return when (entry.key) {
                    "schedules" -> VIEW_TYPE_SCHEDULES
                    "other_albums" -> VIEW_TYPE_OTHER_ALBUMS
                    else -> VIEW_TYPE_SECTION
                }
            }
        }

        // Reached only when the position is past the last section.
        return VIEW_TYPE_SECTION
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuotaViewHolder) {
            holder.bind()
        } else if (holder is SectionViewHolder) {
            // The position indexes the map directly. Position 0 always gets a QuotaViewHolder, so
            // the first map entry never reaches this branch.
            val sectionId = sections.keys.toTypedArray()[position]
            val items = sections.values.toTypedArray()[position]
            holder.bind(sectionId, items)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)

        return if (viewType == VIEW_TYPE_QUOTA) {
            val view = inflater.inflate(R.layout.list_item_pvr_quota, parent, false)
            QuotaViewHolder(view)
        } else {
            // Every view type except quota, including schedules and other albums, uses the same
            // category row layout.
            val view = inflater.inflate(R.layout.item_recycler_category, parent, false)
            SectionViewHolder(view)
        }
    }

    interface OnSeeAllClickListener {
        fun onSeeAllClicked(sectionId: String, items: ArrayList<ContentItem>)
    }

    private inner class QuotaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private var imageInfo = itemView.findViewById<View>(R.id.image_info)
        private var buttonInfo = itemView.findViewById<View>(R.id.button_info)
        private var quotaGraph: QuotaGraph = itemView.findViewById(R.id.quotaGraph)
        private var currentlyUsingTitle: TextView = itemView.findViewById(R.id.CurrentlyUsingTitle)
        private var consumptionText: TextView = itemView.findViewById(R.id.ConsumptionText)

        /**
         * Called on every bind, so listeners and visibility are reset each time the row is reused.
         */
        fun bind() {
            imageInfo.setOnClickListener(this)
            buttonInfo.setOnClickListener(this)

            // Only one of the two info views is visible: the image on large screens, the button
            // elsewhere.
            if (ScreenUtils2.isLargeScreen(activity)) {
                imageInfo?.visibility = View.VISIBLE
                buttonInfo?.visibility = View.GONE
            } else {
                imageInfo?.visibility = View.GONE
                buttonInfo?.visibility = View.VISIBLE
            }

            currentlyUsingTitle.text = String.format("%s:", activity.getString(R.string.CurrentlyUsing))

            // The used share of the total becomes an arc in degrees. For example, total 500 and
            // free 125 give 375 / 500 × 360 = 270. When both are 0 the result is NaN, and toInt
            // turns it into 0.
            quotaGraph.setDegrees(
                ((ClientInfo.getSpaceTotal() - ClientInfo.getSpaceFree().toDouble()) / ClientInfo.getSpaceTotal().toDouble() * 360).toInt()
            )

            // The value is capped only from above, at the total. Total 500 and free 100 give 400.
            val spaceUsed = (ClientInfo.getSpaceTotal() - ClientInfo.getSpaceFree().toLong())
                .coerceAtMost(ClientInfo.getSpaceTotal().toLong())

            // The string resource holds literal ${spaceUsed} and ${spaceTotal} markers, and plain
            // text replacement fills them in.
            consumptionText.text = activity.getString(R.string.TotalSpaceUsed)
                .replace("\${spaceUsed}", ScreenUtils2.getUserFriendlySize(spaceUsed, 1))
                .replace(
                    "\${spaceTotal}",
                    ScreenUtils2.getUserFriendlySize(ClientInfo.getSpaceTotal().toLong(), 0)
                )
        }

        override fun onClick(v: View) {
            App.trackScreenName(activity.getString(R.string.GaPvrQuotaInfo))
            // Shows a message dialog for code -303 through the activity's own fragment manager.
            MessageDialog.showCodeOnly(
                activity.supportFragmentManager,
                -303
            )
        }
    }

    private inner class SectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Left public so onViewRecycled can save this list's layout state and detach its adapter.
         */
        var recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        private var titleText: TextView = itemView.findViewById(R.id.textSectionTitle)
        private var titleLayout: View = itemView.findViewById(R.id.layoutTitle)
        private var actionButton: MaterialButton = itemView.findViewById(R.id.buttonSectionAction)
        /**
         * Each holder owns one horizontal LinearLayoutManager, reused across every section it is
         * bound to.
         */
        private val layoutManager: LinearLayoutManager

        private val spacing: Float
        private val columnWidth: Int
        private val itemWidth: Float

        private lateinit var itemType: ImageAspect
        /**
         * Set in bind. onViewRecycled and onClick read it, so both expect the holder to have been
         * bound first.
         */
        lateinit var sectionId: String
        lateinit var adapterItems: ArrayList<ContentItem>

        init {
            actionButton.setOnClickListener(this)
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            spacing = activity.resources.getDimension(R.dimen.space_content_row)

            // Screen width minus the row spacing on both sides. For example, 1080 px with 16 px
            // spacing gives 1048, and that value sizes every card decoration.
            val screenWidth =
                (ScreenUtils2.getScreenSize(activity, false).first.toInt() - 2 * spacing).toInt()
            columnWidth = screenWidth
            itemWidth = ScreenUtils2.getItemWidth(activity, columnWidth)

            titleLayout.setPadding(
                spacing.toInt(),
                titleLayout.paddingTop,
                spacing.toInt(),
                titleLayout.paddingBottom
            )
            titleLayout.visibility = View.VISIBLE
        }

        /**
         * other_albums cards are square with 2 visible columns. All other sections use wide cards
         * with 4 visible columns. The aspect choice must stay in step with itemTypeFor.
         */
        private fun createItemDecoration(sectionId: String): CardSizeDecoration {
            val itemType: ImageAspect
            val visibleColumns: Int

            if (sectionId == "other_albums") {
                itemType = ImageAspect.SQUARE
                visibleColumns = 2
            } else {
                itemType = ImageAspect.WIDE
                visibleColumns = 4
            }

            return ItemDecorations.createItemSizeDecoration(
                activity,
                itemType,
                columnWidth,
                R.dimen.space_content_row,
                R.dimen.grid_item_spacing,
                visibleColumns,
            )
        }

        private fun itemTypeFor(sectionId: String): ImageAspect {
            return if (sectionId == "other_albums") ImageAspect.SQUARE else ImageAspect.WIDE
        }

        fun bind(sectionId: String, items: ArrayList<ContentItem>) {
            itemType = itemTypeFor(sectionId)

            this.sectionId = sectionId
            this.adapterItems = items

            // Cards that fit on one page. It drives both prefetching and whether the see-all
            // button appears.
            val itemsPerPage = GridLayoutUtils.getColumnCount(itemType, itemWidth)

            recyclerView.setRecycledViewPool(recycledViewPool)
            layoutManager.initialPrefetchItemCount = itemsPerPage + 2
            // SnapHelper.attachToRecyclerView throws if the view already has an OnFlingListener,
            // so any listener left by an earlier section's helper is cleared first.
            recyclerView.onFlingListener = null
            recyclerView.stopScroll()
            // Detaching first pulls the helper off any other recycled row that still holds it, so
            // it only ever serves this list.
            snapHelpers[sectionId]?.attachToRecyclerView(null)
            snapHelpers[sectionId]?.attachToRecyclerView(recyclerView)

            // Fixed ids get string resources, and any other id is looked up as an album. An
            // unknown album leaves the title empty.
            val title: String? = when (sectionId) {
                "other_albums" -> activity.getString(R.string.Albums)
                "schedules" -> activity.getString(R.string.ScheduledRecordings)
                "recent_recordings" -> activity.getString(R.string.RecentRecordings)
                else -> UserSession.findAlbum(sectionId)?.name
            }

            titleText.text = title
            // With 4 cards per page, a section of 5 items shows the button and a section of 4
            // hides it.
            actionButton.visibility = if (items.size > itemsPerPage) View.VISIBLE else View.GONE

            recyclerView.layoutManager = layoutManager

            // Falls back to a new adapter when the id has none, for example when the section was
            // never made through init or addSection.
            var adapter = sectionAdapters[sectionId]
            if (adapter == null) {
                adapter = createSectionAdapter(items)
                sectionAdapters[sectionId] = adapter
            }

            // Old decorations are removed first, so rebinding does not stack spacing or size rules
            // from earlier sections.
            RecyclerViewUtils.removeItemDecorations(recyclerView)
            recyclerView.addItemDecoration(
                ItemDecorations.createEdgeSpacingDecoration(
                    activity.resources.getDimensionPixelSize(
                        R.dimen.space_content_row
                    )
                )
            )
            recyclerView.addItemDecoration(
                ItemDecorations.createItemSpacingDecoration(
                    activity.resources.getDimensionPixelSize(
                        R.dimen.grid_item_spacing
                    )
                )
            )
            recyclerView.addItemDecoration(createItemDecoration(sectionId))
            recyclerView.adapter = adapter

            // A saved scroll position wins. Otherwise a non-empty list is aligned to its snap
            // target straight away. The return when no helper exists only skips this alignment,
            // because it is the last step of bind.
            val state = layoutManagerState[sectionId]
            if (state != null) {
                layoutManager.onRestoreInstanceState(state)
            } else if ((recyclerView.adapter?.itemCount ?: 0) > 0) {
                val snapHelper = snapHelpers[sectionId] ?: return

                when (snapHelper) {
                    is PageSnapHelper ->
                        snapHelper.snapToNearestView(false)

                    is CenterSnapHelper ->
                        snapHelper.snapToNearestView(false, true)

                    // Default: try computing distance via snap view (fallback for unknown helpers)
                    else -> {
                        val snapView = snapHelper.findSnapView(layoutManager)
                        if (snapView != null) {
                            // Despite its name, this is an x/y pixel distance to the snap point,
                            // not an adapter position.
                            val targetPosition = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                            if (targetPosition != null) {
                                recyclerView.scrollBy(targetPosition[0], targetPosition[1])
                            }
                        }
                    }
                }
            }
        }

        /**
         * Passes the bound section's full item list, not only the cards that are visible.
         */
        override fun onClick(v: View) {
            onSeeAllClickListener.onSeeAllClicked(sectionId, adapterItems)
        }
    }
}
