package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.profile.dialogs.DeleteProfileDialog;
import app.profile.dialogs.ProfileSettingsFragment;
import app.profile.dialogs.RenameProfileDialog;
import app.profiles.LockedProfileDialog;
import app.profiles.NewProfileDialog;
import app.selectprofile.LoginFragment;
import app.selectprofile.SelectProfileFragment;
import app.settings.AccountUtils;
import app.settings2.ProfileListFragment.ItemType;
import app.settings2.SettingsPhoneFragment;
import dialogs.MessageDialog;
import home.HomeFragment;
import profilemanagement.ProfileManagementFragment;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Job 8 (log out) and job 10 (manage profiles), from the settings list of a phone. */
public class ProfilesTest extends LoginTestSupport {

    /** Job 8: the account row's log out opens the profile picker; leaving it ends the session and offers the login. */
    @Test
    public void logOut() {
        Harrow home = loggedIn();
        home.bottomNavigation.navigateToWithFlag(BottomTab.SETTINGS, null, false);
        later();
        ListView list = await(home, SettingsPhoneFragment.class).requireView().findViewById(R.id.absListView);
        assertEquals(ItemType.USER, list.getAdapter().getItem(0));
        assertTrue(list.getChildAt(0).findViewById(R.id.LogoutButton).performClick());
        await(home, SelectProfileFragment.class);

        home.onBackPressed();
        assertTrue(waitFor(() -> AccountUtils.sessionToken() == null));
        assertTrue(waitFor(() -> home.bottomNavigation.hasMenuItem(BottomTab.LOGIN)));
        assertFalse(home.bottomNavigation.hasMenuItem(BottomTab.SUBSCRIPTIONS));
        // A tap passes no bundle, which LoginFragment cannot take yet (requests.md, AccountUtils.createLoginFragment).
        home.bottomNavigation.openTab(BottomTab.LOGIN, new Bundle());
        later();
        await(home, LoginFragment.class);
    }

    /** Job 10: the account password opens the management; add, rename, protect and delete with the content moved. */
    @Test
    public void manageProfiles() {
        Harrow home = loginWithPassword();
        pickProfile(home, 1);
        await(home, HomeFragment.class);

        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "wrong");
        assertEquals(Integer.valueOf(-100), dialogType(home));
        assertNull(shown(home, ProfileManagementFragment.class));
        dismissDialogs(home);

        openSettingsRow(home, ItemType.PROFILE_MANAGEMENT);
        LoginProfilesTest.answer(home, MessageDialog.class, "demo1234");
        ListView list = await(home, ProfileManagementFragment.class).requireView().findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 7));
        JsonNode profiles = backend.getState().get("profiles");

        list.performItemClick(null, 6, 6);
        LoginProfilesTest.answer(home, NewProfileDialog.class, "");
        assertTrue(waitFor(() -> dialogType(home) != null));
        assertEquals(3, profiles.size());
        dismissDialogs(home);
        list.performItemClick(null, 6, 6);
        LoginProfilesTest.answer(home, NewProfileDialog.class, "Granny");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 8));
        assertEquals("Granny", profiles.get(3).path("name").asText());

        menu(list, 4, 0);
        LoginProfilesTest.answer(home, RenameProfileDialog.class, "Gast");
        assertTrue(waitFor(() -> "Gast".equals(profiles.get(1).path("name").asText())));

        CompoundButton protect = list.getChildAt(0).findViewById(R.id.button_switch);
        protect.performClick();
        assertTrue(waitFor(() -> backend.getState().get("subscriber").has("profileManagementProtected")));
        assertEquals(protect.isChecked(), backend.getState().get("subscriber").path("profileManagementProtected").asBoolean());

        // Main owns a recording: it moves to the locked Kids profile, which wants its PIN.
        menu(list, 3, 1);
        Dialog delete = await(home, DeleteProfileDialog.class).requireDialog();
        assertTrue(waitFor(() -> delete.findViewById(R.id.keepContentLayout).isShown()));
        assertTrue(delete.findViewById(R.id.keepContentLayout).performClick());
        ((Spinner) delete.findViewById(R.id.moveContentToSpinner)).setSelection(2);
        idle();
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "1111");
        assertFalse(((androidx.appcompat.app.AlertDialog) delete).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        LoginProfilesTest.answer(home, LockedProfileDialog.class, "4321");
        assertTrue(((androidx.appcompat.app.AlertDialog) delete).getButton(Dialog.BUTTON_POSITIVE).performClick());
        assertTrue(waitFor(() -> profiles.size() == 3 && list.getAdapter().getCount() == 7));
        assertEquals("Gast", profiles.get(0).path("name").asText());
        assertEquals("3", backend.getState().get("recordings").get(0).path("ownerProfileGuid").asText());
    }

    /** Job 10: locking the current profile asks for its PIN; a wrong one changes nothing. */
    @Test
    public void lockProfileWithPin() {
        // Guest has a PIN but is not locked.
        ((ObjectNode) backend.getState().get("profiles").get(1)).put("password", "2468");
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

    /** Taps the row at the position and picks the given entry of the context menu it opens. */
    private static void menu(ListView list, int position, int entry) {
        assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position));
        idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        idle();
    }
}
