/*
 * Drives the content-language settings page for a logged-in user. The test picks subtitle and
 * audio languages from picker dialogs, flips the hearing-impaired switch and the local
 * original-title radio, and checks the backend's first profile. It then leaves the page, reopens
 * it and checks that the page shows the saved choices. pickLanguage opens a slot's picker and taps
 * the row whose text matches the language.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import app.channels2.ContentLanguageFragment;
import app.settings2.ProfileListFragment.ItemType;
import dialogs.PickerDialog;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;

/**
 * Job 35 for a logged-in user. A class of its own: the original-title change clears the channel and
 * home caches, which live in static fields, so it runs in a JVM of its own.
 */
public class ContentLanguageTest extends LoginTestSupport {

    /** Job 35: a logged-in user's language, title and accessibility choices reach the profile and show again on the page. */
    @Test
    public void contentLanguages() {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.CONTENT_LANGUAGE_SETTINGS);
        View page = await(home, ContentLanguageFragment.class).requireView();
        pickLanguage(home, page.findViewById(R.id.primarySubtitleText), "German");
        pickLanguage(home, page.findViewById(R.id.primaryAudioText), "French");
        page.findViewById(R.id.hearingImpairedSwitch).performClick();
        idle();
        page.findViewById(R.id.localOriginalRadio).performClick();
        // The lambda below reads this node again on each poll; the earlier choices are asserted
        // only after the last change has arrived.
        JsonNode profile = backend.getState().get("profiles").get(0);
        assertTrue(waitFor(() -> profile.path("preferOriginalTitlesOnLocalChannels").asBoolean()));
        assertEquals(2, profile.path("primarySubtitleLanguageId").asInt());
        assertEquals(3, profile.path("primaryAudioLanguageId").asInt());
        assertTrue(profile.path("preferHearingImpaired").asBoolean());

        // Back leaves the page; reopening it must show the choices read back rather than what was
        // just typed on screen.
        home.onBackPressed();
        idle();
        openSettingsRow(home, ItemType.CONTENT_LANGUAGE_SETTINGS);
        View again = await(home, ContentLanguageFragment.class).requireView();
        assertEquals("German", ((TextView) again.findViewById(R.id.primarySubtitleText)).getText().toString());
        assertEquals("French", ((TextView) again.findViewById(R.id.primaryAudioText)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.hearingImpairedSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.localOriginalRadio)).isChecked());
    }

    private static void pickLanguage(Harrow home, View slot, String language) {
        assertTrue(slot.performClick());
        ListView list = ((AlertDialog) await(home, PickerDialog.class).getDialog()).getListView();
        // Walks the adapter from the top until an item's text equals the language; there is no
        // bound check, so the language must be in the list.
        int position = 0;
        while (!list.getAdapter().getItem(position).toString().equals(language)) position++;
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // idle then lets the choice reach the backend.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
