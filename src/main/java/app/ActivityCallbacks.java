/*
 * Receives the activity lifecycle and memory callbacks for the whole process and writes them to
 * the log. Creation, destruction, trim-memory levels and low-memory warnings go straight to
 * Logger, while resume and pause are handed to App's own logging methods. Start, stop, state
 * saving and configuration changes are left empty.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util.Logger;
import tv.perception.android.App;

/**
 * Logs the activity lifecycle and the memory warnings of the process (registered in App.onCreate).
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        Logger.info("[LIFECYCLE] " + activity.getClass().getSimpleName() + " created");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        App.logActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        App.logActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Logger.info("[LIFECYCLE] " + activity.getClass().getSimpleName() + " destroyed");
    }

    @Override
    public void onTrimMemory(int level) {
        // level is the raw ComponentCallbacks2 trim constant and is logged as a plain number,
        // without translating it to a name.
        Logger.info("[LIFECYCLE] trim memory, level " + level);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        Logger.info("[LIFECYCLE] low memory");
    }
}
