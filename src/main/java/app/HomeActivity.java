/*
 * Hosts the main screen: a fragment content frame, a collapsing toolbar, bottom navigation and a
 * mini radio player. On creation it keeps the splash screen up until a two-second timer fires or
 * loading reports done, registers broadcast receivers, and calls onContentReady. onContentReady
 * picks what to show: a startup message, the terms dialog, login, profile selection, a channel
 * load, or the home tab. Loads run through onPopupResult, which cancels any running
 * LoadChannelsTask and starts a new one whose result re-enters onContentReady and refreshes
 * fragments. Results from other activities and intents are stored in resultAction and acted on in
 * onResumeFragments, which also replays refreshes deferred while not resumed.
 */
package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.selectprofile.LoginFragment;
import app.selectprofile.SelectProfileFragment;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import app.settings2.ProfileListFragment;
import app.mycontent.MyContentManager;
import app.shortcuts.ShortcutsManager;
import app.util.Logger;
import app.util.ViewUtils;

import asynctask.AsyncTask;

import dialogs.MessageDialog;

import epg.EpgTimelineFragment;

import home.HomeFragment;

import media.MediaKeyReceiver;

import sync.SyncManager;

import events.LocaleChangedEvent;

import refresh.ContentRefreshListener;

import types.BottomTab;
import app.ui.favorites.ChannelType;
import types.Feature;

import pvr.portal.PvrPortalFragment;

import vod.portal.VodPortalFragment;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;
import tv.perception.android.model.StartupMessage;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.push.PushService;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.android.radio.RadioPlayer;
import tv.perception.android.radio.RadioPlayerView;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;

/**
 * Main activity with navigation bar
 */

