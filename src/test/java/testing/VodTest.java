/*
 * Drives the VOD portal and the package screens through their real fragments and activities under
 * Robolectric, with the backend's state seeded before login. Each test logs in through the base
 * class and finds fragments by type among the activity's fragments and their children. Adapters
 * fill asynchronously, so the test waits on them before asserting. Category clicks go straight to
 * the portal's handlers, and each activity is started from the intent the previous one asked for,
 * so every step depends on the one before it.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import app.cards.ItemAdapter;
import dialogs.MessageDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.packages.confirm.PackageConfirm;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;
import types.CategoryType;
import ui.LastWatchedFragment;
import ui.VodContentListFragment;
import vod.portal.VodPortalAdapter;
import vod.portal.VodPortalFragment;

/** Jobs 18 and 21: the VOD portal and subscribing to a package. */
public class VodTest extends VodPvrTestBase {

    /** Job 18: the VOD tab shows the category rows; last watched opens the titles played; a root category opens its titles a page at a time. */
    @Test
    public void portalShowsCategoriesAndOpensOne() {
        // The only VOD playback position is the one for content 202, so last watched should list
        // exactly that one item, as checked below.
        backend.getState().withArray("playbackPositions").addObject().put("type", "VOD").put("contentId", 202).put("position", 60000);
        ArrayNode filmIds = backend.getState().get("vodCategories").get(0).withArray("contentIds");
        // Adds 25 ids to the first category, cycling 201 to 205 through i % 5. With whatever the
        // category already lists, the list below is expected to show 25 at first and 30 once the
        // next page arrives.
        for (int i = 0; i < 25; i++) filmIds.add(201 + i % 5);
        Harrow home = openTab(BottomTab.VOD);
        VodPortalFragment portal = find(home, VodPortalFragment.class);
        assertNotNull(home.getSupportFragmentManager().getFragments().toString(), portal);
        RecyclerView rows = portal.requireView().findViewById(R.id.sectionsRecyclerView);
        // The rows arrive asynchronously, so the test waits until at least two are there.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2));
        List<ApiContentCategory> categories = ((VodPortalAdapter) rows.getAdapter()).getItems();
        List<String> names = categories.stream().map(ApiContentCategory::getName).collect(Collectors.toList());
        assertTrue(names.toString(), names.contains("New films"));
        // Calls the portal's handler directly instead of tapping a row; orElseThrow fails the test
        // if no last watched category came back.
        portal.onCategoryClicked(categories.stream().filter(c -> c.getType() == CategoryType.LAST_WATCHED).findFirst().orElseThrow());
        idle();
        LastWatchedFragment lastWatched = find(home, LastWatchedFragment.class);
        assertTrue(waitFor(() -> lastWatched.getAdapter().getItemCount() == 1));
        assertEquals(202, ((VodContent) ((ItemAdapter<?>) lastWatched.getAdapter()).getItems().get(0)).getId());
        ApiContentCategory root = categories.stream().filter(c -> c.getType() == CategoryType.VOD_ROOT_CATEGORIES).findFirst().orElseThrow();
        VodCategory films = root.getVodCategories().stream().filter(c -> "Films".equals(c.getName())).findFirst().orElseThrow();
        portal.onSeeAllClicked(films);
        idle();
        VodContentListFragment list = find(home, VodContentListFragment.class);
        assertNotNull(list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 25));
        RecyclerView grid = list.requireView().findViewById(R.id.recyclerView);
        // Scrolling to the last of the 25 loaded items makes the list ask for the next page.
        grid.scrollToPosition(24);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 30));
    }

    /** Job 21: subscribing to a package goes through the password and the confirmation; billing refuses it unpaid. */
    @Test
    public void packageSubscriptionIsRefusedUnpaid() {
        Harrow home = loggedIn();
        PackageDetails.start(home, null, "movies", null, null);
        // The details activity is started from the intent that the call above recorded on home.
        PackageDetails details = next(home, PackageDetails.class);
        TextView subscribe = details.findViewById(R.id.button);
        // The button reads Subscribe only once the package has loaded, so the test waits for that
        // label.
        assertTrue(waitFor(() -> subscribe.getVisibility() == View.VISIBLE && "Subscribe".contentEquals(subscribe.getText())));
        subscribe.performClick();
        idle();
        // The click opens a password dialog; confirm types into its field and presses the positive
        // button.
        confirm(details, "demo1234");
        PackageConfirm confirm = next(details, PackageConfirm.class);
        confirm.findViewById(R.id.subscribeButton).performClick();
        assertTrue(waitFor(() -> find(confirm, MessageDialog.class) != null));
        // The second package in the backend's config stays inactive, because billing refused the
        // unpaid subscription.
        assertFalse(backend.getState().get("config").get("packages").get(1).path("active").asBoolean());
    }
}
