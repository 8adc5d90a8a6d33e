/*
 * Each test sets up data by editing the backend's JSON state or by building an Epg from a JSON
 * tree, opens a screen through the app's own entry points, and then polls with waitFor until the
 * expected stream URL, view state, toast or dialog appears. recording() rewrites the first
 * recording's bookmarks and fetches that recording back through ApiClient, so its result carries
 * whatever positions the test passed; playRecording builds on it. PlayerController is a singleton
 * read across screens, so the @After hook resets it between tests.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import app.bookmarks.BookmarksDialogFragment;
import app.cast.CastSession;
import app.channels.ChannelCategoriesFragment;
import app.channels.ChannelListFragment;
import app.player.cast.PlayerFactory;
import app.player.cast.SystemPlayer;
import app.settings.AppSettings;
import app.ui.favorites.ChannelType;
import settings.PlayerSettings;
import tv.perception.android.bookmarks.BookmarksActivity;
import tv.perception.android.bookmarks.BookmarksFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.net.ApiClient;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.player.PlayerController.PlayerMode;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.radio.RadioPlayer;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 29 to 32: bookmarks, the radio player, picture-in-picture, the player choice without a cast receiver; and job 28's package offer. */
public class PlayerExtrasTest extends VodPvrTestBase {

    /**
     * Without this reset, the content, position and player chosen by one test would still be on
     * the shared controller when the next test starts.
     */
    @After
    public void releasePlayer() { PlayerController.getInstance().reset(); }

    /** Recording 401 with bookmarks at these positions (ms into it), as the server lists them. */
    private PvrRecording recording(long... positions) {
        // putArray replaces any earlier bookmarks field. A call with no positions therefore leaves
        // the recording with an empty bookmark list, and each call reflects only its own
        // arguments.
        ObjectNode recording = (ObjectNode) backend.getState().get("recordings").get(0);
        ArrayNode list = recording.putArray("bookmarks");
        // For example, positions 300000 and 600000 give two bookmarks of type 1, described as
        // "Goal 300000" and "Goal 600000".
        for (long at : positions) list.addObject().put("typeId", 1).put("timestamp", at).put("description", "Goal " + at);
        // The recording is read back through the API by id 401, so the model object is built the
        // way the app builds it from the server's answer.
        return ApiClient.getRecordings(List.of(401), 100, 100).getRecordings().get(0);
    }

    private PlayerActivity playRecording(Harrow home) {
        PlayerController.playContent(home, recording(), 0L, false, PlayerMode.FULLSCREEN);
        PlayerActivity player = next(home, PlayerActivity.class);
        // Later steps act on a running player, so the test waits here for playback to start rather
        // than for the activity to open.
        assertTrue(waitFor(PlayerController.getInstance()::isPlaying));
        return player;
    }

