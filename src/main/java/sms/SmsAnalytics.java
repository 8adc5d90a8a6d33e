package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.Logger;

/**
 * Reads the one-time login code from incoming SMS messages.
 */
public class SmsAnalytics {

    /**
     * The SMS code reader of the phone login. start() listens for incoming messages (this needs
     * the RECEIVE_SMS permission; without it no message arrives and the code is typed by hand)
     * and posts the first code found as an SmsReceivedEvent, then stops listening.
     */
    public static class Otp {

        // A code is a run of 4 to 8 digits standing on its own in the message.
        private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

        private static BroadcastReceiver receiver;

        public static synchronized void start(Context context) {
            final Context appContext = context.getApplicationContext();
            stop(appContext);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    if (messages == null) {
                        return;
                    }
                    StringBuilder body = new StringBuilder();
                    for (SmsMessage message : messages) {
                        if (message != null && message.getMessageBody() != null) {
                            body.append(message.getMessageBody());
                        }
                    }
                    Matcher matcher = CODE.matcher(body);
                    if (matcher.find()) {
                        Logger.log("[LOGIN][SMS] code received");
                        stop(appContext);
                        EventBus.getDefault().post(new SmsReceivedEvent(matcher.group(1)));
                    }
                }
            };
            ContextCompat.registerReceiver(appContext, receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
                    ContextCompat.RECEIVER_EXPORTED);
        }

        static synchronized void stop(Context appContext) {
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }
}
