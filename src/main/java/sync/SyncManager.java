package sync;

import android.os.Bundle;

import java.util.Locale;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsEvent;
import app.util.Logger;
import tv.perception.android.App;
import tv.perception.android.reporting.EventJobService;

/**
 * Reports what the viewer does with promotions and starts the upload of the stored playback
 * reports once the app is initialized.
 */
public class SyncManager {

    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    /**
     * Uploads the stored reports as soon as a network is available.
     */
    public void sync() {
        EventJobService.scheduleJob(0);
    }

    public void track(String transactionId, AnalyticsEvent event, long promotionId, String trackingInfo) {
        Logger.log("[SYNC] " + event + " promotion=" + promotionId);
        Bundle params = new Bundle();
        params.putLong("promotion_id", promotionId);
        params.putString("transaction_id", transactionId);
        params.putString("tracking_info", trackingInfo);
        FirebaseAnalytics.getInstance(App.getAppContext()).logEvent(event.name().toLowerCase(Locale.ROOT), params);
    }
}