    /** Job 29: the recording's "see all" lists its bookmarks, a tap plays from there; in the player the bookmarks dialog jumps. */
    @Test
    public void bookmarksListAndJump() {
        usePlatformPlayer(3600000);
        Harrow home = loggedIn();
        RecordingDetailsActivity.start(home, recording(300000, 600000, 1800000, 2400000), null);
        RecordingDetailsActivity details = next(home, RecordingDetailsActivity.class);
        assertTrue(details.findViewById(R.id.buttonBookmarksSeeAll).performClick());
        BookmarksActivity list = next(details, BookmarksActivity.class);
        RecyclerView rows = find(list, BookmarksFragment.class).requireView().findViewById(R.id.recyclerView);
        // The test waits for four adapter items and more than two laid-out children, so that the
        // child at index 1 exists before it is tapped.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() > 2));
        // Row 1 is the second bookmark, 600000, so playback is expected to resume with t=600000 in
        // the recording's URL.
        rows.getChildAt(1).performClick();
        PlayerActivity player = next(list, PlayerActivity.class);
        assertTrue(waitFor(() -> playing("PVR/401.m3u8?t=600000")));

        assertTrue(player.findViewById(R.id.button_bookmarks).performClick());
        idle();
        BookmarksDialogFragment dialog = find(player, BookmarksDialogFragment.class);
        RecyclerView dialogRows = dialog.getDialog().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> dialogRows.getChildCount() > 2));
        // Row 0 is the 300000 bookmark. The check allows 5 s of slack because the position comes
        // from a running player.
        dialogRows.getChildAt(0).performClick();
        assertTrue(waitFor(() -> Math.abs(PlayerController.getInstance().getPosition() - 300000) < 5000));

        // the bookmark halfway through the timeline: its icon is drawn over the bar's middle, a tap there jumps
        View overlay = player.findViewById(R.id.bookmarkOverlay);
        // The 1800000 bookmark is half of this 3600000 ms duration, so its icon is expected at the
        // overlay's horizontal middle.
        assertEquals(3600000, PlayerController.getInstance().getDurationMs());
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), 400, Bitmap.Config.ARGB_8888)));
        Resources res = player.getResources();
        // The y value is the icon's vertical centre: half the bar height, minus half the timeline
        // height, minus the small spacing, plus half the icon size. Each dimension is an int
        // divided by 2 before the sum becomes a float.
        float y = res.getDimensionPixelSize(R.dimen.player_bar_bottom_vod_bar_height) / 2 - res.getDimensionPixelSize(R.dimen.player_timeline_height) / 2
                - res.getDimensionPixelSize(R.dimen.space_around_small) + res.getDimensionPixelSize(R.dimen.bookmark_icon_size) / 2;
        // A DOWN and an UP at the same point make one tap for the overlay's touch handling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, overlay.getWidth() / 2f, y, 0));
        }
        assertTrue(waitFor(() -> Math.abs(PlayerController.getInstance().getPosition() - 1800000) < 5000));
    }

    /** A programme of the channel from an hour ago to an hour ahead, with bookmarks at these times. */
    private static Epg programme(int channel, long... times) throws Exception {
        long now = System.currentTimeMillis();
        // The programme runs from an hour before now to an hour after, so bookmarks at now minus
        // or plus 30 minutes fall inside it.
        ObjectNode epg = new ObjectMapper().createObjectNode().put("id", 9).put("channelId", channel).put("name", "Quiz Hour")
                .put("start", now - 3600000).put("end", now + 3600000);
        // withArray creates the bookmarks array on first use. With no times the field is never
        // written, which is the case the empty-list check relies on.
        for (long at : times) epg.withArray("bookmarks").addObject().put("typeId", 1).put("timestamp", at);
        return new ObjectMapper().treeToValue(epg, Epg.class);
    }

    /** Job 29's rules: a programme's bookmark beyond the channel's replay window only tells so, a later one does nothing, an empty list shows no rows. */
    @Test
    public void bookmarkRules() throws Exception {
        Harrow home = loggedIn();
        long now = System.currentTimeMillis();
        // Channel 7 gets one bookmark 30 minutes in the past and one 30 minutes ahead. The rows
        // keep that order, as the taps below assume.
        BookmarksActivity.launcher.start(home, programme(7, now - 1800000, now + 1800000), null);
        BookmarksActivity list = next(home, BookmarksActivity.class);
        RecyclerView rows = find(list, BookmarksFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        rows.getChildAt(0).performClick();
        idle();
        // The past bookmark only shows the PltvChannelNotEnabled toast.
        assertEquals(list.getString(R.string.PltvChannelNotEnabled), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).performClick();
        idle();
        // The future bookmark starts no activity at all.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());

        BookmarksActivity.launcher.start(home, programme(1), null);
        RecyclerView none = find(next(home, BookmarksActivity.class), BookmarksFragment.class).requireView().findViewById(R.id.recyclerView);
        // programme(1) has no bookmarks field, and the list shows zero items.
        assertEquals(0, none.getAdapter().getItemCount());
    }

    /** Job 28's offers, as the player hands the refused channel on: channel 4 offers the package that has it. */
    @Test
    public void unsubscribedChannelOffersPackage() {
        Harrow home = loggedIn();
        ApiClient.getAllChannels(ChannelType.TV, 0L);
        PlayerController.playChannel(home, 4, 0L, null, false, PlayerMode.FULLSCREEN);
        PlayerActivity player = next(home, PlayerActivity.class);
        // A visible package selection view is the only sign this test checks for the refused
        // channel 4.
        assertTrue(waitFor(() -> player.findViewById(R.id.packageSelectionView).getVisibility() == View.VISIBLE));
    }

    /** Job 30: the radio tab lists the radio channels; a tap opens the radio player on that channel, "next" and "previous" play and name the next and previous one. */
    @Test
    public void radioChannelPlays() {
        Harrow home = openTab(BottomTab.RADIO);
        // The lookup runs again on each poll because the categories screen and its child list may
        // not exist yet.
        Supplier<Fragment> list = () -> find(home, ChannelCategoriesFragment.class) == null ? null
                : find(home, ChannelCategoriesFragment.class).getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG);
        assertTrue(waitFor(() -> list.get() != null && list.get().getView() != null));
        ChannelListFragment channels = (ChannelListFragment) list.get();
        ListView listView = channels.requireView().findViewById(R.id.listView);
        assertTrue(waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0));
        int first = 0;
        while (!(listView.getAdapter().getItem(first) instanceof Channel)) first++;
        assertEquals(101, ((Channel) listView.getAdapter().getItem(first)).getId());
        // The tap passes a null view and id 0. Only the position picks the channel.
        listView.performItemClick(null, first, 0L);
        RadioPlayer radio = next(home, RadioPlayer.class);
        assertTrue(waitFor(() -> playing("RADIO/101.m3u8?t=0")));
        TextView name = radio.findViewById(R.id.channelBar).findViewById(R.id.channelName);
        assertTrue(radio.findViewById(R.id.nextButton).performClick());
        // Next moves from 101 to 102, and the name in the channel bar must change along with the
        // stream.
        assertTrue(waitFor(() -> playing("RADIO/102.m3u8?t=0") && name.getText().toString().equals("Jazz FM")));
        assertTrue(radio.findViewById(R.id.previousButton).performClick());
        assertTrue(waitFor(() -> playing("RADIO/101.m3u8?t=0") && name.getText().toString().equals("Radio One")));
    }

    /** Job 31: minimizing enters picture-in-picture; its play action plays on. Without the user's permission a dialog asks for it. */
    @Test
    public void pictureInPicture() {
        usePlatformPlayer(3600000);
        Harrow home = loggedIn();
        PlayerActivity player = playRecording(home);
        // Entering picture-in-picture pauses playback, as the next two assertions check.
        player.minimize();
        idle();
        assertTrue(player.isInPictureInPictureMode());
        assertFalse(PlayerController.getInstance().isPlaying());
        // The mode change is reported by hand before the broadcast, so the activity handles the
        // "media_control" intent while it is in picture-in-picture. Control type 1 makes playback
        // resume.
        player.onPictureInPictureModeChanged(true, new Configuration());
        player.sendBroadcast(new Intent("media_control").putExtra("control_type", 1));
        assertTrue(waitFor(PlayerController.getInstance()::isPlaying));
        player.onPictureInPictureModeChanged(false, new Configuration());

        // Setting the picture-in-picture app op to MODE_IGNORED means the user has not allowed it.
        // The next minimize then shows a message dialog of type -105 instead of entering the mode.
        Shadows.shadowOf(player.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(), player.getPackageName(), AppOpsManager.MODE_IGNORED);
        player.minimize();
        assertEquals(-105, dialog(player).requireArguments().getInt("type"));
    }

    /** Job 32: without Play services there is no cast context: the factory picks the local player of the settings. */
    @Test
    public void noCastReceiverPlaysLocally() {
        Harrow home = loggedIn();
        // A null route selector shows that no cast context exists in this environment.
        assertNull(CastSession.getRouteSelector());
        PlayerController.playContent(home, recording(), 0L, false, PlayerMode.FULLSCREEN);
        PlayerActivity player = next(home, PlayerActivity.class);
        assertTrue(waitFor(() -> playing("PVR/401.m3u8?t=0")));
        // With no cast context, the controller's player is the ExoPlayer implementation and the
        // media-route button is hidden.
        assertTrue(PlayerController.getInstance().getPlayer() instanceof app.player.exo.ExoPlayerImpl);
        assertEquals(View.GONE, player.findViewById(R.id.mediaRouteButton).getVisibility());
        AppSettings.setPlayer(PlayerSettings.SYSTEM);
        // After the player setting changes to SYSTEM, the factory builds a SystemPlayer. The test
        // checks only the new instance, not the one attached to the controller.
        assertTrue(PlayerFactory.createPlayer(player, PlayerController.getInstance()) instanceof SystemPlayer);
    }
}
