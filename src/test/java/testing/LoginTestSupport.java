package testing;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.channels.ChannelCategoriesFragment;
import app.channels.ChannelListFragment;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import epg.EpgTimelineFragment;
import home.HomeFragment;
import app.selectprofile.LoginFragment;
import app.settings2.ProfileListFragment.ItemType;
import app.settings2.SettingsPhoneFragment;
import types.BottomTab;
import app.selectprofile.SelectProfileFragment;
import dialogs.MessageDialog;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;

/** Shared steps of the login, profile and settings tests: find what the app shows, log in as a user does. */
abstract class LoginTestSupport extends AppTest {

    /** As in a fresh process, no home rows are kept from an earlier test. */
    @Before
    public void clearHomeRows() {
        App.getBundleBus().clear();
    }

    /** The stand-in offers only these sign-in types (its default lists OTP, which hides the other forms). */
    protected void signInTypes(String... types) {
        ArrayNode list = ((ObjectNode) backend.getState().get("config")).putArray("authenticationTypes");
        for (String type : types) list.add(type);
    }

    /** The first fragment of the given type anywhere in the activity's fragment tree, or null. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    protected static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) {
        assertTrue(type.getSimpleName() + " shown", waitFor(() -> shown(activity, type) != null));
        return shown(activity, type);
    }

    /** The "type" of the message dialog on screen, or null when none shows. */
    protected static Integer dialogType(FragmentActivity activity) {
        MessageDialog dialog = shown(activity, MessageDialog.class);
        return dialog == null ? null : dialog.requireArguments().getInt("type");
    }

    protected static void dismissDialogs(FragmentActivity activity) {
        MessageDialog dialog;
        while ((dialog = shown(activity, MessageDialog.class)) != null) {
            dialog.dismissNow();
        }
    }

    /** Lets the clock pass the app's short delays (the navigation opens a tab 50 ms after the tap). */
    protected static void later() {
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    /** Launches the app and skips its login screen, as a new user may. */
    protected Harrow launchAndSkip() {
        Harrow home = launch();
        await(home, LoginFragment.class);
        home.onMenuItemClick(home.getToolbar().getMenu().findItem(R.id.option_skip));
        return home;
    }

    /** Launches the app with the password form and logs in with the stand-in's account. */
    protected Harrow loginWithPassword() {
        signInTypes("LOGIN");
        Harrow home = launch();
        View form = await(home, LoginFragment.class).requireView();
        type(form, R.id.usernameInput, "demo");
        type(form, R.id.passwordInput, "demo1234");
        click(form, R.id.button_login);
        await(home, SelectProfileFragment.class);
        return home;
    }

    /** Taps the n-th profile of the picker (0 = first; the list starts with a header). */
    protected static void pickProfile(FragmentActivity home, int index) {
        SelectProfileFragment picker = await(home, SelectProfileFragment.class);
        ViewGroup list = picker.requireView().findViewById(R.id.layoutProfileList);
        assertTrue(waitFor(() -> list.getChildCount() > index + 1));
        assertTrue(list.getChildAt(index + 1).performClick());
        idle();
    }

    /** Logs in and opens home with the first profile. */
    protected Harrow loggedIn() {
        Harrow home = loginWithPassword();
        pickProfile(home, 0);
        await(home, HomeFragment.class);
        return home;
    }

    /** Taps the settings tab and the row of the given type. */
    protected static void openSettingsRow(Harrow home, ItemType row) {
        if (shown(home, app.settings2.ProfileListFragment.class) == null) {
            tapTab(home, BottomTab.SETTINGS);
        }
        app.settings2.ProfileListFragment settings = await(home, app.settings2.ProfileListFragment.class);
        ListView list = settings.requireView().findViewById(settings instanceof SettingsPhoneFragment ? R.id.absListView : R.id.contentList);
        assertTrue(waitFor(() -> list.getAdapter() != null && position(list, row) >= 0));
        int position = position(list, row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int position(ListView list, ItemType row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == row.ordinal()) return i;
        }
        return -1;
    }

    /** Taps the bottom bar's tab (or picks it from the More list) and waits for its screen. */
    protected static <T extends Fragment> T tapTab(Harrow home, BottomTab tab, Class<T> screen) {
        tapTab(home, tab);
        assertTrue(tab + " opens", waitFor(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return screen.isInstance(shown) && shown.isResumed();
        }));
        return screen.cast(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Channels and Radio list the loaded channels, the TV guide asks for their programmes as it draws. */
    protected static void channelScreensOpen(Harrow home) {
        assertTrue(ChannelRepository.hasChannels());
        for (BottomTab tab : new BottomTab[]{BottomTab.CHANNELS, BottomTab.RADIO}) {
            ChannelCategoriesFragment screen = tapTab(home, tab, ChannelCategoriesFragment.class);
            assertTrue(waitFor(() -> {
                ChannelListFragment list = (ChannelListFragment) screen.getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG);
                ListView rows = list == null || list.getView() == null ? null : list.requireView().findViewById(R.id.listView);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }));
        }
        View guide = tapTab(home, BottomTab.TV_GUIDE, EpgTimelineFragment.class).requireView();
        assertTrue(waitFor(() -> guide.getWidth() > 0));
        guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = System.currentTimeMillis();
        assertTrue(waitFor(() -> CacheManager.getEpg(1, now) != null));
    }

    /** The views of the given type under root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
