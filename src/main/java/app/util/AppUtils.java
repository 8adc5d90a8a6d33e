package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

/**
 * Small helpers of the player's error offers.
 */
public class AppUtils {

    /**
     * A free preview is offered when the server sent preview information for the stream.
     */
    public static boolean isFreePreviewEligible(String previewInfo) {
        return !TextUtils.isEmpty(previewInfo);
    }

    /**
     * A server time in milliseconds since 1970 as a date; null when there is none.
     */
    public static Date parseTimestamp(long timestamp) {
        return timestamp > 0 ? new Date(timestamp) : null;
    }

    public static void openUrl(Context context, String url, boolean inApp) {
        ScreenUtils2.openUrl(context, url, inApp);
    }
}
