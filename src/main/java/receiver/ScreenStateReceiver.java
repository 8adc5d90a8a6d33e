package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

/**
 * Logs when the screen goes on or off and when the user unlocks the device.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("[SCREEN] " + intent.getAction());
    }
}
