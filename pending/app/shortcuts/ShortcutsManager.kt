package app.shortcuts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.graphics.drawable.IconCompat

import i0.j0_2
import i0.s0_2

import app.settings.AppConfig

import tv.perception.android.elshasha.R
import tv.perception.clients.mobile.android.Harrow

import app.features.Feature

class ShortcutsManager {
    companion object {
        private const val SHORTCUT_ID_FAVORITES = "id_favorites"
        private const val SHORTCUT_ID_TV_GUIDE = "id_tv_guide"
        private const val SHORTCUT_ID_SEARCH = "id_search"
        private const val SHORTCUT_ID_RADIO = "id_radio"
        private const val SHORTCUT_ID_WATCH_LIVE = "id_watch_live"
    }

    /**
     * Unknown ids give false, so a pinned shortcut with an id not listed here goes to the removal
     * branch below.
     */
    private fun isShortcutEnabled(shortcutId: String): Boolean {
        return when (shortcutId) {
            SHORTCUT_ID_FAVORITES -> true
            SHORTCUT_ID_TV_GUIDE -> AppConfig.isFeatureEnabled(Feature.EPG)
            SHORTCUT_ID_SEARCH -> true
            SHORTCUT_ID_RADIO -> AppConfig.isFeatureEnabled(Feature.RADIO)
            SHORTCUT_ID_WATCH_LIVE -> AppConfig.isFeatureEnabled(Feature.TV)
            else -> false
        }
    }

    /**
     * The order in which items are added sets their order; watch, guide and radio come first,
     * favourites only when fewer than three of them are on, search always last.
     */
    fun publishShortcuts(context: Context) {
        val shortcuts = ArrayList<j0_2>()

        var shortcutIntent: Intent

        // first shortcut: watch TV
        if (isShortcutEnabled(SHORTCUT_ID_WATCH_LIVE)) {
            shortcutIntent = createShortcutIntent(context, "open_watch_tv", SHORTCUT_ID_WATCH_LIVE)
            shortcuts.add(
                    j0_2.a_2(context, SHORTCUT_ID_WATCH_LIVE)
                            .e(context.getString(R.string.WatchLive))
                            .b(IconCompat.g(context, R.mipmap.ic_shortcut_tv_adaptive))
                            .c(shortcutIntent)
                            .a()
            )
        }

        // second shortcut: TV guide
        if (isShortcutEnabled(SHORTCUT_ID_TV_GUIDE)) {
            shortcutIntent = createShortcutIntent(context, "open_tv_guide", SHORTCUT_ID_TV_GUIDE)
            shortcuts.add(
                    j0_2.a_2(context, SHORTCUT_ID_TV_GUIDE)
                            .e(context.getString(R.string.TvGuide))
                            .b(IconCompat.g(context, R.mipmap.ic_shortcut_epg_adaptive))
                            .c(shortcutIntent)
                            .a()
            )
        }

        // third shortcut: radio
        if (isShortcutEnabled(SHORTCUT_ID_RADIO)) {
            shortcutIntent = createShortcutIntent(context, "open_radio", SHORTCUT_ID_RADIO)
            shortcuts.add(
                    j0_2.a_2(context, SHORTCUT_ID_RADIO)
                            .e(context.getString(R.string.Radio))
                            .b(IconCompat.g(context, R.mipmap.ic_shortcut_radio_adaptive))
                            .c(shortcutIntent)
                            .a()
            )
        }

        // fourth shortcut: favorites
        val favoritesShortcutInfo = j0_2.a_2(context, SHORTCUT_ID_FAVORITES)
                .e(context.getString(R.string.Favorites))
                .b(IconCompat.g(context, R.mipmap.ic_shortcut_favorites_adaptive))
                .c(createShortcutIntent(context, "open_favorites", SHORTCUT_ID_FAVORITES))
                .a()

        // fifth shortcut: search
        val searchShortcutInfo = j0_2.a_2(context, SHORTCUT_ID_SEARCH)
                .e(context.getString(R.string.Search))
                .b(IconCompat.g(context, R.mipmap.ic_shortcut_search_adaptive))
                .c(createShortcutIntent(context, "open_search", SHORTCUT_ID_SEARCH))
                .a()

        // E.g. TV, EPG and radio all on gives watch, guide, radio, search with no favourites; with
        // only TV on, favourites is added as the second item.
        if (shortcuts.size < 3) {
            if (isShortcutEnabled(SHORTCUT_ID_FAVORITES)) {
                shortcuts.add(favoritesShortcutInfo)
            }
        }

        if (isShortcutEnabled(SHORTCUT_ID_SEARCH)) {
            shortcuts.add(searchShortcutInfo)
        }

        s0_2.g(context, shortcuts)

        // 4 selects the pinned shortcuts (FLAG_MATCH_PINNED)
        val pinnedShortcuts = s0_2.e(context, 4)
        // Feature flags can change after a shortcut is pinned, so each pinned one is checked
        // again: enabled ids go to b, and the ids of the others go to a.
        if (pinnedShortcuts.size > 0) {
            for (pinnedShortcutInfo in pinnedShortcuts) {
                val id = pinnedShortcutInfo.c()
                if (isShortcutEnabled(id)) {
                    s0_2.b(context, listOf(pinnedShortcutInfo))
                } else {
                    s0_2.a(context, listOf(pinnedShortcutInfo.c()), null)
                }
            }
        }
    }

    /**
     * Every shortcut uses the same action and target; the receiver tells them apart by the boolean
     * key in extra and by shortcut_id.
     */
    private fun createShortcutIntent(context: Context, extra: String, shortcutId: String): Intent {
        val extras = Bundle()
        extras.putBoolean(extra, true)
        extras.putString("shortcut_id", shortcutId)
        return Intent(context, Harrow::class.java)
                .setAction("open_from_shortcut")
                .putExtras(extras)
    }

}
