/*
 * Provides process-wide services for the app: a static Context, screen density, a shared Bundle
 * cache, and analytics and crash reporting through Firebase. onCreate fills the static state that
 * every other static helper reads, so those helpers only work after it has run. Each tracked event
 * goes through the trackX helpers to trackResolved, then sendEvent, which builds a Bundle, stores
 * it with EventStore and then logs it to Firebase Analytics. onCreate also creates notification
 * channels, registers lifecycle and screen receivers and starts background work (the HTTP cache,
 * preference resets and the root check).
 */
package tv.perception.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import asynctask.AsyncTask;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ActivityCallbacks;
import app.SharedCache;
import app.Theme;
import app.cast.CastSession;
import app.settings.AppSettings;
import app.util.DeviceFlags;
import app.util.Logger;
import app.util.ScreenUtils2;
import app.util.FontManager;

import android.preference.PreferenceManager;

import security.RootChecker;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import receiver.ScreenStateReceiver;

import analytics.AnalyticsEvent;
import sync.SyncManager;

import tv.perception.android.data.PlatformService;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Promotion;
import tv.perception.android.reporting.persistence.EventStore;

import device.RootUtils;

import com.bumptech.glide.request.target.ViewTarget;

public class App extends Application {
    public static Set<Integer> ids = new HashSet<>();
    /**
     * Assigned in onCreate, so getContext, getAppContext and every tracking call see null before
     * then.
     */
    private static Context context;
    /**
     * Stays 0 until onCreate reads the display metrics, so dpToPx returns 0 before that.
     */
    private static float density;
    private static SharedCache<Bundle> bundleBus = new SharedCache<>();

    public static Context getContext() {
        return context;
    }

    /**
     * On activity paused.
     *
     * @param activity its activity
     */
    public static void logActivityPaused(Activity activity) {
        Logger.info("[LIFECYCLE] " + activity.getClass().getSimpleName() + " paused");
    }

    /**
     * On activity resumed.
     *
     * @param activity its activity
     */
    public static void logActivityResumed(Activity activity) {
        Logger.info("[LIFECYCLE] " + activity.getClass().getSimpleName() + " resumed");
    }

    /**
     * Tracks a root event only when the device looks rooted; a non-rooted result logs a debug line
     * and sends nothing.
     */
    private void detectRoot(final Context context) {
        // Root check runs in the background, the result is tracked on completion
        new AsyncTask<Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... params) {
                return new RootChecker(context).checkRoot();

            }

