/*
 * Provides the swipe-to-delete behaviour for the recent-search list, with a delete icon and a
 * background colour supplied by the fragment. A swipe reads the swiped row back through the
 * fragment's recent-search adapter and hands its term and position to the fragment. The fragment
 * removes the row and the stored term.
 */
package app.search

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ClassFilteredSwipeCallback
import app.delegates.RecentSearchDelegate
import tv.perception.android.elshasha.R

internal class RecentSearchSwipeCallback(
    context: Context,
    private val searchFragment: SearchFragment,
    filterClass: Class<RecentSearchDelegate.RecentSearchItem>,
    backgroundColor: Int
) : ClassFilteredSwipeCallback(
        context, 
        filterClass,
        backgroundColor,
        R.drawable.ic_button_delete,
        R.dimen.listview_material__padding) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        val adapter = searchFragment.recentSearchAdapter
        // The adapter position is taken when the swipe happens, so it is also the index that the
        // fragment removes.
        val recentItem = adapter.getItem(position) as RecentSearchDelegate.RecentTrendingSearchItem
        searchFragment.onRecentItemRemoved(recentItem.term, position)
    }

    override fun isAdapterEmpty(): Boolean {
        // Emptiness is counted by the adapter's visible items, not by its whole backing list.
        return searchFragment.recentSearchAdapter.getVisibleItemCount() == 0
    }
}
