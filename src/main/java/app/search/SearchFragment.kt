/*
 * Runs the search screen, which places a search card in the host activity's toolbar and shows
 * three lists below it: horizontal suggestion chips, a recent/trending term panel and sectioned
 * search results. Typed text goes to SearchPresenter, which calls back through the
 * SearchContractView methods to fill or hide each list. The view binding exists only between
 * onCreateView and onDestroyView, so presenter callbacks check it before touching views. Listeners
 * are attached and detached around programmatic text and focus changes, so that setting text or
 * clearing focus does not trigger suggestion requests or elevation updates. Launch arguments can
 * open a VOD, recording or channel right away.
 */
package app.search

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.cast.CastSession
import content.ContentFragment
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import app.recycler.MarginDecoration
import kotlin.math.roundToInt
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import listeners.BookmarkClickListener
import items.ContentItem
import events.RestrictedEvent
import app.delegates.RecentSearchActions
import app.delegates.RecentSearchAdapter
import app.delegates.RecentSearchClearDelegate
import app.delegates.RecentSearchDelegate
import app.settings.AppConfig
import app.delegates.SuggestionsDelegate
import app.search.SearchResults.SearchResult
import app.ui.binding.SearchFragmentBinding
import dialogs.MessageDialog
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.epg.EpgViewer
import tv.perception.android.model.Epg
import tv.perception.android.model.PvrRecording
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiException
import tv.perception.android.pvr.details.RecordingDetailsActivity
import tv.perception.android.player.PlayerController
import tv.perception.android.vod.content.details.mvp.details.VodDetails
import types.Feature
import app.BaseFragment
import app.HomeActivity
import app.util.GridLayoutUtils
import app.util.ScreenUtils2
import app.util.ToolbarTinter
import app.util.ViewUtils

/**
 * Allows for searching channels, programme details and videos
 */
