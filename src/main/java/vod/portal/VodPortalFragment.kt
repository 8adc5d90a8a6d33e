/*
 * Hosts the VOD home screen: a vertical list of category rows filled by VodPortalViewModel, with
 * category screens stacked over it in the fragment's own child fragment manager. The view model
 * reports back through the listener callbacks onCategoriesLoaded, onLoading and onError. These
 * callbacks check that the view still exists, because the fragment stays registered on the
 * EventBus from attach to detach and a load can finish after the view is gone. Pull-to-refresh,
 * locale changes and content events all lead to refreshVodPortalData, and periodic refresh runs
 * only between onResume and onPause. The companion methods rebuild a path of nested categories
 * either in a portal already shown in content_frame or, through intent extras, in a newly started
 * activity whose portal replays the path in onStart.
 */
package vod.portal

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.BaseFragment
import app.HomeActivity
import app.home.HomeContentFragment
import app.mycontent.MyContentFragment
import app.mycontent.MyContentManager
import app.requests.ContentRequests
import app.ui.binding.VodPortalBinding
import app.util.GridLayoutUtils.ImageAspect
import app.util.ViewUtils
import asynctask.Result2
import dialogs.MessageDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import items.ContentItem
import paging.LoadMoreListener
import events.RestrictedEvent
import org.greenrobot.eventbus.ThreadMode
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.model.Promotion
import tv.perception.android.model.vod.VodCategory
import tv.perception.android.model.vod.VodCategoryPathItem
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiResponse
import tv.perception.android.views.bottomNavigation.BottomNavigationController
import tv.perception.clients.mobile.android.Harrow
import ui.LastWatchedFragment
import ui.VodContentListFragment
import types.CategoryType
import events.ContentEvent
import events.LocaleChangedEvent
import content.ContentFragment

/**
 * Fragment class that represents the VOD home screen.
 */
