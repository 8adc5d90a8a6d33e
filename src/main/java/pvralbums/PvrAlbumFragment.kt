/*
 * Shows one PVR album's recordings as a list fragment. onCreate reads the album from the arguments
 * that show put there. onViewCreated starts reload only when no items are held. reload fetches the
 * album's recordings off the main thread and passes the result to onSuccess or onError, between
 * onLoading(true) and onLoading(false). handleSuccess refills the items list that the adapter
 * wraps and then shows either the list or the empty view.
 */
package pvralbums

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import app.list.BaseListFragment
import asynctask.Result2
import items.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BookmarkClickListener
import pvr.portal.PvrPortalDataSource
import tv.perception.android.elshasha.R
import tv.perception.android.model.PvrAlbum
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.PvrRecordingsResponse

/**
 * Grid of one album's recordings, loaded from the album and its owner's profile.
 */
class PvrAlbumFragment : BaseListFragment<ContentItem>() {

    private val dataSource = PvrPortalDataSource()
    /**
     * Held by the fragment instance rather than its view, so it outlives view recreation on the
     * back stack; the adapter wraps this same list, so it is changed in place and never replaced.
     */
    private val items = ArrayList<ContentItem>()
    /**
     * Set in onCreate from the arguments; reading it before then throws.
     */
    private lateinit var album: PvrAlbum
    /**
     * The running fetch, kept so that reload can cancel it before starting another.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs a PvrAlbum under EXTRA_ALBUM, as show stores it; without arguments
        // requireArguments throws, and a missing album makes the cast fail.
        album = requireArguments().getSerializable(EXTRA_ALBUM) as PvrAlbum
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads only while nothing is held, so returning from the back stack keeps the items.
        if (items.isEmpty()) {
            reload()
        }
    }

    override fun getItems(): List<ContentItem> = items

    override fun getRequestUrl(): String? = album.name

    override fun getCacheKey(): String = getString(R.string.GaPvrPortal)

    override fun reload() {
        loadJob?.cancel()
        // lifecycleScope ties the fetch to the fragment, so it is cancelled when the fragment is
        // destroyed.
        loadJob = lifecycleScope.launch {
            onLoading(true)
            // Only the fetch runs on the IO dispatcher; the code after it resumes on
            // lifecycleScope's main dispatcher, so the callbacks below can touch views.
            val result = withContext(Dispatchers.IO) {
                dataSource.fetchRecordings(album.id, album.ownerProfileGuid)
            }
            when (result) {
                is Result2.Success -> onSuccess(result)
                is Result2.Error -> onError(result)
            }
            // Reached after either outcome; a cancelled job stops at withContext and never gets
            // here, so a newer reload's onLoading(true) stays in effect.
            onLoading(false)
        }
    }

    override fun handleSuccess(result: Result2.Success<out ApiResponse>) {
        // Clearing first makes a reload replace the list rather than append to it; a response of
        // another type or with null recordings leaves the list empty, which shows the empty view.
        items.clear()
        (result.value as? PvrRecordingsResponse)?.getRecordings()?.let { items.addAll(it) }
        // Any number of rows may have changed, so the adapter is told that everything changed.
        adapter.notifyDataSetChanged()
        if (items.isEmpty()) {
            showEmptyView(getString(R.string.NoRecordingsYet), R.drawable.ic_login_pvr)
        } else {
            hideEmptyView()
        }
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // id is this fragment's container, so a tapped item opens in place of the album.
        return ItemAdapter(items, AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.PVR_PORTAL,
            BookmarkClickListener { _, item, view ->
                AdapterFactory.openItem(requireActivity(), parentFragmentManager, id, item, view)
            }))
    }

    companion object {
        const val EXTRA_ALBUM = "extra_album"

        /** Replaces the container's content with the album, on the back stack. */
        fun show(fragmentManager: FragmentManager, containerId: Int, album: PvrAlbum) {
            // The album travels in the arguments, which survive recreation, and is read back in
            // onCreate; addToBackStack lets Back return to the previous content.
            val fragment = PvrAlbumFragment()
            val args = Bundle()
            args.putSerializable(EXTRA_ALBUM, album)
            fragment.arguments = args
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .replace(containerId, fragment)
                .commit()
        }
    }
}
