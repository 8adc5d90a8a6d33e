/*
 * Base class for grid screens that load remote content into a RecyclerView with pull-to-refresh.
 * Subclasses supply the adapter, the load in reload, the cache key used for screen tracking, the
 * request URL used as the title, and the success handling. Load results arrive through
 * ResultCallback and are dropped once the view or the context is gone. The fragment is registered
 * with EventBus from onStart to onStop. A sticky ContentEvent posted while the fragment is stopped
 * is delivered on the next start and triggers a reload, while a RestrictedEvent redraws the
 * adapter. setupGrid sets column width and spacing decorations and runs again on each
 * configuration change.
 */
package app.list

import app.cards.ItemAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.BaseFragment
import app.recycler.CardSizeDecoration
import app.recycler.EdgeSpacingDecoration
import app.ui.binding.FragmentHomeContentBinding
import app.util.GridLayoutUtils
import app.util.ViewUtils
import asynctask.Result2
import asynctask.ResultCallback
import dialogs.MessageDialog
import events.ContentEvent
import items.ContentItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.RestrictedEvent
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiResponse
import tv.perception.android.views.recyclerview.AutofitRecyclerView
import app.recycler.RecyclerViewUtils

abstract class BaseListFragment<T> : BaseFragment(),
    ResultCallback<ApiResponse> {
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks use this field directly to
     * test whether a view exists.
     */
    private var binding: FragmentHomeContentBinding? = null
    /**
     * Records the last onLoading value even when no view exists, so isLoading stays accurate.
     */
    private var loading = false
    /**
     * Assigned in onViewCreated, which runs before onStart registers for events, so
     * onRestrictedEvent finds it set.
     */
    open lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    override val scrollableView: View?
        get() = getBinding().recyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeContentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupContent(position: Int, savedInstanceState: Bundle?) {
        reload()
    }

    override fun showHome() {
        super.showHome()
        // The title text is the subclass's request URL.
        setTitleText(getRequestUrl(), null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is reset each time the screen returns.
        showHome()
    }

    /**
     * Null when the adapter is not an ItemAdapter; the ContentItem type argument cannot be checked
     * at runtime.
     */
    protected val typedAdapter: ItemAdapter<ContentItem>?
        get() = adapter as? ItemAdapter<ContentItem>

    /**
     * Throws when called before onCreateView or after onDestroyView; callbacks that may run outside that
     * window check binding first.
     */
    protected fun getBinding(): FragmentHomeContentBinding {
        return binding!!
    }

    override fun onStart() {
        super.onStart()
        // Each start is tracked under the subclass's cache key.
        App.trackScreenName(getCacheKey())
        EventBus.getDefault().register(this)
    }

    /**
     * The default of 5 is passed only to CardSizeDecoration.
     */
    open fun getSpanCount(): Int {
        return 5
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This aspect feeds both the column-width computation and CardSizeDecoration.
     */
    open fun getLayoutMode(): GridLayoutUtils.ImageAspect = GridLayoutUtils.ImageAspect.WIDE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = createAdapter()
        getBinding().recyclerView.setAdapter(adapter)
        setupGrid()
        ViewUtils.styleRefreshLayout(getBinding().SwipeRefresh)
        getBinding().SwipeRefresh.setOnRefreshListener { this.reload() }
    }

    protected fun hideEmptyView() {
        getBinding().emptyContainer.setVisibility(View.GONE)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout and decorations are rebuilt for the new configuration without reloading the data.
        RecyclerViewUtils.updateRecyclerLayout(getBinding().recyclerView)
        setupGrid()
    }

    override fun onError(result: Result2.Error<out ApiResponse>) {
        // Results can arrive after the view is gone, so nothing is shown unless both binding and
        // getContext() are present.
        if ((binding != null) && (getContext() != null)) {
            // An errorType of 0 goes to getParentFragmentManager().popBackStack() instead of an error dialog.
            if (result.value.errorType == 0) {
                getParentFragmentManager().popBackStack()
            } else {
                MessageDialog.showFragmentError(getParentFragmentManager(), this, result.value)
            }
        }
    }

    override fun onLoading(loading: Boolean) {
        // Stored before the view check so the flag is kept even when the refresh indicator cannot
        // be updated.
        this.loading = loading
        if ((binding != null) && (getContext() != null)) {
            getBinding().SwipeRefresh.setRefreshing(loading)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onNotifyEvent(notifyEvent: ContentEvent?) {
        // A sticky event is redelivered on each register in onStart; removing it first makes one event
        // cause one reload.
        EventBus.getDefault().removeStickyEvent(ContentEvent::class.java)
        reload()
    }

    @Subscribe
    fun onRestrictedEvent(event: RestrictedEvent?) {
        // A restriction change redraws every row from existing data, without a reload.
        if (event != null) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onSuccess(result: Result2.Success<out ApiResponse>) {
        if ((binding != null) && (getContext() != null)) {
            handleSuccess(result)
        }
    }

    protected val isLoading: Boolean
        protected get() = loading

    open fun setupGrid() {
        val recyclerView: AutofitRecyclerView = getBinding().recyclerView
        // Starts with one span; the column width is applied to the AutofitRecyclerView next.
        recyclerView.setLayoutManager(GridLayoutManager(getContext(), 1))
        val gridLayout = GridLayoutUtils.computeGridLayoutWithPadding(
            requireContext(), getLayoutMode(),
            R.dimen.grid_item_spacing, R.dimen.grid_item_spacing, R.dimen.grid_item_spacing
        )
        // Throws if the computed layout has no second value.
        recyclerView.setColumnWidth(
            gridLayout.second!!
        )
        val spacing: Int =
            getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)
        // Start, top and bottom padding are one grid spacing each, and end padding is zero.
        recyclerView.setPaddingRelative(spacing, spacing, 0, spacing)
        // Walks from the last index down so that removing index i does not shift indices still to
        // visit. For example, with [A, Card, Edge], i=2 removes Edge, i=1 removes Card and i=0
        // keeps A. This keeps repeated setupGrid calls from stacking decorations.
        for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
            val decoration = recyclerView.getItemDecorationAt(i)
            if (decoration is CardSizeDecoration || decoration is EdgeSpacingDecoration) {
                recyclerView.removeItemDecorationAt(i)
            }
        }
        recyclerView.addItemDecoration(
            CardSizeDecoration(
                requireContext(), getLayoutMode(),
                R.dimen.grid_item_spacing, R.dimen.grid_item_spacing, R.dimen.grid_item_spacing,
                getSpanCount()
            )
        )
        recyclerView.addItemDecoration(
            EdgeSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)
            )
        )
    }

    abstract fun getCacheKey(): String?

    abstract fun getRequestUrl(): String?

    abstract fun handleSuccess(result: Result2.Success<out ApiResponse>)

    abstract fun getItems(): List<T>

    abstract fun reload()

    abstract fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>

    /**
     * The empty container stays visible until hideEmptyView is called.
     */
    protected fun showEmptyView(text: String, iconResource: Int) {
        getBinding().emptyContainer.setVisibility(View.VISIBLE)
        getBinding().emptyText.setText(text)
        getBinding().emptyImage.setImageResource(iconResource)
    }
}
