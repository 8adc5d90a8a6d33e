/*
 * Shows the recordings scheduled in the portal's schedules section in the shared PvrItemsFragment
 * grid; show builds this subclass and lets PvrItemsFragment.show attach the items and push it onto
 * the back stack.
 */
package pvralbums

import androidx.fragment.app.FragmentManager
import items.ContentItem
import tv.perception.android.elshasha.R

/**
 * All scheduled recordings of the portal's schedules section.
 */
class PvrScheduleListFragment : PvrItemsFragment() {

    override fun getRequestUrl(): String = getString(R.string.ScheduledRecordings)

    companion object {
        fun show(fragmentManager: FragmentManager, containerId: Int, items: ArrayList<ContentItem>) {
            PvrItemsFragment.show(fragmentManager, containerId, PvrScheduleListFragment(), items)
        }
    }
}
