/*
 * Opens settings pages from the logged-in or skipped home through openSettingsRow and checks what
 * each one changes or opens. The pages covered are About, the tablet two-pane layout, device-only
 * content language, app language, following the system locale, device authorisation by code, and
 * the theme and playback choices. Tests that change process-wide values, the default locale and
 * Theme.defaultLocale, put them back in finally so later tests start from the same values. For the
 * locale test the class registers itself on the default EventBus and counts LocaleChangedEvent
 * posts in localeEvents.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.Theme;
import app.channels2.ContentLanguageFragment;
import app.devices.AddDeviceDialog;
import app.devices.DevicesFragment;
import app.settings.AppSettings;
import app.util.DeviceFlags;
import app.util.PreferencesUtils;
import events.LocaleChangedEvent;
import app.settings2.ProfileListFragment.ItemType;
import app.ui.settings.AboutFragment;
import app.ui.settings.LanguageFragment;
import app.ui.settings.ThemeFragment;
import java.util.Locale;
import playback.PlaybackSettingsFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.settings.application.LicencesActivity;
import tv.perception.clients.mobile.android.Harrow;

/** Jobs 34 to 39: the settings pages and what they change. */
public class LoginSettingsTest extends LoginTestSupport {

    /** Jobs 34 and 37: on a phone the settings list opens About; About shows the version and opens the licences. */
    @Test
    public void settingsOnPhoneAndAbout() {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.ABOUT);
        View about = await(home, AboutFragment.class).requireView();
        // The version view must contain the app's version string.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("10.1.6"));
        assertTrue(about.findViewById(R.id.buttonLegal).performClick());
        assertEquals(LicencesActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 34: a tablet shows the two-pane settings page, the chosen page on the right. */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void settingsOnTablet() {
        // The tablet qualifiers give a landscape screen at least 720 dp wide.
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.THEME);
        await(home, ThemeFragment.class);
    }

    /** Job 35: without a subscriber the choices stay on the device (ContentLanguageTest has a logged-in user's). */
    @Test
    public void contentLanguagesWithoutLogin() {
        // Skipping the login leaves no subscriber, so the switch can only store its choice on the
        // device.
        Harrow home = launchAndSkip();
        later();
        openSettingsRow(home, ItemType.CONTENT_LANGUAGE_SETTINGS);
        View page = await(home, ContentLanguageFragment.class).requireView();
        page.findViewById(R.id.hearingImpairedSwitch).performClick();
        idle();
        // The switch starts off, so one click must store true.
        assertTrue(PreferencesUtils.getBooleanPref("HEARING_IMPAIRED_PREF_KEY", home));
        // No dialog means the change did not go through a failing server call.
        assertNull(dialogType(home));
    }

