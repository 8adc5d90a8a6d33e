/*
 * Sends screen views, a login-source user property and content-change events to Firebase
 * Analytics, and keeps no state of its own. The three recording methods all pass through
 * recordingsChanged. It logs the named event, then posts a ContentEvent for the recent-recordings
 * category on the default EventBus, together with a source name that receivers can compare.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;

import events.ContentEvent;
import tv.perception.android.App;
import tv.perception.android.model.PvrRecording;
import types.CategoryType;

/**
 * Reports screens and content changes to analytics; a change of the recordings is also posted as
 * a ContentEvent so the lists showing recordings reload.
 */
public class AnalyticsTracker {

    /**
     * Fetched from the application context on every call instead of being held in a field;
     * Firebase returns its shared instance each time.
     */
    private static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(App.getAppContext());
    }

    public static void logScreen(String screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        analytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static void trackView(String screen) {
        logScreen(screen);
    }

    /**
     * Starts a new analytics session for the account that just logged in.
     */
    public static void reset() {
        analytics().resetAnalyticsData();
    }

    public static void setLoginSource(String source) {
        analytics().setUserProperty("login_source", source);
    }

    public static void track(ContentEvent event) {
        analytics().logEvent("content_changed", null);
    }

    public static void onRecordingAdded() {
        recordingsChanged("recording_added", "NotificationActionButtonReceiver");
    }

    public static void trackAlbumsChanged() {
        recordingsChanged("albums_changed", "RecordingDetailsActivity");
    }

    public static void trackRecordingChanged(Context context, PvrRecording recording) {
        recordingsChanged("recording_changed", context.getClass().getSimpleName());
    }

    /**
     * The event is logged before the post. The category is always RECENT_RECORDINGS whatever
     * eventName is, so every recording-related change reaches the same listeners.
     */
    private static void recordingsChanged(String eventName, String source) {
        analytics().logEvent(eventName, new Bundle());
        EventBus.getDefault().post(new ContentEvent(CategoryType.RECENT_RECORDINGS.toString(), source));
    }
}
