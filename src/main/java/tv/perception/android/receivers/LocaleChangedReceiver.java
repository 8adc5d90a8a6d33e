/*
 * Passes a received broadcast on to the device-flag locale handler only when no language is
 * selected in the app settings; otherwise it is ignored.
 */
package tv.perception.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.AppSettings;

import app.util.DeviceFlags;

public class LocaleChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.getSelectedLanguageLocale() == null) {
            DeviceFlags.onLocaleChanged();
        }
    }
}
