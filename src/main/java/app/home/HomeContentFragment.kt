package app.home

import home.ContentAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import app.BaseFragment
import app.cards.AdapterFactory
import app.cards.AdapterFactory.AdapterKind.HOME
import categories.CategoryCallbacks
import categories.CategoryLoader
import categories.CategoryRequest
import categories.CategoryRequest.ContentRequestAction
import categories.CategoryRequest.ContentRequestAction.ADD
import categories.CategoryRequest.ContentRequestAction.REFRESH
import app.ui.binding.FragmentHomeContentBinding
import app.recycler.CardSizeDecoration
import app.recycler.EdgeSpacingDecoration
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import dialogs.MessageDialog
import types.CategoryType
import types.ContentsType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import events.ContentEvent
import app.util.GridLayoutUtils
import app.util.GridLayoutUtils.ImageAspect
import app.util.ScreenUtils
import app.util.ViewUtils
import items.ContentItem
import org.greenrobot.eventbus.ThreadMode
import paging.LoadMoreListener
import app.carousel.ChannelRefreshTask
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.net.ApiException
import app.recycler.RecyclerViewUtils
import java.util.concurrent.TimeUnit

class HomeContentFragment : BaseFragment(), LoadMoreListener, CategoryCallbacks {

    /**
     * The view binding of this fragment.
     *
     */
    private lateinit var binding: FragmentHomeContentBinding

    /**
     * The category presenter.
     *
     */
    private lateinit var presenter: CategoryLoader

    /**
     * The adapter showing the home contents.
     *
     */
    private lateinit var adapter: ContentAdapter

    /**
     * Adapter delegates manager responsible for creating multiple delegates for use by the
     * [ContentAdapter].
     *
     */
    private lateinit var delegatesManager: AdapterDelegatesManager<List<ContentItem>>

    /**
     * The category id.
     *
     */
    private var categoryId = -1

    /**
     * The category name.
     *
     */
    private var categoryName = ""

    /**
     * The category type.
     *
     */
    private lateinit var categoryType: CategoryType

    /**
     * The list of home contents.
     *
     */
    private var contents: ArrayList<ContentItem> = ArrayList()

    /**
     * The total number of contents in the category.
     *
     */
    private var totalContents = 0

    /**
     * The size of the grid items that should be displayed by the recycler view.
     *
     */
    private var itemType = ImageAspect.WIDE

    /**
     * The enumeration type of the requested home content.
     *
     */
    private var contentsType = ContentsType.MIXED

    /**
     * The last received notify event.
     *
     */
    private var lastNotifyEvent: ContentEvent? = null

    /**
     * Creates and shows new instances of the fragment containing all the required arguments.
     *
     */
    companion object {

        /**
         * The class name of this fragment.
         *
         */
        private val className = HomeContentFragment::class.java.name

        /**
         * Returns the class name of this fragment, which is also used as its fragment tag.
         *
         */
        fun getClassName(): String {
            return className
        }

        fun show(
            fragmentManager: FragmentManager, content: ArrayList<ContentItem>, slug: Int, categoryType: CategoryType,
            contentCount: Int, categoryName: String, itemType: ImageAspect, contentsType: ContentsType
        ) {
            newFragmentWithArguments(
                content, slug, categoryType, contentCount, categoryName, itemType, contentsType
            ).apply {
                // Replace the content frame with the fragment and add it to the back stack.
                fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).addToBackStack(null)
                    .replace(R.id.content_frame, this, getClassName())
                    .commit()
            }
        }

