/*
 * Shows a five-column grid of last-watched VOD items inside a base list fragment. The list arrives
 * serialized in the fragment arguments, is restored in onCreate, and reaches the base list through
 * getItems and createAdapter. A reload asks the VodPortalViewModel to refresh the last-watched
 * data. Its onLastWatchedLoaded callback then replaces the stored list and refills the adapter.
 * Item clicks are routed to AdapterFactory.openItem.
 */
package ui

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.cards.AdapterFactory
import app.cards.AdapterFactory.AdapterKind
import app.cards.ItemAdapter
import items.ContentItem
import app.list.BaseListFragment
import app.requests.ContentRequests
import app.util.GridLayoutUtils
import asynctask.Result2
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiResponse
import vod.portal.VodPortalViewModel
import vod.portal.VodPortalViewModel.LastWatchedListener
import vod.portal.VodPortalViewModel.VodPortalListener

class LastWatchedFragment: BaseListFragment<VodContent>(), VodPortalListener, LastWatchedListener {

    private lateinit var lastWatchedVodList: ArrayList<VodContent>

    companion object {
        fun newInstance(lastWatchedVodList: ArrayList<VodContent>): LastWatchedFragment {
            val bundle = Bundle()
            // This key must match the one read back in onCreate, and the list is stored as a
            // Serializable ArrayList.
            bundle.putSerializable("extra_last_watched_vod", lastWatchedVodList)
            val instance = LastWatchedFragment()
            instance.arguments = bundle
            return instance
        }

        // Replaces whatever is in content_frame and adds the transaction to the back stack, so
        // going back restores the previous screen with the same fade animations.
        fun show(fragmentManager: FragmentManager, lastWatchedVodList: ArrayList<VodContent>) {
            fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .replace(R.id.content_frame, newInstance(lastWatchedVodList))
                .commit()
        }

        // The fragment is passed in explicitly and supplies the activity and parent fragment
        // manager, and the item opens in pvr_content_frame rather than content_frame.
        private fun onContentClick(fragment: LastWatchedFragment, pos: Int, item: Any, view: View) {
            AdapterFactory.openItem(
                fragment.requireActivity(),
                fragment.parentFragmentManager,
                R.id.pvr_content_frame, item, view)
        }
    }


    //The presenter of the vod portal is responsible for both vod portal itself and lastWatch
    private val presenter: VodPortalViewModel = VodPortalViewModel(
        ContentRequests(),
        lifecycleScope,
        this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later the typed getSerializable overload is used, while older versions use
        // the untyped call with a safe cast to ArrayList.
        requireArguments().let { args ->
            val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable("extra_last_watched_vod", ArrayList::class.java)
            } else {
                args.getSerializable("extra_last_watched_vod") as? ArrayList<*>
            }
            // The !! throws if the arguments lack the list, so the fragment must be built through
            // newInstance; the element type is not checked by this cast.
            lastWatchedVodList = serializable!! as ArrayList<VodContent>
        }
    }

    override fun getLayoutMode() = GridLayoutUtils.ImageAspect.NARROW
    override fun getSpanCount() = 5

    override fun getRequestUrl() = getString(R.string.LastWatched)

    override fun getCacheKey() = getString(R.string.GaVodContentList)

    override fun getItems(): List<VodContent> = lastWatchedVodList

    override fun reload() {
        //Don't load if list is already loading
        if(isLoading) return
        //else refresh the last watched list
        presenter.refreshLastWatched(this)
    }

    override fun onCategoriesLoaded(categories: List<ApiContentCategory>?, total: Long?, last: Boolean) {
        //Nothing here
    }

    override fun handleSuccess(result: Result2.Success<out ApiResponse>) {
        //Nothing here. data are already refreshed
    }

    /**
     * A null result becomes an empty list, so the grid is emptied instead of keeping old items;
     * the adapter is cleared before the new items are set.
     */
    override fun onLastWatchedLoaded(contents: ArrayList<VodContent>?) {
        lastWatchedVodList = contents ?: ArrayList()
        typedAdapter?.clear()
        typedAdapter?.setItems(lastWatchedVodList as List<ContentItem>)
    }

    override fun onStop() {
        super.onStop()
        // Turns off the swipe-refresh indicator each time the fragment stops, whether or not a
        // refresh is still running.
        getBinding().SwipeRefresh.isRefreshing = false
    }

    fun createAdapterManager() = AdapterFactory.buildAdapterManager(
    AdapterKind.VOD_CATEGORY) {
        pos, item, view -> onContentClick(this, pos, item, view)
    }

    /**
     * Falls back to an empty list if the items cannot be cast to a list of ContentItem.
     */
    override fun createAdapter() = ItemAdapter((getItems() as? List<ContentItem>) ?: ArrayList(), createAdapterManager())

}
