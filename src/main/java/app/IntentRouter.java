/*
 * Routes an incoming Intent to the player, EPG viewer, deep-link handler or a home tab, based
 * first on its action and then on its extras. The shortcut action returns after handling, while
 * the other recognised actions fall through to the extras checks below. Extras that open something
 * are removed from the intent afterwards, so handling the same intent again does not reopen the
 * screen. Tab navigation only happens when the activity is a HomeActivity, and fromOnCreate is
 * only logged.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.mycontent.MyContentEpgPayload;
import app.mycontent.MyContentManager;
import app.settings.PlaybackPositions;
import app.util.Logger;

import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;

import types.BottomTab;

import vod.portal.VodPortalFragment;

public class IntentRouter {
    public static void handleIntent(FragmentActivity fragmentActivity, Intent intent, boolean fromOnCreate) {
        Bundle extras;
        Content content;
        Logger.debug("[LIFECYCLE] handle activity:" + fragmentActivity + " intent:" + intent + " fromOnCreate:" + fromOnCreate + " " +
                "extras:" + intent.getExtras() + " data:" + intent.getData());

        String action = intent.getAction();
        extras = intent.getExtras();
        Uri data = intent.getData();

        // The SHOW_IN_ACTIVITY and VIEW branches do not return, so any extras on those intents are
        // still processed below.
        if (action != null) {
            if (action.equals("tv.perception.android.SHOW_IN_ACTIVITY")) {
                PlayerActivity.startPlayer(fragmentActivity, intent);
            } else if (action.equals("android.intent.action.VIEW")) {
                if (data != null) {
                    // A URI whose fragment contains "tv/play" (for example ending in
                    // "#/tv/play/5") passes only the fragment text to the TV play handler; any
                    // other URI is passed as a whole string.
                    if (data.getFragment() != null && data.getFragment().contains("tv/play")) {
                        DeepLinkHandler.handleTvPlayLink(fragmentActivity, data.getFragment());
                    } else {
                        DeepLinkHandler.handleDeepLink(fragmentActivity, data.toString());
                    }
                }
            } else if (action.equals("open_from_shortcut")) {
                if (extras != null) {
                    String shortcutId = extras.getString("shortcut_id", null);
                    if (!TextUtils.isEmpty(shortcutId)) {
                        // Shortcut usage reporting requires API 25, so on older devices it is
                        // skipped, but the tab or player below still opens.
                        if (Build.VERSION.SDK_INT >= 25) {
                            ((ShortcutManager) fragmentActivity.getSystemService(Context.SHORTCUT_SERVICE))
                                    .reportShortcutUsed(shortcutId);
                        }
                    }
                    if (fragmentActivity instanceof HomeActivity) {
                        // Only the first true flag in this order is acted on; for example, if both
                        // open_watch_tv and open_search are set, only the current channel plays.
                        if (extras.getBoolean("open_watch_tv")) {
                            // Plays the last remembered channel from position 0 in fullscreen.
                            PlayerController.playChannel(fragmentActivity, PlaybackPositions.getCurrentChannelId(), 0L, null, false, PlayerController
                                    .PlayerMode.FULLSCREEN);
                        } else if (extras.getBoolean("open_tv_guide")) {
                            ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.TV_GUIDE, null);
                        } else if (extras.getBoolean("open_radio")) {
                            ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.RADIO, null);
                        } else if (extras.getBoolean("open_favorites")) {
                            ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.FAVORITES, null);
                        } else if (extras.getBoolean("open_search")) {
                            ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.SEARCH, null);
                        }
                    }
                }
                // Returning here keeps shortcut extras from being read as EPG, reminder or player
                // extras below.
                return;
            }
        }
        // These defaults are only overwritten in the OPEN_PLAYER branch; a missing CONTENT_ID or
        // POSITION extra reads as 0.
        int contentId = 0;
        long position = 0;
        boolean hasPassword = false;
        if (extras != null) {
            // At most one of these four payloads is handled, checked in this order; the final else
            // covers intents without any of them.
            if (extras.getSerializable("Epg") != null) {
                EpgViewer.startEpg(fragmentActivity, (Epg) extras.getSerializable("Epg"));
                // Removing the payload from the intent stops a later pass over the same intent
                // from opening the EPG viewer again.
                intent.removeExtra("Epg");
            } else if (intent.getSerializableExtra("my_content_tag") != null) {
                // Ignore when the activity was relaunched from the recents list
                if ((intent.getFlags() & 1048576) == 0) {
                    MyContentEpgPayload myContentEpgPayload = (MyContentEpgPayload) intent.getSerializableExtra
                            ("my_content_tag");
                    if (myContentEpgPayload != null) {
                        Epg epg = myContentEpgPayload.getEpg();
                        // The matching My Content entry is marked dismissed before its EPG details
                        // open.
                        MyContentManager.actions.setDismissed(epg.getProfileContentId(), true);
                        EpgViewer.startEpg(fragmentActivity, epg);
                        intent.removeExtra("my_content_tag");
                    }
                }
            } else if (extras.getSerializable("ReminderWatch") != null) {
                Epg epg = (Epg) extras.getSerializable("ReminderWatch");
                if (epg != null) {
                    MyContentManager.actions.setDismissed(epg.getProfileContentId(), true);
                    // A watch reminder starts the live channel at position 0, whereas a catch-up
                    // reminder below starts at the programme's start time.
                    PlayerController.playChannel(fragmentActivity, epg.getChannelId(), 0L, null, false, PlayerController.PlayerMode.FULLSCREEN);
                    intent.removeExtra("ReminderWatch");
                }
            } else if (extras.getSerializable("ReminderCatchUp") != null) {
                Epg epg = (Epg) extras.getSerializable("ReminderCatchUp");
                if (epg != null) {
                    MyContentManager.actions.setDismissed(epg.getProfileContentId(), true);
                    PlayerController.playChannel(fragmentActivity, epg.getChannelId(), epg.getStart(), null, false,
                            PlayerController.PlayerMode.FULLSCREEN);
                    intent.removeExtra("ReminderCatchUp");
                }
            } else {
                // The VOD and PVR branches return early and skip the settings navigation at the
                // end.
                if (extras.getBoolean(VodPortalFragment.Companion.getOpenVodExtraKey())) {
                    if (fragmentActivity instanceof HomeActivity) {
                        ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.VOD, extras);
                    }
                    return;
                } else if (extras.getBoolean("EXTRA_OPEN_PVR_PORTAL")) {
                    if (fragmentActivity instanceof HomeActivity) {
                        ((HomeActivity) fragmentActivity).bottomNavigation.openTab(BottomTab.PVR, extras);
                    }
                    return;
                } else if (extras.getBoolean("OPEN_PLAYER")) {
                    contentId = extras.getInt("CONTENT_ID");
                    position = extras.getLong("POSITION");
                    content = null;
                    // A full Content object takes precedence; without one, CONTENT_ID is played as
                    // a channel at the given position.
                    if (extras.getSerializable("CONTENT") != null) {
                        content = (Content) extras.getSerializable("CONTENT");
                    }
                    hasPassword = extras.getBoolean("HAS_PASSWORD");
                    if (content != null) {
                        PlayerController.playContent(fragmentActivity, content, position, hasPassword, PlayerController.PlayerMode
                                .FULLSCREEN);
                    } else {
                        PlayerController.playChannel(fragmentActivity, contentId, position, null, hasPassword,
                                PlayerController.PlayerMode.FULLSCREEN);
                    }
                }
                // Runs after the OPEN_PLAYER branch or when no flag matched, and only when
                // open_settings is exactly 2.
                if (fragmentActivity instanceof HomeActivity && extras.containsKey("open_settings") && extras.getInt("open_settings") == 2) {
                    ((HomeActivity) fragmentActivity).bottomNavigation.navigateToWithFlag(BottomTab.SETTINGS, extras, false);
                }
            }
        }
    }
}
