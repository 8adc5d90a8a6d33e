package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import app.cards.AdapterFactory;
import app.mycontent.MyContentFragment;
import app.selectprofile.ProfileSelector;
import app.ui.favorites.FavoritesFragment2;
import home.HomeFragment;
import stubs.Backend;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.net.ApiClient;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.vod.content.details.mvp.confirm.VodConfirm;
import tv.perception.android.vod.content.details.mvp.details.RatingDialog;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;
import tv.perception.android.vod.content.details.mvp.details.WatchActions;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;
import types.CategoryType;
import ui.VodContentListFragment;
import vod.portal.VodPortalAdapter;
import vod.portal.VodPortalFragment;

/** Jobs 19 and 20: a title's details, and buying or renting it with the purchase password. */
public class VodDetailsTest extends VodPvrTestBase {

    /** Opens the VOD tab, the Films list and its first title (The Long Road) as a user does. */
    private VodDetails openFirstFilm() {
        Harrow home = openTab(BottomTab.VOD);
        assertTrue(waitFor(() -> find(home, VodPortalFragment.class) != null));
        RecyclerView rows = find(home, VodPortalFragment.class).requireView().findViewById(R.id.sectionsRecyclerView);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2));
        ApiContentCategory root = ((VodPortalAdapter) rows.getAdapter()).getItems().stream()
                .filter(c -> c.getType() == CategoryType.VOD_ROOT_CATEGORIES).findFirst().orElseThrow();
        find(home, VodPortalFragment.class).onSeeAllClicked(root.getVodCategories().get(0));
        assertTrue(waitFor(() -> find(home, VodContentListFragment.class) != null));
        RecyclerView grid = find(home, VodContentListFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
        return loaded(next(home, VodDetails.class));
    }

    /** The details once the title has loaded from the server. */
    private static VodDetails loaded(VodDetails details) {
        assertTrue(waitFor(() -> details.findViewById(R.id.loadingView).getVisibility() == View.GONE
                && ((LinearLayout) details.findViewById(R.id.buttonsContainer)).getChildCount() > 0));
        return details;
    }

    /** The buy or play button. */
    private static TextView button(VodDetails details) {
        return (TextView) ((LinearLayout) details.findViewById(R.id.buttonsContainer)).getChildAt(0);
    }

    private static AlertDialog alertShown(VodDetails details, Class<? extends DialogFragment> type) {
        idle();
        return (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElseThrow()).getDialog();
    }

    /** The screen the app started next, by its class name. */
    private static String started(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 19: a film's details: title, price (not bought), related row, resume from a stored position; watched and rating reach the server. */
    @Test
    public void filmDetails() {
        ((ObjectNode) backend.getState().at("/vodContents/0")).put("lastPlayedPosition", 600_000L);
        VodDetails details = openFirstFilm();
        assertEquals("The Long Road", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        assertTrue(button(details).getText().toString(), button(details).getText().toString().contains("3.99"));
        LinearLayout related = details.findViewById(R.id.categoriesContainer);
        assertTrue(waitFor(() -> related.getChildCount() > 0));
        details.findViewById(R.id.button_resume).performClick();
        assertEquals(PlayerActivity.class.getName(), started(details));
        assertEquals(600_000L, PlayerController.getInstance().getPosition());

        details.findViewById(R.id.buttonWatchLater).performClick();
        alertShown(details, WatchActions.class).getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> backend.getState().at("/vodContents/0/watched").asBoolean()));

        details.findViewById(R.id.buttonRate).performClick();
        AlertDialog rating = alertShown(details, RatingDialog.class);
        LoginTestSupport.views(rating.getWindow().getDecorView(), RatingBar.class).get(0).setRating(4);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "Rated".contentEquals(((TextView) details.findViewById(R.id.buttonRate)).getText())));
        assertEquals(4, backend.getState().at("/vodContents/0/rating").asInt());
    }

    /** Picks the first entry of the title's watch menu: add to or remove from watch later. */
    private static void watchLater(VodDetails details) {
        details.findViewById(R.id.buttonWatchLater).performClick();
        alertShown(details, WatchActions.class).getListView().performItemClick(null, 0, 0);
    }

    /** Jobs 19 and 25: watch later puts a title in My Content on the server; after a restart My Content lists it, and its details take it out. */
    @Test
    public void watchLaterReachesMyContent() {
        watchLater(openFirstFilm());
        assertTrue(waitFor(() -> backend.getState().at("/profileContents/0/contentId").asInt() == 201));
        Harrow home = launch();
        tapTab(home, BottomTab.MY_CONTENT);
        RecyclerView list = find(home, MyContentFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        VodDetails details = loaded(next(home, VodDetails.class));
        watchLater(details);
        assertTrue(waitFor(() -> backend.getState().get("profileContents").size() == 0));
    }

    /** Job 19: an episode's details list its show's episodes, one opens another's details; a package title leads to its package. */
    @Test
    public void episodeDetails() {
        Harrow home = loggedIn();
        AdapterFactory.openItem(home, ApiClient.getVodContent(List.of(302)).getContents().get(0), null);
        VodDetails details = loaded(next(home, VodDetails.class));
        assertEquals("Episode 2", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        RecyclerView episodes = details.findViewById(R.id.episodesList);
        assertTrue(waitFor(() -> episodes.getAdapter().getItemCount() == 4 && episodes.getChildCount() > 0));
        episodes.getChildAt(0).performClick();
        assertEquals("Episode 1", ((TextView) loaded(next(details, VodDetails.class)).findViewById(R.id.titleText)).getText().toString());
        button(details).performClick();
        assertEquals(PackageDetails.class.getName(), started(details));
    }

    /** The confirmation screen after the buy button and the password dialog, with its purchase pressed. */
    private VodConfirm buy(VodDetails details, String password) {
        button(details).performClick();
        idle();
        confirm(details, password);
        VodConfirm confirm = next(details, VodConfirm.class);
        confirm.findViewById(R.id.purchaseButton).performClick();
        return confirm;
    }

    /** Job 20: the confirmation shows the title's terms and words the price after the account's purchase type, here its wallet. */
    @Test
    public void confirmationShowsTermsAndWalletPrice() {
        ((ObjectNode) backend.getState().get("subscriber")).put("purchaseType", "WALLET");
        VodDetails details = openFirstFilm();
        button(details).performClick();
        idle();
        confirm(details, "demo1234");
        VodConfirm confirm = next(details, VodConfirm.class);
        assertEquals(backend.getState().at("/config/terms/0/description").asText(), ((TextView) confirm.findViewById(R.id.termsDescription)).getText().toString());
        String price = ((TextView) confirm.findViewById(R.id.priceTermsText)).getText().toString();
        assertTrue(price, price.startsWith(confirm.getString(R.string.PriceWalletText).replace("${price}", "")));
    }

    /** Job 20: renting with the purchase password: billing answers unpaid, a wrong password is refused, nothing is bought; paid, it is bought, plays and the details offer Watch. */
    @Test
    public void rentWithPassword() {
        VodDetails details = openFirstFilm();
        assertEquals(Backend.UNPAID, dialog(buy(details, "demo1234")).requireArguments().getInt("type"));
        assertEquals(Backend.WRONG_CREDENTIALS, dialog(buy(details, "0000")).requireArguments().getInt("type"));
        assertEquals(0, backend.getState().get("purchases").size());
        Backend.billingPaid = true;
        VodConfirm confirm = buy(details, "demo1234");
        assertTrue(waitFor(confirm::isFinishing));
        assertEquals("[201]", backend.getState().get("purchases").toString());
        assertEquals(PlayerActivity.class.getName(), started(confirm));
        Shadows.shadowOf(details).receiveResult(new Intent(details, VodConfirm.class), Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> details.getString(R.string.Watch).contentEquals(button(details).getText())));
    }

    /** After a skip, Play on a title of home's New films row asks to log in; the login and the pick of Main run in the login screen's own
     *  activity: back on home, Main's favourite channel is a favourite there. */
    @Test
    public void loginFromPlayPromptLoadsTheProfilesChannels() {
        ((ObjectNode) backend.getState().get("profiles").get(0)).putObject("favoriteChannels").putArray("TV").add(3);
        signInTypes("LOGIN");
        Harrow home = launchAndSkip();
        View root = await(home, HomeFragment.class).requireView();
        assertTrue(waitFor(() -> views(root, TextView.class).stream().anyMatch(t -> "Blue Harbour".contentEquals(t.getText()))));
        View card = views(root, TextView.class).stream().filter(t -> "Blue Harbour".contentEquals(t.getText())).findFirst().orElseThrow();
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        launched.pause().stop();
        VodDetails details = loaded(next(home, VodDetails.class));
        button(details).performClick();
        alertShown(details, ProfileSelector.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        loginInItsOwnActivity(details);
        launched.restart().resume();
        AbsListView grid = tapTab(home, BottomTab.FAVORITES, FavoritesFragment2.class).requireView().findViewById(R.id.absListView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
    }
}
