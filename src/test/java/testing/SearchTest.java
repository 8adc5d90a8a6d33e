package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.delegates.RecentSearchActions;
import app.search.SearchFragment;
import app.search.SearchPresenter;
import app.search.SearchResultsFragment;
import app.settings.ChannelRepository;
import home.HomeFragment;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Job 17: search results by section and "see all", suggestions, recent terms saved and removed. */
@Config(qualifiers = "w360dp-h1000dp")
public class SearchTest extends LoginTestSupport {

    private Harrow home;

    /** Opens the Search tab from the bottom navigation, one main-looper task at a time until it resumes: its trending terms are asked for, not yet come. */
    private View openSearch() {
        home = loggedIn();
        assertTrue(waitFor(ChannelRepository::hasChannels));
        tapTab(home, BottomTab.SEARCH);
        for (int i = 0; i < 10000 && (shown(home, SearchFragment.class) == null || !shown(home, SearchFragment.class).isResumed()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return shown(home, SearchFragment.class).requireView();
    }

    private EditText field() {
        return home.findViewById(R.id.editTextSearch);
    }

    /** Types the term and presses the keyboard's search key, then waits until every section has come. */
    private void submit(View root, String term) {
        field().setText(term);
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> root.findViewById(R.id.loadingView).getVisibility() == View.GONE));
        idle();
    }

    /** The shown text view under root with the given text, or null. */
    private static TextView text(View root, String text) {
        return views(root, TextView.class).stream().filter(v -> v.isShown() && v.getText().toString().equals(text)).findFirst().orElse(null);
    }

    @Test
    public void resultsComeBySectionAndSeeAllListsASection() {
        View root = openSearch();
        RecyclerView sections = root.findViewById(R.id.sectionsRecyclerView);
        // At once, before the trending terms came: they must not cover the results.
        submit(root, "news");
        assertTrue(waitFor(() -> text(sections, "News 24") != null));
        assertEquals(0, root.findViewById(R.id.recentSearchContainer).getHeight());
        // Leaving the app and coming back keeps the results.
        launched.pause().stop();
        launched.restart().resume();
        assertTrue(waitFor(() -> text(sections, "News 24") != null && text(sections, home.getString(R.string.TvShows)) != null));
        // The channel section lists the one channel; the programmes named News form the TV shows section.
        View channels = (View) text(sections, home.getString(R.string.TvChannels)).getParent().getParent();
        assertEquals(View.GONE, channels.findViewById(R.id.buttonSectionAction).getVisibility());
        View shows = (View) text(sections, home.getString(R.string.TvShows)).getParent().getParent();
        RecyclerView showList = shows.findViewById(R.id.recyclerView);
        assertTrue(text(showList, "News") != null);
        // a programme card names its channel before its time
        assertTrue(views(showList, TextView.class).stream().map(v -> v.getText().toString()).anyMatch(t -> t.contains(", ") && !t.startsWith("null")));
        shows.findViewById(R.id.buttonSectionAction).performClick();
        SearchResultsFragment all = await(home, SearchResultsFragment.class);
        assertEquals(showList.getAdapter().getItemCount(), all.getItems().size());

        // A term nothing matches shows no section and no error.
        home.getSupportFragmentManager().popBackStackImmediate();
        View again = await(home, SearchFragment.class).requireView();
        submit(again, "zzzz");
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.sectionsRecyclerView)).getAdapter().getItemCount());
        assertNull(dialogType(home));

        // Back on Search from another tab, the search field shows again.
        tapTab(home, BottomTab.HOME, HomeFragment.class);
        tapTab(home, BottomTab.SEARCH, SearchFragment.class);
        assertTrue(field().isShown());
    }

    @Test
    public void suggestionSearchesAndRecentTermsAreKeptAndRemoved() throws Exception {
        View root = openSearch();
        // Typing suggests terms; tapping one searches it.
        field().setText("new");
        RecyclerView suggestions = root.findViewById(R.id.recyclerSuggestions);
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return text(suggestions, "News 24") != null && text(suggestions, "News") != null;
        }));
        text(suggestions, "News 24").performClick();
        assertEquals("News 24", field().getText().toString());
        assertTrue(waitFor(() -> text(root.findViewById(R.id.sectionsRecyclerView), "News 24") != null));
        submit(root, "sport");

        // An empty field shows the recent terms (in their tab), the latest first.
        field().setText("");
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(0).select();
        RecyclerView recent = root.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> text(recent, "sport") != null && text(recent, "News 24") != null));
        assertEquals(Arrays.asList("sport", "News 24"), SearchPresenter.getRecentTerms());

        // Swiping a term away removes it from the list and from the stored terms.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(recent.getItemDecorationAt(0));
        RecyclerView.ViewHolder row = recent.findContainingViewHolder(text(recent, "News 24"));
        assertTrue(swipe.getMovementFlags(recent, row) != 0);
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        assertTrue(waitFor(() -> text(recent, "News 24") == null && text(recent, "sport") != null));
        assertEquals(Arrays.asList("sport"), SearchPresenter.getRecentTerms());

        // The clear row asks first, then removes every term.
        recent.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        RecentSearchActions.DeleteDialog ask = await(home, RecentSearchActions.DeleteDialog.class);
        ask.getDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(SearchPresenter.getRecentTerms().isEmpty());
        assertTrue(waitFor(() -> text(recent, "sport") == null));
        assertEquals(View.VISIBLE, root.findViewById(R.id.noRecentSearchesLayout).getVisibility());
    }
}
