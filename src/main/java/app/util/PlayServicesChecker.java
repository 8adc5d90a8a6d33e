/*
 * Reports whether Google Play services are usable on the device. It can also show the library's
 * resolution dialog when the user is able to fix the problem.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {

	/**
	 * Shared across all calls: once a dialog has been shown, later calls skip it until this is set
	 * back to false.
	 */
	public static boolean dialogShown;

	public static boolean checkPlayServices(Activity activity, boolean showDialog) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		// 0 means the services are available
		if (resultCode != 0) {
			if (showDialog && !dialogShown) {
				if (googleApiAvailability.isUserResolvableError(resultCode)) {
					// The flag is set only after a dialog is actually shown. Unresolvable errors
					// leave it false and never show a dialog.
					googleApiAvailability.getErrorDialog(activity, resultCode, 0).show();
					dialogShown = true;
				}
			}
			return false;
		}
		return true;
	}

	public static boolean isPlayServicesAvailable(Context context) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		return resultCode == 0;
	}
}
