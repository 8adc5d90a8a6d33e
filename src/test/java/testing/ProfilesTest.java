/*
 * Drives the phone app through logging out and through managing profiles, and checks each step
 * against the JSON state kept by the backend from LoginTestSupport. Each test logs in or launches,
 * picks a profile, opens a settings row, and answers the dialogs it raises with a wrong and then a
 * right password or PIN. It then waits until both the views and the stored state agree. The tests
 * keep references to state nodes such as profiles and expect them to change in place as the app's
 * requests land. The menu helper opens a row's context menu and taps one entry.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.profile.dialogs.ChangePasswordDialog;
import app.profile.dialogs.CopySettingsDialog;
import app.profile.dialogs.DeleteProfileDialog;
import app.profile.dialogs.ProfileSettingsFragment;
import app.profile.dialogs.RenameProfileDialog;
import app.profile.dialogs.ResetChannelsDialog;
import app.profile.dialogs.ResetSettingsDialog;
import app.profiles.LockedProfileDialog;
import app.profiles.NewProfileDialog;
import app.selectprofile.LoginFragment;
import app.selectprofile.SelectProfileFragment;
import app.settings.AccountUtils;
import app.settings.UserSession;
import app.settings2.ProfileListFragment.ItemType;
import app.settings2.SettingsPhoneFragment;
import dialogs.MessageDialog;
import home.HomeFragment;
import profilemanagement.ProfileManagementFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.OtpInputView;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Job 8 (log out) and job 10 (manage profiles), from the settings list of a phone. */
public class ProfilesTest extends LoginTestSupport {

    /** Job 8: the account row's log out opens the profile picker; leaving it ends the session and offers the login. */
    @Test
    public void logOut() {
        // The settings list must start with the account row (ItemType.USER), and its first child
        // carries the logout button; getChildAt(0) is that row only because the list has not been
        // scrolled.
        Harrow home = loggedIn();
        tapTab(home, BottomTab.SETTINGS);
        ListView list = await(home, SettingsPhoneFragment.class).requireView().findViewById(R.id.absListView);
        assertEquals(ItemType.USER, list.getAdapter().getItem(0));
        assertTrue(list.getChildAt(0).findViewById(R.id.LogoutButton).performClick());
        await(home, SelectProfileFragment.class);

        // Backing out of the profile picker, instead of picking a profile, ends the session: the
        // token clears and the bottom navigation swaps the subscriptions tab for a login tab.
        home.onBackPressed();
        assertTrue(waitFor(() -> AccountUtils.sessionToken() == null));
        assertTrue(waitFor(() -> home.bottomNavigation.hasMenuItem(BottomTab.LOGIN)));
        assertFalse(home.bottomNavigation.hasMenuItem(BottomTab.SUBSCRIPTIONS));
        tapTab(home, BottomTab.LOGIN);
        await(home, LoginFragment.class);
    }

