package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.GridView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import app.player.exo.ExoPlayerImpl;
import com.fasterxml.jackson.databind.node.ObjectNode;
import app.profiles.LockedProfileDialog;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.playerend.PlayerEndFragment;
import popups.RecordDialog;
import tracks.TrackSelectionDialog;
import tv.perception.android.elshasha.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.player.cast.SystemPlayer;
import stubs.Backend;
import tv.perception.android.net.ApiClient;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.playertest.PlayerTest;
import tv.perception.android.player.PlayerController;
import tv.perception.android.player.PlayerController.PlayerMode;
import tv.perception.clients.mobile.android.Harrow;

/** Jobs 27 to 33: the player screens. */
public class PlayerScreensTest extends VodPvrTestBase {

    /** The controller outlives the test's application: release its player and receivers while that still runs. */
    @After
    public void releasePlayer() {
        PlayerController.getInstance().reset();
    }

    /** The launcher with a user logged in on the login screen. */
    private Harrow home() {
        return loggedIn();
    }

    private PlayerActivity player(Harrow from) {
        return next(from, PlayerActivity.class);
    }

    /** Job 27: on the default player, a live channel, channel up, a VOD title (rented, billing paid) and a recording reach the player. */
    @Test
    public void playChannelVodAndRecording() {
        Harrow home = home();

        PlayerController.playChannel(home, 1, 0L, null, false, PlayerMode.FULLSCREEN);
        PlayerActivity activity = player(home);
        assertTrue(waitFor(() -> playing("LIVE/1.m3u8?t=0")));
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertTrue(waitFor(() -> playing("LIVE/2.m3u8?t=0")));

        Backend.billingPaid = true;
        assertEquals(0, ApiClient.purchaseVod(201, "rent-201", "demo1234").getErrorType());
        PlayerController.playContent(home, ApiClient.getVodContent(Collections.singleton(201)).getContents().get(0), 30000L, false, PlayerMode.FULLSCREEN);
        player(home);
        assertTrue(waitFor(() -> playing("VOD/201.m3u8?t=30000")));

        PlayerController.playContent(home, ApiClient.getRecordings(Collections.singletonList(401), 100, 100).getRecordings().get(0), 0L, false, PlayerMode.FULLSCREEN);
        player(home);
        assertTrue(waitFor(() -> playing("PVR/401.m3u8?t=0")));
    }

    /** Job 28: a channel without subscription is refused by the stand-in; the player shows the error and plays nothing. */
    @Test
    public void unsubscribedChannelShowsError() {
        Harrow home = home();
        PlayerController controller = PlayerController.getInstance();
        PlayerController.playChannel(home, 4, 0L, null, false, PlayerMode.FULLSCREEN);
        player(home);
        assertTrue(waitFor(() -> controller.getErrorView().getErrorCode() == 11));
        assertTrue(!controller.getErrorView().isHidden());
        assertTrue(!playing("LIVE/4.m3u8?t=0"));
    }

