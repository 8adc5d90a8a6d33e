package tv.perception.android.data;

import android.content.Context;

import app.util.Logger;

/**
 * The app's link to the TV platform, opened when the process starts. The platform's
 * configuration itself is loaded by the first screen through ApiClient.initialize, which fills
 * AppConfig, so starting only records which app is running.
 */
public class PlatformService {

    public static void start(Context context) {
        Logger.log("[PLATFORM] start " + context.getPackageName());
    }
}