            @Override
            public void onPostExecute(Boolean status) {
                // The background check's answer wins when ScreenUtils2.isTrue accepts it;
                // otherwise RootUtils.isDeviceRooted decides, so either check alone can report
                // root.
                boolean isRooted = ScreenUtils2.isTrue(status) ? true : RootUtils.isDeviceRooted();
                Logger.debug("[APP] Root detection: root=" + isRooted);
                if (isRooted) {
                    trackEvent(R.string.GaActionRootDetection, R.string.GaRootDetected, 1);
                }
            }

        }.execute();
    }

    public static Context getAppContext() {
        return context;
    }

    public static String getApiUrl() {
        return "https://api.tvprovider.example";
    }

    /**
     * Fetches the Firebase instance and turns collection on again on every call, so each logged
     * event has collection enabled.
     */
    private static synchronized FirebaseAnalytics getAnalytics() {
        FirebaseAnalytics f = FirebaseAnalytics.getInstance(context);
        f.setAnalyticsCollectionEnabled(true);

        return f;
    }

    public static SharedCache<Bundle> getBundleBus() {
        return bundleBus;
    }

    public static String getServerUrl() {
        return getApiUrl();
    }

    /**
     * Spaces become underscores and the text is lowercased with Locale.ROOT, so the device
     * language cannot change the name; "Button Pressed" becomes "button_pressed".
     */
    private static String toEventName(String eventName) {
        return eventName.replace(" ", "_").toLowerCase(Locale.ROOT);
    }

    /**
     * With density 2.0, 8 dp gives 16 px; pxToDp reverses this, so 16 px gives 8 dp.
     */
    public static float dpToPx(float dpValue) {
        return dpValue * density;
    }

    public static float pxToDp(float pxValue) {
        return pxValue / density;
    }

    public static void trackButtonPress(int eventLabel, long param) {
        trackEvent(R.string.GaActionButtonPressed, eventLabel, param);
    }

    /**
     * Passes label 0 and no params, so the action string alone names the event.
     */
    public static void trackEvent(int eventResID) {
        trackEvent(eventResID, 0, null);
    }

    public static void trackEvent(int eventResID, int eventLabel, Object params) {
        trackResolved(eventResID, eventLabel, params);
    }

    public static void trackValue(int eventResID, long params) {
        trackEvent(eventResID, 0, params);
    }

    public static void trackParams(int eventResID, Object params) {
        trackEvent(eventResID, 0, params);
    }

    /**
     * Sends crash report to Crashlytics.
     *
     * @param crasherror error to be reported
     */
    public static void reportException(Throwable crasherror) {
        FirebaseCrashlytics.getInstance().recordException(crasherror);
    }

    /**
     * An id is turned into a string only when ScreenUtils2.isResId accepts it; any other id, such
     * as the 0 label that trackEvent(int) passes, becomes null.
     */
    private static void trackResolved(int eventResID, int eventLabelResID, Object params) {
        sendEvent(ScreenUtils2.isResId(eventResID) ? context.getString(eventResID) : null,
                ScreenUtils2.isResId(eventLabelResID) ? context.getString(eventLabelResID) : null, params);
    }

    /**
     * The label names the event when present and the action is used otherwise; trackValue(id, 5L)
     * has a null label, so the action text is used with value=5 as a long. If both are null or
     * empty, nothing is stored or logged.
     */
    private static void sendEvent(String eventAction, String eventLabel, Object params) {
        String label;

        if (eventLabel != null) {
            label = eventLabel;
        } else {
            label = eventAction;
        }
        if (!TextUtils.isEmpty(label)) {
            String event = toEventName(label);
            Bundle bundle = null;
            // A params object of any type other than Long, Integer, String, Float or Double still
            // gives a non-null but empty bundle.
            if (params != null) {
                bundle = new Bundle();
                if (params instanceof Long) {
                    bundle.putLong("value", (long) params);
                } else if (params instanceof Integer) {
                    bundle.putInt("value", (int) params);
                } else if (params instanceof String) {
                    bundle.putString("value", String.valueOf(params));
                } else if (params instanceof Float) {
                    bundle.putFloat("value", (float) params);
                } else if (params instanceof Double) {
                    bundle.putDouble("value", (double) params);
                }
            }
            // The bundle stays null when params is null, so the event is logged without
            // parameters.
            // kept before Firebase takes the bundle, which it reads on its own thread
            storeEvent(event, bundle);
            getAnalytics().logEvent(event, bundle);
        }
    }

    /**
     * Keeps the event for the upload that EventJobService runs.
     */
    private static void storeEvent(String event, Bundle bundle) {
        // A null bundle gives an empty map, so every event is still stored, with or without
        // values.
        Map<String, Object> values = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                values.put(key, bundle.get(key));
            }
        }
        new EventStore().add(event, values);
    }

    /**
     * Uses Firebase's standard screen_view event with the screen_name parameter, stored locally in
     * the same way as other events.
     */
    private static void logScreenView(String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        storeEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        getAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static void trackGesture(int gestureName, long params) {
        trackEvent(R.string.GaActionGesture, gestureName, params);
    }

    public static void trackPromotion(AnalyticsEvent event, Promotion promotion) {
        // A null promotion is ignored; otherwise its transaction id, id and tracking info go to
        // SyncManager, not to Firebase.
        if (promotion != null) {
            SyncManager.getInstance().track(promotion.getTransactionId(), event, promotion.getId(), promotion.getTrackingInfo());
        }
    }

    public static void trackPullToRefresh(int labelResId) {
        trackEvent(R.string.GaActionPullToRefresh, labelResId, null);
    }

    public static void trackScreenName(String screen) {
        if (screen == null) {
            return;
        }
        logScreenView(screen);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels for playback and reminders
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("tv.perception.android.NOTIFICATION_CHANNEL.PLAYER", getString(R.string.Playback), NotificationManager.IMPORTANCE_LOW);
            NotificationChannel reminderChannel = new NotificationChannel("MY_CONTENT", getString(R.string.Reminder), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                manager.createNotificationChannel(reminderChannel);
            }
        }

        // Sets tag key for image glide images. Glide keeps it for the whole process and refuses a
        // second setting, which a further Application in the same process (tests) would make.
        try {
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
            Logger.debug("[APP] Glide tag id already set");
        }

        // Set before the receivers, PlatformService, the background thread and the root check,
        // since they can reach getContext or the tracking helpers.
        context = this;

        final ActivityCallbacks ac = new ActivityCallbacks();

        registerActivityLifecycleCallbacks(ac);

        registerComponentCallbacks(ac);

        IntentFilter screenReceiverFilter = new IntentFilter();
        ScreenStateReceiver receiverScreen = new ScreenStateReceiver();
        screenReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiverFilter.addAction(Intent.ACTION_USER_PRESENT);

        // Screen on and off broadcasts reach only receivers registered at runtime, so this one is
        // registered here and not in the manifest.
        registerReceiver(receiverScreen, screenReceiverFilter);

        FontManager.overrideSystemFonts(this);

        final String locale = Theme.defaultLocale;

        // If no locale was previously set then set it from the theme
        if (locale != null && AppSettings.getSelectedLanguageLocale() == null) {
            AppSettings.setSelectedLanguageLocale(locale);
            DeviceFlags.setLocale(locale);
        }

        // The static getAppContext returns the context assigned above, which is this Application.
        PlatformService.start(this.getAppContext());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        new Thread() {

            @Override
            public void run() {
                // HttpResponseCache is looked up by reflection and any failure is swallowed, so
                // HTTP caching is simply absent when it cannot be installed.
                getHttpCache();
                // Writing null with putString removes the decoder and unique_id keys and epg is
                // reset to false; apply writes these asynchronously before the profile migration
                // runs.
                SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
                pref.putString("decoder", null);
                pref.putString("unique_id", null);
                pref.putBoolean("epg", false);
                pref.apply();
                AppSettings.migrateProfile();

            }

            private void getHttpCache() {
                try {
                    File httpCacheDir = new File(getCacheDir(), "http");
                    long httpCacheSize = 20 * 1024 * 1024; // 20 MiB
                    Class.forName("android.net.http.HttpResponseCache")
                            .getMethod("install", File.class, long.class)
                            .invoke(null, httpCacheDir, httpCacheSize);
                } catch (Exception httpResponseCacheNotAvailable) {
                }
            }
        }.start();

        CastSession.initialize();
        // Detect possible root.
        detectRoot(this);

    }
}