    /** Job 10: the account password opens the management; add, rename, protect and delete with the content moved. */
    @Test
    public void manageProfiles() {
        Harrow home = loginWithPassword();
        pickProfile(home, 1);
        await(home, HomeFragment.class);

        // Management is gated by the account password: a wrong answer yields a message dialog of
        // type -100 and no management screen, and dismissDialogs clears it before the retry.
        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "wrong");
        assertEquals(Integer.valueOf(-100), dialogType(home));
        assertNull(shown(home, ProfileManagementFragment.class));
        dismissDialogs(home);

        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "demo1234");
        ListView list = await(home, ProfileManagementFragment.class).requireView().findViewById(R.id.listView);
        // The list shows 7 rows while the backend holds 3 profiles; position 6, the last row,
        // opens NewProfileDialog.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 7));
        JsonNode profiles = backend.getState().get("profiles");

        list.performItemClick(null, 6, 6);
        // An empty name is refused with a message dialog and the stored count stays at 3; the
        // named profile then lands at index 3 and the list grows to 8 rows.
        LoginProfilesTest.answer(home, NewProfileDialog.class, "");
        assertTrue(waitFor(() -> dialogType(home) != null));
        assertEquals(3, profiles.size());
        dismissDialogs(home);
        list.performItemClick(null, 6, 6);
        LoginProfilesTest.answer(home, NewProfileDialog.class, "Granny");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 8));
        assertEquals("Granny", profiles.get(3).path("name").asText());

        // The edit icon of a row renames it.
        assertTrue(list.getChildAt(4).findViewById(R.id.Icon1).performClick());
        // The edit icon on list row 4 renames stored profile 1, which is where the new name is
        // checked.
        LoginProfilesTest.answer(home, RenameProfileDialog.class, "Gast");
        assertTrue(waitFor(() -> "Gast".equals(profiles.get(1).path("name").asText())));

        // Row 0 carries the profile-lock switch, on at first; one click turns the account's
        // profileLockEnabled config off. The check builds a fresh row through getView because the
        // existing child view is not assumed to be rebound.
        CompoundButton protect = list.getChildAt(0).findViewById(R.id.button_switch);
        assertTrue(protect.isChecked());
        protect.performClick();
        // The redrawn row shows the stored value.
        assertTrue(waitFor(() -> !((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.button_switch)).isChecked()));
        assertFalse(backend.getState().get("config").path("profileLockEnabled").asBoolean());

        // Main owns a recording: it moves to the locked Kids profile, which wants its PIN.
        menu(list, 3, 1);
        // menu(list, 3, 1) picks the second entry of row 3's context menu, which opens the delete
        // dialog. The keep-content option appears only once the dialog finds content owned by the
        // profile. Choosing spinner index 2 targets a locked profile, so its PIN is asked: 1111
        // leaves the positive button disabled, while 4321 enables it.
        Dialog delete = await(home, DeleteProfileDialog.class).requireDialog();
        assertTrue(waitFor(() -> delete.findViewById(R.id.keepContentLayout).isShown()));
        assertTrue(delete.findViewById(R.id.keepContentLayout).performClick());
        ((Spinner) delete.findViewById(R.id.moveContentToSpinner)).setSelection(2);
        idle();
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "1111");
        assertFalse(((androidx.appcompat.app.AlertDialog) delete).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "4321");
        assertTrue(((androidx.appcompat.app.AlertDialog) delete).getButton(Dialog.BUTTON_POSITIVE).performClick());
        // After the delete the backend holds 3 profiles and the list 7 rows again; Gast moves from
        // index 1 to index 0, and the recording now belongs to owner guid "3".
        assertTrue(waitFor(() -> profiles.size() == 3 && list.getAdapter().getCount() == 7));
        assertEquals("Gast", profiles.get(0).path("name").asText());
        assertEquals("3", backend.getState().get("recordings").get(0).path("ownerProfileGuid").asText());
    }

    /** Job 10: after a phone-code login, which gives the app no password, the management checks the account password on the server. */
    @Test
    public void manageProfilesAfterPhoneLogin() {
        // Logs in by phone number and OTP code instead of a password, then reaches the same
        // management row.
        Harrow home = launch();
        View form = await(home, LoginFragment.class).requireView().findViewById(R.id.layout_login_otp);
        type(form, R.id.phoneNumberInput, "+38640111222");
        click(form, R.id.button_login_phone_number);
        assertTrue(waitFor(() -> form.findViewById(R.id.otpPrompt).getVisibility() == View.VISIBLE));
        ((OtpInputView) form.findViewById(R.id.otpInput)).setText("123456");
        click(form, R.id.button_otp_register);
        pickProfile(home, 1);
        await(home, HomeFragment.class);

        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "wrong");
        // Unlike manageProfiles, the -100 dialog is awaited rather than read at once, since the
        // wrong password has to go to the server before it is refused.
        assertTrue(waitFor(() -> Integer.valueOf(-100).equals(dialogType(home))));
        assertNull(shown(home, ProfileManagementFragment.class));
        dismissDialogs(home);
        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "demo1234");
        await(home, ProfileManagementFragment.class);
    }

    /** Job 10: locking the current profile asks for its PIN; a wrong one changes nothing. */
    @Test
    public void lockProfileWithPin() {
        // Guest has a PIN but is not locked.
        ((ObjectNode) backend.getState().get("profiles").get(1)).put("password", "2468");
        // The current profile is stored profile 1, the one given PIN 2468 above. A wrong PIN keeps
        // the dialog shown, and the right PIN sets "locked" on the server.
        Harrow home = loginWithPassword();
        pickProfile(home, 1);
        await(home, HomeFragment.class);
        openSettingsRow(home, ItemType.PROFILE_SETTINGS);
        assertTrue(await(home, ProfileSettingsFragment.class).requireView().findViewById(R.id.accessProfile).performClick());
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "1111");
        assertNotNull(shown(home, LockedProfileDialog.class));
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "2468");
        assertTrue(waitFor(() -> backend.getState().get("profiles").get(1).path("locked").asBoolean()));
    }

    /** Job 10: the profile settings restrict content, reset the locked channels, copy the settings and change the password. */
    @Test
    public void profileSettings() {
        // The profiles node is taken before login; profile 1 gets PIN 2468 and profile 0 gets one
        // locked TV channel each, so that reset and copy have something to clear.
        JsonNode profiles = backend.getState().get("profiles");
        ((ObjectNode) profiles.get(1)).put("password", "2468").putObject("lockedChannels").putArray("TV").add(3);
        ((ObjectNode) profiles.get(0)).putObject("lockedChannels").putArray("TV").add(5);
        Harrow home = loginWithPassword();
        pickProfile(home, 1);
        await(home, HomeFragment.class);
        openSettingsRow(home, ItemType.PROFILE_SETTINGS);
        ProfileSettingsFragment settings = await(home, ProfileSettingsFragment.class);

        // Restricting content asks for the profile's PIN; both the server and the session's
        // current profile must then report the restriction.
        click(settings.requireView(), R.id.watchProtectedContent);
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "2468");
        assertTrue(waitFor(() -> profiles.get(1).path("contentRestricted").asBoolean()));
        assertTrue(waitFor(() -> UserSession.getCurrentProfile().isContentRestricted()));

        // Resetting the locked channels wants the profile's PIN.
        click(settings.requireView(), R.id.resetSettings);
        // The reset dialog's lock entry opens ResetChannelsDialog: with a wrong PIN it stays open
        // and the TV array is kept, while the right PIN removes it, so path(...).isArray() turns
        // false.
        click(await(home, ResetSettingsDialog.class).requireDialog().getWindow().getDecorView(), R.id.tvResetLock);
        LoginProfilesTest.answer(home, ResetChannelsDialog.class, "1111");
        assertNotNull(shown(home, ResetChannelsDialog.class));
        assertTrue(profiles.get(1).path("lockedChannels").path("TV").isArray());
        LoginProfilesTest.answer(home, ResetChannelsDialog.class, "2468");
        assertTrue(waitFor(() -> shown(home, ResetChannelsDialog.class) == null));
        assertFalse(profiles.get(1).path("lockedChannels").path("TV").isArray());
        // dismissNow closes the parent reset dialog at once, so that the next click reaches the
        // settings view.
        shown(home, ResetSettingsDialog.class).dismissNow();

        // Copied onto Main: the settings, not its name nor its restriction.
        click(settings.requireView(), R.id.copySettings);
        Dialog copy = await(home, CopySettingsDialog.class).requireDialog();
        // The copy dialog's first spinner offers 2 targets; button1 copies onto the default one,
        // Main, and clears its locked channels while leaving its name and restriction flag.
        assertEquals(2, views(copy.getWindow().getDecorView(), Spinner.class).get(0).getCount());
        click(copy.getWindow().getDecorView(), android.R.id.button1);
        assertTrue(waitFor(() -> !profiles.get(0).path("lockedChannels").path("TV").isArray()));
        assertEquals("Main", profiles.get(0).path("name").asText());
        assertFalse(profiles.get(0).path("contentRestricted").asBoolean());

        // The new password twice, then the old one, which the server checks.
        click(settings.requireView(), R.id.changePassword);
        View form = await(home, ChangePasswordDialog.class).requireDialog().getWindow().getDecorView();
        type(form, R.id.oldPasswordInput, "demo1234");
        type(form, R.id.newPasswordInput, "secret99");
        type(form, R.id.newPasswordRepeatInput, "secret98");
        // A mismatched repeat clears the repeat field. A wrong old password reaches the server,
        // which answers with a message dialog and leaves the subscriber password as it was.
        click(form, android.R.id.button1);
        assertEquals("", ((EditText) form.findViewById(R.id.newPasswordRepeatInput)).getText().toString());
        type(form, R.id.oldPasswordInput, "wrong");
        type(form, R.id.newPasswordRepeatInput, "secret99");
        click(form, android.R.id.button1);
        assertTrue(waitFor(() -> dialogType(home) != null));
        assertEquals("demo1234", backend.getState().get("subscriber").path("password").asText());
        dismissDialogs(home);
        type(form, R.id.oldPasswordInput, "demo1234");
        click(form, android.R.id.button1);
        // With the right old password the dialog closes, and the new password is stored both on
        // the server and in UserSession.
        assertTrue(waitFor(() -> shown(home, ChangePasswordDialog.class) == null));
        assertEquals("secret99", backend.getState().get("subscriber").path("password").asText());
        assertEquals("secret99", UserSession.getAccountPassword());
    }

    /** Taps the row at the position and picks the given entry of the context menu it opens. */
    private static void menu(ListView list, int position, int entry) {
        // performItemClick gets the child view at the visible index, so the position is offset by
        // getFirstVisiblePosition.
        assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position));
        idle();
        // The latest dialog is taken to be the context menu, a platform AlertDialog; the entry's
        // view is built from the adapter rather than taken from the list's children.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        idle();
    }
}