class VodPortalFragment : BaseFragment(), VodPortalViewModel.VodPortalListener, ContentFragment,
    VodPortalAdapter.OnSeeAllClickedListener, LoadMoreListener,
    FragmentManager.OnBackStackChangedListener, LayoutChangeListener {

    /**
     * Holds the binding only between onCreateView and onDestroyView and is null otherwise;
     * callbacks that may run without a view test this field, because binding throws when it is
     * null.
     */
    private var _binding: VodPortalBinding? = null
    private val binding get() = _binding!!

    /**
     * Built when the fragment is constructed, with the fragment's lifecycleScope, which lasts
     * until the fragment is destroyed rather than only its view, and with this fragment as the
     * listener that receives results.
     */
    private val presenter = VodPortalViewModel(vodRepository = ContentRequests(), lifecycleScope, this)

    private lateinit var adapter: VodPortalAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration lasts from attach to detach, longer than the view. A sticky ContentEvent
        // that was already posted is delivered on registering, which triggers a refresh through
        // onNotifyEvent.
        EventBus.getDefault().register(this)
    }

    override val scrollableView: View?
        get() = binding.sectionsRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRootScreen = true
        isBottomNavEnabled = true
        // Each push or pop on the child back stack, such as a category screen opening or closing,
        // is reported to onBackStackChanged.
        childFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = VodPortalBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop the binding so the destroyed view is not kept while the fragment itself lives on.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun setupContent(resId: Int, savedInstanceState: Bundle?) {
        reloadContent()
    }

    private fun reloadContent() {
        presenter.refreshVodPortalData()
    }

    /**
     * Navigate back to the root list, or scroll the list to the top if the root list is already shown.
     * This method returns a boolean indication if the press event of the back button
     * was consumed by this fragment; true means the event is consumed.
     * @return always true, the event is consumed
     */
    override fun onBackPressed(): Boolean {
        // A fragment in content_frame means a category screen is open over the portal list.
        val vodContentFragment =
            childFragmentManager.findFragmentById(R.id.content_frame)

        if (vodContentFragment == null) {
            // Already at the root, so the back press only scrolls to the first row and, on
            // HomeActivity, expands the app bar.
            binding.sectionsRecyclerView.scrollToPosition(0)
            val activity = hostActivity
            if (activity is HomeActivity) {
                activity.appBarLayout?.setExpanded(true, true)
            }

        } else {
            // Pop to the root VOD screen if there is a category shown
            childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            // After the child stack is cleared, a fresh portal instance is handed to
            // BottomNavigationController to open with a delay.
            BottomNavigationController.openFragmentDelayed(
                requireActivity(), newInstance(), false
            )
        }

        // consume the event
        return true
    }

    override fun onStart() {
        super.onStart()

        App.trackScreenName(getString(R.string.GaVodPortal))

        setProgress(R.string.Vod, 0)

        var arguments = arguments
        if (arguments != null) {
            // On API 33 and later the class-checked getSerializable overload is used; the older
            // one is deprecated there. Either result is then cast to a list of path items.
            val backstackItems = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable(
                    "extra_backstack_items",
                    ArrayList::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                arguments.getSerializable("extra_backstack_items") as? ArrayList<*>
            } as? ArrayList<VodCategoryPathItem>

            // A missing, null or empty list leaves the child stack unchanged.
            if (backstackItems?.isNotEmpty() == true) {
                addCategoryFragments(childFragmentManager, backstackItems, arguments.getInt("extra_all_categories_size"), promotion)
            }

            // The keys are removed after use so that a later onStart, for example after returning
            // from the background, does not rebuild the category stack a second time.
            arguments.remove("extra_backstack_items")
            arguments.remove("extra_all_categories_size")
        }
    }

    override fun onResume() {
        super.onResume()

        // Periodic refresh runs only while the fragment is resumed and is stopped again in
        // onPause.
        presenter.startPeriodicRefresh()
    }

    override fun onPause() {
        super.onPause()

        presenter.stopPeriodicRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.styleSwipeRefresh(binding.swipeRefresh)

        binding.swipeRefresh.setOnRefreshListener {
            // Reload content when user pulls to refresh content
            reloadContent()
        }

        // The adapter starts empty and is filled by onCategoriesLoaded; this fragment is passed
        // both as the see-all listener and as the load-more listener.
        adapter = VodPortalAdapter(
            requireActivity(),
            childFragmentManager,
            ArrayList(),
            this,
            this
        )

        recyclerView = view.findViewById(R.id.sectionsRecyclerView)
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = true
        // Keep up to four off-screen rows in the cache so that scrolling back to them does not
        // need a rebind.
        recyclerView.setItemViewCacheSize(4)
        recyclerView.adapter = adapter

        reloadContent()
    }

    override fun onSeeAllClicked(category: VodCategory) {
        VodContentListFragment.show(childFragmentManager, category)
    }

    override fun onCategoryClicked(category: ApiContentCategory) {
        // LAST_WATCHED is checked first, so a last-watched category opens its own screen even if
        // its id equals MyContentManager.currentId. Every other category opens the generic content
        // screen with narrow images.
        when {
            category.type == CategoryType.LAST_WATCHED -> {
                LastWatchedFragment.show(
                    childFragmentManager,
                    category.responseData as ArrayList<VodContent>
                )
            }

            category.categoryId == MyContentManager.currentId -> {
                // Show My Content fragment
                MyContentFragment.Factory.showVod(childFragmentManager)
            }

            else -> {
                HomeContentFragment.show(
                    childFragmentManager,
                    category.responseData as ArrayList<ContentItem>,
                    category.categoryId,
                    category.type,
                    category.totalContents,
                    category.name,
                    ImageAspect.NARROW,
                    category.contentsType
                )
            }
        }
    }

    override fun onCategoriesLoaded(
        categories: List<ApiContentCategory>?,
        position: Long?,
        replaceAll: Boolean
    ) {
        // Results may arrive after the view was destroyed or the fragment detached; they are then
        // dropped.
        if (_binding != null && context != null) {

            if (replaceAll) {
                // On a full reload a null list leaves the adapter empty.
                adapter.clear()

                categories?.forEach {
                    // && binds tighter than ||, so a row is kept when it is a root-categories row
                    // with subcategories, or when it has any contents. Example: a
                    // VOD_ROOT_CATEGORIES row with no subcategories but totalContents 3 is kept,
                    // while a row with totalContents 0 that is not such a root row is skipped.
                    if ((it.type == CategoryType.VOD_ROOT_CATEGORIES && !it.vodCategories.isNullOrEmpty() ||
                                it.totalContents > 0)) {
                        adapter.addCategory(it)
                    }
                }
            } else {
                // Partial updates are passed to updateCategory without the filter used on a full
                // reload.
                categories?.forEach {
                    adapter.updateCategory(it)
                }
            }
        }
    }

    /**
     * Restores the title and navigation icon of the portal once its back stack is empty.
     */
    override fun onBackStackChanged() {
        val backStackEntryCount = childFragmentManager.backStackEntryCount

        if (backStackEntryCount == 0) {
            // The fragment listens for layout changes only while the portal list itself is
            // showing, and stops listening once a category screen is pushed.
            requireView().addOnLayoutChangeListener(this)


            setTitleText(getString(R.string.Vod), null)
            updateNavigationIcon()
        } else {
            requireView().removeOnLayoutChangeListener(this)
        }

        val activity = requireActivity()
        if (activity is HomeActivity) {
            activity.appBarLayout?.setExpanded(true, false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener removes itself, so it runs only once, on the first layout after the
                // configuration change.
                view?.removeOnLayoutChangeListener(this)

                // Restore scroll position
                val layoutState = layoutManager.onSaveInstanceState()
                // Setting the adapter again makes the RecyclerView drop its current row views and
                // create them anew for the new configuration. The layout state saved just before
                // is restored afterwards, so the scroll position is kept.
                recyclerView.adapter = adapter
                layoutManager.onRestoreInstanceState(layoutState)
            }
        })
    }

    override fun onError(result: Result2.Error<out ApiResponse>) {
        if (_binding != null && context != null && isAdded) {
            // isAdded is checked because parentFragmentManager throws when the fragment is not
            // associated with a manager.
            MessageDialog.showFragmentError(parentFragmentManager, this, result.value)
        }
    }

    override fun onLoading(isLoading: Boolean) {
        if (_binding != null && context != null) {
            binding.swipeRefresh.isRefreshing = isLoading
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocaleChangedEvent(event: LocaleChangedEvent) {
        reloadContent()
    }

    /**
     * Because the subscription is sticky, the last posted ContentEvent is also delivered when the
     * fragment registers in onAttach.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotifyEvent(event: ContentEvent?) {
        if (event != null) {
            presenter.refreshVodPortalData()
        }
    }

    /**
     * Update UI components to reflect the restricted state update.
     */
    @Subscribe
    fun onRestrictedEvent(event: RestrictedEvent?) {
        // With no thread mode given, EventBus delivers this on the posting thread; the adapter
        // then refreshes its rows for the new restricted state.
        if (event != null) {
            adapter.refreshRestricted()
        }
    }

    override fun onLoadMore(contentId: Any, categorySize: Int, contentSize: Int) {
        // contentId is cast to Int for the view model; categorySize is forwarded and contentSize
        // is not.
        presenter.loadMore(contentId as Int, categorySize)
    }

    companion object {
        /**
         * Boolean extra that createVodPortalIntent sets to true on every intent it builds.
         */
        val openVodExtraKey: String = "extra_open_vod_portal"

        val tag: String = VodPortalFragment::class.java.name

        /**
         * Create a new instance of the VodPortalFragment.
         * @return the created fragment
         */
        fun newInstance(): VodPortalFragment {
            return VodPortalFragment()
        }

        private fun startVodPortalActivity(activity: FragmentActivity, backstackItems: ArrayList<VodCategoryPathItem>?, allCategoriesSize: Int, promotion: Promotion?) {
            val intent = createVodPortalIntent(activity)

            // Extras already on the intent, including openVodExtraKey, are reused, so the path,
            // the size and the promotion are added beside them.
            val extras = (intent.extras ?: Bundle())
            extras.putSerializable("extra_backstack_items", backstackItems)
            extras.putInt("extra_all_categories_size", allCategoriesSize)
            extras.putSerializable("extra_promotion", promotion)
            intent.putExtras(extras)
            activity.startActivity(intent)
        }

        private fun createVodPortalIntent(activity: FragmentActivity): Intent {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this activity in the
            // task to the front instead of creating another one.
            val intent = Intent(activity, Harrow::class.java)
            intent.putExtras(Bundle().apply {
                putBoolean(openVodExtraKey, true)
            })
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            return intent
        }

        private fun addCategoryFragments(
            fragmentManager: FragmentManager,
            backstackItems: List<VodCategoryPathItem>?,
            allCategoriesSize: Int,
            promotion: Promotion?
        ) {
            backstackItems?.let {
                // Once set to true by a match, this flag stays true for the rest of the loop.
                var insertContent = false
                // Get category id of category selection promotion item, if any.
                val openCategoryId = promotion?.vodCategoryPath?.categoryPath?.lastOrNull()?.categoryId

                // Add a fragment to the back-stack for each category item in the portal's back stack.
                if (backstackItems.isNotEmpty()) {
                    // Clear the whole child stack, then remove any fragment that is still
                    // attached. commitNow makes each removal finish before the new screens are
                    // added.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                    for (activeFragment in fragmentManager.fragments) {
                        fragmentManager.beginTransaction().remove(activeFragment).commitNow()
                    }

                    for (vodCategoryPathItem in backstackItems) {
                        val fragment = VodContentListFragment.newInstance(VodCategory(vodCategoryPathItem))
                        // Pass the promotion to the fragment of the promoted category and to all fragments after it.
                        if (insertContent || vodCategoryPathItem.categoryId == openCategoryId) {
                            // Example: for the path A, B, C with a promotion path ending at B,
                            // screen A gets no promotion while B and C get it. With no promotion,
                            // openCategoryId is null, so an item whose categoryId is also null
                            // counts as a match.
                            insertContent = true
                            val arguments = fragment.arguments
                            arguments?.putSerializable("extra_promotion", promotion)
                        }

                        // Each category becomes its own back stack entry that replaces
                        // content_frame, so each back press pops one level. The transactions are
                        // committed asynchronously, in list order.
                        fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .addToBackStack(null)
                            .replace(R.id.content_frame, fragment, fragment.className)
                            .commit()
                    }
                }
            }
        }

        /**
         * Open the backstack items in the VOD portal. If the VOD portal is not the current
         * fragment, the VOD portal activity is started with the backstack items.
         *
         * @param activity              the current activity
         * @param backstackItems        the category items to be backstacked, in-order
         * @param allCategoriesSize     the total size of all VOD categories
         */
        fun start(activity: FragmentActivity?, backstackItems: List<VodCategoryPathItem>?, allCategoriesSize: Int, promotion: Promotion?) {
            // With a null activity nothing happens.
            activity?.apply {
                val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)

                // If the portal is already the screen in content_frame, the path is built in its
                // child manager directly. Otherwise the path is copied into an ArrayList so it can
                // be stored as a Serializable extra and replayed by the new portal in onStart.
                if (fragment is VodPortalFragment) {
                    addCategoryFragments(fragment.childFragmentManager, backstackItems, allCategoriesSize, promotion)

                } else {
                    startVodPortalActivity(this, backstackItems?.let { ArrayList(it) }, allCategoriesSize, promotion)
                }
            }
        }

        /**
         * Opens the portal at one category, e.g. the category of a title that just played.
         */
        fun open(activity: FragmentActivity?, categoryId: String?, categoryType: VodCategory.Type?, promotion: Promotion?) {
            // Builds a one-item path from the given id and type, with a null second argument, and
            // passes a size of 1.
            start(activity, listOf(VodCategoryPathItem(categoryId, null, categoryType)), 1, promotion)
        }
    }
}
