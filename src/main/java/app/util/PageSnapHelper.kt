/*
 * Adds on-demand snapping to PagerSnapHelper, either to a given adapter position or to the nearest
 * view. Both methods do nothing until attachToRecyclerView has stored a RecyclerView.
 */
package app.util

import androidx.recyclerview.widget.RecyclerView

internal class PageSnapHelper : androidx.recyclerview.widget.PagerSnapHelper() {

  private var recyclerView: RecyclerView? = null

  override fun attachToRecyclerView(recyclerView: RecyclerView?) {

    this.recyclerView = recyclerView

    super.attachToRecyclerView(recyclerView)

  }

  fun snapToPosition(position: Int, smooth: Boolean): Boolean {

    val recyclerView = recyclerView ?: return false

    val layoutManager = recyclerView.layoutManager ?: return false

    if (smooth) {
      // The smooth scroller targets the position itself, so that item need not be laid out yet.
      val smoothScroller = createScroller(layoutManager) ?: return false

      smoothScroller.targetPosition = position

      layoutManager.startSmoothScroll(smoothScroller)

      return true
    }

    // Instant snapping needs the target's view holder to be laid out already; otherwise this
    // returns false without scrolling.
    val targetHolder =
      recyclerView.findViewHolderForAdapterPosition(position) ?: return false

    val snapDistance =
      calculateDistanceToFinalSnap(layoutManager, targetHolder.itemView)
        ?: return false

    recyclerView.scrollBy(snapDistance[0], snapDistance[1])

    return true

  }

  /**
   * Scrolls by the offset that aligns the view findSnapView picks, and returns quietly if any step
   * yields null.
   */
  fun snapToNearestView(smooth: Boolean) {

    val recyclerView = recyclerView ?: return

    val layoutManager = recyclerView.layoutManager ?: return

    val snapView = findSnapView(layoutManager) ?: return

    val snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView) ?: return

    if (smooth) {

      recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])

    } else {

      recyclerView.scrollBy(snapDistance[0], snapDistance[1])

    }

  }

}
