/*
 * Shows the TV or radio channel categories and hosts a child ChannelListFragment in
 * R.id.container_channels that lists the channels of the chosen category. The phone layout offers
 * a button that opens a GroupSelector, while other layouts show a ListView in which Category
 * entries are mixed with "Genres" and "Languages" header strings. Pull-to-refresh starts
 * LoadCategoriesTask, which fetches channels in the background and then rebuilds the items,
 * reselects the last position and refreshes the child. The category type comes from the arguments,
 * so instances must be made through newInstance. The selection fields belong to the fragment
 * instance and so outlive view recreation.
 */
package app.channels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.BaseFragment;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import asynctask.AsyncTask;
import app.ui.favorites.ChannelType;
import types.Feature;

import app.util.ListLayoutHelper;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Category;
import tv.perception.android.net.ApiClient;

public class ChannelCategoriesFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ChannelListFragment.Host,
        GroupSelector.Listener {

    public static final String TAG = "df.d";

    /**
     * Phone-layout selection, set by setGroup or by defaulting to the first item in onViewCreated,
     * and read by onCreateView to restore the child list for that category.
     */
    private Category selectedCategory;
    /**
     * Tag of the category last clicked in the list, which onResume uses to reload the favorites
     * category.
     */
    private String selectedTag;
    private ChannelListAdapter adapter;
    private ChannelType categoryType;
    private ListView listView;
    private Button channelsButton;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Raw ListView position of the last click, header views included, which onStart and
     * LoadCategoriesTask replay through onItemClick.
     */
    private int selectedIndex = 0;
    /**
     * Mix of Category objects and String section titles, in the order buildItems produces.
     */
    private List<Object> items;
    /**
     * Resets the title whenever the child back stack changes and ends up empty.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> updateTitle();

    /**
     * Categories come first, and each section title with its entries is added only when there is
     * more than one entry. For example, a radio store with 1 genre and 3 languages gives the
     * categories, then "Languages", then those 3 languages. For radio the sizes of the lists are
     * checked, and for TV the counts come from ChannelRepository.
     */
    private ArrayList<Object> buildItems() {
        ArrayList<Object> items;
        if (categoryType == ChannelType.RADIO) {
            items = new ArrayList<>(RadioChannelStore.getCategories());
            List<Category> genres = RadioChannelStore.getGenres();
            if (genres.size() > 1) {
                items.add(getString(R.string.Genres));
                items.addAll(genres);
            }
            List<Category> languages = RadioChannelStore.getLanguages();
            if (languages.size() > 1) {
                items.add(getString(R.string.Languages));
                items.addAll(languages);
            }
        } else {
            items = new ArrayList<>(ChannelRepository.getCategories());
            if (ChannelRepository.getGenreCount() > 1) {
                items.add(getString(R.string.Genres));
                items.addAll(ChannelRepository.getGenres());
            }
            if (ChannelRepository.getLanguageCount() > 1) {
                items.add(getString(R.string.Languages));
                items.addAll(ChannelRepository.getLanguages());
            }
        }
        return items;
    }

    /**
     * Returns null when nothing is committed under the tag yet or when the tag holds a fragment of
     * another type.
     */
    private ChannelListFragment findChannelsFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(ChannelListFragment.TAG);
        if (fragment instanceof ChannelListFragment) {
            return (ChannelListFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * TV picks the TV group request, and any other category type picks the radio group request;
     * this fragment is passed as the listener that receives setGroup.
     */
    private void showGroupPicker(View anchor) {
        GroupSelector.show(getParentFragmentManager(),
                this,
                categoryType == ChannelType.TV
                        ? SelectorRequest.RequestType.SELECT_TV_GROUP
                        : SelectorRequest.RequestType.SELECT_RADIO_GROUP);
    }

    private void updateTitle() {
        // Only when the child has no entries pushed on its back stack, so any nested screen shown
        // in the container keeps its title.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            setProgress(
                    categoryType == ChannelType.TV ? R.string.TvChannels : R.string.RadioChannels,
                    0);
        }
    }

    /**
     * The enum is stored by name and parsed back with valueOf in onCreate, so a fragment built
     * without these arguments fails in requireArguments.
     */
    public static ChannelCategoriesFragment newInstance(ChannelType categoryType) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CATEGORY_TYPE", categoryType.name());
        ChannelCategoriesFragment categoriesUserControlledFragment = new ChannelCategoriesFragment();
        categoriesUserControlledFragment.setArguments(bundle);
        return categoriesUserControlledFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryType = ChannelType.valueOf(requireArguments().getString("EXTRA_CATEGORY_TYPE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Only one of channelsButton and listView is looked up, and later code tests which one is
        // non-null to tell the layouts apart.
        if (ScreenUtils2.usesPhoneLayout(requireContext())) {
            rootView = inflater.inflate(R.layout.categories_portal_phone, parent, false);
            channelsButton = rootView.findViewById(R.id.buttonChannels);
        } else {
            rootView = inflater.inflate(R.layout.categories_portal_tablet, parent, false);
            listView = rootView.findViewById(R.id.contentList);
        }
        // commitNow makes the child exist synchronously, before onViewCreated and
        // findChannelsFragment run. On the phone layout with an earlier selection, the list of
        // that category is restored; otherwise the default list for the type is shown.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container_channels,
                        channelsButton != null && selectedCategory != null
                                ? ChannelListFragment.newInstanceWithCategory(
                                        selectedCategory.getTag(), selectedCategory.getId(), categoryType)
                                : ChannelListFragment.newInstance(categoryType),
                        ChannelListFragment.TAG)
                .commitNow();
        swipeRefresh = rootView.findViewById(R.id.SwipeRefresh);
        if (listView != null) {
            // Limit the list width once the layout is about to be drawn.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the width is applied once. Returning false
                    // cancels the current frame so the next draw already uses the limited width.
                    if (rootView.getViewTreeObserver().isAlive()) {
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    applyMaxWidth(listView);
                    return false;
                }
            });
        }
        return rootView;
    }

    /**
     * Refresh requests from the child run the same reload as pull-to-refresh.
     */
    @Override
    public void onRefreshRequested(SwipeRefreshLayout refreshLayout) {
        setupContent(0, null);
    }

    /**
     * action and extra are not read, and each call starts its own LoadCategoriesTask.
     */
    @Override
    public void setupContent(int action, Bundle extra) {
        new LoadCategoriesTask(this).execute();
    }

    @Override
    public void onRefresh() {
        App.trackPullToRefresh(R.string.GaActionRefreshTvChannelCategories);
        setupContent(0, null);
    }

    @Override
    public void setGroup(int idm, Category category, HashSet<Integer> contentIds) {
        // A null category leaves the current selection untouched. This is reached from the group
        // picker, which only the phone-layout button opens, so channelsButton is set here.
        if (category != null) {
            selectedCategory = category;
            channelsButton.setText(category.getName());
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_channels,
                            ChannelListFragment.newInstanceWithCategory(
                                    selectedCategory.getTag(), selectedCategory.getId(), categoryType),
                            ChannelListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaChannelCategories));
        // On non-phone layouts only, where the list drives the child through
        // notifyCategorySelected.
        if (!ScreenUtils2.usesPhoneLayout(requireContext())) {
            // Reselect the favorites category if it was the last one chosen.
            if ("EXTRA_CATEGORY_FAVORITES".equals(this.selectedTag)) {
                notifyCategorySelected(
                        "EXTRA_CATEGORY_FAVORITES", 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        setProgress(
                categoryType == ChannelType.TV ? R.string.TvChannels : R.string.RadioChannels, 0);
        // Replays a click on the stored position so the child reloads the last category. The bound
        // check skips the replay when a rebuilt list became shorter than selectedIndex.
        if (!ScreenUtils2.usesPhoneLayout(requireContext())) {
            if (listView != null && adapter != null && selectedIndex < adapter.getCount()) {
                onItemClick(listView, null, selectedIndex, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
            ViewUtils.styleRefreshLayout(swipeRefresh);
        }

        // Items are rebuilt from the stores on each view creation, so they reflect the latest
        // stored data.
        items = buildItems();

        if (channelsButton != null) {
            channelsButton.setOnClickListener(v -> showGroupPicker(v));
            if (selectedCategory == null) {
                // This assumes the list is non-empty and starts with a Category, which holds when
                // the category list of the store is non-empty, because buildItems puts categories
                // first.
                selectedCategory = (Category) items.get(0);
            }
            channelsButton.setText(selectedCategory.getName());
        }

        if (listView != null) {
            adapter = new ChannelListAdapter(requireContext(), items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        // Added here and removed in onDestroyView, following the view lifecycle so that recreated
        // views don't stack listeners.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listView != null) {
            // A one-shot listener waits for the next layout pass so that applyMaxWidth measures
            // the view after the configuration change.
            requireView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom) {
                    requireView().removeOnLayoutChangeListener(this);
                    applyMaxWidth(listView);
                }
            });
        }
    }

    /**
     * Holds the fragment only weakly so a pending task doesn't keep a destroyed fragment alive.
     */
    private static class LoadCategoriesTask extends AsyncTask<Void, Void> {

        private final WeakReference<ChannelCategoriesFragment> fragmentRef;

        LoadCategoriesTask(ChannelCategoriesFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Fetches all channels for each enabled feature; nothing is returned, and
            // onPostExecute rebuilds the items from the stores afterwards.
            if (AppConfig.isFeatureEnabled(Feature.TV)) {
                ApiClient.getAllChannels(ChannelType.TV, 0);
            }
            if (AppConfig.isFeatureEnabled(Feature.RADIO)) {
                ApiClient.getAllChannels(ChannelType.RADIO, 0);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (fragmentRef != null) {
                ChannelCategoriesFragment fragment = fragmentRef.get();
                // The spinner is stopped whenever the fragment still exists, even if it is no
                // longer resumed.
                if (fragment != null && fragment.swipeRefresh != null) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                // The list and the child are touched only while the fragment is added and resumed,
                // because requireContext and child transactions need an attached fragment.
                if (fragment != null && fragment.isAdded() && fragment.isResumed()) {
                    // Rebuild the list from the refreshed data
                    fragment.items = fragment.buildItems();

                    if (fragment.listView != null) {
                        fragment.adapter = new ChannelListAdapter(fragment.requireContext(), fragment.items);
                        fragment.listView.setAdapter(fragment.adapter);
                        // On tablets the stored position is clicked again so the highlight and the
                        // child content follow the rebuilt list.
                        if (ScreenUtils2.isTablet(fragment.requireContext())) {
                            if (fragment.listView != null && fragment.adapter != null && fragment.selectedIndex <
                                    fragment.adapter.getCount()) {
                                fragment.onItemClick(fragment.listView, null, fragment.selectedIndex, 0);
                            }
                        }
                    }
                    ChannelListFragment channelsFragment = fragment.findChannelsFragment();
                    if (channelsFragment != null) {
                        // The phone-layout child reloads its own content; otherwise only its
                        // refresh indicator is stopped, because the replayed click above already
                        // reloaded it.
                        if (ScreenUtils2.usesPhoneLayout(channelsFragment.requireContext())) {
                            channelsFragment.setupContent(0, null);
                        } else {
                            channelsFragment.setRefreshing(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ChannelCategoriesFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.swipeRefresh != null) {
                    fragment.swipeRefresh.setRefreshing(true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // selectedIndex keeps the raw position, while i is shifted to adapter coordinates: with
        // one header view, position 3 maps to adapter item 2.
        selectedIndex = i;
        i -= listView.getHeaderViewsCount();
        Object item = adapter.getItem(i);
        // Section-title strings are ignored, so clicking a header changes nothing.
        if (item instanceof Category) {
            Category category = (Category) item;
            selectedTag = category.getTag();
            // The phone layout swaps in a new child for the category; other layouts keep the
            // child, highlight the row and ask the child to load the category.
            if (ScreenUtils2.usesPhoneLayout(requireContext())) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_channels,
                                ChannelListFragment.newInstanceWithCategory(category.getTag(), category.getId(), categoryType),
                                ChannelListFragment.TAG)
                        .commit();
            } else {
                // Uses the header-adjusted index, because the adapter compares it against its own
                // positions.
                adapter.setSelectedPosition(i);
                notifyCategorySelected(category.getTag(), category.getId());
            }
        }
    }

    /**
     * Does nothing when no child list fragment is attached.
     */
    private void notifyCategorySelected(String categoryTag, int categoryId) {
        ChannelListFragment channelListFragment = findChannelsFragment();
        if (channelListFragment != null) {
            channelListFragment.loadCategory(categoryTag, categoryId);
        }
    }

    /**
     * The phone layout keeps its full width, and other layouts cap the list at max_width_settings.
     */
    private void applyMaxWidth(View view) {
        // The width limit applies only outside the phone layout.
        if (!ScreenUtils2.usesPhoneLayout(requireContext())) {
            ListLayoutHelper.limitWidth(view, R.dimen.max_width_settings, 0);
        }
    }

    public ChannelType getCategoryType() {
        return categoryType;
    }
}
