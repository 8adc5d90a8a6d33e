package app.util

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a horizontal row so an item's edge lines up with the row's start or end (by gravity),
 * either at the row's padding (the default offset) or at a given offset in px.
 */
class CenterSnapHelper(private val gravity: Int) : LinearSnapHelper() {

    var recyclerView: RecyclerView? = null
        private set
    private var useDefaultOffset = false
    private var offsetPx = 0

    fun setUseDefaultOffset(useDefault: Boolean) {
        useDefaultOffset = useDefault
    }

    fun setOffsetPx(offset: Int) {
        offsetPx = offset
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        super.attachToRecyclerView(recyclerView)
    }

    private fun alignsEnd(): Boolean = gravity == Gravity.END || gravity == Gravity.RIGHT

    /** Distance of the view's aligned edge from where it should be, in px. */
    private fun distance(layoutManager: RecyclerView.LayoutManager, view: View): Int {
        return if (alignsEnd()) {
            val anchor = layoutManager.width - (if (useDefaultOffset) layoutManager.paddingRight else offsetPx)
            layoutManager.getDecoratedRight(view) - anchor
        } else {
            val anchor = if (useDefaultOffset) layoutManager.paddingLeft else offsetPx
            layoutManager.getDecoratedLeft(view) - anchor
        }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(layoutManager, targetView)
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager)
        }
        var closest: View? = null
        var best = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val d = Math.abs(distance(layoutManager, child))
            if (d < best) {
                best = d
                closest = child
            }
        }
        return closest
    }

    /**
     * Lines the nearest item up with the anchor edge.
     *
     * @param animate scroll there visibly instead of jumping
     * @param smooth  when animating, ease out instead of a plain scroll
     */
    fun snapToNearestView(animate: Boolean, smooth: Boolean) {
        val recyclerView = recyclerView ?: return
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = findSnapView(layoutManager) ?: return
        val d = calculateDistanceToFinalSnap(layoutManager, snapView)
        if (d[0] == 0 && d[1] == 0) return
        if (animate && smooth) {
            recyclerView.smoothScrollBy(d[0], d[1])
        } else if (animate) {
            recyclerView.smoothScrollBy(d[0], d[1], android.view.animation.LinearInterpolator())
        } else {
            recyclerView.scrollBy(d[0], d[1])
        }
    }
}
