package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.IntentRouter;
import app.channels.ChannelCategoriesFragment;
import app.mycontent.MyContentEpgPayload;
import app.selectprofile.LoginFragment;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.ui.favorites.ChannelType;
import app.ui.favorites.FavoritesFragment;
import app.ui.favorites.FavoritesFragment2;
import dialogs.MessageDialog;
import epg.EpgTimelineFragment;
import home.HomeFragment;
import more.MoreFragment;
import pvr.portal.PvrPortalFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.net.ApiClient;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.radio.RadioPlayer;
import tv.perception.android.receivers.NotificationsAlarmReceiver;
import tv.perception.android.views.bottomNavigation.BottomNavigationView;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;
import vod.portal.VodPortalFragment;

/** Jobs 2, 3, 4 and 16: the bottom navigation, intent routing, the session dialogs, radio favourites. */
public class ShellTest extends AppTest {

    private static Fragment shown(Harrow home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean shows(Harrow home, Class<?> type) {
        return type.isInstance(shown(home));
    }

    /** Like waitFor, with the app's clock moving, so posted delays (navigation waits 50 ms) pass. */
    static boolean until(BooleanSupplier condition) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private final List<ActivityController<Harrow>> opened = new ArrayList<>();

    /**
     * As a fresh process: the configuration is loaded again from this test's server, nobody is
     * logged in, and no screen of an earlier test still listens for local broadcasts or holds a
     * session dialog (statics outlive a test here).
     */
    @Before
    public void freshProcess() throws Exception {
        freshStart();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field dismissed = MessageDialog.class.getDeclaredField("dismissedTypes");
        dismissed.setAccessible(true);
        ((Set<?>) dismissed.get(null)).clear();
    }

    static void freshStart() {
        AppConfig.setServerChanged(true);
        AccountUtils.clearSession();
    }

    @After
    public void closeScreens() {
        for (ActivityController<Harrow> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts Harrow from an intent as Android does, keeping it to close after the test. */
    private Harrow open(Intent intent) {
        ActivityController<Harrow> controller = Robolectric.buildActivity(Harrow.class,
                intent.setClassName(RuntimeEnvironment.getApplication(), Harrow.class.getName())).setup();
        opened.add(controller);
        return controller.get();
    }

    private Harrow open() {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** A subscriber logged in with the first profile; the launcher opens on home. */
    private Harrow openLoggedIn(Intent intent) {
        AccountUtils.setSession(ApiClient.login("demo", "demo1234").getSessionToken(), "1001", "Test Subscriber", null);
        ApiClient.getProfile(1);
        return open(intent);
    }

    /** The activity the screen started last, once it has started one. */
    private static Intent started(Harrow screen) {
        assertTrue(until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Job 2: a subscriber's bar; a tap on the guide, on More, and a tab picked from More. */
    @Test
    public void bottomNavigationMovesBetweenTabs() {
        Harrow home = openLoggedIn(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(until(() -> shows(home, HomeFragment.class)));
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // HOME, SEARCH, TV_GUIDE, CHANNELS, then MORE last; the rest of R.array.menu_order goes under More
        assertEquals(5, bar.getNumberOfItems());
        assertFalse(home.bottomNavigation.hasMenuItem(BottomTab.LOGIN));
        bar.getChildAt(2).performClick();
        assertTrue(until(() -> shows(home, EpgTimelineFragment.class)));
        bar.getChildAt(4).performClick();
        assertTrue(until(() -> shows(home, MoreFragment.class)));
        List<String> labels = home.bottomNavigation.getMoreMenuElements().values().stream()
                .map(e -> home.getString(e.getResourceName())).collect(Collectors.toList());
        ((ListView) shown(home).getView()).performItemClick(null, labels.indexOf(home.getString(R.string.Pvr)), 0);
        assertTrue(until(() -> shows(home, PvrPortalFragment.class)));
    }

    /** A feature the server switches off leaves its tab out; logged out, a tab that needs a login opens the login. */
    @Test
    public void featureAndLoginGating() {
        ArrayNode features = (ArrayNode) backend.getState().get("config").get("features");
        for (int i = features.size() - 1; i >= 0; i--) {
            if (features.get(i).asText().equals("EPG")) features.remove(i);
        }
        Harrow home = open();
        assertTrue(until(() -> shows(home, LoginFragment.class)));
        assertTrue(home.bottomNavigation.hasMenuItem(BottomTab.LOGIN));
        assertFalse(home.bottomNavigation.hasMenuItem(BottomTab.TV_GUIDE));
        Fragment before = shown(home);
        tapTab(home, BottomTab.PVR);
        assertTrue(until(() -> shown(home) != before && shows(home, LoginFragment.class)));
    }

    /** Job 3: the load publishes the launcher shortcuts; the guide shortcut opens the TV guide. */
    @Test
    public void launcherShortcutOpensGuide() {
        Harrow first = open();
        assertTrue(until(() -> !ShortcutManagerCompat.getDynamicShortcuts(first).isEmpty()));
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication());
        assertEquals(List.of("id_watch_live", "id_tv_guide", "id_radio", "id_search"),
                shortcuts.stream().map(ShortcutInfoCompat::getId).collect(Collectors.toList()));
        Harrow home = open(new Intent(shortcuts.get(1).getIntent()));
        assertTrue(until(() -> shows(home, EpgTimelineFragment.class)));
    }

    /** Share links: a VOD link opens the VOD portal; a link with a broken number changes nothing. */
    @Test
    public void deepLinksRoute() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.ShareBaseUrl);
        Harrow home = open(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/vod")));
        assertTrue(until(() -> shows(home, VodPortalFragment.class)));
        IntentRouter.handleIntent(home, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/tv/epg/x1/play")), false);
        idle();
        assertTrue(shows(home, VodPortalFragment.class));
    }

    /** Job 4: a call refused for want of a session, and an update broadcast, open their dialogs on the screen in front. */
    @Test
    public void sessionBroadcastsOpenDialogs() throws Exception {
        Harrow home = open();
        assertTrue(until(() -> shown(home) != null));
        Thread call = new Thread(() -> ApiClient.getProfile(1));
        call.start();
        call.join();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("tv.perception.android.UPDATE_APPLICATION"));
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialog-26"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog-22") instanceof MessageDialog);
    }

    /** Job 3: a reminder's tap opens its programme, its Watch action plays its channel; the open-player extras play theirs. */
    @Test
    public void reminderAndPlayerIntentsOpenTheirContent() {
        Harrow home = openLoggedIn(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(until(() -> shows(home, HomeFragment.class) && ChannelRepository.getById(1) != null));
        long now = System.currentTimeMillis();
        Epg epg = ApiClient.getEpg(new EpgPosition(1, now, now + 3600_000L), 1).getEntries().get(0);
        Context app = RuntimeEnvironment.getApplication();
        new NotificationsAlarmReceiver().onReceive(app, new Intent(app, NotificationsAlarmReceiver.class)
                .putExtra("my_content_tag", new MyContentEpgPayload(epg)));
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent viewer = started(open(shadowOf(reminder.contentIntent).getSavedIntent()));
        assertEquals(EpgViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("EpgViewer-1-" + epg.getStart(), viewer.getStringExtra("extra_epg"));
        assertEquals(app.getString(R.string.Watch), reminder.actions[0].title.toString());
        Intent player = started(open(shadowOf(reminder.actions[0].actionIntent).getSavedIntent()));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, PlayerController.getInstance().getChannelId());

        player = started(open(new Intent().putExtra("OPEN_PLAYER", true).putExtra("CONTENT_ID", 3)));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, PlayerController.getInstance().getChannelId());
    }

    /** Job 16: the radio tab of Favourites lists the radio favourites; a tap plays one in the radio player. */
    @Test
    public void radioFavouritesOpen() {
        ((ObjectNode) backend.getState().get("channels").get(13)).put("favorite", true);
        Harrow home = openLoggedIn(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(until(() -> shows(home, HomeFragment.class)));
        tapTab(home, BottomTab.FAVORITES);
        assertTrue(until(() -> shows(home, FavoritesFragment2.class)));
        Fragment favourites = shown(home);
        ((TabLayout) favourites.requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(until(() -> radioGrid(favourites) != null && radioGrid(favourites).getCount() == 1));
        GridView grid = radioGrid(favourites);
        assertEquals(102, ((Channel) grid.getItemAtPosition(0)).getId());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent radio = started(home);
        assertEquals(RadioPlayer.class.getName(), radio.getComponent().getClassName());
        assertEquals(102, radio.getIntExtra("EXTRA_CHANNEL_ID", 0));
    }

    /** The grid of the radio page, once it shows. */
    private static GridView radioGrid(Fragment favourites) {
        for (Fragment page : favourites.getChildFragmentManager().getFragments()) {
            if (page instanceof FavoritesFragment && page.getView() != null && page.requireArguments().get("extra_type") == ChannelType.RADIO) {
                return page.requireView().findViewById(R.id.absListView);
            }
        }
        return null;
    }
}
