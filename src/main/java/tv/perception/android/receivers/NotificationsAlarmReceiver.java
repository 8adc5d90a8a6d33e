/*
 * Turns a reminder alarm broadcast into a rich system notification, and handles that
 * notification's dismiss broadcast. onReceive reads the programme and channel from the intent's
 * payload into the reminderEpg field and marks the reminder dismissed so it is shown once. It then
 * builds a notification whose Watch, Start over or Catch up, and Record actions depend on the
 * channel's playability, timeshift span and PVR support. The notification is posted at once, and
 * posted again from postNotification with the programme image as large icon once Glide delivers
 * it. The notification's delete intent is routed back to this receiver with the dismiss action.
 */
package tv.perception.android.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Random;

import app.mycontent.MyContentEpgPayload;
import app.mycontent.MyContentManager;

import app.settings.AppConfig;
import app.settings.AppSettings;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.clients.mobile.android.Harrow;

import types.Feature;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

import app.util.PendingIntentFlags;
import app.util.Logger;
import app.util.DateTimeFormatUtil;

public class NotificationsAlarmReceiver extends BroadcastReceiver {

    /**
     * Holds the programme from the latest onReceive so the image-load callback can reach it
     * through postNotification.
     */
    private Epg reminderEpg;

    /**
     * Builds an activity intent that opens the main activity with the programme stored under the
     * given extra key. The key is the only thing that tells the watch request from the catch-up
     * request.
     */
    private Intent createHarrowIntent(Context context, Epg epg, String which) {
        Intent harrowIntent = new Intent(context, Harrow.class);
        harrowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        harrowIntent.putExtra(which, epg);
        return harrowIntent;
    }