        private fun newFragmentWithArguments(
            contents: ArrayList<ContentItem>, categoryId: Int, categoryType: CategoryType,
            contentCount: Int, title: String, itemType: ImageAspect, contentsType: ContentsType
        ) = HomeContentFragment().apply {
            Bundle().apply {
                putSerializable("extra_content", contents)
                // The content list travels through the app's bundle bus instead of the arguments;
                // this key must match the one read in onViewCreated.
                App.getBundleBus().put("extra_home_content" + categoryId, this)
            }
            // These argument keys must match those read in onViewCreated.
            setArguments(Bundle().apply {
                putInt("category_id", categoryId)
                putInt("total_contents", contentCount)
                putString("category_name", title)
                putSerializable("item_type", itemType)
                putSerializable("category_type", categoryType)
                putSerializable("contents_type", contentsType)
            })
        }

    }

    /**
     * Sets up the recycler view for use.
     */
    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(getContext(), 1)
            // The column width is the second value of the computed pair; !! throws if it is null.
            setColumnWidth(
                (GridLayoutUtils.computeGridLayoutWithPadding(
                    requireContext(),
                    itemType,
                    R.dimen.grid_item_spacing,
                    R.dimen.grid_item_spacing, R.dimen.grid_item_spacing
                ).second!! as Number).toInt()
            )
            getResources().getDimensionPixelSize(R.dimen.grid_item_spacing).let {
                // Padding on start, top and bottom only; the end edge gets none.
                setPaddingRelative(it, it, 0, it)
            }
            for (i in itemDecorationCount - 1 downTo 0) {
                val decoration = getItemDecorationAt(i)
                if (decoration is CardSizeDecoration || decoration is EdgeSpacingDecoration) {
                    removeItemDecorationAt(i)
                }
            }
            // The decoration gets one more than the span count: 3 for SQUARE, 5 otherwise.
            addItemDecoration(
                CardSizeDecoration(
                    requireContext(), itemType, R.dimen.grid_item_spacing,
                    R.dimen.grid_item_spacing, R.dimen.grid_item_spacing, getSpanCount(itemType) + 1,
                )
            )
            addItemDecoration(EdgeSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)))
        }
    }

    override fun onCategoryRefresh(apiHomeCategory: ApiContentCategory) {}

    override fun onRootResponse(contentCategories: List<ApiContentCategory>) {}

    /**
     * Retrieves the columns span count for the desired item size.
     *
     * @param itemType The [ImageAspect] to be used to retrieve the simple span count for.
     * @return The column span count of the recycler view when using items of the given [itemType].
     */
    private fun getSpanCount(itemType: ImageAspect) = when (itemType) {
        // SQUARE uses two columns, every other aspect four.
        ImageAspect.SQUARE -> 2
        else -> 4
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Both arguments are ignored; the current category is reloaded.
     */
    override fun setupContent(categoryId: Int, bundle: Bundle?) {
        reloadContents()
    }

    /**
     * Handles the [ApiException] that occurred while performing the latest request.
     *
     * @param exception the error that occurred.
     */
    override fun onError(exception: ApiException) {
        binding.SwipeRefresh.let {
            // The indicator stops on every error, before any filtering.
            it.isRefreshing = false
            if ((isResumed() && isVisible()) && getActivity()?.isFinishing == false) {
                val errorCode = exception.errorCode
                // Error 36 never shows a dialog.
                if (errorCode != 36) {
                    // Errors 37 and 29 stay silent when they refer to the profileGuid argument.
                    if (errorCode == 37 || errorCode == 29) {
                        val details = exception.errorDetails
                        if ("profileGuid" == details?.argumentReference) {
                            return
                        }
                    }
                    // Special key codes are silent except 15; -22 is always silent.
                    if ((!ScreenUtils.isSpecialKeyCode(errorCode) || errorCode == 15) && errorCode != -22)
                        MessageDialog.showApiException(exception, getParentFragmentManager())
                }
            }
        }
    }

    /**
     * Stops the refreshing indicator of the swipe-to-refresh layout.
     */
    override fun onCompleted() {
        binding.SwipeRefresh.setRefreshing(false)
    }

    override fun onResume() {
        super.onResume()
        setTitleText(categoryName, null)
    }

    override fun onStart() {
        super.onStart()
        App.trackScreenName(getString(R.string.GaHomeContentList))
        // Registered here and unregistered in onStop, so events arrive only between these two calls.
        EventBus.getDefault().register(this)
    }

    /**
     * Reloads the contents within the current category.
     */
    private fun reloadContents() {
        // These three types are reloaded as a whole category by title; all others by id with 0 and
        // 50 as paging arguments.
        if (categoryType == CategoryType.RECENT_RECORDINGS || categoryType == CategoryType.LAST_WATCHED || categoryType == CategoryType.RENTED_CONTENT) {
            presenter.loadCategory(
                ApiContentCategory().apply {
                    type = categoryType
                    name = categoryName
                    requestAction = REFRESH
                })
        } else
            presenter.loadContents(categoryId, 0, 50, 0, REFRESH)
    }

    override fun onCategoryUpdated(apiHomeCategory: ApiContentCategory, action: ContentRequestAction?) {
        // REFRESH replaces the contents, ADD appends, and any other or null action is ignored.
        if (action == REFRESH) adapter.setItems(apiHomeCategory.responseData)
        else if (action == ADD) adapter.addItems(apiHomeCategory.responseData)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = CategoryRequest(this)

        // Read the fragment arguments.
        categoryId = getArguments()?.getInt("category_id")!!

        categoryName = getArguments()?.getString("category_name") ?: ""
        // These casts throw if the arguments lack the entries, so the fragment must be built
        // through newFragmentWithArguments.
        categoryType = getArguments()?.getSerializable("category_type") as CategoryType
        totalContents = getArguments()?.getInt("total_contents") ?: 0
        itemType = getArguments()?.getSerializable("item_type") as ImageAspect
        contentsType = getArguments()?.getSerializable("contents_type") as ContentsType

        // Fetch the list of content items for the adapter.
        contents.clear()

        ((App.getBundleBus().get("extra_home_content" + categoryId) as Bundle?)?.getSerializable("extra_content") as? ArrayList<ContentItem>)
            ?.let { contents.addAll(it) }

        // Initialize the recycler view & and its grid layout.
        setupRecyclerView()

        // Initialize the adapter delegate for displaying the content cards.
        delegatesManager = AdapterFactory.buildAdapterManager(HOME
        ) { _, item, view -> AdapterFactory.openItem(requireActivity(), item!!, view) }

        // Bind the recycler view to the home content adapter.
        adapter = ContentAdapter(
            contents, categoryId, totalContents, 0, categoryName, delegatesManager,
            this, itemType,
        )
        // The delegates manager and the recycler layout must exist before the adapter is created
        // and attached.
        binding.recyclerView.adapter = adapter

        // Schedule a refresh of the recycler view after one minute.
        val refreshInterval = TimeUnit.MINUTES.toMillis(1L)
        // Posted once with a one-minute delay (60000 ms), handing the task that same interval.
        binding.recyclerView.postDelayed(
            ChannelRefreshTask(binding.recyclerView, refreshInterval), refreshInterval
        )

        // Setup and enable the swipe-to-refresh mechanism.
        binding.SwipeRefresh.apply {
            ViewUtils.setupSwipeRefresh(this)
            setOnRefreshListener {
                // The pull is tracked before the reload starts.
                App.trackPullToRefresh(R.string.GaActionPullToRefresh)
                reloadContents()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The grid is recomputed after a configuration change because column width depends on the
        // screen.
        RecyclerViewUtils.updateRecyclerLayout(binding.recyclerView)
        setupRecyclerView()
    }

    /**
     * The second bound is skip + 10, e.g. 50 gives 60; results are appended; a non-Int contentId
     * throws.
     */
    override fun onLoadMore(contentId: Any, skip: Int, take: Int) =
        presenter.loadContents(contentId as Int, skip, skip + 10, 0, ADD)

    override fun onLoading(loading: Boolean) = binding.SwipeRefresh.setRefreshing(loading)

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onNotifyEvent(event: ContentEvent?) {
        // A sticky event can be redelivered on each registration; an equal repeat is ignored to
        // avoid a redundant reload.
        if (lastNotifyEvent == event) return
        lastNotifyEvent = event
        reloadContents()
    }

}
