package testing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import dialogs.MessageDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.packages.confirm.PackageConfirm;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;
import types.CategoryType;
import ui.VodContentListFragment;
import vod.portal.VodPortalAdapter;
import vod.portal.VodPortalFragment;

/** Jobs 18 and 21: the VOD portal and subscribing to a package. */
public class VodTest extends VodPvrTestBase {

    /** Job 18: the VOD tab shows the category rows; a root category opens its titles. */
    @Test
    public void portalShowsCategoriesAndOpensOne() {
        Harrow home = openTab(BottomTab.VOD);
        VodPortalFragment portal = find(home, VodPortalFragment.class);
        assertNotNull(home.getSupportFragmentManager().getFragments().toString(), portal);
        RecyclerView rows = portal.requireView().findViewById(R.id.sectionsRecyclerView);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2));
        List<ApiContentCategory> categories = ((VodPortalAdapter) rows.getAdapter()).getItems();
        List<String> names = categories.stream().map(ApiContentCategory::getName).collect(Collectors.toList());
        assertTrue(names.toString(), names.contains("New films"));
        ApiContentCategory root = categories.stream().filter(c -> c.getType() == CategoryType.VOD_ROOT_CATEGORIES).findFirst().orElseThrow();
        VodCategory films = root.getVodCategories().stream().filter(c -> "Films".equals(c.getName())).findFirst().orElseThrow();
        portal.onSeeAllClicked(films);
        idle();
        VodContentListFragment list = find(home, VodContentListFragment.class);
        assertNotNull(list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 5));
    }

    /** Job 21: subscribing to a package goes through the password and the confirmation; billing refuses it unpaid. */
    @Test
    public void packageSubscriptionIsRefusedUnpaid() {
        logIn();
        Harrow home = launch();
        PackageDetails.start(home, null, "movies", null, null);
        PackageDetails details = next(home, PackageDetails.class);
        TextView subscribe = details.findViewById(R.id.button);
        assertTrue(waitFor(() -> subscribe.getVisibility() == View.VISIBLE && "Subscribe".contentEquals(subscribe.getText())));
        subscribe.performClick();
        idle();
        confirm(details, "demo1234");
        PackageConfirm confirm = next(details, PackageConfirm.class);
        confirm.findViewById(R.id.subscribeButton).performClick();
        assertTrue(waitFor(() -> find(confirm, MessageDialog.class) != null));
        assertFalse(backend.getState().get("config").get("packages").get(1).path("active").asBoolean());
    }
}