    /** Jobs 27 and 31 on a running stream (the platform player): live TV paused goes into timeshift, a seek to 0 plays live again; a passing loss of audio focus pauses a recording, the gain plays it on. */
    @Test
    public void audioFocusPausesAndResumes() {
        usePlatformPlayer(60000);
        Harrow home = home();
        PlayerController controller = PlayerController.getInstance();
        PlayerController.playChannel(home, 1, 0L, null, false, PlayerMode.FULLSCREEN);
        player(home);
        assertTrue(waitFor(controller::isPlaying));
        controller.pause(true);
        assertTrue(!controller.isPlaying());
        assertTrue(controller.seekTo(0L, true, true));
        assertTrue(waitFor(controller::isPlaying));
        PlayerController.playContent(home, ApiClient.getRecordings(Collections.singletonList(401), 100, 100).getRecordings().get(0), 0L, false, PlayerMode.FULLSCREEN);
        player(home);
        assertTrue(waitFor(controller::isPlaying));
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(home.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(waitFor(() -> !controller.isPlaying()));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(waitFor(controller::isPlaying));
    }

    /** Job 27: the channel list switches channel, the tracks dialog lists the tracks, record from the player records the programme now on. */
    @Test
    public void channelListTracksAndRecord() {
        Harrow home = home();
        PlayerController.playChannel(home, 1, 0L, null, false, PlayerMode.FULLSCREEN);
        PlayerActivity activity = player(home);
        assertTrue(waitFor(() -> playing("LIVE/1.m3u8?t=0")));
        assertTrue(activity.findViewById(R.id.button_channels).performClick());
        ListView channels = (ListView) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(channels.performItemClick(null, 2, 0L));
        assertTrue(waitFor(() -> playing("LIVE/3.m3u8?t=0")));

        assertTrue(activity.findViewById(R.id.button_language).performClick());
        idle();
        AlertDialog tracks = (AlertDialog) find(activity, TrackSelectionDialog.class).getDialog();
        assertEquals(activity.getString(R.string.Subtitle) + ": " + activity.getString(R.string.Disabled), tracks.getListView().getAdapter().getItem(0));
        tracks.dismiss();

        // the player loaded the programme now on the channel it switched to: record records it
        int recordings = backend.getState().get("recordings").size();
        record(activity);
        assertTrue(waitFor(() -> backend.getState().get("recordings").size() == recordings + 1));
        assertEquals(3, backend.getState().get("recordings").get(recordings).get("channelId").asInt());
    }

    private static void record(PlayerActivity activity) {
        assertTrue(activity.findViewById(R.id.button_record).performClick());
        idle();
        ((AlertDialog) find(activity, RecordDialog.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Job 28: a restricted profile's protected channel asks for the account password; a wrong one is refused, the right one plays it. */
    @Test
    public void protectedChannelAsksPassword() {
        ((ObjectNode) backend.getState().get("profiles").get(0)).put("contentRestricted", true);
        ((ObjectNode) backend.getState().get("channels").get(0)).put("restricted", true);
        Harrow home = home();
        PlayerController controller = PlayerController.getInstance();
        PlayerController.playChannel(home, 1, 0L, null, false, PlayerMode.FULLSCREEN);
        PlayerActivity activity = player(home);
        assertTrue(waitFor(() -> controller.getErrorView().getErrorCode() == -300));
        assertTrue(activity.findViewById(R.id.errorButton).performClick());
        idle();
        AlertDialog dialog = (AlertDialog) find(activity, LockedProfileDialog.class).getDialog();
        for (String password : new String[] {"wrong", "demo1234"}) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(password.equals("wrong"), dialog.isShowing());
        }
        assertEquals(activity.getString(R.string.IncorrectPasswordMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> playing("LIVE/1.m3u8?t=0")));
    }

    /** Job 28: a VOD title played to its end shows the end screen with the title's recommendations. */
    @Test
    public void endScreenRecommends() {
        usePlatformPlayer(60000);
        Harrow home = home();
        Backend.billingPaid = true;
        assertEquals(0, ApiClient.purchaseVod(201, "rent-201", "demo1234").getErrorType());
        PlayerController.playContent(home, ApiClient.getVodContent(Collections.singleton(201)).getContents().get(0), 0L, false, PlayerMode.FULLSCREEN);
        PlayerActivity activity = player(home);
        assertTrue(waitFor(PlayerController.getInstance()::isPlaying));
        Shadows.shadowOf(((SystemPlayer) PlayerController.getInstance().getPlayer()).getMediaPlayer()).invokeCompletionListener();
        idle();
        PlayerEndFragment end = PlayerEndFragment.findInstance(activity);
        RecyclerView rows = end.requireView().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1));
    }

    /** Job 33: the player test screen plays its sample from this machine's server, then again on the player chosen there. */
    @Test
    public void playerTestScreenPlaysSample() {
        home();
        PlayerTest screen = start(PlayerTest.class, new Intent());
        GridView grid = screen.findViewById(tv.perception.android.elshasha.R.id.gridViewVideos);
        grid.performItemClick(grid, 0, 0L);
        start(PlayerActivity.class, Shadows.shadowOf(screen).getNextStartedActivity());
        assertTrue(waitFor(() -> playing("test/sample.m3u8")));
        assertTrue(PlayerController.getInstance().getPlayer() instanceof ExoPlayerImpl);

        ((Spinner) screen.findViewById(R.id.spinnerPlayers)).setSelection(0);
        idle();
        grid.performItemClick(grid, 0, 0L);
        start(PlayerActivity.class, Shadows.shadowOf(screen).getNextStartedActivity());
        assertTrue(waitFor(() -> playing("test/sample.m3u8") && PlayerController.getInstance().getPlayer() instanceof SystemPlayer));
    }

    /** Job 28: the stand-in's preview channel is refused with the free preview on offer; "watch for free" plays it as a preview. */
    @Test
    public void freePreviewOffer() {
        Harrow home = home();
        PlayerController.playChannel(home, 4, 0L, null, false, PlayerMode.FULLSCREEN);
        PlayerActivity player = player(home);
        TextView watch = player.findViewById(R.id.packageSelectionView).findViewById(R.id.button);
        assertTrue(waitFor(() -> watch.isShown() && watch.getText().toString().startsWith(player.getString(R.string.WatchForFree).replace("${time}", ""))));
        watch.performClick();
        assertTrue(waitFor(() -> playing("LIVE/4.m3u8?t=0")));
        assertTrue(PlayerController.getInstance().isFreePreview());
    }
}
