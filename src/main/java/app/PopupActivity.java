/*
 * Base activity for screens that open either normally or, on phones when isPopup() is true, as a
 * modal sheet above a dimmed backdrop. onCreate reads the launch extras and picks one of three
 * window setups: shared-view fade, plain window, or the modal_popup layout. onResumeFragments
 * slides the sheet in once. dismissPopup slides it out and then finishes. Toolbar building, menu
 * clicks and back handling are passed to an optional BaseFragment content controller. A local
 * broadcast receiver, registered from onResume to onPause, shows error dialogs only while the
 * resumed flag is set.
 */
package app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import asynctask.AsyncTask;

import app.cast.CastSession;

import app.selectprofile.SelectProfileFragment;

import theme.ThemeHelper;

import analytics.AnalyticsEvent;

import base.BaseActivity;

import app.settings.ActivityTracker;
import app.settings.UserSession;

import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.WebViewActivity;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Promotion;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.player.PlayerController;
import tv.perception.android.promotions.PromotionsActivity;
import tv.perception.android.restrictions.RestrictedService;

import app.util.DeviceFlags;
import app.util.DurationFormatter;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.PlayServicesChecker;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;
import app.util.ToolbarTinter;
import app.util.ViewUtils;

public abstract class PopupActivity extends androidx.appcompat.app.AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Static, so it is shared by every instance. Any activity's onUserInteraction updates it, and
     * getLastInteractionTime returns the latest value from whichever screen was touched.
     */
    private static long lastUserInteractionTime = System.currentTimeMillis();

    public PopupActivity() {
        super();
        // Runs for each instance at construction, before onCreate.
        DeviceFlags.register(this);
    }

    protected Toolbar toolbar;
    protected ImageView logoView;

    /**
     * popupLayout and dimmView are assigned only in onCreate's modal branch, and stay null for
     * tablets, non-popups and shared-view launches.
     */
    private FrameLayout popupLayout;
    private View dimmView;

    /**
     * True from onResumeFragments until onPause or onSaveInstanceState. The broadcast receiver
     * acts only while it is true.
     */
    private boolean resumed;
    protected boolean openedFromPopupable;
    protected boolean artificialBackstack;
    /**
     * animatedIn ensures the slide-in runs once per instance. animatingOut keeps a second
     * dismissal from restarting the slide-out.
     */
    private boolean animatedIn = false;
    private boolean animatingOut = false;
    private boolean openedFromSharedView = false;

    /**
     * Request that is cancelled when the activity is destroyed.
     */
    protected AsyncTask<Integer, ApiResponse> pendingRequest;
    protected Promotion promotion;

    private final BroadcastReceiver receiver = new PopupActionReceiver();

    private BaseFragment contentController;

    /**
     * Make reveal animation options
     *
     * @param centerView the view whose center is used
     * @return the options for displaying
     */
    public static ActivityOptionsCompat makeRevealOptions(View centerView) {
        // Returns null when there is no view. Otherwise the reveal grows from a zero-size
        // rectangle at the view's center, given in the view's own coordinates. For a 200x100 view
        // that point is (100, 50).
        ActivityOptionsCompat result = null;

        if (centerView != null) {
            // extract the center
            int centerX = centerView.getWidth() / 2;
            int centerY = centerView.getHeight() / 2;
            result = ActivityOptionsCompat.makeClipRevealAnimation(centerView, centerX, centerY, 0, 0);
        }

        return result;
    }

    public static Uri getReferrerUri(Activity activity) {
        Uri referrer = null;

        try {
            // API 22 and later report the referrer directly. Older versions fall back to the
            // intent extras: first the Uri extra, then the string name, which is parsed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                referrer = activity.getReferrer();
            } else {
                // Extracts the referrer from the intent extras on API < 22
                Intent intent = activity.getIntent();

                referrer = intent.getParcelableExtra("android.intent.extra.REFERRER");
                if (referrer == null) {
                    String referrerUriString = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
                    if (referrerUriString != null) {
                        try {
                            referrer = Uri.parse(referrerUriString);
                        } catch (ParseException e) {
                            referrer = null;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null activity or intent, is logged and
            // null is returned.
            Logger.error(e);
        }
        return referrer;
    }

    public static boolean isPopupShowing(Activity activity) {
        // False for any activity that is not a PopupActivity.
        return (activity instanceof PopupActivity) && ((PopupActivity) activity).isPopup();
    }

    /**
     * Whether this activity is shown as a modal popup.
     */
    protected abstract boolean isPopup();

    public void onContentReady() {
    }

    protected void setPopupContent(View content) {

        // On phones, content goes inside popupLayout, which requires the modal layout set up in
        // onCreate. Tablets replace the whole content view.
        if (ScreenUtils2.isTablet(PopupActivity.this)) {
            setContentView(content);
        } else {
            popupLayout.addView(content);
        }

        // Called after the content is attached, so R.id.toolbar can be found in it.
        setupToolbar();
    }

    public void setContentController(BaseFragment contentController) {
        this.contentController = contentController;
    }

    public void setTitleRes(int titleResId, int subtitleResId) {
        String title = getString(titleResId);
        // A subtitle id of 0 means no subtitle.
        String subtitle = subtitleResId == 0 ? null : getString(subtitleResId);
        setTitleText(title, subtitle);
    }

    public void setTitleText(CharSequence title, CharSequence subtitle) {
        // Does nothing before initToolbar has found the toolbar.
        if (toolbar != null) {
            toolbar.setTitle(title != null ? DurationFormatter.format(title.toString()) : null);
            toolbar.setSubtitle(subtitle);
        }
    }

    public void setupToolbar() {
        initToolbar(false);
    }

    public void initToolbar(boolean navFromStart) {
        // R.id.toolbar must exist in the current content, because the result is used without a
        // null check.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        logoView = findViewById(R.id.imageToolbarLogo);

        final Drawable overflowIcon = toolbar.getOverflowIcon();

        if (overflowIcon != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(overflowIcon,
                    getResources().getColor(ThemeHelper.useSkinColoredIcons(PopupActivity.this) ? R.color.skincolor : R.color.white));
            toolbar.setOverflowIcon(overflowIcon);
        }

        // Set up the toolbar icon
        if (navFromStart || this instanceof WebViewActivity || (!ScreenUtils2.isTablet(this) && isPopup() && !isOpenedFromPopupable())) {
            toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Passing true clears the menu, notifies the controller, then rebuilds the menu.
        refreshToolbar(true);
    }

    public boolean isPopupLayout() {
        return isPopup();
    }

    public void clampFontScale(Configuration config) {
        // Scales at or below 1.5 are left as they are. A system scale of 2.0 becomes 1.5, and at
        // density 3.0 scaledDensity becomes 4.5.
        if (config.fontScale > 1.5f) {
            config.fontScale = 1.5f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager, the config object is still capped but never applied to the
            // resources.
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = config.fontScale * metrics.density;
                getBaseContext().getResources().updateConfiguration(config, metrics);
            }
        }
    }

    /**
     * Update the status bar depending on whether we are in the demanded theme
     * adjusting for wide screen
     *
     * @param useDemandedTheme true for demanded theme
     */
    public boolean updateStatusBarStyle(boolean useDemandedTheme) {
        // Wide screens never get the demanded style. The returned value is the style that was
        // actually applied.
        useDemandedTheme = useDemandedTheme && !ViewUtils.isWideScreen(this);
        ToolbarTinter.styleToolbar(this, toolbar, useDemandedTheme);
        return useDemandedTheme;
    }

    protected void dismissPopup() {
        // There are three exits: a shared-element return transition, an animated slide-out for
        // phone modals, or a plain finish for everything else.
        if (isOpenedFromSharedView()) {
            supportFinishAfterTransition();
        } else if (!ScreenUtils2.isTablet(PopupActivity.this) && isPopup()) {

            if (isPopup() && !animatingOut) {
                animatingOut = true;

                // Clearing the backdrop click prevents another tap from dismissing again during
                // the animation.
                dimmView.setOnClickListener(null);

                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(200);
                // fillAfter keeps the faded and slid-down end state until finish, so the sheet
                // does not snap back into view.
                alpha.setFillAfter(true);
                dimmView.startAnimation(alpha);

                Animation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, popupLayout.getHeight());
                translate.setDuration(200);
                translate.setFillAfter(true);
                popupLayout.startAnimation(translate);

                // finish is delayed by the 200 ms slide duration so the animation completes first.
                new Handler().postDelayed(PopupActivity.this::finishWithoutAnimation, translate.getDuration());
            }

        } else {
            finish();
        }
    }

    private void finishWithoutAnimation() {
        finish();
        // Disables the system exit animation, because the slide-out has already played.
        overridePendingTransition(0, 0);
    }

    private void onDimmClick(View view) {
        dismissPopup();
    }

    private void onNavigationClick(View view) {
        handleNavigationUp();
    }

    public void superFinish() {
        // Skips the RestrictedService step in this class's finish override.
        super.finish();
    }

    protected float getDimen(int id) {
        return getResources().getDimension(id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewUtils.adjustToolbar(this, getToolbar());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font cap is applied before any layout is inflated in this method.
        clampFontScale(getResources().getConfiguration());

        PlayServicesChecker.checkPlayServices(this, false);

        // Check whether the activity was opened by a popupable
        Intent intent = getIntent();
        // On recreation, the saved flag takes precedence over the intent. openedFromSharedView is
        // read only on a fresh launch, so after recreation it stays false.
        if (savedInstanceState != null) {
            openedFromPopupable = savedInstanceState.getBoolean("popup_opened_from_popupable_tag");
        } else if (intent != null) {
            if (intent.getExtras() != null) {
                openedFromPopupable = intent.getExtras().getBoolean("popup_opened_from_popupable_tag");
            }

            openedFromSharedView = intent.getBooleanExtra("tv.perception.android.EXTRA_OPEN_FROM_SHARED_VIEW", false);
        }

        if (intent != null) {
            // Check for artificial backstack
            artificialBackstack = intent.getBooleanExtra("artificial_backstack", false);

            promotion = (Promotion) intent.getSerializableExtra("extra_promotion");
            // The promotion extra may be absent, which leaves the field null. Every subclass
            // except PromotionsActivity reports it on open.
            if (!(this instanceof PromotionsActivity)) {
                App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion);
            }
        }

        // Draw the system bar backgrounds in the theme colors
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // System bar colors come from the theme's own statusBarColor and navigationBarColor
        // attributes.
        getWindow().setStatusBarColor(ViewUtils.getThemeColor(android.R.attr.statusBarColor, this));
        getWindow().setNavigationBarColor(ViewUtils.getThemeColor(android.R.attr.navigationBarColor, this));

        if (isOpenedFromSharedView() && !artificialBackstack) {
            // Custom transitions between shared views

            Transition transition = new Fade();

            // The system bar backgrounds are excluded so they do not fade together with the
            // content.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            transition.excludeTarget(android.R.id.navigationBarBackground, true);

            getWindow().setEnterTransition(transition);
            getWindow().setExitTransition(transition);
        } else if (ScreenUtils2.isTablet(PopupActivity.this) || !isPopup()) {
            // Tablets and non-popup screens use a normal window. Their content arrives later
            // through setContentView or setPopupContent.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setContentView(R.layout.modal_popup);
            // A transparent window lets the activity underneath show through the dimmed backdrop.
            getWindow().setBackgroundDrawableResource(R.color.transparent);

            dimmView = findViewById(R.id.dimm_layout);
            dimmView.setOnClickListener(this::onDimmClick);
            popupLayout = findViewById(R.id.popup_layout);

            // Turns off the system enter animation; the slide-in happens later, in onResumeFragments.
            overridePendingTransition(0, 0);

            // Always true here, because the previous condition already routed non-popups
            // elsewhere.
            if (isPopup()) {
                // Modal popup
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupLayout.getLayoutParams();
                // The params object is changed in place before the first layout. The sheet's top
                // margin becomes the status bar height plus space_element, which keeps it below
                // the translucent status bar.
                params.topMargin = ScreenUtils.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.space_element);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A still-active request is cancelled so its result does not arrive after the activity is
        // gone.
        if (pendingRequest != null && pendingRequest.isActive()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (contentController != null)
            contentController.onMenuItemSelected(item);

        // Always reports the click as handled, even when there is no controller.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the registration in onResume, so broadcasts are received only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        App.logActivityPaused(this);

        CastSession.setActivity(null);
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // PlayerController receives each permission result before the default handling.
        PlayerController.getInstance().onPermissionResult(this, requestCode, permissions, grantResults);
        Logger.info("[PERMISSION] onRequestPermissionsResult request:" + requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CastSession.setActivity(this);
        CastSession.refreshState();

        // These three actions map to the three branches of PopupActionReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("tv.perception.android.ACTION_USER_MUST_SELECT_PROFILE");
        filter.addAction("tv.perception.android.ACTION_USER_SESSION_EXPIRED");
        filter.addAction("tv.perception.android.UPDATE_APPLICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before state is saved, so the receiver stops acting
        // from this point.
        resumed = false;

        // Only this flag is saved. onCreate reads it back instead of the intent extra.
        outState.putBoolean("popup_opened_from_popupable_tag", openedFromPopupable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes whether the stop comes from a configuration change, so a rotation can be told
        // apart from leaving the screen.
        ActivityTracker.onStop(isChangingConfigurations());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        lastUserInteractionTime = System.currentTimeMillis();
    }

    public abstract void onPopupResult(int requestCode, Bundle data);

    public long getLastInteractionTime() {
        return lastUserInteractionTime;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public void refreshToolbar(boolean clear) {
        // When clear is true, toolbar must already be set, because clearToolbarMenu uses it
        // without a null check.
        if (clear)
            clearToolbarMenu(toolbar);

        if (toolbar != null) {
            setupMenu(toolbar.getMenu());
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        App.logActivityResumed(this);
        resumed = true;

        // Phones only, once per instance, and only when the modal layout exists.
        if (isPopup() && !animatedIn && !ScreenUtils2.isTablet(PopupActivity.this) && popupLayout != null) {
            animatedIn = true;

            final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(200);
            alpha.setFillAfter(true);
            dimmView.startAnimation(alpha);

            final Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // offset is 25 dp plus modal_popup_margin in pixels. At density 2 with a 32 px margin,
            // that is 50 + 32 = 82 px.
            final float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()) +
                    getResources().getDimensionPixelSize(R.dimen.modal_popup_margin);

            // The sheet starts size.y - offset below its final place and slides up to 0. On a 1920
            // px tall display with an 82 px offset, it starts 1838 px down.
            Animation translate = new TranslateAnimation(0.0f, 0.0f, size.y - offset, 0.0f);
            translate.setDuration(200);
            translate.setFillAfter(true);
            popupLayout.startAnimation(translate);

            // Always passes true here, since this branch already excludes tablets.
            updateStatusBarStyle(!ScreenUtils2.isTablet(PopupActivity.this));
        } else if (usesCustomTitle()) {
            // Make sure status bar is ok
            updateStatusBarStyle(true);
        }
        // Runs on every resume, after the animation and status bar handling.
        onResumeFlow();
    }

    /**
     * Called last when the screen is back in front (onResumeFragments); subclasses refresh what
     * may have changed meanwhile.
     */
    protected void onResumeFlow() {
    }

    /**
     * Returns whether or not this activity uses custom titles,
     * that is if its status bar style is updated on resume.
     *
     * @return true if uses custom titles.
     */
    public boolean usesCustomTitle() {
        return false;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public void finish() {
        if (this instanceof BaseActivity) {
            // BaseActivity subclasses pass their restricted view to RestrictedService with false
            // before finishing.
            RestrictedService.restrict(this, ((BaseActivity) this).getRestrictedView(), false);
        }
        super.finish();
    }

    /**
     * @return is current activity opened from a shared view
     */
    protected boolean isOpenedFromSharedView() {
        return openedFromSharedView;
    }

    protected boolean isOpenedFromPopupable() {
        return openedFromPopupable;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the overlay permission settings screen
        if (requestCode == 102) {
            // The overlay check is re-sent as permission request 1, with a grant result of 0
            // (granted) if overlays are now allowed and -1 (denied) otherwise.
            onRequestPermissionsResult(1, new String[]{PermissionUtils.getPermissionName(1)},
                    new int[]{Settings.canDrawOverlays(this) ? 0 : -1});
        }
    }

    @Override
    public void onBackPressed() {
        // A controller that refuses default back gets the popup dismissal, animated on phone
        // modals. Otherwise the system back runs.
        if (contentController != null && !contentController.allowsDefaultBack()) {
            dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clear the menu and notify!
     */
    protected void clearToolbarMenu(Toolbar toolbar) {
        toolbar.getMenu().clear();

        if (contentController != null)
            contentController.onToolbarReady(toolbar);
    }

    public void handleNavigationUp() {
        // With an artificial backstack, up closes the screen. A controller with back enabled gets
        // onToolbarReady instead of a back action. Otherwise up behaves like the back button.
        if (artificialBackstack) {
            dismissPopup();
        } else if (contentController != null && contentController.isBackEnabled()) {
            contentController.onToolbarReady(toolbar);
        } else {
            onBackPressed();
        }
    }

    protected void setupMenu(Menu menu) {
        // Cast items are added first, then the controller's items.
        CastSession.setupMenu(menu);

        if (contentController != null) {
            contentController.setupMenu(menu);
        }
    }

    private class PopupActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {

                // Broadcasts are dropped unless the resumed flag is set. That flag is also cleared
                // in onSaveInstanceState, after which fragment dialogs should not be shown.
                if (isActivityResumed()) {
                    if (action.equals("tv.perception.android.ACTION_USER_MUST_SELECT_PROFILE")) {

                        // The prompt appears only for a logged-in user, and not when the content
                        // frame already shows SelectProfileFragment.
                        if (UserSession.isLoggedIn() &&
                                !(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SelectProfileFragment)) {
                            MessageDialog.showErrorCode(getSupportFragmentManager(), null, -36);
                        }
                    } else if (action.equals("tv.perception.android.ACTION_USER_SESSION_EXPIRED")) {
                        MessageDialog.showErrorCode(getSupportFragmentManager(), null, -26);
                    } else if (action.equals("tv.perception.android.UPDATE_APPLICATION")) {
                        MessageDialog.showCodeOnly(getSupportFragmentManager(), -22);
                    }
                }
            }
        }
    }
}
