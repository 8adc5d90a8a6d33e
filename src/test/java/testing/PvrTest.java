package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.settings.ChannelRepository;
import pvr.portal.PvrPortalFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.net.ApiClient;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 22 to 24: the recordings portal, a recording's details and scheduling a recording. */
public class PvrTest extends VodPvrTestBase {

    /** Job 22: the recordings tab shows the quota row and the profile's album with its recording. */
    @Test
    public void portalShowsQuotaAndAlbums() {
        Harrow home = openTab(BottomTab.PVR);
        PvrPortalFragment portal = find(home, PvrPortalFragment.class);
        assertNotNull(portal);
        RecyclerView rows = portal.requireView().findViewById(R.id.sectionsRecyclerView);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
    }

    /** Job 23: a recording's details rename it, take it out of its album and delete it on the server. */
    @Test
    public void recordingDetailsRenameRemoveAndDelete() {
        logIn();
        Harrow home = launch();
        PvrRecording recording = ApiClient.getRecordings(List.of(401), 100, 100).getRecordings().get(0);
        PvrAlbum album = ApiClient.listAlbums(null).getAlbums().get(0);
        RecordingDetailsActivity.start(home, recording, null);
        RecordingDetailsActivity details = next(home, RecordingDetailsActivity.class);
        details.onRenameConfirmed("Match of the day");
        assertTrue(waitFor(() -> backend.getState().get("recordings").get(0).get("name").asText().equals("Match of the day")));
        details.onAlbumRemoved(album, recording);
        assertTrue(waitFor(() -> backend.getState().get("recordings").get(0).get("albumIds").size() == 0));
        details.onDeleteConfirmed(recording);
        assertTrue(waitFor(() -> backend.getState().get("recordings").size() == 0 && details.isFinishing()));
    }

    /** Opens the new-schedule screen from the recordings tab's add button, for channel 1 starting at the given time. */
    private ScheduleEditFragment newSchedule(long start) {
        Harrow home = openTab(BottomTab.PVR);
        assertTrue(waitFor(() -> find(home, PvrPortalFragment.class).isResumed()));
        home.getFloatingActionButton().performClick();
        later();
        ScheduleEditFragment edit = find(home, ScheduleEditFragment.class);
        assertNotNull(edit);
        edit.onChannelChosen(ChannelRepository.findChannel(1), 0, 0);
        edit.onDateTimeSet(start, 0);
        edit.onDateTimeSet(start, 1);
        return edit;
    }

    /** Job 24: a new schedule is saved on the server. */
    @Test
    public void scheduleIsSaved() {
        ScheduleEditFragment edit = newSchedule(System.currentTimeMillis() + 3600_000L);
        edit.requireView().findViewById(R.id.button_save).performClick();
        assertTrue(waitFor(() -> backend.getState().get("schedules").size() == 1));
        assertEquals(1, backend.getState().get("schedules").get(0).get("channelId").asInt());
    }

    /** Job 24's rule: a schedule that starts in the past is refused, and the user is told why. */
    @Test
    public void scheduleInThePastIsRefused() {
        ScheduleEditFragment edit = newSchedule(System.currentTimeMillis() - 1800_000L);
        edit.requireView().findViewById(R.id.button_save).performClick();
        String message = edit.getString(R.string.ScheduleStartPast);
        assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, backend.getState().get("schedules").size());
    }
}
