/*
 * Refreshes channel cards whose current programme has ended, then reposts itself on the
 * RecyclerView so the check repeats every delay milliseconds. Each run reads the visible range
 * from a linear layout manager and checks only those positions. It collects channel rows whose
 * holder has no epg or an ended one, and notifies each. If the visible range runs past the
 * adapter's count, the whole data set is refreshed instead.
 */
package app.carousel

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.PopupActivity
import app.cards.CardBinder
import app.cards.ItemAdapter
import app.util.Logger
import tv.perception.android.model.Channel

/**
 * The delay is in milliseconds and is reused for every repost; a null recyclerView makes each run
 * do nothing and never repost.
 */
class ChannelRefreshTask(private val recyclerView: RecyclerView?, private val delay: Long) : Runnable {

        override fun run() {
            recyclerView?.let { recyclerView ->
                val activity = recyclerView.context as? PopupActivity
                // A context that is not a PopupActivity always passes. A paused one, or a missing
                // adapter, skips the repost below, so the cycle stops until the task is posted
                // again.
                if (activity == null || activity.isResumed) {
                    (recyclerView.adapter as ItemAdapter<*>?)?.let { adapter ->
                        // Only update the visible views
                        var firstVisiblePosition = 0
                        // Both stay 0 unless a linear layout manager sets them below.
                        var lastVisiblePosition = 0

                        recyclerView.layoutManager?.let { layoutManager ->
                            when (layoutManager) {
                                is LinearLayoutManager -> {
                                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                                }
                                is GridLayoutManager -> {
                                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                                }
                                else -> {
                                    // Notify all
                                }
                            }
                        }


                        val itemsChanged = ArrayList<Int>()
                        // A last position past the count (for example 6 with 5 items) means the
                        // range is stale, so a full data set change is sent instead.
                        if (lastVisiblePosition < adapter.itemCount) {
                            for (i in firstVisiblePosition..lastVisiblePosition) {
                                if (adapter.getItem(i) is Channel) {
                                    val holder = recyclerView.findViewHolderForAdapterPosition(i)
                                    if (holder is CardBinder.CardHolder) {
                                        // Update when previous event has ended
                                        val epg = holder.epg
                                        // An end time equal to now already counts as ended, and a
                                        // card with no epg is always refreshed.
                                        if (epg == null || epg.end <= System.currentTimeMillis()) {
                                            itemsChanged.add(i)
                                        }
                                    }
                                }
                            }
                            // Only the listed positions are rebound, so cards whose programme is
                            // still running keep their views.
                            for (pos in itemsChanged) {
                                adapter.notifyItemChanged(pos)
                            }
                        } else {
                            adapter.notifyDataSetChanged()
                        }

                        // On the full-refresh branch the list is empty, so this logs 0.
                        Logger.log("[RECYCLER] notifyItemChanged: items=${itemsChanged.size}")

                        // Reached only when the activity check and adapter lookup passed, so a
                        // stopped cycle is not revived here.
                        recyclerView.postDelayed(this, delay)
                    }
                }
            }
        }
    }
