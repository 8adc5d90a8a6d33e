package tv.perception.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playback notification's and the player test's broadcasts: "tv.perception.android.STOP"
 * stops playback and drops the player, so the next play builds the one the settings name.
 */
public class PlayerNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP = "tv.perception.android.STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            PlayerController.getInstance().release();
        }
    }
}
