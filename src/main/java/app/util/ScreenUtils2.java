/*
 * Static helpers that read the given context's resources, configuration, preferences or system
 * services on every call and keep no state between calls. Many methods are aliases of one base
 * method, so getMaxWidth, getItemWidth and similar names convert units exactly like dpToPx and
 * pxToDp. Links go through openUrl, either to the in-app web view or to an ACTION_VIEW intent that
 * isIntentAvailable checks first. The reminder-sound helpers split on Android O: channel settings
 * from O on, the ringtone picker before it.
 */
package app.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.settings.AppSettings;
import app.settings.UserSession;
import tv.perception.android.WebViewActivity;

/**
 * Screen sizes and unit conversions, device capabilities, and opening links and system screens.
 * Sizes in dp are converted with the display density of the given context.
 */
public class ScreenUtils2 {

    /**
     * The channel settings screen opens on the channel with this id, so it has to match the id the
     * reminder channel is registered under.
     */
    private static final String REMINDER_CHANNEL = "MY_CONTENT";

    // ---- units ----

    public static float dpToPx(Context context, float dp) {
        // Density is px per dp, so 16 dp at density 2.0 gives 32 px; the float is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        // The inverse of dpToPx: 48 px at density 3.0 gives 16 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float toDp(Context context, float px) {
        return pxToDp(context, px);
    }

    public static float getDpValue(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * No fitting, maximum or offset is computed here; this and the other float aliases return
     * plain dpToPx.
     */
    public static float getFittedWidth(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getMaxWidth(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getMaxFit(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getScaledWidth(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getScaledSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getCenterOffset(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getAvailableWidth(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float percentOf(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The int is taken as px and converted to dp; no width, spacing or ratio is derived.
     */
    public static float getItemWidth(Context context, int px) {
        return pxToDp(context, px);
    }

    public static float getItemSpacing(Context context, int px) {
        return pxToDp(context, px);
    }

    public static float getItemRatio(Context context, int px) {
        return pxToDp(context, px);
    }

    /**
     * The width and height of the screen, in dp when inDp is set, else in pixels.
     */
    public static Pair<Float, Float> getScreenSize(Context context, boolean inDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A scale of 1 keeps pixels: 1080 x 2340 px at density 2.625 gives about 411 x 891 dp.
        float scale = inDp ? metrics.density : 1f;
        return new Pair<>(metrics.widthPixels / scale, metrics.heightPixels / scale);
    }

    public static Pair<Float, Float> getScreenSizes(Context context, boolean inDp) {
        return getScreenSize(context, inDp);
    }

    public static Pair<Float, Float> getWidthInfo(Context context, boolean inDp) {
        return getScreenSize(context, inDp);
    }

    /**
     * A size in bytes in the largest unit that keeps it at least 1, e.g. 1610612736 with one
     * decimal gives "1.5 GB".
     */
    public static String getUserFriendlySize(long bytes, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until below 1024 or at TB: 1610612736 divided three times gives 1.5 GB.
        // Sizes past TB stay in TB, and negative sizes stay in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // decimals is spliced into the pattern, so 0 gives "%.0f %s". The default locale sets the
        // separator, so a German device shows "1,5 GB".
        return String.format(Locale.getDefault(), "%." + decimals + "f %s", size, units[unit]);
    }

    // ---- device ----

    public static boolean isTablet(Context context) {
        // Smallest width does not change on rotation, so a device with 600 dp or more counts as a
        // tablet in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean usesPhoneLayout(Context context) {
        return !isTablet(context);
    }

    public static boolean isTwoPaneLayout(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isSmallScreen(Context context) {
        // Uses the current width, which changes with orientation, so the answer can flip on
        // rotation.
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isWideLayout(Context context) {
        // True for any tablet, and for a phone held in landscape.
        return isTablet(context) || isLandscape(context);
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isPipSupported() {
        // Checks only the API level (O); it does not ask whether the device offers
        // picture-in-picture.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsPictureInPicture() {
        return isPipSupported();
    }

    /**
     * A restricted profile may not manage profiles or change settings.
     */
    public static boolean isRestricted(Context context) {
        // The context is unused; the answer comes from UserSession alone.
        return UserSession.isRestrictedProfile();
    }

    /**
     * Screens are reported to analytics unless the user turned tracking off in the settings.
     */
    public static boolean isTrackingEnabled(Context context) {
        // true is the fallback, so tracking stays on until the key is stored as false.
        return AppSettings.getDefaultPreferences().getBoolean("tracking_enabled", true);
    }

    public static boolean shouldTrackScreen(Context context) {
        return isTrackingEnabled(context);
    }

    // ---- values ----

    public static boolean isTrue(Boolean value) {
        // Null counts as false, which avoids unboxing a null Boolean.
        return value != null && value;
    }

    /**
     * Resource ids carry a package byte, so 0 and small numbers are not resource ids.
     */
    public static boolean isResId(int id) {
        // Masks the top byte: 0x7F010023 keeps 0x7F000000, which is non-zero, while 0 or 0xFF
        // masks to 0.
        return (id & 0xFF000000) != 0;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringRes(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Reads a server date such as "2026-12-31" or "2026-12-31T23:59:59"; 0 when it cannot be read.
     */
    public static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        // The longer pattern goes first because SimpleDateFormat.parse reads only a prefix:
        // "yyyy-MM-dd" would accept a full timestamp and drop its time. Both patterns parse in the
        // device's time zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // A ParseException moves on to the next pattern; text that matches neither returns
                // 0, as null does.
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return 0;
    }

    // ---- intents ----

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity can resolve.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean canOpenUrl(Context context, String url) {
        return isIntentAvailable(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the link in the app's web view when inApp is set and an activity is at hand, else in
     * the browser.
     */
    public static void openUrl(Context context, String url, boolean inApp) {
        // The web view needs an Activity to start from, so any other context falls through to the
        // browser path even when inApp is set.
        if (inApp && context instanceof Activity) {
            WebViewActivity.start((Activity) context, url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checking first avoids ActivityNotFoundException; a link that no app can open is only
        // logged.
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            Logger.debug("[INTENT] No Intent available to handle action");
        }
    }

    public static void openLink(Context context, String url, boolean inApp) {
        openUrl(context, url, inApp);
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // ---- reminder sound ----

    /**
     * From Android O on, the sound belongs to the reminder notification channel's system settings.
     */
    public static boolean hasReminderSoundSettings(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Before Android O the app picks the reminder sound itself.
     */
    public static boolean isReminderSoundSupported(Context context) {
        // This is the exact complement of hasReminderSoundSettings, so on any device exactly one
        // of the two is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static void openReminderSoundSettings(Activity activity) {
        // Channel settings exist only from O on; below that, or with no activity, nothing happens.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, REMINDER_CHANNEL);
        activity.startActivity(intent);
    }

    /**
     * Opens the system sound picker; the activity stores the picked sound with AppSettings.setSound.
     */
    public static void showReminderSoundPicker(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, AppSettings.getSoundUri());
        // The picked sound comes back to the activity's onActivityResult under
        // REQUEST_REMINDER_SOUND.
        activity.startActivityForResult(intent, REQUEST_REMINDER_SOUND);
    }

    /**
     * As a static final constant it can be used above its declaration.
     */
    private static final int REQUEST_REMINDER_SOUND = 5;
}
