/*
 * Shows one VOD category either as a five-span grid of items or as a vertical list of subcategory
 * sections, picked from the category's own flags. The category comes in as a serialized fragment
 * argument. onViewCreated calls reload, which clears the held response and the adapter and asks
 * the view model for a refresh; handleSuccess then feeds each response into whichever adapter
 * createAdapter built. A null vodResponse means the next success is the first page, so only that
 * page is copied into the category. Paging comes back through onLoadMore, and "see all" on a
 * section opens a new instance for that subcategory.
 */
package ui

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.AdapterFactory
import app.list.BaseListFragment
import app.requests.ContentRequests
import app.util.GridLayoutUtils
import app.util.Logger
import asynctask.Result2
import dialogs.MessageDialog
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import items.ContentItem
import app.adapter.BaseContentAdapter
import paging.LoadMoreListener
import tv.perception.android.elshasha.R
import tv.perception.android.model.vod.VodCategory
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.VodResponse

class VodContentListFragment : BaseListFragment<ContentItem>(), VodCategoryAdapter.OnSeeAllClickedListener, LoadMoreListener {

    /**
     * Read from the arguments in onCreate. The first page's subcategories, contents and total are
     * written into it, and getItems reads them back.
     */
    private lateinit var vodCategory: VodCategory
    /**
     * Last successful response. It is null before any load and after reload or onError, which
     * makes the next success count as the first page.
     */
    private var vodResponse: VodResponse? = null

    private enum class LayoutMode {
        GRID,
        SECTIONS
    }

    /**
     * Series-list categories always use the grid, even when they have subcategories. Only
     * non-series categories with subcategories get sections. For example, a series list with three
     * subcategories gives GRID, and getItems then returns those subcategories as the grid items.
     */
    private fun resolveLayoutMode(): LayoutMode {
        return if (vodCategory.isSeriesListCategory()) {
            LayoutMode.GRID
        } else if (vodCategory.hasSubcategories()) {
            LayoutMode.SECTIONS
        } else {
            LayoutMode.GRID
        }
    }

    /**
     * Built when the fragment is constructed, with the fragment's lifecycleScope and the fragment
     * itself passed in.
     */
    private val presenter = VodContentListViewModel(ContentRequests(), lifecycleScope, this)

