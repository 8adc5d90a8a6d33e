package pvralbums

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import app.list.BaseListFragment
import asynctask.Result2
import items.ContentItem
import listeners.BookmarkClickListener
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiResponse

/**
 * Grid of the items a portal section handed over by "see all" (schedules or other profiles'
 * albums); a tap opens the item in this fragment's container.
 */
abstract class PvrItemsFragment : BaseListFragment<ContentItem>() {

    private val items = ArrayList<ContentItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        (requireArguments().getSerializable(EXTRA_ITEMS) as? ArrayList<ContentItem>)?.let { items.addAll(it) }
    }

    override fun getItems(): List<ContentItem> = items

    override fun getCacheKey(): String = getString(R.string.GaPvrPortal)

    /** The items came with the arguments; there is nothing to fetch. */
    override fun reload() {
        onLoading(false)
    }

    override fun handleSuccess(result: Result2.Success<out ApiResponse>) {
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return ItemAdapter(items, AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.PVR_PORTAL,
            BookmarkClickListener { _, item, view ->
                AdapterFactory.openItem(requireActivity(), parentFragmentManager, id, item, view)
            }))
    }

    companion object {
        const val EXTRA_ITEMS = "extra_items"

        /** Replaces the container's content with the fragment showing items, on the back stack. */
        fun show(fragmentManager: FragmentManager, containerId: Int, fragment: Fragment, items: ArrayList<ContentItem>) {
            val args = Bundle()
            args.putSerializable(EXTRA_ITEMS, items)
            fragment.arguments = args
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .replace(containerId, fragment)
                .commit()
        }
    }
}
