/*
 * Restores the saved programme reminders through the content manager on every broadcast it
 * receives, whatever the intent's action.
 */
package tv.perception.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.mycontent.MyContentManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyContentManager.actions.restoreReminders();
    }
}
