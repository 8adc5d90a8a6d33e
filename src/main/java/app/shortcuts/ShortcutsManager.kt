/*
 * Builds the launcher's dynamic shortcut list from the enabled features and brings pinned
 * shortcuts into line with the same checks. publishShortcuts asks isShortcutEnabled about each id
 * and builds ShortcutInfoCompat entries whose intents come from createShortcutIntent. It replaces
 * the dynamic set in one call, then walks the pinned shortcuts to either enable and refresh or
 * disable each one. Because both steps share isShortcutEnabled, a feature turned off drops its
 * dynamic entry and disables its pinned one on the next publish.
 */
package app.shortcuts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.graphics.drawable.IconCompat

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

import app.settings.AppConfig

import tv.perception.android.elshasha.R
import tv.perception.clients.mobile.android.Harrow

import types.Feature

class ShortcutsManager {
    companion object {
        /**
         * These strings are both the ids given to the system and the keys isShortcutEnabled
         * matches, including for pinned shortcuts read back later.
         */
        private const val SHORTCUT_ID_FAVORITES = "id_favorites"
        private const val SHORTCUT_ID_TV_GUIDE = "id_tv_guide"
        private const val SHORTCUT_ID_SEARCH = "id_search"
        private const val SHORTCUT_ID_RADIO = "id_radio"
        private const val SHORTCUT_ID_WATCH_LIVE = "id_watch_live"
    }

    /**
     * Favorites and search are always on, the others follow a feature flag, and any unknown id
     * counts as off, so such pinned shortcuts end up disabled.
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
     * The order of the adds sets the order of the dynamic list: watch live, TV guide, radio, then
     * favorites, then search.
     */
    fun publishShortcuts(context: Context) {
        val shortcuts = ArrayList<ShortcutInfoCompat>()

        // Reassigned for each feature shortcut; favorites and search build their intents inline
        // instead.
        var shortcutIntent: Intent

        // first shortcut: watch TV
        if (isShortcutEnabled(SHORTCUT_ID_WATCH_LIVE)) {
            shortcutIntent = createShortcutIntent(context, "open_watch_tv", SHORTCUT_ID_WATCH_LIVE)
            shortcuts.add(
                    ShortcutInfoCompat.Builder(context, SHORTCUT_ID_WATCH_LIVE)
                            .setShortLabel(context.getString(R.string.WatchLive))
                            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_shortcut_tv_adaptive))
                            .setIntent(shortcutIntent)
                            .build()
            )
        }

        // second shortcut: TV guide
        if (isShortcutEnabled(SHORTCUT_ID_TV_GUIDE)) {
            shortcutIntent = createShortcutIntent(context, "open_tv_guide", SHORTCUT_ID_TV_GUIDE)
            shortcuts.add(
                    ShortcutInfoCompat.Builder(context, SHORTCUT_ID_TV_GUIDE)
                            .setShortLabel(context.getString(R.string.TvGuide))
                            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_shortcut_epg_adaptive))
                            .setIntent(shortcutIntent)
                            .build()
            )
        }

        // third shortcut: radio
        if (isShortcutEnabled(SHORTCUT_ID_RADIO)) {
            shortcutIntent = createShortcutIntent(context, "open_radio", SHORTCUT_ID_RADIO)
            shortcuts.add(
                    ShortcutInfoCompat.Builder(context, SHORTCUT_ID_RADIO)
                            .setShortLabel(context.getString(R.string.Radio))
                            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_shortcut_radio_adaptive))
                            .setIntent(shortcutIntent)
                            .build()
            )
        }

        // fourth shortcut: favorites
        val favoritesShortcutInfo = ShortcutInfoCompat.Builder(context, SHORTCUT_ID_FAVORITES)
                .setShortLabel(context.getString(R.string.Favorites))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_shortcut_favorites_adaptive))
                .setIntent(createShortcutIntent(context, "open_favorites", SHORTCUT_ID_FAVORITES))
                .build()

        // fifth shortcut: search
        val searchShortcutInfo = ShortcutInfoCompat.Builder(context, SHORTCUT_ID_SEARCH)
                .setShortLabel(context.getString(R.string.Search))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_shortcut_search_adaptive))
                .setIntent(createShortcutIntent(context, "open_search", SHORTCUT_ID_SEARCH))
                .build()

        // Favorites joins only when fewer than three feature shortcuts were added: with TV, EPG
        // and radio all on the list already holds 3, so favorites is skipped and search makes 4;
        // with EPG off it holds 2, so favorites is added and search again makes 4.
        if (shortcuts.size < 3) {
            if (isShortcutEnabled(SHORTCUT_ID_FAVORITES)) {
                shortcuts.add(favoritesShortcutInfo)
            }
        }

        if (isShortcutEnabled(SHORTCUT_ID_SEARCH)) {
            shortcuts.add(searchShortcutInfo)
        }

        // Replaces every dynamic shortcut published before with this list, so an id left out here
        // leaves the launcher menu.
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)

        // 4 selects the pinned shortcuts (FLAG_MATCH_PINNED)
        val pinnedShortcuts = ShortcutManagerCompat.getShortcuts(context, 4)
        if (pinnedShortcuts.size > 0) {
            for (pinnedShortcutInfo in pinnedShortcuts) {
                val id = pinnedShortcutInfo.getId()
                // Each pinned shortcut is judged by the same rule as the dynamic list: an enabled
                // id is enabled again and updated with the info read back, and any other is
                // disabled with no custom message.
                if (isShortcutEnabled(id)) {
                    ShortcutManagerCompat.enableShortcuts(context, listOf(pinnedShortcutInfo))
                    ShortcutManagerCompat.updateShortcuts(context, listOf(pinnedShortcutInfo))
                } else {
                    ShortcutManagerCompat.disableShortcuts(context, listOf(pinnedShortcutInfo.getId()), null)
                }
            }
        }
    }

    /**
     * Every shortcut opens Harrow with the action open_from_shortcut, a true boolean extra named
     * after its destination and its id under shortcut_id, e.g. search sets open_search to true.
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
