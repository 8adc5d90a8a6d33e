/*
 * Maps the app's numeric permission codes to permission names and runs each request. When nothing
 * needs asking it reports a grant straight to the activity's onRequestPermissionsResult. It opens
 * system settings screens for overlay and picture-in-picture, shows a rationale dialog before the
 * phone-state request, and otherwise asks through ActivityCompat. Grants found here go through the
 * same callback the system uses, so the activity handles both alike.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.PopupActivity;
import dialogs.MessageDialog;

import tv.perception.android.elshasha.R;

public class PermissionUtils {

    public static boolean isPermissionGranted(Context context,String permissionString) {
        int permissionCheck = ContextCompat.checkSelfPermission(
                context, permissionString);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only codes 1 to 4 are known; any other code throws, so requestPermission fails before it
     * even checks the activity.
     */
    public static String getPermissionName(int permissionCode) {
        switch (permissionCode) {
            case 3:
                return "tv.perception.android.PERMISSION_PICTURE_IN_PICTURE";
            case 2:
                return "android.permission.READ_PHONE_STATE";
            case 1:
                return "android.permission.SYSTEM_ALERT_WINDOW";
            case 4:
                return "android.permission.POST_NOTIFICATIONS";
            default:
                throw new RuntimeException("Invalid permission request");
        }
    }

    public static void requestPermission(PopupActivity activity, Bundle requestData, int permissionCode, boolean fromShowedPermissionRationale) {
        String permission = getPermissionName(permissionCode);
        String[] permissions = {permission};

        // Below Android M permissions are granted at install, so the request is reported as
        // granted at once. With a null activity nothing happens.
        if (activity==null  || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity != null) {
                notifyPermissionResult(activity, permissionCode, permissions);
            }
            return;
        }

        // Picture-in-picture is handled by opening the app details settings screen, when the
        // device supports it, and no result is reported back.
        if (permissionCode == 3) {
            if (ScreenUtils2.supportsPictureInPicture()) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
            return;
        }

        // If overlay access is already given, it is reported as granted. Otherwise the first call
        // shows an explanation dialog carrying the code. A later call with
        // fromShowedPermissionRationale true opens the overlay settings screen, whose result
        // returns under request code 102, or shows a toast when no app handles that screen.
        if (permissionCode == 1) {
            if (Settings.canDrawOverlays(activity)) {
                notifyPermissionResult(activity, permissionCode, permissions);
            } else {
                if (fromShowedPermissionRationale) {
                    Intent manageOverlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
                            + activity.getPackageName()));
                    if (ScreenUtils2.isIntentAvailable(activity,manageOverlayPermissionIntent)) {
                        activity.startActivityForResult(manageOverlayPermissionIntent, 102);// This activity will handle the permission result
                    } else {
                        Logger.debug("[INTENT] No Intent available to handle action");
                        ToastManager.getInstance().show(R.string.DrawOverAppsPermissionToast, Toast.LENGTH_SHORT);
                    }
                } else {
                    MessageDialog.showCodeData(activity.getSupportFragmentManager(), -105, activity.getString(R.string.DrawOverAppsPermissionTitle), activity
                            .getString(R.string.DrawOverAppsPermissionMessage), permissionCode);
                }
            }
            return;
        }


        // Codes 1 and 3 have returned by now. For the rest, a permission already held is reported
        // as granted without asking.
        if (isPermissionGranted(activity,permission)) {
            Logger.debug("[PERMISSION] activity:" + activity + " PERMISSION_GRANTED");
            notifyPermissionResult(activity, permissionCode,permissions);
            return;
        }


        // Phone state always goes through the rationale dialog first. On the second pass the
        // request data is set as the activity's intent extras before asking, so it is still there
        // when the result arrives.
        if (permissionCode == 2) {
            Logger.debug("[PERMISSION] shouldShowRequestPermissionRationale " + activity.shouldShowRequestPermissionRationale(permission)+ " fromShowedPermissionRationale:" + fromShowedPermissionRationale);
            if (fromShowedPermissionRationale) {
                if (requestData != null) {
                    Intent intent = new Intent();
                    intent.putExtras(requestData);
                    activity.setIntent(intent);
                }
                ActivityCompat.requestPermissions(activity, permissions, permissionCode);
            } else {
                // showing the permission rationale
                MessageDialog.showDialogWithBundle(activity.getSupportFragmentManager(),null, -105, activity.getString(R.string.ReadPhoneStateExplainTitle), activity
                        .getString(R.string.ReadPhoneStateExplainMessage), permissionCode, requestData);
            }
            return;
        }

        if (permissionCode== 4) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; on earlier versions it
            // is reported as granted.
            if (Build.VERSION.SDK_INT>=33) {
                ActivityCompat.requestPermissions(activity, permissions, permissionCode);
            } else {
                notifyPermissionResult(activity, permissionCode, permissions);
            }
            return;
        }

        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || fromShowedPermissionRationale) {
            ActivityCompat.requestPermissions(activity, permissions, permissionCode);
        }
    }

    /**
     * Passes a single GRANTED entry; permissions holds exactly one name, so the two arrays line
     * up.
     */
    private static void notifyPermissionResult(FragmentActivity activity, int permissionCode, String[] permissions) {
        activity.onRequestPermissionsResult(permissionCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
