/*
 * Wraps android.util.Log under one fixed tag. The methods differ only in priority: log, debug and
 * logTagged write debug lines, info writes info, and error, logError and logException write
 * errors.
 */
package app.util;

import android.util.Log;

/**
 * The app's log, written to logcat under one tag. Messages start with a bracketed area, e.g.
 * "[LIFECYCLE] HomeActivity resumed".
 */
public class Logger {

    private static final String TAG = "App";

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null" instead of handing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logTagged(String tag, String message) {
        // The caller's tag only prefixes the message; the logcat tag stays TAG.
        Log.d(TAG, tag + " " + message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(Throwable error) {
        error(error);
    }

    public static void logException(Throwable error) {
        error(error);
    }
}