    /**
     * Reposts the already built notification under the same id with the loaded bitmap, so it
     * replaces the first post. It skips the repost when no programme is held or that programme
     * reports itself dismissed.
     */
    private void postNotification(final NotificationCompat.Builder builder, Bitmap theChannelImageBitmap) {
        if (builder != null && reminderEpg != null) {
            if (!reminderEpg.isDismissed()) {
                builder.setLargeIcon(theChannelImageBitmap);
                // Get an instance of the Notification Manager
                NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

                // Build the notification and post it
                try {
                    notificationManager.notify(
                            reminderEpg.getProfileContentId(),
                            builder.build());

                } catch (RuntimeException e) {

                    Logger.log("[NOTIFICATION] issue BAK-1619 error:"+e);
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Channel channel = null;
        // With no extras, reminderEpg is reset to null so a programme from an earlier broadcast is
        // not reused.
        if (intent.getExtras() != null) {
            final MyContentEpgPayload reminder = (MyContentEpgPayload) intent.getExtras().getSerializable("my_content_tag");
            reminderEpg = reminder.getEpg();
            channel = reminder.getChannel();
        } else reminderEpg = null;

        // The dismiss action comes from the delete intent set further down, fired when the user
        // swipes the notification away.
        if (intent.getAction() != null && intent.getAction().equals("tv.perception.android.DISMISS_REMINDER")) {
            // The user has dismissed the reminder notification, mark the reminder as dismissed.
            if (reminderEpg != null) {
                MyContentManager.actions.setDismissed(reminderEpg.getProfileContentId(), true);
            }
        } else {
            if (reminderEpg != null && channel != null) {
                Logger.log("[REMINDER] Received reminder show for reminder " + reminderEpg);
                // just a reminder received
                if (reminderEpg.isDismissed()) {
                    Logger.log("[REMINDER] This reminder has already been shown.");
                } else {

                    // This is where the notification is actually posted
                    Logger.log("[REMINDER] This reminder hasn't been shown until now.");

                    // Mark the reminder as seen, so that it won't be shown again.
                    MyContentManager.actions.setDismissed(reminderEpg.getProfileContentId(), true);

                    // This intent will be delivered when the user presses the notification
                    Intent launchHarrowIntent = new Intent(context, Harrow.class);
                    launchHarrowIntent.putExtra("my_content_tag", new MyContentEpgPayload(reminderEpg));

                    // Post the reminder notification
                    PendingIntent appIntent;
                    // A random request code keeps this PendingIntent from being matched to, and
                    // overwritten by, another reminder's content intent.
                    appIntent = PendingIntent.getActivity(context, new Random().nextInt(), launchHarrowIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    String reminderContentString = context.getString(R.string.ReminderText);
                    String channelName = channel.getNameMedium(true);
                    // If the channel name is empty, the channel placeholder is left in the text.
                    // Time and name placeholders are always replaced; a null programme name
                    // becomes an empty string. Example: with channel "News", every "${channel}"
                    // becomes "News".
                    if (!TextUtils.isEmpty(channelName)) {
                        reminderContentString = reminderContentString.replace("${channel}", channelName);
                    }

                    reminderContentString = reminderContentString.replace("${time}", DateTimeFormatUtil.formatTime(reminderEpg.getStart()));
                    reminderContentString = reminderContentString.replace("${notes}", reminderEpg.getName() != null ? reminderEpg.getName() : "");

                    // The notification timestamp is the programme start with seconds cleared.
                    Calendar toTod = Calendar.getInstance();
                    toTod.setTimeInMillis(reminderEpg.getStart());
                    toTod.set(Calendar.SECOND, 0);

                    // Posts on the "MY_CONTENT" notification channel.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MY_CONTENT");

                    // 1 is the high-priority constant, so the reminder can show as a heads-up
                    // notification on older Android versions.
                    builder.setPriority(1);
                    builder.setSmallIcon(R.drawable.notification_icon);
                    builder.setColor(ContextCompat.getColor(context, R.color.skincolor80)); // skincolor80
                    builder.setTicker(reminderContentString);
                    builder.setContentTitle(channelName + " (" + DateTimeFormatUtil.formatTime(reminderEpg.getStart()) + ")");
                    builder.setContentText(reminderEpg.getName());
                    builder.setWhen(toTod.getTimeInMillis());

                    builder.setContentIntent(appIntent);

                    builder.setAutoCancel(true);

                    // LED blinks in the skin colour, 500 ms on and 500 ms off.
                    builder.setLights(ContextCompat.getColor(context, R.color.skincolor), 500, 500);

                    // 1 is the public visibility constant, so the content shows on the lock
                    // screen.
                    builder.setVisibility(1);

                    builder.setCategory("reminder");

                    // Three consecutive codes from a random base keep the three action PendingIntents
                    // apart, and apart from other reminders' actions. Watch
                    // and catch-up target the same activity and differ only in the extra key.
                    int requestID = new Random().nextInt();
                    PendingIntent reminderWatch = PendingIntent.getActivity(
                            context, requestID++,
                            createHarrowIntent(context, reminderEpg, "ReminderWatch"), PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    PendingIntent reminderCatchUp = PendingIntent.getActivity(
                            context, requestID++,
                            createHarrowIntent(context, reminderEpg, "ReminderCatchUp"), PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    Intent recordIntent = new Intent(context, NotificationActionButtonReceiver.class);
                    recordIntent.setAction("button_action_record_now");
                    recordIntent.putExtra("my_content_tag", new MyContentEpgPayload(reminderEpg));
                    PendingIntent reminderRecord = PendingIntent.getBroadcast(
                            context, requestID++,
                            recordIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    // The three abilities below decide which action buttons are added; recording
                    // additionally needs the PVR feature enabled in the app config.
                    boolean anyChannelPlayable = channel.isPlayable();
                    long timeshiftMinutes = channel.getPltvTimespan();
                    boolean anyChannelRecordable = AppConfig.isFeatureEnabled(Feature.PVR) && channel.isPvrEnabled();

                    NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                    // Each action is added both to the phone notification and to the wearable
                    // extender, using light and dark icon variants.
                    if (reminderEpg.canBeWatched(anyChannelPlayable)) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_tv_light,
                                context.getString(R.string.Watch), reminderWatch));
                        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.ic_notification_tv_dark,
                                context.getString(R.string.Watch), reminderWatch));
                        builder.extend(wearableExtender);
                    }


                    // Start over takes precedence over catch-up; both use the same catch-up
                    // PendingIntent and differ only in label.
                    if (reminderEpg.canBeStartedOver(anyChannelPlayable, timeshiftMinutes)) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_timeshift_light,
                                context.getString(R.string.StartOver), reminderCatchUp));
                        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.ic_notification_timeshift_dark,
                                context.getString(R.string.StartOver), reminderCatchUp));
                        builder.extend(wearableExtender);
                    } else if (reminderEpg.canBeCatchedUp(anyChannelPlayable, timeshiftMinutes)) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_timeshift_light,
                                context.getString(R.string.CatchUp), reminderCatchUp));
                        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.ic_notification_timeshift_dark,
                                context.getString(R.string.CatchUp), reminderCatchUp));
                        builder.extend(wearableExtender);
                    }

                    if (reminderEpg.canBeRecordedNow(anyChannelRecordable)) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_record_light,
                                context.getString(R.string.ScheduleRecording), reminderRecord));
                        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.ic_notification_record_dark,
                                context.getString(R.string.ScheduleRecording), reminderRecord));
                        builder.extend(wearableExtender);
                    }

                    builder.extend(wearableExtender);

                    String epgImageURL = reminderEpg.getImageUrl(false, true);

                    // Loads the programme image as a bitmap; when it is ready, postNotification
                    // re-posts the notification with it as the large icon.
                    Glide.with(App.getAppContext()).load(epgImageURL)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap theChannelImageBitmap, GlideAnimation<? super Bitmap> transition) {
                                    postNotification(builder, theChannelImageBitmap);
                                }
                            });

                    // Use the configured notification sound, if any
                    if (AppSettings.getSoundUri() != null)
                        builder.setSound(AppSettings.getSoundUri());

                    // The delete intent sends the payload back to this receiver with the dismiss
                    // action, so swiping the notification away marks the reminder dismissed.
                    Intent launchMyContentActivity = new Intent(context, NotificationsAlarmReceiver.class);
                    launchMyContentActivity.setAction("tv.perception.android.DISMISS_REMINDER");
                    launchMyContentActivity.putExtra("my_content_tag", new MyContentEpgPayload(reminderEpg));
                    PendingIntent activity = PendingIntent.getBroadcast(context, new Random().nextInt(), launchMyContentActivity, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    builder.setDeleteIntent(activity);

                    // Get an instance of the Notification Manager
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Build the notification and post it
                    try {
                        // The profile content id is the notification id, so a repeat for the same
                        // reminder replaces rather than stacks. A RuntimeException from posting is
                        // logged and swallowed.
                        notificationManager.notify(
                                reminderEpg.getProfileContentId(),
                                builder.build());

                    } catch (RuntimeException e) {

                        Logger.log("[NOTIFICATION] issue BAK-1619 error:"+e);
                    }
                }
            } else {
                Logger.log("[REMINDER] Received reminder show for null reminder");
            }
        }
    }
}
