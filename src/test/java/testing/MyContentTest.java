package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import app.mycontent.MyContentEpgPayload;
import app.mycontent.MyContentFragment;
import app.mycontent.MyContentManager;
import app.settings.UserSession;
import asynctask.Result2;
import asynctask.ResultCallback;
import reminders.RemindersTimeFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.receivers.BootBroadcastReceiver;
import tv.perception.android.receivers.NotificationActionButtonReceiver;
import tv.perception.android.receivers.NotificationsAlarmReceiver;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 25 and 26: My Content with its reminders, and the default reminder time. */
public class MyContentTest extends VodPvrTestBase {

    private static final ResultCallback<ApiResponse> NONE = new ResultCallback<ApiResponse>() {
        @Override
        public void onLoading(boolean loading) {
        }

        @Override
        public void onError(Result2.Error<? extends ApiResponse> error) {
        }

        @Override
        public void onSuccess(Result2.Success<? extends ApiResponse> success) {
        }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Adds a programme of channel 1 to My Content: one on air now, or one that starts in an hour or two. */
    private Epg addProgramme(boolean onAir) {
        long now = System.currentTimeMillis();
        long from = onAir ? now : now + 3600_000L;
        Epg epg = ApiClient.getEpg(new EpgPosition(1, from, from + 7200_000L), 1).getEntries().stream()
                .filter(e -> onAir ? e.getStart() <= now && e.getEnd() > now : e.getStart() > from).findFirst().orElseThrow();
        assertTrue(MyContentManager.actions.toggleMyContent(epg, NONE));
        assertTrue(waitFor(() -> backend.getState().get("profileContents").size() == 1));
        return epg;
    }

    /** Job 25: watch later adds to My Content; after a reboot the list and its alarm come back; the tab lists it; remove takes it out. */
    @Test
    public void addRestoreListAndRemove() {
        Harrow home = openTab(BottomTab.HOME);
        Epg epg = addProgramme(false);
        MyContentManager.actions.clear();
        new BootBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(waitFor(() -> MyContentManager.actions.getContents().size() == 1));
        assertEquals(epg.getStart() - 300_000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
        tapTab(home, BottomTab.MY_CONTENT);
        MyContentFragment list = find(home, MyContentFragment.class);
        assertNotNull(list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        MyContentManager.actions.toggleMyContent(MyContentManager.actions.getContents().get(0), NONE);
        assertTrue(waitFor(() -> backend.getState().get("profileContents").size() == 0));
    }

    /** Job 25: a reminder of a programme on air posts a notification, is marked seen, and its record action records the programme. */
    @Test
    public void reminderNotificationRecords() {
        logIn();
        launch();
        addProgramme(true);
        // My Content is loaded again, as after a change, so the item carries its server id.
        MyContentManager.actions.restoreReminders();
        assertTrue(waitFor(() -> MyContentManager.actions.getContents().stream().anyMatch(c -> ((Epg) c).getProfileContentId() != 0)));
        Epg epg = (Epg) MyContentManager.actions.getContents().get(0);
        Intent alarm = new Intent(context, NotificationsAlarmReceiver.class).putExtra("my_content_tag", new MyContentEpgPayload(epg));
        new NotificationsAlarmReceiver().onReceive(context, alarm);
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).size());
        assertTrue(waitFor(() -> backend.getState().get("profileContents").get(0).path("dismissed").asBoolean()));
        Notification.Action record = null;
        for (Notification.Action action : Shadows.shadowOf(manager).getAllNotifications().get(0).actions) {
            if (action.title.toString().equals(context.getString(R.string.ScheduleRecording))) record = action;
        }
        assertNotNull(record);
        new NotificationActionButtonReceiver().onReceive(context, Shadows.shadowOf(record.actionIntent).getSavedIntent());
        assertTrue(waitFor(() -> backend.getState().get("recordings").size() == 2));
    }

    /** Job 26: choosing a default reminder time saves it to the profile on the server and in the session. */
    @Test
    public void defaultReminderTimeIsSaved() {
        Harrow home = openTab(BottomTab.HOME);
        BottomNavigationController.openFragment(home, RemindersTimeFragment.Companion.newInstance());
        later();
        RemindersTimeFragment fragment = find(home, RemindersTimeFragment.class);
        assertNotNull(fragment);
        RadioGroup group = fragment.requireView().findViewById(R.id.radioGroup);
        View tenMinutes = group.findViewWithTag(600_000L);
        tenMinutes.performClick();
        assertTrue(waitFor(() -> backend.getState().get("profiles").get(0).path("defaultReminderTime").asLong() == 600_000L));
        assertTrue(waitFor(() -> UserSession.getProfile().getDefaultReminderTime() == 600_000L));
    }
}
