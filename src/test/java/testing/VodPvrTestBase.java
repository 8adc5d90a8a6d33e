package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.player.BasePlayer;
import app.player.cast.SystemPlayer;
import app.selectprofile.LoginFragment;
import app.settings.AppSettings;
import dialogs.MessageDialog;
import settings.PlayerSettings;
import tv.perception.android.FrameActivity;
import tv.perception.android.elshasha.R;
import tv.perception.android.player.PlayerController;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Shared steps of the VOD, package, recording and My Content tests: a logged-in user with a profile. */
abstract class VodPvrTestBase extends LoginTestSupport {

    /** The platform player, as the player test screen chooses it: Robolectric's MediaPlayer plays any address, its streams this long
     *  (for the tests of a running stream: ExoPlayer gets no media from the stand-in). */
    protected static void usePlatformPlayer(int durationMs) {
        AppSettings.setPlayer(PlayerSettings.SYSTEM);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Whether the player was given the stand-in's address of that stream, as its report names it; ExoPlayer has asked the stand-in for it too. */
    protected boolean playing(String stream) {
        BasePlayer player = PlayerController.getInstance().getPlayer();
        return player != null && (player.getPlaybackReport().getAdditionalInfo() + " ").contains(" " + backend.getUrl() + "/streams/" + stream + " ")
                && (player instanceof SystemPlayer || backend.streamRequests.contains(stream));
    }

    /** Logs in through the login screen with the first profile and taps a tab of the bottom navigation. */
    protected Harrow openTab(BottomTab tab) {
        Harrow home = loggedIn();
        tapTab(home, tab);
        return home;
    }

    /** The first fragment of the type among the activity's fragments and their children. */
    protected static <T> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager().getFragments(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** The message dialog the activity shows, once it shows one. */
    protected static MessageDialog dialog(FragmentActivity activity) {
        assertTrue(waitFor(() -> find(activity, MessageDialog.class) != null));
        return find(activity, MessageDialog.class);
    }

    /** Types into the open message dialog's field and presses its positive button. */
    protected static void confirm(FragmentActivity activity, String text) {
        Dialog dialog = dialog(activity).getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** In the login screen the given one opened for a result: logs in with the stand-in's account, picks the first profile; it closes. */
    protected void loginInItsOwnActivity(Activity from) {
        FrameActivity login = next(from, FrameActivity.class);
        View form = await(login, LoginFragment.class).requireView();
        type(form, R.id.usernameInput, "demo");
        type(form, R.id.passwordInput, "demo1234");
        click(form, R.id.button_login);
        pickProfile(login, 0);
        assertTrue(waitFor(login::isFinishing));
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
