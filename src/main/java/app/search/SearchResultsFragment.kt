/*
 * Shows a fixed list of search result items in a grid whose card layout is chosen by an integer
 * type. The companion's show stores the items in the app-wide bundle bus under a random key and
 * passes only title, type and key as fragment arguments. onViewCreated reads them back before
 * handing over to the base list fragment. The type sets span count, image aspect and the single
 * adapter delegate from buildLoader, while refresh and reload do nothing.
 */
package app.search

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.cards.AdapterFactory
import app.cards.AdapterFactory.AdapterKind.SEARCH
import app.cards.ItemAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import app.delegates.SearchHeaderItem
import app.delegates.SearchMenuItem
import app.delegates.SearchRadioItem
import app.delegates.SearchSection
import app.delegates.SearchSection.SearchMode.DEFAULT
import app.delegates.SearchSection.SearchMode.SEARCH_CURRENT
import app.delegates.SearchSection.SearchMode.SEARCH_FUTURE
import app.delegates.SearchSection.SearchMode.SEARCH_PAST
import app.delegates.SearchVideosItem
import listeners.BookmarkClickListener
import items.ContentItem
import app.list.BaseListFragment
import app.util.GridLayoutUtils.ImageAspect
import asynctask.Result2
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiResponse
import java.util.UUID

class SearchResultsFragment : BaseListFragment<ContentItem>()
{
    companion object Launcher
    {
        private val TAG = SearchResultsFragment::class.java.name

        fun getTag() = TAG

        private fun createFragment(title: String?, items: ArrayList<ContentItem>, type: Int): SearchResultsFragment
        {
            val fragment = SearchResultsFragment()

            // The items are handed over through the app-wide bundle store instead of the arguments
            val arguments = Bundle()
            arguments.putSerializable("extra_items", items)
            // Each fragment gets its own key, kept in its arguments, so a later list does not
            // replace an earlier one.
            val key = "search_result_" + UUID.randomUUID()
            App.getBundleBus().put(key, arguments)

            val extras = Bundle()
            extras.putString("extra_title", title)
            extras.putInt("extra_type", type)
            // Only the bus key travels in the arguments, and onViewCreated uses it to find the
            // list again.
            extras.putString("extra_bus_key", key)

            fragment.arguments = extras
            return fragment
        }

        fun show(fragmentManager: FragmentManager, containerId: Int, title: String?, items: ArrayList<ContentItem>, type: Int)
        {
            // Using replace with addToBackStack(null) lets Back pop this fragment and restore what
            // the container held before, with the same fade animations on pop.
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .replace(containerId, createFragment(title, items, type), getTag())
                .commit()
        }

        private fun handleItemClick(fragment: SearchResultsFragment, position: Int, item: Any, view: View)
        {
            // A detached fragment has no activity, so the click is then dropped.
            fragment.activity?.let { activity ->
                AdapterFactory.openItem(activity, item, view)
            }
        }
    }

    private lateinit var title: String
    /**
     * Assigned in onViewCreated before super is called; reading it earlier, as getItems or
     * createAdapter would, throws UninitializedPropertyAccessException.
     */
    private lateinit var items: List<ContentItem>
    /**
     * Stays -1 only when the fragment has no arguments at all; see onViewCreated.
     */
    private var type = -1

    private val itemListener =
        BookmarkClickListener { position, item, view ->
            handleItemClick(this, position, item, view)
        }

    override fun getItems() = items

    /**
     * The + 1 applies to the whole when, so type 16 gives 5 columns, 256 gives 3 and any other
     * type 5.
     */
    override fun getSpanCount() = when (type)
    {
        16 -> 4
        256 -> 2
        else -> 4
    } + 1

    override fun getLayoutMode() = when (type)
    {
        16 -> ImageAspect.NARROW
        256 -> ImageAspect.SQUARE
        else -> ImageAspect.WIDE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        title = arguments?.getString("extra_title") ?: ""
        // Bundle.getInt returns 0 for a missing key, so arguments without a type give 0, not -1.
        type = arguments?.getInt("extra_type") ?: -1

        (arguments?.getString("extra_bus_key")?.let { App.getBundleBus().get(it) } as Bundle?)?.let { bundle ->
            @Suppress("UNCHECKED_CAST")
            val list = (if (Build.VERSION.SDK_INT >= 33)
                bundle.getSerializable("extra_items", ArrayList::class.java)
            else
                bundle.getSerializable("extra_items") as? ArrayList<*>) as ArrayList<ContentItem>?
            if (list != null)
            {
                // On API 33 and later the list was read with the typed getSerializable; earlier
                // versions use the untyped call and a safe cast.
                items = list
                // Both paths set items and disable swipe refresh before calling
                // super.onViewCreated, so items is initialised for anything that call triggers.
                getBinding().SwipeRefresh.isEnabled = false
                super.onViewCreated(view, savedInstanceState)
                return
            }
        }

        // Reached when the bus key, the stored bundle or the list is missing, leaving an empty
        // grid.
        items = arrayListOf()
        getBinding().SwipeRefresh.isEnabled = false
        super.onViewCreated(view, savedInstanceState)
    }

    override fun handleSuccess(response: Result2.Success<out ApiResponse>)
    {
        // noop
    }

    override fun getRequestUrl() = title

    override fun getCacheKey(): String? = null

    override fun reload()
    {
        // noop
    }

    /**
     * Reads items, so it must run only after onViewCreated has assigned them.
     */
    override fun createAdapter(): ItemAdapter<ContentItem> = ItemAdapter(items, buildLoader())

    fun buildLoader(): AdapterDelegatesManager<List<ContentItem>>
    {
        val loader = AdapterDelegatesManager<List<ContentItem>>()

        // Each known type adds exactly one delegate; for example, 32 adds a SearchSection in
        // SEARCH_CURRENT mode, while -1, 0 or any other value adds none.
        when (type)
        {
            1   -> loader.addDelegate(SearchHeaderItem(itemListener))
            4   -> loader.addDelegate(SearchSection(itemListener, SEARCH, DEFAULT, false))
            8   -> loader.addDelegate(SearchMenuItem(itemListener, SEARCH))
            16  -> loader.addDelegate(SearchVideosItem(itemListener, SEARCH))
            32  -> loader.addDelegate(SearchSection(itemListener, SEARCH, SEARCH_CURRENT, false))
            64  -> loader.addDelegate(SearchSection(itemListener, SEARCH, SEARCH_FUTURE, false))
            128 -> loader.addDelegate(SearchSection(itemListener, SEARCH, SEARCH_PAST, false))
            256 -> loader.addDelegate(SearchRadioItem(itemListener, SEARCH))
        }

        return loader
    }
}