public abstract class HomeActivity extends PopupActivity implements FragmentManager.OnBackStackChangedListener,
        ContentRefreshListener, LoadingListener, RadioPlayerView.RadioPlayerListener {

    /**
     * Static, so it is shared by every instance in the process: the terms dialog (-103) is shown
     * at most once per process, even when onContentReady runs again or the activity is recreated.
     */
    private static boolean welcomeShown;

    public BottomNavigationController bottomNavigation;

    private AppBarLayout appBarLayout;

    private CollapsingToolbarLayout collapsingToolbar;

    private FloatingActionButton floatingActionButton;

    private View navigationShadow;

    private View throbber;

    private RadioPlayerView radioPlayerMini;

    /**
     * Saved under "toolbar_collapsible" in onSaveInstanceState and passed back to
     * setToolbarCollapsible in onCreate on restore.
     */
    private boolean toolbarCollapsible = true;

    /**
     * -1 means nothing pending. Set by onActivityResult, by a nonzero "Result" extra in
     * onNewIntent or in the pending launch intent. onResumeFragments consumes it and resets it to
     * -1.
     */
    private int resultAction = -1;

    /**
     * Registered locally for "update_channel_features" in onCreate. It forces the navigation to be
     * marked visible and rebuilt, whatever its earlier state.
     */
    private class UpdateChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("[BROADCAST] main activity received update request");
            navigationVisible = true;
            bottomNavigation.refreshAndEnable(navigationVisible);
        }
    }
    
    /**
     * Registered locally for "update_playback_state_updated". It keeps the mini player enabled
     * exactly while the player singleton reports active playback.
     */
    private class PlaybackStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            radioPlayerMini.setMiniPlayerEnabled(PlayerController.getInstance().isActive());
        }
    }

    /**
     * Set to true by onContentReady and by UpdateChannelReceiver, or to any value by
     * updateNavigationVisible. applyNavigationVisible changes only the views, not this flag.
     */
    private boolean navigationVisible;

    /**
     * Registered for ACTION_MEDIA_BUTTON with priority 999 in onCreate and unregistered in
     * onDestroy.
     */
    private MediaKeyReceiver mediaButtonReceiver;

    /**
     * Holds the launch intent only on a fresh start (no saved state). onContentReady later either
     * turns it into resultAction or routes it after a short delay.
     */
    private Intent pendingIntent;

    /**
     * Read by the splash screen's keep-on-screen condition. Either the two-second timer or
     * onLoading(false) sets it, whichever comes first, and it is never cleared.
     */
    private boolean loadingFinished = false;

    /**
     * Set when onContentReady is called while the activity is not resumed. onResumeFragments
     * clears it and reruns onContentReady. While it stays set, onContentReady will not open the
     * login screen.
     */
    private boolean pendingRefresh;

    private boolean isContentFrameEmpty() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame) == null;
    }

    private void markDelayElapsed() {
        loadingFinished = true;
    }

    /**
     * Polled by the splash screen: true keeps the splash visible.
     */
    private boolean isDelayPending() {
        return !loadingFinished;
    }

    /**
     * Routes the stored intent as a launch intent (true) and then clears it, so a second posted
     * run does nothing.
     */
    private void launchPendingIntent() {
        if (pendingIntent != null) {
            IntentRouter.handleIntent(this, pendingIntent, true);
        }
        pendingIntent = null;
    }

    /**
     * addRule replaces the earlier ABOVE anchor. The content sits above the mini player when it is
     * enabled, otherwise above the bottom navigation container.
     */
    @Override
    public void layoutAboveRadioPlayer(boolean isEnabled) {
        ((RelativeLayout.LayoutParams) findViewById(R.id.coordinator).getLayoutParams())
                .addRule(RelativeLayout.ABOVE, isEnabled ? R.id.radioPlayerMini : R.id.bottom_navigation_container);
    }

    public void setToolbarElevated(boolean elevation) {
        // bringToFront keeps the app bar drawn over sibling views once its elevation changes.
        appBarLayout.setElevation(elevation ? getDimen(R.dimen.elevation_toolbar) : 0);
        appBarLayout.bringToFront();
    }

    /**
     * Result by case. Collapsible: flags become SCROLL|ENTER_ALWAYS|SNAP, overriding anything set
     * earlier. Not collapsible, with a BaseFragment lacking bottom nav: the bar is collapsed and
     * flags become SCROLL|ENTER_ALWAYS_COLLAPSED. Not collapsible otherwise: the bar is expanded
     * and flags stay 0, so the toolbar stays put. For example, collapsible=false with a fragment
     * that has bottom nav gives an expanded bar and flags 0.
     */
    public void setToolbarCollapsible(boolean collapsible) {
        toolbarCollapsible = collapsible;
        boolean expandedBottomNav = false;
        int flags = 0;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment) {
            if (!((BaseFragment) fragment).hasBottomNav()) {
                appBarLayout.setExpanded(false, false);
                flags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED;
                expandedBottomNav = true;
            }
        }
        if (!expandedBottomNav && !collapsible) {
            appBarLayout.setExpanded(true, false);
        }
        // collapse
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) getCollapsingToolbar().getLayoutParams();
        if (collapsible) {
            flags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
        }
        // Layout params are reassigned only when the flags actually change, which avoids a
        // needless relayout.
        if (params.getScrollFlags() != flags) {
            params.setScrollFlags(flags);
            getCollapsingToolbar().setLayoutParams(params);
        }
    }

    /**
     * The delay argument is not used. With no profile the profile picker replaces the content.
     * Otherwise id -1 is nonzero, so LoadChannelsTask reloads channels rather than fully
     * initializing.
     */
    @Override
    public void onContentRefresh(long delay) {
        if (UserSession.getProfile() == null) {
            SelectProfileFragment.Companion.showFragment(getSupportFragmentManager(), R.id.content_frame);
        } else {
            onPopupResult(-1, null);
        }
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public boolean isNavigationShown() {
        return navigationVisible;
    }

    /**
     * Re-applies the stored flag to the views only, without calling refreshAndEnable.
     */
    public void refreshNavigationVisible() {
        applyNavigationVisible(navigationVisible);
    }

    /**
     * Stores the flag and has the controller refresh and enable or disable itself.
     * applyNavigationVisible, by contrast, only toggles view visibility.
     */
    public void updateNavigationVisible(boolean visible) {
        navigationVisible = visible;
        bottomNavigation.refreshAndEnable(visible);
    }

    public void applyNavigationVisible(boolean visible) {
        bottomNavigation.setVisibleState(visible);
        navigationShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the full radio player only while playback is active, passing false as the last
     * argument.
     */
    @Override
    public void onRadioPlayerClicked() {
        PlayerController player = PlayerController.getInstance();
        if (player.isActive()) {
            RadioPlayer.Companion.launch(this, player.getCurrentChannel(), false);
        }
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    /**
     * A login fragment opened with action 103, as onContentReady opens it, handles up itself.
     * Every other case behaves like back.
     */
    @Override
    public void handleNavigationUp() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof LoginFragment) {
            if (fragment.getArguments().getInt("action") == 103) {
                ((LoginFragment) fragment).onBackPressedFromActivity();
                return;
            }
        }
        onBackPressed();
    }

    // ====================================================
    // ANDROID
    // ====================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("[LIFECYCLE] onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // The result data replaces the activity intent, so onResumeFragments reads extras such as
        // "CHANNEL_ID_TAG" and "Epg" from it.
        setIntent(data);
        // resultAction starts as the request code, and a nonzero "requestCode" extra overrides it.
        // For example, request 5 with extra 700 gives 700. A missing extra reads as 0 and leaves
        // the request code in place.
        if (resultCode == RESULT_OK) {
            resultAction = requestCode;
            if (data != null) {
                if (data.getExtras() != null) {
                    Logger.log("[LIFECYCLE] onActivityResult getExtras:" + data.getExtras());
                    if (data.getExtras().getInt("requestCode") != 0) {
                        Logger.log("[LIFECYCLE] onActivityResult intent.getExtras():" + data.getExtras());
                        resultAction = data.getExtras().getInt("requestCode");
                    }
                }
            }
            // The stored action stays set after this block, so onResumeFragments also dispatches
            // it. Case 700 enables the mini player in both places.
            if (resultAction == 601) {
                Logger.log("[LIFECYCLE] onActivityResult ACTION_SELECT_RINGTONE");
                Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // When no ringtone was picked, an empty string is stored in place of a URI.
                AppSettings.setSound(ringtoneUri != null ? ringtoneUri.toString() : "");
                ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)).showHome();
            } else if (resultAction == 700) {
                radioPlayerMini.setMiniPlayerEnabled(true);
            } else if (data != null && data.getBooleanExtra("profile_selected", false)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof LoginFragment) {
                    Logger.log("[LIFECYCLE] onActivityResult PROFILE_SELECTED_TAG remove login fragment");
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel, resultAction keeps its previous value. Only request 700 acts here, by
            // disabling the mini player.
            if (requestCode == 700) {
                radioPlayerMini.setMiniPlayerEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first layer that can take it: a fragment with search open
        // swallows it, ProfileListFragment may consume it, then the fragment's child back stack,
        // then the activity back stack. At the root, the login screen finishes the activity and
        // other screens use default handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).getHasSearch()) {
                return;
            }
        }
        if (fragment instanceof ProfileListFragment) {
            if (((ProfileListFragment) fragment).handleBack()) {
                return;
            }
        }
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (fragment instanceof LoginFragment) {
                finish();
            } else {
                super.onBackPressed();
            }
            // After root-level back handling, the home tab is selected again with the false flag.
            bottomNavigation.selectMenuItem(BottomTab.HOME, null, false);
        }
    }

    /**
     * After any push or pop, the fragment now in the frame resets its home state. The app bar is
     * expanded only if that fragment has bottom nav, and it is collapsible only for the home, VOD
     * portal and PVR portal screens.
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showHome();
            getAppBarLayout().setExpanded(((BaseFragment) fragment).hasBottomNav(), false);
            setToolbarCollapsible(fragment instanceof HomeFragment ||
                    fragment instanceof VodPortalFragment || fragment instanceof PvrPortalFragment);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bottomNavigation.onConfigurationChanged(newConfig);
        ViewUtils.adjustForConfiguration(this, findViewById(R.id.appbar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate, and the night mode set before
        // it, so the first inflation uses the right theme.
        SplashScreen startupGate = SplashScreen.installSplashScreen(this);
        AppCompatDelegate.setDefaultNightMode(AppSettings.getAppThemeMode());
        super.onCreate(savedInstanceState);
        // After 2000 ms the splash gate opens even if loading has not reported done.
        new Handler().postDelayed(() -> markDelayElapsed(), 2000);
        startupGate.setKeepOnScreenCondition(() -> isDelayPending());
        setContentView(R.layout.home_activity);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        throbber = findViewById(R.id.throbber);
        bottomNavigation = new BottomNavigationController(this);
        navigationShadow = findViewById(R.id.navigation_shadow);
        radioPlayerMini = (RadioPlayerView) findViewById(R.id.radioPlayerMini);
        radioPlayerMini.setListener(this);
        setupToolbar();
        updateStatusBarStyle(true);
        getToolbar().setNavigationIcon(null);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (getIntent() != null) {
            Logger.log("[LIFECYCLE] onCreate intent getData:" + getIntent().getData() + " getExtras:" + getIntent().getExtras());
        }
        // Only a fresh start keeps the launch intent for routing. After recreation the intent is
        // not replayed, and only the toolbar mode is restored.
        if (savedInstanceState == null) {
            pendingIntent = getIntent();
        } else {
            setToolbarCollapsible(savedInstanceState.getBoolean("toolbar_collapsible", true));
        }
        // If the activity is not resumed yet, this only sets pendingRefresh, and onResumeFragments
        // does the real work.
        onContentReady();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_channel_features");
        LocalBroadcastManager.getInstance(this).registerReceiver(channelUpdateReceiver, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackStateReceiver, new IntentFilter("update_playback_state_updated"));
        mediaButtonReceiver = new MediaKeyReceiver();
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority 999 places this receiver early among ordered receivers for media button
        // broadcasts.
        mediaFilter.setPriority(999);
        registerReceiver(mediaButtonReceiver, mediaFilter);
    }

    /**
     * Undoes the three registrations from onCreate and stops the push service. bottomNavigation is
     * nulled after its own cleanup.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(channelUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStateReceiver);
        unregisterReceiver(mediaButtonReceiver);
        PushService.Companion.stopService(this);
        if (bottomNavigation != null) {
            bottomNavigation.onDestroy();
            bottomNavigation = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoading(boolean loading) {
        // Only the end of loading matters here. It lets the splash close before the two-second
        // timer.
        if (!loading) {
            loadingFinished = true;
        }
    }

    /**
     * A locale change reruns the full content decision so the screens are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocaleChangedEvent(LocaleChangedEvent event) {
        if (event != null) {
            onContentReady();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log("ON LOW MEMORY CALLED");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("[LIFECYCLE] onNewIntent intent:" + intent);
        super.onNewIntent(intent);
        // An intent with a nonzero "Result" only records the action and becomes the activity
        // intent, for onResumeFragments to handle. Any other intent is routed at once as a
        // non-launch intent (false).
        if (intent.getExtras() != null && intent.getExtras().getInt("Result") != 0) {
            setIntent(intent);
            resultAction = intent.getExtras().getInt("Result");
            Logger.log("[LIFECYCLE] onNewIntent resultAction:" + resultAction);
            return;
        }
        IntentRouter.handleIntent(this, intent, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("toolbar_collapsible", toolbarCollapsible);
        super.onSaveInstanceState(outState);
    }

    /**
     * EventBus registration is tied to start and stop, so locale events arrive only while the
     * activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppIndexer.initialize(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndexer.refreshChannelIndex();
        EventBus.getDefault().unregister(this);
    }

    // ====================================================
    // DATA
    // ====================================================

    @Override
    public void onPopupResult(int id, Bundle args) {
        Logger.log("[REQUEST] onRetryConnection id:" + id + " args:" + args);
        if (pendingRequest != null) {
            if (pendingRequest.isActive()) {
                pendingRequest.cancel();
            }
        }
        pendingRequest = new LoadChannelsTask(this, args);
        pendingRequest.execute(id);
    }

    /**
     * Holds the activity weakly. If the activity is collected before the result arrives,
     * onPostExecute drops the result.
     */
    private static class LoadChannelsTask extends AsyncTask<Integer, ApiResponse> {

        private final WeakReference<HomeActivity> activityRef;

        private final Bundle requestArgs;

        /**
         * Captured in the background step and passed to ProfileListFragment when results are
         * applied.
         */
        private int requestId;

        LoadChannelsTask(HomeActivity fragment, Bundle args) {
            activityRef = new WeakReference<>(fragment);
            requestArgs = args;
        }

        @Override
        public ApiResponse doInBackground(Integer... values) {
            requestId = values[0];
            if (values[0] == 0) {
                return ApiClient.initialize(true, true, true);
            } else {
                ApiResponse response = ApiClient.getAllChannels(ChannelType.TV, 0);
                if (response.getErrorType() == 0 && AppConfig.isFeatureEnabled(Feature.RADIO)) {
                    response = ApiClient.getAllChannels(ChannelType.RADIO, 0);
                }
                return response;
            }
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The throbber is hidden even when the response is null. A null response then changes
            // nothing else.
            activity.throbber.setVisibility(View.GONE);
            if (response != null) {
                boolean showError = true;
                // On success, the push service (when resumed), sync and app shortcuts (API 25+)
                // run only when push is enabled. Content is then re-evaluated and every EPG
                // timeline reloads with id 1.
                if (response.getErrorType() == 0) {
                    if (AppConfig.isPushEnabled()) {
                        if (activity.isActivityResumed()) {
                            PushService.Companion.startService(activity);
                        }
                        SyncManager.getInstance().sync();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            new ShortcutsManager().publishShortcuts(activity);
                        }
                    }
                    activity.onContentReady();
                    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof EpgTimelineFragment) {
                            ((BaseFragment) fragment).setupContent(1, null);
                        }
                    }
                    showError = false;
                } else if (!response.isSkipErrorHandling()) {
                    if (response.getErrorType() != -1010) {
                        if (AccountUtils.isLoggedIn() && response.getErrorType() != -22) {
                            if (UserSession.isProfileSelected()) {
                                UserSession.setSelectedProfile(null);
                                activity.onContentReady();
                                showError = false;
                            }
                        } else {
                            showError = false;
                        }
                    }
                } else {
                    showError = false;
                }
                // Nothing is shown or refreshed unless the activity is resumed. Without an error,
                // every BaseFragment reloads except EPG timelines (already handled), login,
                // profile selection and home. ProfileListFragment gets the original id and args,
                // and all others get setupContent(0, null).
                if (activity.isActivityResumed()) {
                    if (showError) {
                        MessageDialog.showErrorCode(activity.getSupportFragmentManager(), null, response.getErrorType());
                    } else {
                        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof BaseFragment) {
                                if (fragment instanceof EpgTimelineFragment) continue;
                                else if (fragment instanceof LoginFragment) continue;
                                else if (fragment instanceof SelectProfileFragment) continue;
                                else if (fragment instanceof HomeFragment) continue;
                                else if (fragment instanceof ProfileListFragment) {
                                    ((BaseFragment) fragment).setupContent(requestId, requestArgs);
                                } else {
                                    ((BaseFragment) fragment).setupContent(0, null);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            HomeActivity activity = activityRef.get();
            // Shows the throbber before the background work starts.
            activity.throbber.setVisibility(View.VISIBLE);
        }

    }

    private UpdateChannelReceiver channelUpdateReceiver = new UpdateChannelReceiver();

    private PlaybackStateReceiver playbackStateReceiver = new PlaybackStateReceiver();

    @Override
    public void onContentReady() {
        // Decides the screen to show. When not resumed, it defers through pendingRefresh. When
        // initialization is needed, it starts a full load (id 0), whose success calls this method
        // again.
        Logger.log("[LIFECYCLE] onShowFragment isActive:" + isActivityResumed() + " needToInitialize:" + AppConfig.needsInitialization());
        if (!isActivityResumed()) {
            pendingRefresh = true;
            return;
        }
        if (AppConfig.needsInitialization()) {
            onPopupResult(0, null);
        } else {
            MyContentManager.actions.clear();
            navigationVisible = true;
            // Only the first eligible startup message is shown per call: an id not in App.ids that
            // either repeats, or is show-once and not yet stored. The method then returns early,
            // so the navigation refresh and pending intent wait for a later call. Show-once ids
            // are stored before the dialog opens, so they never show twice.
            if (AppConfig.isFeatureEnabled(Feature.STARTUP_MESSAGES)) {
                if (AppConfig.getStartupMessages() != null) {
                    for (StartupMessage message : AppConfig.getStartupMessages()) {
                        int id = message.getId();
                        if (!App.ids.contains(id)) {
                            if (message.isShowOnce()) {
                                if (!AppSettings.hasMessage(id)) {
                                    AppSettings.addMessage(id);
                                    MessageDialog.showDialogWithData(getSupportFragmentManager(), null, -104, String.valueOf(id), null, message);
                                    return;
                                }
                            } else {
                                MessageDialog.showDialogWithData(getSupportFragmentManager(), null, -104, String.valueOf(id), null, message);
                                return;
                            }
                        }
                    }
                }
            }
            // The first matching branch wins: terms once per process; login when the frame is
            // empty, the user is logged out, login was not skipped and no refresh is pending;
            // profile selection, carrying the current fragment's arguments; a channel load (id 1)
            // when TV is on but there are no channels; otherwise the home tab if the frame is
            // empty.
            if (AppConfig.isTermsPending() && !welcomeShown) {
                welcomeShown = true;
                MessageDialog.showErrorCode(getSupportFragmentManager(), null, -103);
            } else if (isContentFrameEmpty() && !AccountUtils.isLoggedIn() && AppSettings.isNotSkipped() && !pendingRefresh) {
                Fragment fragment = LoginFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("action", 103);
                args.putBoolean("skip", true);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.content_frame, fragment, LoginFragment.TAG).commit();
                // Runs the replace now so the frame is no longer empty for the checks that follow.
                getSupportFragmentManager().executePendingTransactions();
            } else if (AccountUtils.isLoggedIn() && !UserSession.isProfileSelected()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                Bundle args = null;
                if (fragment != null) {
                    args = fragment.getArguments();
                }
                SelectProfileFragment.Companion.showFragmentWithArgs(getSupportFragmentManager(), R.id.content_frame, args);
            } else if (AppConfig.isFeatureEnabled(Feature.TV) && !ChannelRepository.hasChannels()) {
                onPopupResult(1, null);
            } else if (isContentFrameEmpty()) {
                bottomNavigation.selectMenuItem(BottomTab.HOME, null, true);
            }
            bottomNavigation.refreshAndEnable(navigationVisible);
            // A launch intent with a nonzero "Result" becomes resultAction and is dropped. Any
            // other launch intent is routed 50 ms later on the main looper, after this pass's
            // fragment transactions have run.
            if (pendingIntent != null) {
                if (pendingIntent.getExtras() != null && pendingIntent.getExtras().getInt("Result") != 0) {
                    resultAction = pendingIntent.getExtras().getInt("Result");
                    Logger.log("[LIFECYCLE] onNewIntent resultAction:" + resultAction);
                    pendingIntent = null;
                } else {
                    new Handler(getMainLooper()).postDelayed(() -> launchPendingIntent(), 50);
                }
            }
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Logger.log("[LIFECYCLE] onResumeFragments initialize():" + AppConfig.needsInitialization() + " login:" + AppConfig.isFeatureEnabled(Feature.LOGIN) + " resultAction:" + resultAction);
        boolean isProfileSelected = false;
        // Content is rebuilt on a deferred refresh, an empty frame, pending initialization, or
        // while TV channels are missing. The flag is cleared first so onContentReady can proceed.
        if (pendingRefresh || isContentFrameEmpty() || AppConfig.needsInitialization() ||
                (AppConfig.isFeatureEnabled(Feature.TV) && !ChannelRepository.hasChannels())) {
            pendingRefresh = false;
            onContentReady();
            // Read after the rerun so case 305 sees the profile state that onContentReady just
            // produced.
            isProfileSelected = UserSession.isProfileSelected();
        }
        bottomNavigation.onResume();
        // Each stored action runs once, in the first resume after it is recorded, and is then
        // reset.
        if (resultAction != -1) {
            switch (resultAction) {
                case 101: {
                    int channelId = 0;
                    long position = 0;
                    // Channel and position come from whichever intent was set last and default to
                    // 0 when absent.
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        channelId = getIntent().getExtras().getInt("CHANNEL_ID_TAG", 0);
                        position = getIntent().getExtras().getLong("POSITION", 0);
                    }
                    PlayerController.playChannel(this,
                            channelId, position, null, false, PlayerController.PlayerMode.FULLSCREEN);
                    break;
                }
                case 305: {
                    // With a profile, this reloads through onPopupResult using id 305 (nonzero, so
                    // a channel load). Without one, it shows the profile picker.
                    if (isProfileSelected || UserSession.getProfile() != null) {
                        onPopupResult(resultAction, null);
                    } else {
                        SelectProfileFragment.Companion.showFragment(getSupportFragmentManager(), R.id.content_frame);
                    }
                    break;
                }
                case 401: {
                    ScheduleEditFragment.openFromEpg(this,
                            (Epg) getIntent().getExtras().getSerializable("Epg"), null);
                    break;
                }
                case 700: {
                    radioPlayerMini.setMiniPlayerEnabled(true);
                    break;
                }
                case 701: {
                    PlayerController player = PlayerController.getInstance();
                    RadioPlayer.Companion.launch(this, player.getCurrentChannel(), !player.isFullscreen());
                    break;
                }
                case 103: // intentional fallthrough
                case 201: {
                    bottomNavigation.selectMenuItem(BottomTab.HOME, null, true);
                    break;
                }
            }
            resultAction = -1;
        }
        // Brings the mini player in line with playback. It is enabled only if it is currently
        // GONE, so a visible player is left untouched. With no active mini playback it is hidden.
        PlayerController player = PlayerController.getInstance();
        if (player.isActive() && player.isMiniPlayerEnabled()) {
            if (radioPlayerMini.getVisibility() == View.GONE) {
                radioPlayerMini.setMiniPlayerEnabled(true);
            }
        } else {
            radioPlayerMini.setMiniPlayerVisible(false, false);
        }
    }

}
