package vod.portal

import tv.perception.android.model.vod.VodCategory

/**
 * A screen that opens a VOD category's list once it may be shown (e.g. after the profile PIN of a
 * restricted category).
 */
interface CategoryReceiver {
    fun onCategorySelected(category: VodCategory)
}
