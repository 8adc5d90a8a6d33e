/*
 * Makes a promotion row that seems endless. It reports a padded item count and maps each position
 * back to a real promotion by remainder. It centres the first card with side padding and moves one
 * page on a timer. It logs a view event when scrolling settles. Attaching to the RecyclerView
 * starts the timer and adds both scroll listeners; detaching removes them and resets the padding.
 * The handler field holds the pending advance: scrolling cancels it, and going idle schedules it
 * again.
 */
package app.carousel

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.PopupActivity
import analytics.AnalyticsEvent
import app.cards.ItemAdapter
import items.ContentItem
import app.util.Logger
import app.util.PageSnapHelper
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import tv.perception.android.App
import tv.perception.android.model.Promotion
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * The snap helper is cast to PageSnapHelper wherever it is used, so it must be one. The promotions
 * list is the same one handed to the base adapter.
 */
class PromotionCarouselAdapter(
        val activity: FragmentActivity,
        var recyclerView: RecyclerView?,
        var snapHelper: SnapHelper?,
        private var promotions: MutableList<ContentItem>,
        delegatesManager: AdapterDelegatesManager<MutableList<ContentItem>>
) : ItemAdapter<ContentItem>(promotions, delegatesManager) {

    companion object {
        /**
         * Ten seconds, in milliseconds, between automatic page advances.
         */
        private const val AUTO_ADVANCE_TIME = 10000L
    }

    // Variables
    private var handler: Handler? = null
    /**
     * Stays 0 until the first card has been measured, so the first attach applies no side padding.
     */
    private var sidePadding = 0

    // Scroll listener
    private val scrollListener = ScrollStateListener()
    /**
     * Kept as a field so detach and the measuring pass can remove the same instance they added.
     */
    private val countListener = ItemCountScrollListener()

    /*
    INTERFACE FUNCTIONS
     */
    override fun getItemCount(): Int {
        // Twice the real count, and never fewer than 10, so positions repeat. For example, 3
        // promotions give 10 positions and 7 give 14; none give none (the row shows before they load).
        return if (super.getItemCount() == 0) 0 else max(super.getItemCount() * 2, 10)
    }

    // Number of items without the repeated carousel positions
    val realItemCount: Int
        get() = super.getItemCount()

    /**
     * A repeated position maps to its real item; with 3 promotions, position 7 uses the type of
     * item 1.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(toRealPosition(position))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Set side padding
        recyclerView.setPadding(sidePadding, recyclerView.paddingTop, sidePadding, recyclerView.paddingBottom)

        // The timer starts as soon as the adapter is attached, before any scroll has happened.
        scheduleAutoAdvance()
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(countListener)
    }

    /**
     * With 4 promotions, position 9 binds item 1, so repeated positions show the same cards again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, toRealPosition(position))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Only the horizontal padding set by this adapter is cleared; top and bottom are kept.
        recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
        cancelScheduledAdvance()
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnScrollListener(countListener)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Use layout of first item to set side padding
        recyclerView?.let { recyclerView ->
            if (recyclerView.childCount == 1) {
                var observer: ViewTreeObserver? = holder.itemView.viewTreeObserver
                // A one-shot listener that removes itself on the first pre-draw while the observer
                // is still alive.
                observer!!.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (observer!!.isAlive) {
                            observer!!.removeOnPreDrawListener(this)
                            observer = null
                        }
                        // For example, a 1080 px row with a 900 px card gives 90 px on each side,
                        // which centres the card.
                        sidePadding = (recyclerView.width - holder.itemView.width) / 2
                        recyclerView.setPadding(sidePadding, recyclerView.paddingTop, sidePadding, recyclerView.paddingBottom)
                        // The listener is detached during the snap so the snap's scroll events do
                        // not reach it, then added back.
                        recyclerView.removeOnScrollListener(countListener)
                        (snapHelper as PageSnapHelper).snapToNearestView(false)
                        recyclerView.addOnScrollListener(countListener)
                        // Returning false cancels this frame, so the next frame is drawn with the
                        // new padding and the snapped position.
                        return false
                    }
                })
            }
        }
    }

    /**
     * The timer is stopped before the items are dropped, so no advance runs over an empty list.
     */
    override fun clear() {
        cancelScheduledAdvance()
        super.clear()
    }

    override fun setItems(list: List<ContentItem>) {
        cancelScheduledAdvance()
        super.setItems(list)
        if (realItemCount > 0) {
            // The restart is posted on a separate main-thread handler, so cancelScheduledAdvance
            // does not remove it during these 500 ms.
            Handler(Looper.getMainLooper()).postDelayed({ scheduleAutoAdvance() }, 500L)
        }
    }

    override fun removeItem(item: ContentItem) {
        cancelScheduledAdvance()
        super.removeItem(item)
        if (realItemCount > 0) {
            // Unlike setItems, the timer restarts at once, and only while promotions remain.
            scheduleAutoAdvance()
        }
    }

    fun updateRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /*
    INTERNAL
     */
    private fun cancelScheduledAdvance() {
        // A null token removes every pending post on this handler; dropping the reference makes
        // getHandler build a new one.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    private fun getHandler(): Handler {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler!!
    }

    private fun getChildPosition(view: View?): Int? {
        // Returns null when no view is snapped, and 0 when there is no RecyclerView.
        return if (view != null) recyclerView?.getChildAdapterPosition(view) ?: 0 else null
    }

    private fun findSnappedView(): View? {
        return snapHelper?.findSnapView(recyclerView?.layoutManager)
    }

    private fun toRealPosition(i: Int): Int {
        // With 3 promotions, position 7 gives 1; with none, every position gives 0.
        return if (realItemCount == 0) 0 else i % realItemCount
    }

    private fun advanceToNextItem(forward: Boolean) {
        // Always targets the next position, for example 5 when 4 is snapped; with nothing snapped,
        // no advance happens.
        val currentSnappedPosition = getChildPosition(findSnappedView())
        currentSnappedPosition?.let {
            snapToPosition(currentSnappedPosition + 1, forward)
        }
    }

    private fun snapToPosition(position: Int, forward: Boolean) {
        (snapHelper as PageSnapHelper).snapToPosition(position, forward)
    }

    private fun scheduleAutoAdvance() {
        // Any pending advance is removed first, so at most one task waits on the field handler.
        handler?.removeCallbacksAndMessages(null)
        getHandler().postDelayed(AutoAdvanceTask(this, true), AUTO_ADVANCE_TIME)
    }

    private fun trackImpression() {
        // The view may be null here; a null position then ends the lookup without tracking.
        findSnappedView().let { view ->
            getChildPosition(view)?.let { pos ->
                (promotions.getOrNull(toRealPosition(pos)) as Promotion?)?.let { promotion ->
                    val currentTime = System.currentTimeMillis()
                    // Tracked only if the user interacted within the last minute; at 120000 ms, a
                    // last interaction at 70000 ms is later than 60000 ms, so it passes.
                    if ((activity as PopupActivity).lastInteractionTime > currentTime - TimeUnit.MINUTES.toMillis(1)) {
                        var fullyVisible = false
                        view?.let {
                            Rect().let {
                                // A view that is clipped entirely gives false; a top of 0 means
                                // its top edge is not cut off.
                                if (view.getLocalVisibleRect(it)) {
                                    // Only track promotion view if top edge item is fully visible
                                    if (it.top == 0) {
                                        fullyVisible = true
                                    }
                                }
                            }
                        }
                        if (fullyVisible) {
                            Logger.log("[EVENT][PROMOTIONS] PROMOTION_VIEW id=${promotion.id} title=${promotion.title}")
                            App.trackPromotion(AnalyticsEvent.PROMOTION_VIEW, promotion)
                        } else {
                            Logger.log("[EVENT][PROMOTIONS] PROMOTION_VIEW = not fully visible!")
                        }
                    } else {
                        Logger.log("[EVENT][PROMOTIONS] PROMOTION_VIEW not tracked, user is inactive")
                    }
                }
            }
        }
    }

    /*
    INNER
     */
    private inner class AutoAdvanceTask(private val owner: PromotionCarouselAdapter?, private val forward: Boolean) : Runnable {
        override fun run() {
            // Once the activity is destroyed the cycle ends.
            if (activity.isDestroyed) {
                cancelScheduledAdvance()
                return
            }
            // While paused, the page stays put but the task still reschedules, so the timer keeps
            // running in the background.
            if ((activity as PopupActivity).isResumed) {
                owner?.advanceToNextItem(forward)
            }
            // Reschedule autoadvance
            scheduleAutoAdvance()
        }
    }

    private inner class ScrollStateListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Idle tracks the settled card and restarts the timer. Dragging or settling cancels
            // it, so an automatic advance never runs during a scroll.
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    trackImpression()

                    // Reschedule autoscroll
                    scheduleAutoAdvance()
                }
                else -> {
                    cancelScheduledAdvance()
                }
            }
        }
    }
}
