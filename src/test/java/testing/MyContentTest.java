package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.receivers.BootBroadcastReceiver;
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

    /** Job 25: of a returning subscriber's reminders the first one's alarm posts its notification and marks it seen; its watch action plays the channel, its record action records. */
    @Test
    public void reminderAlarmWatchesAndRecords() throws Exception {
        // the profile is reminded at the start of a programme
        ((ObjectNode) backend.getState().get("profiles").get(0)).put("defaultReminderTime", 0);
        ArrayNode reminders = (ArrayNode) backend.getState().get("profileContents");
        long later = System.currentTimeMillis() + 7200_000L;
        reminders.addObject().put("profileContentId", 78).put("type", "EPG").put("contentId", 2).put("start", later).put("end", later + 1800_000L);
        Harrow home = openTab(BottomTab.MY_CONTENT);
        MyContentFragment list = find(home, MyContentFragment.class);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        remindSoon(reminders, list, 77, 1, 2);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).size());
        assertTrue(waitFor(() -> reminders.get(1).path("dismissed").asBoolean()));
        assertEquals(later, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(action(notification, R.string.StartOver));
        // a programme on channel 2 starts while that notification is still shown: its reminder posts a second one
        remindSoon(reminders, list, 79, 2, 3);
        assertEquals(2, Shadows.shadowOf(manager).size());

        action(notification, R.string.Watch).send();
        Harrow watching = start(Harrow.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the screen routes the intent once its start-up delay has passed
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return Shadows.shadowOf(watching).peekNextStartedActivity() != null;
        }));
        assertEquals(PlayerActivity.class.getName(), Shadows.shadowOf(watching).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PlayerController.getInstance().getChannelId());
        action(notification, R.string.ScheduleRecording).send();
        assertTrue(waitFor(() -> backend.getState().get("recordings").size() == 2));
        assertEquals(1, backend.getState().get("recordings").get(1).path("channelId").asInt());
    }

    /**
     * A programme about to start on the channel, added on another device, comes with the list pulled to refresh (count
     * reminders); its alarm goes off when the programme starts.
     */
    private void remindSoon(ArrayNode reminders, MyContentFragment list, int id, int channelId, int count) throws InterruptedException {
        long start = System.currentTimeMillis() + 8000L;
        reminders.addObject().put("profileContentId", id).put("type", "EPG").put("contentId", channelId).put("start", start).put("end", start + 1800_000L);
        list.reload();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == count));
        assertEquals(start, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        Thread.sleep(Math.max(0, start - System.currentTimeMillis() + 1));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    /** Job 25: a reminder that goes off before its programme (the profile's default time) offers Schedule recording, which schedules the programme. */
    @Test
    public void reminderBeforeTheStartSchedules() throws Exception {
        openTab(BottomTab.HOME);
        Epg epg = addProgramme(false);
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        assertEquals(epg.getStart() - 300_000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        action(Shadows.shadowOf(manager).getAllNotifications().get(0), R.string.ScheduleRecording).send();
        assertTrue(waitFor(() -> backend.getState().get("schedules").size() == 1));
        assertEquals(epg.getStart(), backend.getState().get("schedules").get(0).path("startTime").asLong());
    }

    private PendingIntent action(Notification notification, int title) {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(context.getString(title))) return action.actionIntent;
        }
        throw new AssertionError(context.getString(title) + " missing");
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
