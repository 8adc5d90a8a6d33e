package vod.portal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.perception.android.elshasha.R

/**
 * Lays the portal's rows out again when the screen's width changes (rotation, split screen), as
 * their card sizes follow the width.
 */
interface LayoutChangeListener : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (right - left != oldRight - oldLeft) {
            val rows = v.findViewById<RecyclerView>(R.id.sectionsRecyclerView)
            rows?.post { rows.adapter?.notifyDataSetChanged() }
        }
    }
}
