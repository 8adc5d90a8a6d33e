package pvralbums

import androidx.fragment.app.FragmentManager
import app.util.GridLayoutUtils
import items.ContentItem
import tv.perception.android.elshasha.R

/**
 * All albums of the other profiles, from the portal's other-albums section.
 */
class PvrOtherAlbumsFragment : PvrItemsFragment() {

    override fun getRequestUrl(): String = getString(R.string.Albums)

    /** Album covers are square, as in the portal's row. */
    override fun getLayoutMode(): GridLayoutUtils.ImageAspect = GridLayoutUtils.ImageAspect.SQUARE

    companion object {
        fun show(fragmentManager: FragmentManager, containerId: Int, items: ArrayList<ContentItem>) {
            PvrItemsFragment.show(fragmentManager, containerId, PvrOtherAlbumsFragment(), items)
        }
    }
}
