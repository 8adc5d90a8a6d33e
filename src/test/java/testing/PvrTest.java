/*
 * Exercises the recordings features against the backend's JSON state: the portal tab with its
 * sections and album grid, a recording's details screen, and the schedule editor. Tests seed or
 * edit that state before logging in, drive screens through clicks or by calling activity and
 * fragment callbacks directly, then wait until stored state and views agree. newSchedule builds a
 * schedule on channel 1 from the tab's add button, and openSchedule reopens the first stored
 * schedule through AdapterFactory.openItem, so an edit test runs newSchedule first and then
 * openSchedule.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.cards.AdapterFactory;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import pvr.portal.PvrPortalFragment;
import pvralbums.PvrAlbumFragment;
import recordingdialogs.DeleteRecordingDialog;
import recordingdialogs.ManageAlbumsDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.net.ApiClient;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 22 to 24: the recordings portal, a recording's details and scheduling a recording. */
public class PvrTest extends VodPvrTestBase {

    /** Job 22: the recordings tab shows the quota row, the recent recordings and the profile's album; the album's "see all" lists its recordings. */
    @Test
    public void portalShowsQuotaRecentAndAlbums() {
        ArrayNode recordings = (ArrayNode) backend.getState().get("recordings");
        // Adds copies of recording 0 with ids 402 to 406, each starting i times 86,400,000 ms (i
        // days) before the fixed start. deepCopy keeps the album ids, so the album ends up holding
        // six recordings.
        for (int i = 1; i < 6; i++) recordings.add(((ObjectNode) recordings.get(0).deepCopy()).put("id", 401 + i).put("startTime", 1765900800000L - i * 86_400_000L));
        Harrow home = openTab(BottomTab.PVR);
        PvrPortalFragment portal = find(home, PvrPortalFragment.class);
        assertNotNull(portal);
        RecyclerView rows = portal.requireView().findViewById(R.id.sectionsRecyclerView);
        // Three sections are expected, with the recent recordings at position 1 and the album at
        // position 2; the holder at position 2 exists only once scrollToPosition has laid it out.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(1) != null));
        assertEquals(portal.getString(R.string.RecentRecordings), ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textSectionTitle)).getText().toString());
        rows.scrollToPosition(2);
        assertTrue(waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null));
        View album = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sport", ((TextView) album.findViewById(R.id.textSectionTitle)).getText().toString());
        // The album's action button opens PvrAlbumFragment; later() lets the fragment transaction
        // run before both its items and its adapter are checked for 6.
        assertTrue(album.findViewById(R.id.buttonSectionAction).performClick());
        later();
        PvrAlbumFragment grid = find(home, PvrAlbumFragment.class);
        assertNotNull(grid);
        assertTrue(waitFor(() -> grid.getItems().size() == 6 && grid.getAdapter().getItemCount() == 6));
    }

    /** Job 23: the album button opens Manage albums with the recording's album ticked; unticking takes it out, ticking puts it back once. */
    @Test
    public void recordingAlbumsFromTheAlbumButton() {
        // another recording keeps the album when this one leaves it
        ArrayNode recordings = (ArrayNode) backend.getState().get("recordings");
        // The copy shares recording 0's albumIds.
        recordings.add(((ObjectNode) recordings.get(0).deepCopy()).put("id", 402));
        Harrow home = loggedIn();
        RecordingDetailsActivity.start(home, ApiClient.getRecordings(List.of(401), 100, 100).getRecordings().get(0), null);
        RecordingDetailsActivity details = next(home, RecordingDetailsActivity.class);
        View button = details.findViewById(R.id.buttonAlbum);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertTrue(albumsLine(details));
        button.performClick();
        idle();
        ManageAlbumsDialog manage = (ManageAlbumsDialog) details.getSupportFragmentManager().findFragmentByTag(ManageAlbumsDialog.TAG);
        assertNotNull(manage);
        ListView list = LoginTestSupport.views(manage.requireDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Position 0 is the recording's album and starts ticked. The first click empties the
        // stored albumIds and drops the albums row; the second click restores exactly one id, with
        // no duplicate.
        assertTrue(list.isItemChecked(0));
        JsonNode stored = backend.getState().get("recordings").get(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> stored.get("albumIds").size() == 0 && !albumsLine(details)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> stored.get("albumIds").size() == 1));
    }

    /** Whether the details' Albums row names the album "Sport" (the channel row says just "Sport"). */
    private static boolean albumsLine(RecordingDetailsActivity details) {
        // Scans every TextView under the decor view; the trailing newline is what tells the albums
        // row from the channel row.
        return LoginTestSupport.views(details.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith("Sport\n"));
    }

    /** Job 23: a recording's details rename it, take it out of its album and delete it on the server. */
    @Test
    public void recordingDetailsRenameRemoveAndDelete() {
        Harrow home = loggedIn();
        PvrRecording recording = ApiClient.getRecordings(List.of(401), 100, 100).getRecordings().get(0);
        PvrAlbum album = ApiClient.listAlbums(null).getAlbums().get(0);
        RecordingDetailsActivity.start(home, recording, null);
        RecordingDetailsActivity details = next(home, RecordingDetailsActivity.class);
        // The rename and album-removal callbacks are called directly instead of through their
        // dialogs; each change is checked in the backend state.
        details.onRenameConfirmed("Match of the day");
        assertTrue(waitFor(() -> backend.getState().get("recordings").get(0).get("name").asText().equals("Match of the day")));
        details.onAlbumRemoved(album, recording);
        // the emptied album goes too, then the screen shows the recording without it
        assertTrue(waitFor(() -> backend.getState().get("recordings").get(0).get("albumIds").size() == 0 && backend.getState().get("albums").size() == 0));
        idle();
        // The delete button shows DeleteRecordingDialog, and its button1 confirms; the recording
        // is removed on the server and the activity finishes.
        details.findViewById(R.id.button_delete).performClick();
        idle();
        ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(DeleteRecordingDialog.TAG)).getDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> backend.getState().get("recordings").size() == 0 && details.isFinishing()));
    }

    /** Job 23: a periodic recording's details share it, keep it (no longer periodic), add it to a new album and play it. */
    @Test
    public void recordingDetailsShareKeepAlbumAndPlay() {
        ObjectNode stored = (ObjectNode) backend.getState().get("recordings").get(0);
        // Marking the recording periodic before login makes the details show the keep button and
        // hide the album button.
        stored.put("periodic", true);
        Harrow home = loggedIn();
        RecordingDetailsActivity.start(home, ApiClient.getRecordings(List.of(401), 100, 100).getRecordings().get(0), null);
        RecordingDetailsActivity details = next(home, RecordingDetailsActivity.class);
        View keep = details.findViewById(R.id.button_keep), album = details.findViewById(R.id.buttonAlbum);
        assertTrue(waitFor(() -> keep.getVisibility() == View.VISIBLE && album.getVisibility() == View.GONE));
        details.findViewById(R.id.button_share).performClick();
        assertTrue(waitFor(() -> stored.path("shared").asBoolean()));
        assertTrue(stored.get("periodic").asBoolean());
        // a rename keeps it periodic
        details.onRenameConfirmed("Match of the day");
        assertTrue(waitFor(() -> stored.get("name").asText().equals("Match of the day")));
        assertTrue(stored.get("periodic").asBoolean());
        // Keeping it clears periodic on the server and brings the album button back, which the
        // album step after it relies on.
        keep.performClick();
        assertTrue(waitFor(() -> !stored.get("periodic").asBoolean() && album.getVisibility() == View.VISIBLE));
        PvrAlbum created = new PvrAlbum();
        created.setName("Favourites");
        // Creating the album through the callback both stores it as the second album and adds its
        // id, so albumIds grows to 2.
        details.onAlbumCreated(created);
        assertTrue(waitFor(() -> stored.get("albumIds").size() == 2));
        assertEquals("Favourites", backend.getState().get("albums").get(1).get("name").asText());
        details.findViewById(R.id.button_play).performClick();
        // Only the started intent's component is checked; the player activity itself is not run.
        assertEquals(PlayerActivity.class.getName(), Shadows.shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the new-schedule screen from the recordings tab's add button, for channel 1 starting at the given time. */
    private ScheduleEditFragment newSchedule(long start) {
        Harrow home = openTab(BottomTab.PVR);
        assertTrue(waitFor(() -> find(home, PvrPortalFragment.class).isResumed()));
        home.getFloatingActionButton().performClick();
        later();
        ScheduleEditFragment edit = find(home, ScheduleEditFragment.class);
        assertNotNull(edit);
        // Channel and start are set through the fragment's callbacks rather than its pickers; the
        // same time is passed with second argument 0 and then 1.
        edit.onChannelChosen(ChannelRepository.findChannel(1), 0, 0);
        edit.onDateTimeSet(start, 0);
        edit.onDateTimeSet(start, 1);
        return edit;
    }

    /** Opens the profile's first schedule from the recordings tab, as its card does. */
    private ScheduleEditFragment openSchedule(Harrow home) {
        PvrPortalFragment portal = find(home, PvrPortalFragment.class);
        // Waits until no editor is open in the portal and the schedules have loaded into
        // UserSession, so openItem has a schedule to open and does not stack a second editor.
        assertTrue(waitFor(() -> portal.getChildFragmentManager().findFragmentByTag(ScheduleEditFragment.TAG) == null
                && UserSession.getSchedules() != null && !UserSession.getSchedules().isEmpty()));
        AdapterFactory.openItem(home, portal.getChildFragmentManager(), R.id.pvr_content_frame, UserSession.getSchedules().get(0), null);
        later();
        return (ScheduleEditFragment) portal.getChildFragmentManager().findFragmentByTag(ScheduleEditFragment.TAG);
    }

    /** Job 24: a new schedule is saved on the server; opened again, it is moved a day on, then deleted. */
    @Test
    public void scheduleIsSavedEditedAndDeleted() {
        // One hour (3,600,000 ms) ahead, so the save is accepted.
        ScheduleEditFragment edit = newSchedule(System.currentTimeMillis() + 3600_000L);
        Harrow home = (Harrow) edit.requireActivity();
        edit.requireView().findViewById(R.id.button_save).performClick();
        assertTrue(waitFor(() -> backend.getState().get("schedules").size() == 1));
        JsonNode stored = backend.getState().get("schedules").get(0);
        assertEquals(1, stored.get("channelId").asInt());
        long start = stored.get("startTime").asLong();
        ScheduleEditFragment old = openSchedule(home);
        // Moves the start on by 86,400,000 ms, one day; the held stored node must show a later
        // start once the save lands.
        old.onDateTimeSet(start + 86_400_000L, 0);
        old.requireView().findViewById(R.id.button_save).performClick();
        assertTrue(waitFor(() -> stored.get("startTime").asLong() > start));
        // The editor is reopened after each save; the delete confirmation lives in its child
        // fragment manager under "dialogPvrScheduleDelete".
        old = openSchedule(home);
        old.requireView().findViewById(R.id.text_delete_schedule).performClick();
        idle();
        ((DialogFragment) old.getChildFragmentManager().findFragmentByTag("dialogPvrScheduleDelete")).getDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> backend.getState().get("schedules").size() == 0));
    }

    /** Job 24's rule: a schedule that starts in the past is refused, and the user is told why. */
    @Test
    public void scheduleInThePastIsRefused() {
        // Thirty minutes (1,800,000 ms) in the past: the save shows the ScheduleStartPast toast
        // and no schedule reaches the server.
        ScheduleEditFragment edit = newSchedule(System.currentTimeMillis() - 1800_000L);
        edit.requireView().findViewById(R.id.button_save).performClick();
        String message = edit.getString(R.string.ScheduleStartPast);
        assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, backend.getState().get("schedules").size());
    }
}
