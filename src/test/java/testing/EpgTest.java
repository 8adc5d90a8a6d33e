package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.channels.ChannelListFragment;
import app.channels.GroupSelector;
import app.data.DayItem;
import app.selectprofile.ProfileSelector;
import app.util.CalendarUtil;
import app.util.DateTimeFormatUtil;
import dialogs.PickerDialog;
import epg.EpgTimelineFragment;
import epg.TimelineView;
import home.HomeFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgAdapter;
import tv.perception.android.epg.EpgItemView;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Epg;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.schedule.ScheduleDetailsActivity;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;
import types.ContentType;

/** Job 14: the guide's channel groups and day picker. Job 15: a channel's programmes and a programme's actions. */
public class EpgTest extends VodPvrTestBase {

    /** Runs the main looper with its clock moving until the condition holds (at most 15 s). */
    private static boolean settle(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); later()) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    /** Logs in, waits for home as the app opens it, then opens a tab and waits for its screen. */
    private Harrow open(BottomTab tab, Class<? extends Fragment> screen) {
        Harrow home = loggedIn();
        assertTrue(settle(() -> find(home, HomeFragment.class) != null));
        tapTab(home, tab);
        assertTrue(settle(() -> find(home, screen) != null && find(home, screen).getView() != null));
        return home;
    }

    /** The shown row of the programme on air at the given time, once the list shows it. */
    private static EpgItemView row(EpgViewer viewer, long time) {
        assertTrue(settle(() -> find(viewer, time) != null));
        return find(viewer, time);
    }

    private static EpgItemView find(EpgViewer viewer, long time) {
        for (int i = 0; i < viewer.getListView().getChildCount(); i++) {
            View row = viewer.getListView().getChildAt(i);
            Epg epg = row instanceof EpgItemView ? ((EpgItemView) row).getEpg() : null;
            if (epg != null && epg.getStart() <= time && time < epg.getEnd()) return (EpgItemView) row;
        }
        return null;
    }

    private static void press(EpgViewer viewer, long time, int id) {
        View button = row(viewer, time).findViewById(id);
        assertTrue(button.isShown() && button.performClick());
        idle();
    }

    /** Job 15: a tap in the channel list opens its programmes; the current one expands; its actions reach the player, My Content and sharing. */
    @Test
    public void programmeActions() throws Exception {
        Harrow home = open(BottomTab.CHANNELS, ChannelListFragment.class);
        ListView channels = find(home, ChannelListFragment.class).requireView().findViewById(R.id.listView);
        assertTrue(settle(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0));
        int first = channels.getHeaderViewsCount(); // channel 1
        channels.performItemClick(channels.getAdapter().getView(first, null, channels), first, first);
        EpgViewer viewer = next(home, EpgViewer.class);
        long now = System.currentTimeMillis();
        Epg epg = row(viewer, now).getEpg();
        row(viewer, now).findViewById(R.id.infoButton).performClick();
        assertTrue(settle(() -> row(viewer, now).getFullView().getVisibility() == View.VISIBLE));

        press(viewer, now, R.id.button_watch);
        assertEquals(PlayerActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PlayerController.getInstance().getChannelId());
        assertEquals(ContentType.LIVE, PlayerController.getInstance().getContentType());
        // start over: the same channel from the programme's start
        press(viewer, now, R.id.button_catch_up);
        assertEquals(PlayerActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ContentType.PLTV, PlayerController.getInstance().getContentType());
        assertEquals(epg.getStart(), PlayerController.getInstance().getPosition(), 1000);
        // watch later adds the programme to My Content, a second tap takes it out
        press(viewer, now, R.id.watchLaterButton);
        assertTrue(waitFor(() -> backend.getState().get("profileContents").size() == 1));
        press(viewer, now, R.id.watchLaterButton);
        assertTrue(waitFor(() -> backend.getState().get("profileContents").size() == 0));

        // share: to an app that takes text
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(new ComponentName("share.target", "Share"));
        shadowOf(viewer.getPackageManager()).addIntentFilterForActivity(new ComponentName("share.target", "Share"), filter);
        press(viewer, now, R.id.button_share);
        assertTrue(waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null));
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/tv/epg/1/time/" + epg.getStart()));

        // the day list: a day not loaded yet adds its programmes, and every loaded day shows once
        ListView days = viewer.findViewById(R.id.dayList);
        long inThreeDays = CalendarUtil.getDayStart(3);
        assertTrue(settle(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0));
        int day = 0;
        while (((DayItem) days.getAdapter().getItem(day)).getTimestamp() != inThreeDays) day++;
        days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
        EpgAdapter programmes = (EpgAdapter) viewer.getListView().getAdapter();
        assertTrue(settle(() -> programmes.indexOfTimestamp(inThreeDays + 12 * 3600_000L) >= 0));
        List<Object> headers = programmes.getItems().stream().filter(item -> item instanceof Long).collect(Collectors.toList());
        assertEquals(new HashSet<>(headers).size(), headers.size());
    }

    /** Opens a programme as a deep link or the guide does; it shows expanded. */
    private EpgViewer programme(Harrow home, int channel, long time) {
        EpgViewer.startEpg(home, new Epg(0, channel, time, time));
        EpgViewer viewer = next(home, EpgViewer.class);
        assertTrue(settle(() -> row(viewer, time).getFullView().getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, row(viewer, time).findViewById(R.id.button_watch).getVisibility());
        return viewer;
    }

    /** Job 15's rules: a past programme is caught up on a channel with timeshift, on one without the reason shows; a future one is scheduled. */
    @Test
    public void pastAndFutureProgrammes() {
        Harrow home = loggedIn();
        long past = System.currentTimeMillis() - 3 * 3600_000L, future = System.currentTimeMillis() + 3 * 3600_000L;
        for (int channel : new int[]{1, 7}) {
            EpgViewer viewer = programme(home, channel, past);
            TextView catchUp = row(viewer, past).findViewById(R.id.button_catch_up), status = row(viewer, past).findViewById(R.id.statusText);
            assertEquals(channel == 1 ? View.VISIBLE : View.GONE, catchUp.getVisibility());
            assertEquals(viewer.getString(channel == 1 ? R.string.CatchUp : R.string.PltvChannelNotEnabled), (channel == 1 ? catchUp : status).getText().toString());
        }
        EpgViewer viewer = programme(home, 1, future);
        long start = row(viewer, future).getEpg().getStart();
        press(viewer, future, R.id.button_record);
        ScheduleDetailsActivity schedule = next(viewer, ScheduleDetailsActivity.class);
        assertTrue(settle(() -> find(schedule, ScheduleEditFragment.class) != null && find(schedule, ScheduleEditFragment.class).getView() != null
                && find(schedule, ScheduleEditFragment.class).requireView().findViewById(R.id.button_save).performClick()));
        assertTrue(waitFor(() -> backend.getState().get("schedules").size() == 1));
        assertEquals(start, backend.getState().get("schedules").get(0).path("startTime").asLong());
    }

    /** After a skip, Record on a future programme of Sport's list asks to log in; the login and the pick run in the login screen's
     *  own activity: back on the list app time passes, and Record opens the schedule editor. */
    @Test
    public void loginFromRecordKeepsTheChannels() {
        signInTypes("LOGIN");
        Harrow home = launchAndSkip();
        await(home, HomeFragment.class);
        long future = System.currentTimeMillis() + 2 * 3600_000L;
        EpgViewer viewer = programme(home, 3, future);
        press(viewer, future, R.id.button_record);
        ((AlertDialog) find(viewer, ProfileSelector.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        loginInItsOwnActivity(viewer);
        idle();
        press(viewer, future, R.id.button_record);
        next(viewer, ScheduleDetailsActivity.class);
    }

    /** Job 14: a long press on "next day" opens the day picker; the picked day shows in the guide at the same time of day. */
    @Test
    public void guideDayPicker() {
        Harrow home = open(BottomTab.TV_GUIDE, EpgTimelineFragment.class);
        TimelineView timeline = (TimelineView) find(home, EpgTimelineFragment.class).requireView();
        long before = timeline.getCurrentTimestamp();
        assertTrue(home.getToolbar().getMenu().findItem(R.id.option_timeline_next).getActionView().performLongClick());
        assertTrue(waitFor(() -> find(home, PickerDialog.class) != null));
        ListView days = ((AlertDialog) find(home, PickerDialog.class).getDialog()).getListView();
        String label = DateTimeFormatUtil.formatFullDate(home, CalendarUtil.getDayStart(3)).toString();
        int position = 0;
        while (!days.getAdapter().getItem(position).toString().equals(label)) position++;
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
        idle();
        assertEquals(3, CalendarUtil.getDayOffset(timeline.getCurrentTimestamp()));
        assertEquals(before % 86_400_000L, timeline.getCurrentTimestamp() % 86_400_000L, 1000);
    }

    /** Job 14: a tap on the channel column's header offers the groups; the picked group's channels fill the guide. */
    @Test
    public void guideChannelGroup() {
        Harrow home = open(BottomTab.TV_GUIDE, EpgTimelineFragment.class);
        View timeline = find(home, EpgTimelineFragment.class).requireView();
        float dp = home.getResources().getDisplayMetrics().density;
        tap(timeline, 8 * dp, 8 * dp);
        assertTrue(settle(() -> find(home, GroupSelector.class) != null && find(home, GroupSelector.class).getDialog() != null));
        ListView groups = ((AlertDialog) find(home, GroupSelector.class).getDialog()).getListView();
        int position = 0;
        while (!groups.getAdapter().getItem(position).toString().equals("Theme")) position++;
        groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, position);
        idle();
        tap(timeline, 8 * dp, 64 * dp); // the first row's channel name
        assertEquals(7, shadowOf(home).getNextStartedActivity().getIntExtra("channelId", 0));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
