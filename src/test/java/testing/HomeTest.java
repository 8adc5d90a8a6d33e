/*
 * Drives the logged-in app through the home rows, the promotions carousel, a category's channel
 * list, the TV guide, favourites and a promotion's own screen. It checks both what each screen
 * shows and what each action writes into the backend's JSON state. Each test logs in, opens a
 * bottom tab through tab, then polls with settle until the views or state it expects appear. The
 * helpers text and list search the shown view tree depth first, and fragment and positionOf locate
 * a top-level fragment or a channel's row. Edits to the backend's state made while the app may be
 * reading it hold the lock on that state object.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.carousel.PromotionCarouselAdapter;
import app.channels.ChannelCategoriesFragment;
import app.channels.ChannelListFragment;
import app.home.HomeContentFragment;
import app.settings.CacheManager;
import app.ui.favorites.FavoritesFragment2;
import epg.EpgTimelineFragment;
import home.HomeFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Promotion;
import tv.perception.android.promotions.PromotionsActivity;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 11 to 14 and 16: home rows, the promotions carousel, a row's refresh and "see all", a promotion's buttons, a category's channels and favouriting one, the guide, favourites. */
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTest extends LoginTestSupport {

    /** Runs the main looper with its clock moving (posted delays run) until the condition holds. */
    private static boolean settle(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, but each pass also advances the main looper's virtual
        // clock by 100 ms, so delayed posts run. The 30 ms sleep then gives work on other threads
        // real time to finish. With the default 8000 ms there are at most about 266 passes, and
        // fewer because idling takes time too.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failed condition.
                return false;
            }
        }
        // The final check reports the state after the last idle, even when the deadline passed
        // mid-pass.
        return condition.getAsBoolean();
    }

    /**
     * Eight seconds of wall time is the default for every wait in this class.
     */
    private static boolean settle(BooleanSupplier condition) {
        return settle(condition, 8000);
    }

    /**
     * Asserting here makes a missing screen fail at the tap, not later as a null pointer; fragment
     * is called again because the lambda's result is discarded.
     */
    private static <T extends Fragment> T tab(Harrow home, BottomTab tab, Class<T> type) {
        tapTab(home, tab);
        assertTrue(settle(() -> fragment(home, type) != null));
        return fragment(home, type);
    }

    /**
     * Only the activity's top-level fragments are searched, so a child fragment (such as the
     * channel list inside categories) is never found here; the first instance in manager order
     * wins.
     */
    private static <T extends Fragment> T fragment(Harrow home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The first shown text view under root whose text is the given one, or null. */
    private static TextView text(View root, String text) {
        // The match needs the whole text, compared exactly, and isShown, which also needs every
        // ancestor visible, so hidden copies of a title are skipped; children are tried in order,
        // so the earliest in layout order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsRowsAndSeeAll() throws Exception {
        Harrow home = loggedIn();
        HomeFragment fragment = tab(home, BottomTab.HOME, HomeFragment.class);
        View root = fragment.requireView();
        // Both the Series row title and a film's title must be shown, so the rows and their
        // contents have loaded.
        assertTrue(settle(() -> text(root, "Series") != null && text(root, "The Long Road") != null));
        // rows without contents are dropped
        assertEquals(null, text(root, "Rented"));
        // "see all" of the Series row opens the grid of its four episodes
        View row = (View) text(root, "Series").getParent().getParent();
        // The row's action button is looked up inside that row only, since every row has a view
        // with this id.
        row.findViewById(R.id.buttonSectionAction).performClick();
        // The grid fragment must exist and have a view before requireView is safe, so the three
        // conditions are checked in that order.
        assertTrue(settle(() -> fragment(home, HomeContentFragment.class) != null
                && fragment(home, HomeContentFragment.class).getView() != null
                && text(fragment(home, HomeContentFragment.class).requireView(), "Harbour Stories, episode 4") != null));
        // the row is gone from the server meanwhile: a pull on the grid says so (the spinner's animation, which Robolectric does not draw, ends by hand)
        synchronized (backend.getState()) {
            ((ArrayNode) backend.getState().get("contentCategories")).remove(2);
        }
        // The swipe layout of the grid, not of home, receives the pull.
        View pull = fragment(home, HomeContentFragment.class).requireView().findViewById(R.id.SwipeRefresh);
        // Each pair is an action and a y position: down at 10, moves to 40 and 600, up at 600, a
        // 590 px downward drag long enough to pass the refresh trigger.
        int[][] gesture = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        // Every event uses down and event time 0, x 100 and no meta state; only the action and y
        // change between steps.
        for (int[] step : gesture) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        // The listener sits in a private field of SwipeRefreshLayout, so a rename in that library
        // breaks this lookup.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(pull)).onAnimationEnd(null);
        // Removing index 2 dropped the Series row the grid came from, so the refresh is expected
        // to end in a dialog.
        assertTrue(settle(() -> dialogType(home) != null));
    }

    /** The first shown list under root whose adapter is of the given type, or null. */
    private static RecyclerView list(View root, Class<?> adapter) {
        // A null adapter fails isInstance, and the loop's instanceof test makes leaf views skip
        // the child search entirely.
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter()) && root.isShown()) return (RecyclerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) root).getChildAt(i), adapter);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void carouselShowsThePromotionsAndOpensOne() throws Exception {
        Harrow home = loggedIn();
        View root = tab(home, BottomTab.HOME, HomeFragment.class).requireView();
        // the carousel holds the stand-in's two promotions, the first titled after the channel it leads to
        assertTrue(settle(() -> list(root, PromotionCarouselAdapter.class) != null
                && ((PromotionCarouselAdapter) list(root, PromotionCarouselAdapter.class).getAdapter()).getRealItemCount() == 2
                && text(list(root, PromotionCarouselAdapter.class), "Sport") != null));
        // The carousel is looked up again because the lambda above discards what it found.
        RecyclerView carousel = list(root, PromotionCarouselAdapter.class);
        // findContainingItemView climbs from the title to the card that is the list's direct item.
        View card = carousel.findContainingItemView(text(carousel, "Sport"));
        card.performClick();
        // The started intent is recorded by the shadow, not run; reading it also removes it from
        // the queue.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PromotionsActivity.class.getName(), next.getComponent().getClassName());
        // The promotion travels as a serializable extra whose channel id must be 3.
        assertEquals(3, ((Promotion) next.getSerializableExtra("extra_promotion")).getChannelId());
    }

    @Test
    public void aRowWithARefreshIntervalReloadsItsContents() throws Exception {
        // Films is row 1 and Series row 2 of the backend's content categories; the intervals are
        // set before login so the first load reads them.
        ObjectNode films = (ObjectNode) backend.getState().get("contentCategories").get(1);
        // 1000 pairs with the one-second idle below, so the interval is in milliseconds.
        films.put("refreshInterval", 1000);
        ObjectNode series = (ObjectNode) backend.getState().get("contentCategories").get(2);
        series.put("refreshInterval", 1000);
        Harrow home = loggedIn();
        View root = tab(home, BottomTab.HOME, HomeFragment.class).requireView();
        assertTrue(settle(() -> text(root, "The Long Road") != null));
        // the rows refresh meanwhile, so the state changes under the lock that the stand-in reads it by
        synchronized (backend.getState()) {
            // putArray replaces the films' ids with a new array holding only 203, so the old film
            // must vanish.
            films.putArray("vodIds").add(203);
            // withArray appends 202 to the existing Series ids, so four episodes become five.
            series.withArray("vodIds").add(202);
        }
        // the refresh due within the interval replaces the row's contents with the server's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The film row now shows only the new id's item.
        assertTrue(settle(() -> text(root, "The Long Road") == null && text(root, "Blue Harbour") != null));
        assertTrue(settle(() -> {
            TextView title = text(root, "Series");
            // Any adapter type matches, because the row is found from its own title two levels up.
            RecyclerView row = title == null ? null : list((View) title.getParent().getParent(), RecyclerView.Adapter.class);
            // Four original episodes plus the appended 202 give the count of 5.
            return row != null && row.getAdapter().getItemCount() == 5;
        }));
        // "see all" of a refreshed row lists what it holds now
        ((View) text(root, "Series").getParent().getParent()).findViewById(R.id.buttonSectionAction).performClick();
        // The grid shows an item that only the refreshed row holds.
        assertTrue(settle(() -> fragment(home, HomeContentFragment.class) != null && fragment(home, HomeContentFragment.class).getView() != null
                && text(fragment(home, HomeContentFragment.class).requireView(), "Night Train") != null));
    }

    /** The list position of a channel, or -1. */
    private static int positionOf(ListView listView, int channelId) {
        // The null-adapter guard runs on each pass; items that are not channels are skipped, so
        // the returned index counts them too.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) instanceof Channel && ((Channel) listView.getAdapter().getItem(i)).getId() == channelId) return i;
        }
        return -1;
    }

    @Test
    public void channelListOffersToFavouriteAChannel() throws Exception {
        Harrow home = loggedIn();
        tab(home, BottomTab.CHANNELS, ChannelCategoriesFragment.class);
        // The channel list is a child of the categories fragment, so it is found by tag in that
        // child manager, not through fragment.
        assertTrue(settle(() -> fragment(home, ChannelCategoriesFragment.class).getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG) != null));
        ChannelListFragment list = (ChannelListFragment) fragment(home, ChannelCategoriesFragment.class).getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG);
        ListView listView = list.requireView().findViewById(R.id.listView);
        assertTrue(settle(() -> positionOf(listView, 2) >= 0));
        int position = positionOf(listView, 2);
        // the row's context menu: "add to favourites"
        list.onContextItemSelected(new RoboMenuItem(R.id.option_add) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        // path returns a missing node instead of null, so the check stays safe until the
        // favourites array exists, then must serialise as exactly [2].
        assertTrue(settle(() -> backend.getState().get("profiles").get(0).path("favoriteChannels").path("TV").toString().equals("[2]")));
        // "remove from favourites" in the same list: the list still shows all channels
        int count = listView.getAdapter().getCount();
        list.onContextItemSelected(new RoboMenuItem(R.id.option_delete_favorite) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        // The removal must leave an empty TV favourites array, not drop the key.
        assertTrue(settle(() -> backend.getState().get("profiles").get(0).path("favoriteChannels").path("TV").toString().equals("[]")));
        // Same count and same position: removing a favourite neither filters nor reorders the
        // list.
        assertEquals(count, listView.getAdapter().getCount());
        assertEquals(position, positionOf(listView, 2));
    }

    @Test
    public void guideLoadsTheDayOfEachChannel() throws Exception {
        Harrow home = loggedIn();
        View timeline = tab(home, BottomTab.TV_GUIDE, EpgTimelineFragment.class).requireView();
        // A zero width would make createBitmap throw, so drawing waits for the first layout.
        assertTrue(settle(() -> timeline.getWidth() > 0));
        // a drawn frame asks for the programmes of the rows it shows
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        // The time is taken after the draw, so the lookups use the day the draw asked for.
        long now = System.currentTimeMillis();
        assertTrue(settle(() -> CacheManager.getEpg(1, now) != null && CacheManager.getEpg(2, now) != null));
    }

    @Test
    public void favouritesTabListsTheFavouriteChannels() throws Exception {
        ((ObjectNode) backend.getState().get("channels").get(1)).put("favorite", true);
        // Channel 1 in the backend list was flagged favourite before login, so the first load
        // already holds it.
        Harrow home = loggedIn();
        FavoritesFragment2 fragment = tab(home, BottomTab.FAVORITES, FavoritesFragment2.class);
        // a TV favourite shows as its current programme
        AbsListView grid = fragment.requireView().findViewById(R.id.absListView);
        // One favourite gives exactly one cell in the grid.
        assertTrue(settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
    }

    @Test
    public void promotionOfAChannelOffersItsButtons() throws Exception {
        loggedIn();
        // Jackson builds the promotion from JSON, so only the fields given are set: a TV-channel
        // promotion leading to channel 3.
        Promotion promotion = new ObjectMapper().readValue(
                "{\"id\":7,\"type\":\"TV_CHANNEL\",\"title\":\"Watch Sport\",\"channelId\":3}", Promotion.class);
        // The promotion is passed under the same extra key the carousel uses.
        PromotionsActivity activity = start(PromotionsActivity.class, new Intent().putExtra("extra_promotion", promotion));
        View root = activity.getWindow().getDecorView();
        // The guide button's label comes from the app's strings, so the check follows the current
        // locale.
        assertTrue(settle(() -> text(root, "Watch Sport") != null && text(root, activity.getString(R.string.ShowTvGuide)) != null));
        text(root, activity.getString(R.string.ShowTvGuide)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpgViewer.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing channel extra fail the check.
        assertEquals(3, next.getIntExtra("channelId", 0));
    }
}