class SearchFragment : BaseFragment(), SearchContractView, RecentSearchActions.Listener,
    ContentFragment, SectionsAdapter.OnSeeAllClickedListener,
    BookmarkClickListener {

    /**
     * Non-null only while the fragment's view exists; callbacks that may arrive after
     * onDestroyView return early when it is null.
     */
    private var binding: SearchFragmentBinding? = null
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var searchRecyclerLayoutManager: LinearLayoutManager
    private lateinit var adapter: SectionsAdapter
    private lateinit var searchView: View
    private lateinit var editTextSearch: EditText
    private lateinit var recentSearchViewRoot: View
    internal lateinit var recentSearchAdapter: RecentSearchAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var noRecentSearchesLayout: View
    /**
     * Results collected while the screen is open; onResume hands them to the presenter's
     * restoreState, and clearResults and clearPending empty the list.
     */
    private val recentItems = ArrayList<SearchResult>()
    private var suggestionsAdapter: ItemAdapter<Any>? = null

    /**
     * Last term that searchIfChanged searched for, so repeated scroll events do not search the
     * same text twice.
     */
    private var lastSearchTerm = ""
    /**
     * Term from the launch arguments, used in onResume only when the field is empty.
     */
    private var initialTerm = ""
    /**
     * Set in onCreateView and reset in onPause, so onResume can tell a freshly created view from a
     * plain return to the screen.
     */
    private var viewCreated = false


    /**
     * Scrolling the results commits the typed text and hides the keyboard; the text watcher
     * detaches this listener as soon as the text changes.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            searchIfChanged()
            // The scroll-to-top button shows only while scrolling downward (positive dy) and hides
            // on any upward or zero scroll.
            binding!!.scrollTopLayout.scrollTop.visibility = if (dy > 0) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Needs the search view first, because editTextSearch is assigned inside setupSearchView and
     * used right after.
     */
    private fun setupSearchList() {
        setupSearchView()
        GridLayoutUtils.createStartLayout(binding!!.recyclerSuggestions)
        // The inner scroll listener passed to SectionsAdapter lets scroll-state changes inside
        // section rows commit the pending search as well.
        adapter = SectionsAdapter(requireActivity(), childFragmentManager,
            LinkedHashMap<Int, ArrayList<ContentItem>>(), /*callbacks*/ this,
            this, object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    searchIfChanged()
                }
            })
        searchRecyclerView = binding!!.sectionsRecyclerView
        searchRecyclerLayoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.VERTICAL, false)
        searchRecyclerView.layoutManager = searchRecyclerLayoutManager
        searchRecyclerView.isNestedScrollingEnabled = true
        searchRecyclerView.setItemViewCacheSize(4)
        searchRecyclerView.adapter = adapter
        searchRecyclerView.addOnScrollListener(scrollListener)

        editTextSearch.setOnEditorActionListener(editorActionListener)
        // Tapping the field fades the suggestion chips back in over 200 ms when they are hidden
        // but still hold items, then focuses the field and shows the keyboard.
        editTextSearch.setOnClickListener {
            val recyclerSuggestions = binding!!.recyclerSuggestions
            if (recyclerSuggestions.visibility != View.VISIBLE
                && recyclerSuggestions.adapter?.itemCount ?: 0 > 0
            ) {
                updateSuggestionsState(false)
                val animator: ObjectAnimator = ObjectAnimator
                    .ofFloat(binding!!.recyclerSuggestions, "alpha", 0f, 1f).setDuration(200)
                animator.addListener(VisibilityAnimatorListener(binding!!.recyclerSuggestions, 1))
                animator.start()
            }
            this.setSearchFocus(true, true)
        }
        // setSearchFocus swaps this listener out and back in, so it must be rebuilt in the same
        // way there.
        editTextSearch.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> onSearchFocusChanged(view, hasFocus) }
        ViewUtils.setInputFlags(editTextSearch, 256)

        binding!!.recyclerSuggestions.run {
            layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(MarginDecoration(resources.getDimensionPixelSize(R.dimen.space_around_small)))
            itemAnimator = null
            val adapterDelegatesManager = AdapterDelegatesManager<List<Any>>()
            // Picking a suggestion replaces the field's text with that term, saves it and searches
            // at once.
            val clickListener = BookmarkClickListener { v, item, adapterPosition ->
                val suggestionTerm: String =
                    (item as SuggestionsDelegate.Suggestion).term
                clearSearch()
                // The watcher is off during append, so inserting the chosen term does not request
                // a new round of suggestions.
                editTextSearch.removeTextChangedListener(searchTextWatcher)
                hideSuggestions()
                editTextSearch.append(suggestionTerm)
                editTextSearch.addTextChangedListener(searchTextWatcher)
                setSearchFocus(false, true)
                presenter.saveTerm(suggestionTerm, false)
                performSearch(suggestionTerm)
            }
            adapterDelegatesManager.addDelegate(SuggestionsDelegate(clickListener))
            suggestionsAdapter = ItemAdapter(ArrayList<Any>(), adapterDelegatesManager)
            binding!!.recyclerSuggestions.adapter = suggestionsAdapter
        }
    }

    /**
     * Only the keyboard's search action is handled; any other action returns false so the default
     * handling still runs.
     */
    private val editorActionListener =
        TextView.OnEditorActionListener { view, actionId, keyEvent ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return@OnEditorActionListener false
            }
            setSearchFocus(false, true)
            presenter.submit(view.text.toString())
            presenter.saveTerm(view.text.toString(), false)
            return@OnEditorActionListener true
        }

    /**
     * Every text change, including deletions, asks the presenter for suggestions; an emptied field
     * also hides the chip list.
     */
    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            val s = sequence.toString()
            if (s.isEmpty()) {
                hideSuggestions()
            }
            // Once the user types, scrolling no longer runs searchIfChanged, because this removal
            // takes the scroll listener off.
            searchRecyclerView.removeOnScrollListener(scrollListener)
            presenter.suggest(s)
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Decides whether the toolbar is drawn elevated: false always clears it, and true elevates it
     * only when the field has focus, the chips are hidden and, with profiles enabled, the recent
     * panel is hidden too.
     */
    private fun updateSuggestionsState(showSuggestions : Boolean) {
        var isSuggestionButtonVisible = showSuggestions
        if (showSuggestions) {
            // With profiles enabled, focused field, chips gone and recent panel visible, the
            // result is false, so the toolbar stays flat.
            isSuggestionButtonVisible = if (AppConfig.isEnabled(Feature.PROFILES)) {
                editTextSearch.hasFocus()
                    && binding!!.recyclerSuggestions.visibility != View.VISIBLE
                    && recentSearchViewRoot.visibility != View.VISIBLE
            } else {
                binding!!.recyclerSuggestions.visibility != View.VISIBLE
                    && editTextSearch.hasFocus()
            }
        }
        (activity as? HomeActivity)?.setToolbarElevated(showSuggestions && isSuggestionButtonVisible)
    }

    /**
     * An unfocused search card gets 8 dp of elevation, and a focused one lies flat while the
     * toolbar elevation is recalculated.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            searchView.elevation = ScreenUtils2.dpToPx(view.context, 8f)
        } else {
            searchView.elevation = 0f
        }
        updateSuggestionsState(hasFocus)
    }

    /**
     * The search card is inflated only once per fragment instance; later calls make it visible
     * again and re-add it to the toolbar if onDestroy removed it.
     */
    private fun setupSearchView() {
        val homeActivity = activity as HomeActivity
        if (!this::editTextSearch.isInitialized) {
            searchView = layoutInflater.inflate(R.layout.search_view_card, homeActivity.toolbar, false)
            (searchView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginEnd = ScreenUtils2.dpToPx(homeActivity, 16f).roundToInt()
            }
            homeActivity.toolbar?.addView(searchView)
            editTextSearch = searchView.findViewById(R.id.editTextSearch)!!
        } else {
            searchView.visibility = View.VISIBLE
            if (searchView.parent == null) homeActivity.toolbar?.addView(searchView)
        }
        updateSuggestionsState(false)
    }

    /**
     * Created with the fragment instance, so it outlives view recreation and is released in
     * onDestroy.
     */
    private val presenter = SearchPresenter(this)

    // region other fragment lifecycle callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRootScreen = true
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // Marks a fresh view so that onResume saves the term once.
        viewCreated = true
        binding = SearchFragmentBinding.inflate(inflater, group, false)
        return binding!!.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The EventBus registration made here is undone in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter.onDestroy()
        // The search card belongs to the activity's toolbar rather than to this fragment's view,
        // so it is detached by hand.
        if (this::searchView.isInitialized) {
            (searchView.parent as? ViewGroup)?.removeView(searchView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The focus listener is cleared so that focus changes after the view is gone do not run
        // elevation code against a null binding.
        editTextSearch.onFocusChangeListener = null
        binding = null
    }

    // endregion

    // region SearchContractView overrides

    override fun onApiError(apiException: ApiException?) {
        // Errors with code 26 are ignored, and dialogs are shown only while the fragment is added
        // and not being removed, because they use the child fragment manager.
        if (apiException != null && apiException.errorCode != 26 && !isRemoving && isAdded) {
            MessageDialog.showApiException(apiException, childFragmentManager)
        }
    }

    override fun showSuggestions(suggestions: List<String>?) {
        if (binding == null) {
            return
        }
        // Chips are shown only for a non-empty field and a non-empty suggestion list; a null or
        // empty list hides them.
        if (editTextSearch.text.length > 0 && suggestions != null && !suggestions.isEmpty()) {
            if (binding!!.recyclerSuggestions.visibility != View.VISIBLE) {
                updateSuggestionsState(false)
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(binding!!.recyclerSuggestions, "alpha", 0f, 1f).setDuration(200)
                animator.addListener(VisibilityAnimatorListener(binding!!.recyclerSuggestions, 1))
                animator.start()
            }
            val items = ArrayList<Any>()
            for (suggestion in suggestions) {
                items.add(SuggestionsDelegate.Suggestion(suggestion))
            }
            suggestionsAdapter?.setItems(items)
        } else {
            hideSuggestions()
        }
    }

    override fun hideSuggestions() {
        val bindingLocal = binding ?: return
        // Fades out over 200 ms only when the list is not already GONE, so repeated calls do not
        // restart the animation.
        if (bindingLocal.recyclerSuggestions.visibility != View.GONE) {
            val animator = ObjectAnimator.ofFloat(bindingLocal.recyclerSuggestions, "alpha", 1f, 0f).setDuration(200)
            animator.addListener(VisibilityAnimatorListener(bindingLocal.recyclerSuggestions, 0))
            animator.start()
        }
    }

    override fun onLoading(loading: Boolean) {
        if (binding == null) {
            return
        }
        binding!!.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onRestrictedEvent(restrictedEvent: RestrictedEvent?) {
        if (restrictedEvent != null && binding != null) {
            // Rebinds every result row so that restriction changes show up without reloading the
            // data.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    override fun setProgressVisible(shouldShow: Boolean) {
        if (binding == null) {
            return
        }
        binding!!.progressLayout.root.visibility = if (shouldShow) View.VISIBLE else View.GONE
        // The progress overlay is always half transparent when shown.
        binding!!.progressLayout.root.alpha = 0.5f
    }

    override fun addRecentItem(searchResult: SearchResult?) {
        val sections = searchResult?.items
        // A result with null or empty sections is dropped, so it is neither kept for restore nor
        // added as a section.
        if (searchResult != null && sections != null && !sections.isEmpty()) {
            recentItems.add(searchResult)
            adapter.addSearchResult(searchResult)
        }
    }

    override fun clearResults() {
        if (binding != null) {
            adapter.clearSections()
            recentItems.clear()
        }
    }

    override fun setupContent(tab: Int, args: Bundle?) {
        // Ignores the tab and arguments and only makes this fragment visible again.
        parentFragmentManager.beginTransaction().show(this).commit()
    }

    override fun refreshRecentTab() {
        // Passing null clears the recent items before the current tab is reselected to redraw the
        // list.
        recentSearchAdapter.setRecentItems(null)
        recentSearchAdapter.selectTab(tabLayout.selectedTabPosition)
    }

    override fun showRecentSearches(
        isShow: Boolean,
        recentTerms: List<String>?,
        trendingTerms: List<String>?
    ) {
        recentSearchViewRoot.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            // A view can have only one parent, so the panel is detached before addView below,
            // which would throw otherwise.
            if (recentSearchViewRoot.parent != null) {
                val parent = recentSearchViewRoot.parent as ViewGroup
                parent.removeView(recentSearchViewRoot)
            }

            val items = ArrayList<Any>()
            recentTerms?.forEach { it ->
                items.add(RecentSearchDelegate.RecentTrendingSearchItem(it))
            }

            val trendingItems = ArrayList<Any>()
            trendingTerms?.forEach { it ->
                trendingItems.add(RecentSearchDelegate.RecentTrendingSearchItem(it))
            }
            recentSearchAdapter.setRecentItems(items)
            recentSearchAdapter.setTrendingItems(trendingItems)

            // With no recent terms but some trending ones, the second tab is selected; for example
            // recent [] and trending ["news"] opens tab 1, while any recent term keeps the current
            // tab.
            if(items.isEmpty() && !trendingItems.isEmpty()) {
                tabLayout.selectTab(tabLayout.getTabAt(1))
                recentSearchAdapter.selectTab(tabLayout.selectedTabPosition)
            } else {
                recentSearchAdapter.selectTab(tabLayout.selectedTabPosition)
            }

            binding!!.recentSearchContainer.addView(recentSearchViewRoot)
        } else {
            binding!!.recentSearchContainer.removeView(recentSearchViewRoot)
        }
        // A visible recent panel always leaves the toolbar flat.
        updateSuggestionsState(!isShow)
    }

    override fun clearPending() {
        // Drops the kept results without touching the results adapter.
        recentItems.clear()
    }

    override fun setSearchFocus(focus: Boolean, byUser: Boolean) {
        // The listener is swapped out so that this clearFocus does not trigger the elevation
        // callback; the unfocus branch then calls the callback directly.
        editTextSearch.onFocusChangeListener = null
        editTextSearch.clearFocus()
        editTextSearch.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(view, hasFocus)
        }
        if (focus) {
            if (byUser) {
                editTextSearch.requestFocus()
                ViewUtils.showKeyboard(activity, editTextSearch)
            } else {
                ViewUtils.showKeyboard(activity)
            }
        } else {
            // Passing the field when the change comes from the user lets the keyboard be hidden
            // from its window; otherwise no view is given.
            ViewUtils.hideKeyboard(activity, if (byUser) editTextSearch else null)
            editTextSearch.clearFocus()
            // Invoked by hand because the listener did not see the earlier clearFocus.
            onSearchFocusChanged(editTextSearch, false)
        }
    }

    fun setSearchTerm(term: String?) {
        if (term == null) {
            return
        }
        // The watcher is detached so that text set in code never asks for suggestions, and it is
        // always re-attached, which also restores it after onPause removed it.
        editTextSearch.removeTextChangedListener(searchTextWatcher)
        if (term.isEmpty()) {
            editTextSearch.text.clear()
            // Also resets the key listener state kept in the Editable, such as pending shift or
            // caps state.
            TextKeyListener.clear(editTextSearch.text)
        } else {
            editTextSearch.setText(term)
            // The cursor goes to the end of the new text.
            editTextSearch.setSelection(term.length)
        }
        editTextSearch.addTextChangedListener(searchTextWatcher)
    }

    /**
     * Hides the keyboard and searches for the typed term if it differs from the last searched one.
     */
    fun searchIfChanged() {
        setSearchFocus(false, true)
        val term = editTextSearch.text.toString()
        // Empty text and repeats are skipped: scrolling twice with "news" in the field searches
        // once, while a search started elsewhere through performSearch does not update
        // lastSearchTerm.
        if (!TextUtils.isEmpty(term) && term != lastSearchTerm) {
            lastSearchTerm = term
            performSearch(term)
        }
    }

    override fun clearSearch() {
        setSearchTerm("")
    }

    // endregion

    // region fragment lifecycle callbacks

    override fun onResume() {
        super.onResume()
        App.trackScreenName(getString(R.string.GaSearch))

        setupSearchView()
        // Text already in the field wins over the launch term, so returning to the screen keeps
        // what the user typed.
        val isShowSuggestionsExist = !TextUtils.isEmpty(editTextSearch.text)
        val suggestTerm = if (isShowSuggestionsExist) editTextSearch.text.toString() else initialTerm
        presenter.restoreState(suggestTerm, recentItems)
        // Focus is requested and then cleared through setSearchFocus, which runs the elevation
        // callback with the card in its unfocused state.
        editTextSearch.requestFocus()
        setSearchTerm(suggestTerm)
        setSearchFocus(false, true)

        // The term is saved when the field was empty or the view has just been created, not on a
        // plain resume with text still present.
        if (!isShowSuggestionsExist || viewCreated) {
            presenter.saveTerm(suggestTerm, false)
        }
        activity?.findViewById<Toolbar?>(R.id.toolbar)?.let {
            CastSession.setupMenu(it.menu)
        }
        // Posted so that the elevation check runs after layout, when focus and visibility have
        // settled.
        view?.post { updateSuggestionsState(true) }
    }

    override fun onPause() {
        super.onPause()
        viewCreated = false
        // The watcher stays off until onResume's setSearchTerm attaches it again, and the search
        // card is hidden because it lives in the shared toolbar.
        editTextSearch.removeTextChangedListener(searchTextWatcher)
        setSearchFocus(false, true)
        SearchSession.end()
        activity as HomeActivity
        ViewUtils.hide(searchView)
        (activity as? HomeActivity)?.setToolbarElevated(true)
    }

    override fun onBackPressed(): Boolean {
        // Back is always consumed here and only moves focus into the search field.
        setSearchFocus(true, true)
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A one-shot layout listener reassigns the same adapter after the new layout so that rows
        // are rebound, and it saves and restores the layout manager state around that to keep the
        // scroll position.
        view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view?.removeOnLayoutChangeListener(this)
                val state = searchRecyclerLayoutManager.onSaveInstanceState()
                searchRecyclerView.adapter = adapter
                searchRecyclerLayoutManager.onRestoreInstanceState(state)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupSearchList must run first because it creates editTextSearch, which the
        // recent-search listeners use; handleArguments sets initialTerm before onResume reads it.
        setupSearchList()
        setupRecentSearches()
        handleArguments()
        activity?.let { ToolbarTinter.styleToolbar(it, toolbar, !ViewUtils.isTablet(it)) }
    }

    private fun setupRecentSearches() {
        val adapterManager = AdapterDelegatesManager<List<ContentItem>>()
        // The clear row opens the search dialog and does not change the list itself.
        val onClearListener = View.OnClickListener {
            RecentSearchActions.showSearchDialog(childFragmentManager, null)
        }
        adapterManager.addDelegate(RecentSearchClearDelegate(onClearListener))

        val onItemClickListener =
            BookmarkClickListener { v, item, adapterPosition ->
                val term = item as? String
                if (term != null) {
                    editTextSearch.requestFocus()
                    setSearchTerm(term)
                    setSearchFocus(false, true)
                    presenter.saveTerm(term, false)
                    performSearch(term)
                }
            }
        // A tag tap only places the term in the focused field with the keyboard open, without
        // searching, so the user can edit it first.
        val onTagClickListener = View.OnClickListener { view ->
            val term = view.tag as String
            editTextSearch.requestFocus()
            setSearchFocus(true, true)
            clearSearch()
            setSearchTerm(term)
        }
        adapterManager.addDelegate(RecentSearchDelegate(onItemClickListener, onTagClickListener))

        // The empty-state view shows only when the list ends up empty.
        recentSearchAdapter = RecentSearchAdapter(ArrayList(), adapterManager) { oldSize, newSize ->
            noRecentSearchesLayout.visibility = if (newSize == 0) View.VISIBLE else View.GONE
        }
        // Inflated without a parent; showRecentSearches adds it to and removes it from the
        // container.
        recentSearchViewRoot = layoutInflater.inflate(R.layout.recent_search, null, false)
        recentSearchViewRoot.visibility = View.GONE
        tabLayout = recentSearchViewRoot.findViewById(R.id.tabLayout)!!
        // The recent/trending tabs are shown only with profiles enabled, and the toolbar elevation
        // is set to match.
        if (AppConfig.isEnabled(Feature.PROFILES)) {
            tabLayout.visibility = View.VISIBLE
            updateSuggestionsState(false)
        } else {
            tabLayout.visibility = View.GONE
            updateSuggestionsState(true)

        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                recentSearchAdapter.selectTab(tabLayout.selectedTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The adapter's size callback above uses this view, so it must be assigned before the list
        // first changes size.
        noRecentSearchesLayout = recentSearchViewRoot   .findViewById(R.id.noRecentSearchesLayout)!!
        val recentSearches = recentSearchViewRoot.findViewById<RecyclerView>(R.id.recycler_view)!!
        recentSearches.layoutManager =
            LinearLayoutManager(recentSearches.context, LinearLayoutManager.VERTICAL, false)
        recentSearches.adapter = recentSearchAdapter
        // The swipe-to-delete helper is attached only when a context is available; its background
        // uses the theme's colorFontError.
        val swipeCallback = context?.let {
            val backgroundColor = ViewUtils.resolveColor(R.attr.colorFontError, it)
            RecentSearchSwipeCallback(it, this, RecentSearchDelegate.RecentSearchItem::class.java, backgroundColor)
        }
        val swipeItemTouchHelper = swipeCallback?.let { ItemTouchHelper(it) }
        swipeItemTouchHelper?.attachToRecyclerView(recentSearches)
    }

    private fun handleArguments() {
        // Missing arguments fall back to -1, or to an empty string for the category, and each -1
        // value turns off the matching branch below.
        initialTerm = arguments?.getString("term") ?: ""
        var categoryId = arguments?.getString("categoryId", "") ?: ""
        val contentId = arguments?.getInt("contentId", -1) ?: -1
        val startTimestamp = arguments?.getLong("startTimestamp", -1L) ?: -1L
        val position = arguments?.getLong("position", -1L) ?: -1L
        // Any category starting with "epg-" is handled as "epg", for example "epg-7" becomes
        // "epg".
        if (categoryId.startsWith("epg-")) {
            categoryId = "epg"
        }

        val activity = activity ?: return
        when (categoryId) {
            "vod" -> {
                val vodContent = VodContent()
                vodContent.id = contentId
                // A position of 0 or more opens the details together with a fullscreen player; a
                // negative one opens the details alone.
                if (position >= 0) {
                    VodDetails.launchWithPlayer(
                        activity,
                        vodContent,
                        PlayerController.PlayerMode.FULLSCREEN,
                        position,
                        0
                    )
                } else {
                    VodDetails.launchFromFragment(activity, this, vodContent, null, 0)
                }
            }
            "pvr" -> {
                val pvrRecording = PvrRecording()
                pvrRecording.id = contentId
                if (position >= 0) {
                    RecordingDetailsActivity.startWithPlayer(
                        activity,
                        pvrRecording,
                        PlayerController.PlayerMode.FULLSCREEN,
                        position
                    )
                } else {
                    RecordingDetailsActivity.start(activity, pvrRecording, null)
                }
            }
            "epg", "channel" -> {
                // Nothing opens without a content id; a start timestamp of 0 or more opens that
                // programme, and otherwise the channel's guide opens.
                if (contentId != -1) {
                    if (startTimestamp >= 0) {
                        EpgViewer.startEpg(activity, Epg(0, contentId, startTimestamp, startTimestamp))
                    } else {
                        EpgViewer.start(activity, contentId, 0)
                    }
                    // A position of 0 or more also starts the channel in fullscreen, after the
                    // guide screen has been launched.
                    if (position >= 0) {
                        PlayerController.playChannel(
                            activity,
                            contentId,
                            position,
                            null,
                            false,
                            PlayerController.PlayerMode.FULLSCREEN,
                            null)
                    }
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    // endregion

    fun performSearch(term: String) {
        presenter.search(term)
    }

    override fun onSeeAllClicked(tab: Int, title: String, items: java.util.ArrayList<ContentItem>) {
        SearchResultsFragment.show(parentFragmentManager, R.id.content_frame, title, items, tab)
    }

    /**
     * Any pending typed text is searched before the item opens.
     */
    override fun onItemClick(position: Int, dataObject: Any, view: View) {
        searchIfChanged()
        this.activity?.let { AdapterFactory.openItem(it, dataObject, view) }
    }

    override fun onRecentItemRemoved(s: String?, position: Int) {
        // A null term leaves both the list and the stored terms unchanged.
        if (s != null) {
            recentSearchAdapter.removeItem(recentSearchAdapter.getItem(position))
            presenter.removeRecentTerm(s)
        }
    }

    companion object {

        private val TAG = SearchFragment::class.java.name

        fun getTag(): String {
            return TAG
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SearchFragment.
         */
        fun newInstance(term: String?): SearchFragment {
            val args = Bundle()
            // Without a term the arguments Bundle stays empty, so handleArguments falls back to
            // its defaults.
            if (term != null) {
                args.putString("term", term)
            }
            val fragment = newInstance()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(): SearchFragment {
            return SearchFragment()
        }

        fun newInstance(term: String?, category: String?, contentId: Int?): SearchFragment {
            return newInstance(term, category, contentId, -1, -1)
        }

        fun newInstance(term: String?, category: String?, contentId: Int?, position: Long?): SearchFragment {
            val fragment = newInstance(term, category, contentId)
            // The fourth value goes to startTimestamp for "epg-" categories and to position
            // otherwise; for example ("t", "epg-1", 5, 1000) gives startTimestamp 1000 and
            // position -1.
            fragment.arguments?.putLong(if (category != null && category.startsWith("epg-")) "startTimestamp" else "position", position ?: -1)
            return fragment
        }

        fun newInstance(term: String?, category: String?, contentId: Int?, startTimestamp: Long?, position: Long?): SearchFragment {
            val args = Bundle()
            // A null term or category is stored as null, and handleArguments then reads both as
            // empty strings.
            args.putString("term", term)
            args.putString("categoryId", category)
            args.putInt("contentId", contentId ?: -1)
            args.putLong("startTimestamp", startTimestamp ?: -1)
            args.putLong("position", position ?: -1)
            val fragment = newInstance()
            fragment.arguments = args
            return fragment
        }
    }
}
