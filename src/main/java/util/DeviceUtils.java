/*
 * Forwards the landscape check unchanged to ScreenUtils2 with the same context.
 */
package util;

import android.content.Context;

import app.util.ScreenUtils2;

public class DeviceUtils {

    public static boolean isLandscape(Context context) {
        return ScreenUtils2.isLandscape(context);
    }
}