    companion object {
        private const val EXTRA_VOD_CATEGORY = "extra_vod_category"

        fun newInstance(category: VodCategory): VodContentListFragment =
            VodContentListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_VOD_CATEGORY, category)
                }
            }

        // A restricted category is not opened: a MessageDialog carrying the category is shown
        // instead. Otherwise the fragment replaces content_frame with fade animations and goes on
        // the back stack, so Back returns to the previous screen.
        fun show(
            fragmentManager: FragmentManager,
            category: VodCategory
        ) {
            if (category.isRestricted()) {
                MessageDialog.showDialogWithData(
                    fragmentManager,
                    null,
                    501,
                    null,
                    null,
                    category
                )
                return
            }
            fragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
                .addToBackStack(null)
                .replace(
                    R.id.content_frame,
                    newInstance(category)
                )
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // API 33 and later use the typed getSerializable, and older versions use the untyped call
        // with a safe cast. The !! throws if the argument is missing or of the wrong type, so
        // instances must come from newInstance.
        vodCategory = (if (Build.VERSION.SDK_INT >= 33) {
            args.getSerializable(EXTRA_VOD_CATEGORY, VodCategory::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable(EXTRA_VOD_CATEGORY) as? VodCategory
        })!!
    }

    override fun handleSuccess(result: Result2.Success<out ApiResponse>) {
        val response = result.value
        if (response is VodResponse) {
            Logger.log("[VOD][ContentList] doOnSuccess: prepare data")
            // This must be read before vodResponse is overwritten on the next line.
            val isFirstPage = vodResponse == null
            vodResponse = response
            // Only the first page is stored in the category, so getItems reflects the initial
            // data; later pages go only to the adapter.
            if (isFirstPage) {
                vodCategory.setSubcategories(response.getSubcategories())
                vodCategory.setContentList(response.getContents())
                vodCategory.setTotalContents(response.getTotalContents())
            }

            // Main adapter (grid mode or series list)
            val mainAdapter = adapter as? BaseContentAdapter
            // Grid mode: a series list appends the response's subcategories as items, and any
            // other category appends its contents. Both get the total first.
            if (mainAdapter != null) {
                mainAdapter.setTotalContents(response.getTotalContents())
                if (vodCategory.isSeriesListCategory()) {
                    response.getSubcategories()?.let { mainAdapter.addItems(it) }
                } else {
                    response.getContents()?.let { mainAdapter.addItems(it) }
                }
            }

            // Sections adapter (sectioned mode)
            val sectionsAdapter = adapter as? VodCategoryAdapter
            // Sections mode: a response for a section already shown that has contents updates that
            // section's row. For example, a load-more for one section returning 20 items goes to
            // updateCategoryItems. Any other response, such as a first page with empty contents,
            // appends its subcategories as new sections.
            if (sectionsAdapter != null) {
                val categoryId = response.getVodCategoryId()
                if (sectionsAdapter.containsCategory(categoryId) && !response.getContents().isNullOrEmpty()) {
                    sectionsAdapter.updateCategoryItems(
                        categoryId!!,
                        response.getContents(),
                        response.getTotalContents()
                    )
                } else {
                    response.getSubcategories()?.forEach { subcategory ->
                        sectionsAdapter.addCategory(subcategory)
                    }
                }
            }
        } else {
            Logger.log("[VOD][ContentList] doOnSuccess: result is not an instance of VodResponse")
        }
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val layoutMode = resolveLayoutMode()
        return if (layoutMode == LayoutMode.GRID) {
            BaseContentAdapter(
                getItems(),
                vodCategory.getId(),
                vodCategory.getTotalContents(),
                0,
                vodCategory.getName(),
                buildAdapterManager(),
                this@VodContentListFragment
            )
        } else {
            // If getItems does not return an ArrayList, the sections adapter starts with an empty
            // list.
            VodCategoryAdapter(
                requireActivity(),
                getItems() as? ArrayList<VodCategory> ?: ArrayList<VodCategory>(),
                this@VodContentListFragment,
                this@VodContentListFragment
            ) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        }
    }

    /**
     * Zero in sections mode, where setupGrid installs a LinearLayoutManager instead of the grid.
     */
    override fun getSpanCount(): Int =
        if (resolveLayoutMode() == LayoutMode.GRID) 5 else 0

    /**
     * Mirrors resolveLayoutMode: subcategories for series lists and sectioned categories, contents
     * otherwise. A null list becomes an empty one.
     */
    override fun getItems(): List<ContentItem> {
        val list = if (vodCategory.isSeriesListCategory()) {
            vodCategory.getSubcategories()
        } else if (vodCategory.hasSubcategories()) {
            vodCategory.getSubcategories()
        } else {
            vodCategory.getContentList()
        }
        return list ?: ArrayList()
    }

    override fun onStop() {
        super.onStop()
        // Clears the swipe-refresh indicator so it is not left spinning when the fragment becomes
        // visible again.
        getBinding().SwipeRefresh.isRefreshing = false
    }

    override fun getLayoutMode(): GridLayoutUtils.ImageAspect = GridLayoutUtils.ImageAspect.NARROW

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If a response is already held, for example when the view is recreated after back
        // navigation, the data is not reloaded.
        if (vodResponse == null) {
            reload()
        }
    }

    /**
     * The category name serves as the request URL, or "" when the name is null.
     */
    override fun getRequestUrl(): String = vodCategory.getName() ?: ""

    override fun getCacheKey(): String = getString(R.string.GaVodContentList)

    override fun onError(result: Result2.Error<out ApiResponse>) {
        super.onError(result)
        // Resetting this makes the next success rebuild the category as a first page.
        vodResponse = null
    }

    override fun reload() {
        Logger.log("[VOD][ContentList] refreshData isLoading=${isLoading}")
        // Reloads during an in-flight load are ignored, so the held response is not cleared
        // mid-request.
        if (isLoading) {
            return
        }
        // Clears the response and releases whichever adapter type is in use before requesting
        // fresh data.
        vodResponse = null
        (adapter as? BaseContentAdapter)?.release()
        (adapter as? VodCategoryAdapter)?.release()
        presenter.refreshVodCategory(vodCategory)
    }

    override fun onLoadMore(
        id: Any?,
        fromIndex: Int,
        size: Int
    ) {
        Logger.log("[VOD][ContentList] onLoadMoreContent: fromIndex=$fromIndex")
        // Only String ids are accepted. The flag is true for every category except series lists,
        // which matches handleSuccess appending contents for those and subcategories for series
        // lists.
        if (id is String) {
            presenter.loadVodCategory(
                id,
                !vodCategory.isSeriesListCategory(),
                fromIndex
            )
        } else {
            Logger.log("[VOD][ContentList] onLoadMoreContent: error, id is not String")
        }
    }

    override fun setupGrid() {
        if (resolveLayoutMode() == LayoutMode.GRID) {
            super.setupGrid()
        } else {
            // Sections are rows in a vertical list; nested scrolling is enabled and up to four
            // off-screen rows are kept in the view cache.
            getBinding().recyclerView.apply {
                layoutManager = LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.VERTICAL,
                    false
                )
                isNestedScrollingEnabled = true
                setItemViewCacheSize(4)
            }
        }
    }

    fun buildAdapterManager(): AdapterDelegatesManager<List<ContentItem>> {
        // Grid mode gets factory delegates wired to onGridItemClick. Sections mode gets an empty
        // manager, since VodCategoryAdapter is built without it.
        return if (resolveLayoutMode() == LayoutMode.GRID) {
            AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.VOD_CATEGORY) { position, item, view ->
                onGridItemClick(this, position, item, view)
            }
        } else {
            AdapterDelegatesManager<List<ContentItem>>()
        }
    }

    private fun onGridItemClick(fragment: VodContentListFragment, position: Int, item: Any, view: View) {
        // Opens the clicked item into pvr_content_frame through the parent fragment manager.
        AdapterFactory.openItem(fragment.requireActivity(), fragment.parentFragmentManager, R.id.pvr_content_frame, item, view)
    }

    override fun onSeeAllClicked(category: VodCategory) {
        Logger.log("[VOD][ContentList] onSeeAllClicked: category=${category.getName()}")
        // Goes through show, so the restriction check also applies to subcategories.
        show(
            parentFragmentManager,
            VodCategory(category)
        )
    }
}
