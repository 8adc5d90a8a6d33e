/*
 * Checks the profile step after a login: a pick loads home, a locked profile opens only with its
 * PIN, and a new profile is created only after the account password. The helpers used for logging
 * in, picking and waiting come from LoginTestSupport. answer fills the single text field of a
 * dialog fragment and presses its positive button, so each answer call needs the dialog to be
 * shown first.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.fakes.RoboMenuItem;

import app.channels.ChannelCategoriesFragment;
import app.channels.ChannelListFragment;
import app.profiles.LockedProfileDialog;
import app.selectprofile.LoginFragment;
import app.profiles.NewProfileDialog;
import app.selectprofile.SelectProfileFragment;
import app.settings.UserSession;
import dialogs.MessageDialog;
import home.HomeFragment;
import types.BottomTab;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;

/** Job 9: pick a profile after login, the PIN of a locked one, create a profile. */
public class LoginProfilesTest extends LoginTestSupport {

    /** Types into the input dialog of the given type and presses its positive button. */
    static void answer(Harrow home, Class<? extends DialogFragment> type, String text) {
        // requireDialog throws if the fragment has no dialog, so the test fails here when the
        // wrong step is showing.
        Dialog dialog = await(home, type).requireDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        // button1 is the platform id of an alert dialog's positive button; performClick returns
        // true only when a click listener ran.
        assertTrue(dialog.findViewById(android.R.id.button1).performClick());
        // Idling runs the work the click posted before the next assertion.
        idle();
    }

    /** After the login and the pick, home has the account's channels and the logged-in tabs. */
    @Test
    public void pickedProfileLoadsTheChannels() {
        Harrow home = loggedIn();
        // A logged-in bar drops the LOGIN tab.
        assertTrue(waitFor(() -> !home.bottomNavigation.hasMenuItem(BottomTab.LOGIN)));
        channelScreensOpen(home);
    }

    /** A channel favoured on the device before the login: after the pick home has the logged-in tabs too. */
    @Test
    public void pickAfterDeviceFavourites() {
        // Only the password sign-in is offered, so the login tab opens the password form.
        signInTypes("LOGIN");
        Harrow home = launchAndSkip();
        later();
        ChannelCategoriesFragment channels = tapTab(home, BottomTab.CHANNELS, ChannelCategoriesFragment.class);
        assertTrue(waitFor(() -> channels.getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG) != null));
        ((ChannelListFragment) channels.getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG)).onContextItemSelected(new RoboMenuItem(R.id.option_add) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position 0 favours the first row while no one is logged in, so the favourite is
                // held on the device.
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        View form = tapTab(home, BottomTab.LOGIN, LoginFragment.class).requireView();
        type(form, R.id.usernameInput, "demo");
        type(form, R.id.passwordInput, "demo1234");
        click(form, R.id.button_login);
        // Profile 0 is picked once the password login succeeds.
        pickProfile(home, 0);
        await(home, HomeFragment.class);
        assertTrue(waitFor(() -> !home.bottomNavigation.hasMenuItem(BottomTab.LOGIN)));
    }

    @Test
    public void lockedProfileNeedsItsPin() {
        Harrow home = loginWithPassword();
        // The profile at index 2 is locked and asks for a PIN.
        pickProfile(home, 2);
        // A wrong PIN keeps both the PIN dialog and the picker open.
        answer(home, LockedProfileDialog.class, "1111");
        assertNotNull(shown(home, LockedProfileDialog.class));
        assertNotNull(shown(home, SelectProfileFragment.class));

        answer(home, LockedProfileDialog.class, "4321");
        await(home, HomeFragment.class);
        // The right PIN makes the profile with guid 3 current.
        assertEquals(3, UserSession.getCurrentProfileGuid());
    }

    @Test
    public void createProfileWithAccountPassword() {
        Harrow home = loginWithPassword();
        // The add button opens the name dialog.
        assertTrue(await(home, SelectProfileFragment.class).requireView().findViewById(R.id.fabNewProfile).performClick());
        idle();
        answer(home, NewProfileDialog.class, "Granny");

        // The password dialog follows the name; a wrong password is refused.
        answer(home, MessageDialog.class, "wrong");
        // Checking for null first matters: dialogType returns an Integer, and comparing a null one
        // with -100 would throw on unboxing.
        assertTrue(waitFor(() -> dialogType(home) != null && dialogType(home) == -100));
        // The refused attempt leaves the backend with its three profiles.
        assertEquals(3, backend.getState().get("profiles").size());
        dismissDialogs(home);

        assertTrue(await(home, SelectProfileFragment.class).requireView().findViewById(R.id.fabNewProfile).performClick());
        idle();
        answer(home, NewProfileDialog.class, "Granny");
        answer(home, MessageDialog.class, "demo1234");
        await(home, HomeFragment.class);
        // The new profile is appended as the fourth entry, index 3.
        assertEquals("Granny", backend.getState().get("profiles").get(3).path("name").asText());
    }
}
