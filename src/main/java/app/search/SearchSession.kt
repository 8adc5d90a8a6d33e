package app.search

import tv.perception.android.App
import tv.perception.android.elshasha.R

/**
 * The search the user is in, from the first search until the search screen is left; its end is
 * counted with the number of searches made.
 */
object SearchSession {

    private var searches = 0

    @JvmStatic
    fun start() {
        searches++
    }

    @JvmStatic
    fun end() {
        if (searches > 0) {
            App.trackValue(R.string.GaSearch, searches.toLong())
        }
        searches = 0
    }
}
