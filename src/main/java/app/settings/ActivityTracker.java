package app.settings;

import app.util.Logger;

/**
 * Counts the started activities to tell whether the app is in the foreground. A stop caused by a
 * configuration change (rotation) is followed at once by a start, so it does not count as
 * leaving the app.
 */
public class ActivityTracker {

    private static int started;

    public static synchronized void onStart() {
        started++;
    }

    public static synchronized void onStop(boolean changingConfigurations) {
        started = Math.max(0, started - 1);
        if (started == 0 && !changingConfigurations) {
            Logger.log("[LIFECYCLE] app moved to the background");
        }
    }

}
