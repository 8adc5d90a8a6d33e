/*
 * Screen and app helpers. They read display width and height through the WindowManager and the
 * status bar height from the platform dimension, and they run small checks for nullable switches,
 * notification channels, login errors and certain key codes. The App-prefixed variants use the
 * application context.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import tv.perception.android.App;

public class ScreenUtils {
    public static String theme = "HOLO_LIGHT";
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Five minutes is 300000 ms, which fits in an int.
     */
    public static final int FIVE_MINUTES_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);

    /**
     * True for null and true: an unset switch counts as on.
     */
    public static boolean isNotFalse(Boolean value) {
        return value == null || value;
    }

    /**
     * Whether the notification channel exists and may show notifications; before Android O
     * there are no channels and notifications are shown.
     */
    public static boolean hasNotificationChannel(String channelId) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return true;
        }
        android.app.NotificationManager manager = (android.app.NotificationManager)
                App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.NotificationChannel channel = manager != null ? manager.getNotificationChannel(channelId) : null;
        return channel != null && channel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * A login refused for wrong credentials (error 15) empties the password field.
     */
    public static boolean shouldClearPassword(int errorType) {
        return errorType == 15;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looked up by name in the android package; if no such resource exists the id is 0 and the
        // result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenHeight(Context context, boolean fullHeight) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (w != null) {
            Display d = w.getDefaultDisplay();
            // getSize gives the area available to the app, which can leave out system decorations
            // such as the navigation bar, while getRealSize gives the whole display. Without a
            // WindowManager the result is 0.
            if (!fullHeight) {
                Point point = new Point(); d.getSize(point);
                return point.y;
            } else {
                Point point = new Point();d.getRealSize(point);
                return point.y;
            }
        }
        return 0;
    }

    public static int getAppScreenHeight(boolean fullHeight) {
        return getScreenHeight(App.getAppContext(),fullHeight);
    }
    public static boolean isSpecialKeyCode(int keyCode) {
        return keyCode == 15 || keyCode == 26 || keyCode == 40 || keyCode == 48;
    }


    /**
     * Same choice as getScreenHeight, on the x axis; without a WindowManager the result is 0.
     */
    public static int getScreenWidth(Context activity,boolean fullWidth) {
        WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (w!=null) {
            Display d = w.getDefaultDisplay();

            if (!fullWidth) {
                Point point = new Point();
                d.getSize(point);
                return point.x;
            } else {
                Point point = new Point();
                d.getRealSize(point);
                return point.x;
            }
        }

        return 0;
    }

    public static int getAppScreenWidth(boolean fullWidth) {
        return getScreenWidth(App.getAppContext(),fullWidth);
    }

}