    /** Job 36: picking another app language stores it and restarts the app. */
    @Test
    public void appLanguageRestarts() {
        String before = Theme.defaultLocale;
        // With "sl" as the default locale the language list has two choices.
        Theme.defaultLocale = "sl";
        try {
            Harrow home = loggedIn();
            openSettingsRow(home, ItemType.LANGUAGE);
            RadioGroup group = await(home, LanguageFragment.class).requireView().findViewById(R.id.languageGroup);
            assertEquals(2, group.getChildCount());
            ((RadioButton) group.getChildAt(1)).setChecked(true);
            assertEquals("sl", AppSettings.getSelectedLanguageLocale());
            assertTrue(home.isFinishing());
            // The restart starts a new Harrow activity while the current one finishes.
            assertEquals(Harrow.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Theme.defaultLocale = before;
        }
    }

    /**
     * JUnit makes a new instance for each test, so the count starts at zero in every test.
     */
    private int localeEvents;

    @Subscribe
    public void onLocaleChanged(LocaleChangedEvent event) {
        localeEvents++;
    }

    /** Job 36: the app follows a system locale change while no app language is chosen, and its screens hear of it; a chosen one stays. */
    @Test
    public void systemLocaleChange() {
        Locale before = Locale.getDefault();
        try {
            // No chosen app language, so the app should follow the system.
            AppSettings.setSelectedLanguageLocale(null);
            Locale.setDefault(Locale.GERMANY);
            EventBus.getDefault().register(this);
            // The broadcast carries no locale; the receiver reads the new default set above.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            // Unregistering before the second broadcast means only the first one is counted.
            EventBus.getDefault().unregister(this);
            assertEquals(Locale.GERMANY, DeviceFlags.getLocale());
            // One broadcast gives exactly one event.
            assertEquals(1, localeEvents);
            // With a chosen language, the second system change from GERMANY to FRANCE must be
            // ignored.
            AppSettings.setSelectedLanguageLocale("en-GB");
            Locale.setDefault(Locale.FRANCE);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            assertEquals(Locale.GERMANY, DeviceFlags.getLocale());
        } finally {
            Locale.setDefault(before);
            // The app's stored locale is reset too, since it outlives the test like the default
            // does.
            DeviceFlags.setLocale(before.toLanguageTag());
        }
    }

    /** Job 38: devices are listed; a wrong code is refused, a TV's code authorises it. The camera is missing here, so typing the code is the way. */
    @Test
    public void authoriseDeviceByCode() {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.MY_DEVICES);
        View page = await(home, DevicesFragment.class).requireView();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.devicesList);
        // The list must load at least one device before a new one is added.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));

        assertTrue(page.findViewById(R.id.addDeviceButton).performClick());
        idle();
        View dialog = await(home, AddDeviceDialog.class).requireView();
        // The dialog's first text field takes the code.
        views(dialog, EditText.class).get(0).setText("000000");
        // The last button is taken as the confirm button, so this relies on the dialog's button
        // order.
        last(views(dialog, Button.class)).performClick();
        assertTrue(waitFor(() -> dialogType(home) != null));
        // The refused code leaves the single device the backend started with.
        assertEquals(1, backend.getState().get("devices").size());
        dismissDialogs(home);

        // the screen turns: the new dialog still hands its code on
        Harrow turned = launched.recreate().get();
        // After the activity is recreated, the dialog is looked up in the new activity, not the
        // old one.
        dialog = await(turned, AddDeviceDialog.class).requireView();
        // The backend issues a valid code for a TV named Kitchen TV, so typing it should authorise
        // that device.
        views(dialog, EditText.class).get(0).setText(backend.issueDeviceCode("Kitchen TV", "SMART_TV"));
        last(views(dialog, Button.class)).performClick();
        assertTrue(waitFor(() -> backend.getState().get("devices").size() == 2));
        // A successful authorisation closes the dialog.
        assertTrue(waitFor(() -> shown(turned, AddDeviceDialog.class) == null));
    }

    /** Job 39: theme and playback choices are kept. */
    @Test
    public void playbackAndTheme() {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.THEME);
        // The theme page reuses the language page's group id for its modes.
        RadioGroup modes = await(home, ThemeFragment.class).requireView().findViewById(R.id.languageGroup);
        ((RadioButton) modes.getChildAt(1)).setChecked(true);
        // The second mode is the light one, MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppSettings.getAppThemeMode());
        // Going back returns to the settings list, so the next row can be opened.
        home.onBackPressed();
        idle();

        openSettingsRow(home, ItemType.PLAYBACK_SETTINGS);
        View playback = await(home, PlaybackSettingsFragment.class).requireView();
        // The check compares with the starting value, so it holds whichever way the switch began.
        boolean background = AppSettings.isBackgroundPlayback();
        assertTrue(playback.findViewById(R.id.backgroundPlayback).performClick());
        assertEquals(!background, AppSettings.isBackgroundPlayback());
    }

    private static <T> T last(java.util.List<T> list) {
        // An empty list makes get throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
