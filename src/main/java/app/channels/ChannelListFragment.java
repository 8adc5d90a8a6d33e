/*
 * Shows the TV or radio channels of one category in a swipe-to-refresh list, where the category is
 * a tag, a numeric id and a ChannelType taken from the arguments or the saved state. onViewCreated
 * reads those values, builds the ChannelAdapter and calls loadCategory, which looks the channels
 * up by id in ChannelRepository for TV and in RadioChannelStore otherwise, then toggles the empty
 * view. A refresh is passed to a parent Host in a two-pane layout; otherwise ChannelLoadTask
 * fetches channels and reloads the category if the fragment is still resumed. A local broadcast
 * receiver, live between onResume and onPause, reloads or redraws the list when favorites change,
 * and a context menu adds or removes favorites. Clicking a TV channel opens the EPG, while
 * clicking a radio channel plays it or explains why it cannot.
 */
package app.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.BaseFragment;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import app.ui.binding.ChannelListBinding;
import app.util.ListLayoutHelper;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import asynctask.AsyncTask;

import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.ApiStreamPlay;
import tv.perception.android.model.Category;
import tv.perception.android.model.Channel;
import tv.perception.android.net.ApiClient;
import tv.perception.android.player.PlayerController;

import app.ui.favorites.ChannelType;
import types.Feature;

public class ChannelListFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "t";

    /**
     * Selects the kind of list, such as all, favorites, HD, genres or a plain category. categoryId
     * names the genre or category for the tags that need one.
     */
    private String categoryTag;
    private int categoryId;

    private ListView listView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Decides which store is read, which adapter mode is used and what a click does. It stays null
     * when there are neither saved state nor arguments, and every branch then takes the radio
     * path, since each one only tests for TV.
     */
    private ChannelType categoryType;
    private ChannelAdapter adapter;
    /**
     * Created once with the fragment, so onPause unregisters the same instance that onResume
     * registered.
     */
    private final FavoritesReceiver favoritesReceiver = new FavoritesReceiver();
    /**
     * Set in onAttach only when the parent fragment implements Host, and cleared in onDetach.
     */
    private Host host;

    /**
     * The host receives the refresh layout so that it can start and stop the spinner itself.
     */
    public interface Host {
        void onRefreshRequested(SwipeRefreshLayout refreshLayout);
    }

    /**
     * Fires for the update_channel_favorites action registered in onResume. categoryTag must already be
     * set by onViewCreated, because equals is called on it.
     */
    private class FavoritesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A favorites list is reloaded because its membership changed. Any other list is only
            // redrawn, since its channels stay the same and only their favorite state changes.
            if (categoryTag.equals("EXTRA_CATEGORY_FAVORITES")) {

                // Update the list of favorites in the category menu panel.
                selectFavoritesCategory();

            } else {

                // Update the listview, if favorite status of channel changed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so the task does not keep a destroyed fragment
     * alive. categoryType is copied in the constructor, so doInBackground reads no fragment state.
     */
    private static class ChannelLoadTask extends AsyncTask<Void, Void> {

        private final ChannelType categoryType;
        private final WeakReference<ChannelListFragment> fragmentRef;

        ChannelLoadTask(final ChannelListFragment f) {
            this.fragmentRef = new WeakReference<>(f);
            this.categoryType = getCategoryType(f);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            final ChannelListFragment f = fragmentRef.get();
            // The spinner is only started on a fragment that is added and resumed.
            if (f != null && f.isAdded() && f.isResumed()) {
                if ((getRefreshLayout(f) != null)) {
                    getRefreshLayout(f).setRefreshing(true);
                }
            }
        }

        @Override
        public Void doInBackground(final Void... params) {

            // Only the list that matches the fragment's type is fetched, and only when that
            // feature is enabled. A null type fetches nothing.
            if (AppConfig.isFeatureEnabled(Feature.TV) && (categoryType == ChannelType.TV)) {
                ApiClient.getAllChannels(ChannelType.TV, 0L);
            }

            if (AppConfig.isFeatureEnabled(Feature.RADIO) && (categoryType == ChannelType.RADIO)) {
                ApiClient.getAllChannels(ChannelType.RADIO, 0L);
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void empty) {
            if (fragmentRef != null) {
                final ChannelListFragment f = fragmentRef.get();
                // The spinner is stopped whenever the fragment still exists, even if it is no
                // longer resumed. The list is reloaded only when the fragment is added and
                // resumed, because loadCategory touches its views.
                if (f != null && getRefreshLayout(f) != null) {
                    getRefreshLayout(f).setRefreshing(false);
                }
                if (f != null && f.isAdded() && f.isResumed()) {

                    f.loadCategory(getCategoryTag(f), getCategoryId(f));
                }
            }
        }

    }

    /**
     * These static accessors let the nested task and the listeners read the fragment's private
     * state.
     */
    static String getCategoryTag(final ChannelListFragment f) {
        return f.categoryTag;
    }

    static int getCategoryId(final ChannelListFragment f) {
        return f.categoryId;
    }

    static ChannelType getCategoryType(final ChannelListFragment f) {
        return f.categoryType;
    }

    static ChannelAdapter getAdapter(final ChannelListFragment f) {
        return f.adapter;
    }

    static ListView getListView(final ChannelListFragment f) {
        return f.listView;
    }

    static SwipeRefreshLayout getRefreshLayout(final ChannelListFragment f) {
        return f.refreshLayout;
    }

    static void applyMaxWidth(final ChannelListFragment f, final View view) {
        f.applyMaxWidthToView(view);
    }

    static void selectFavorites(final ChannelListFragment f) {
        f.selectFavoritesCategory();
    }

    public static ChannelListFragment newInstanceWithCategory(
            final String categoryTag,
            final int categoryId,
            final ChannelType categoryType
    ) {
        // The selection travels in the arguments next to the category type. onViewCreated falls back to
        // EXTRA_CATEGORY_ALL when the tag key is absent.
        final ChannelListFragment f = newInstance(categoryType);
        // requireArguments returns the bundle that newInstance just set, so the tag and id are
        // added next to the type already stored there.
        final Bundle bundle = f.requireArguments();
        bundle.putString("EXTRA_CATEGORY_SELECTED_TAG", categoryTag);
        bundle.putInt("EXTRA_CATEGORY_SELECTED_ID", categoryId);
        f.setArguments(bundle);
        return f;
    }

    public static ChannelListFragment newInstance(final ChannelType categoryType) {
        final ChannelListFragment f = new ChannelListFragment();
        final Bundle bundle = new Bundle();
        // onViewCreated turns this name back with ChannelType.valueOf, so it must stay an enum constant name.
        // A null type throws here.
        bundle.putString("EXTRA_CATEGORY_TYPE", categoryType.name());
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Set host if implemented.
        if ((getParentFragment() != null) && (getParentFragment() instanceof Host)) {
            this.host = ((Host)getParentFragment());
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info
                = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // List positions include header views, so they are shifted to adapter positions. For
        // example, with one header, list position 3 becomes adapter item 2.
        final int position = info.position - getListView(this).getHeaderViewsCount();
        final Channel channel = getAdapter(this).getItem(position);

        if (channel != null) {
            if (item.getItemId() == R.id.option_add) {
                // The favorite flag is written to the TV store or the radio store according to the
                // fragment's type.
                if (this.categoryType == ChannelType.TV) {
                    ChannelRepository.setFavorite(channel.getId(), true);
                } else {
                    RadioChannelStore.setRadioFavorite(channel.getId(), true);
                }
                return true;

            } else if (item.getItemId() == R.id.option_delete_favorite) {
                if (this.categoryType == ChannelType.TV) {
                    ChannelRepository.setFavorite(channel.getId(), false);
                } else {
                    RadioChannelStore.setRadioFavorite(channel.getId(), false);
                }

                // On the favorites list a removed channel has to disappear, so the list is
                // reloaded. Elsewhere a redraw is enough to update the row.
                if ("EXTRA_CATEGORY_FAVORITES".equals(this.categoryTag)) {
                    selectFavorites(this);
                } else {
                    getAdapter(this).notifyDataSetChanged();
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final ChannelListBinding binding = ChannelListBinding.inflate(inflater, container, false);
        final View root = binding.getRoot();
        this.refreshLayout = binding.refreshLayout;
        this.listView = binding.listView;
        this.emptyView = binding.emptyView;

        // This runs once: the listener removes itself, then applies the maximum width.
        root.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The observer must be alive before the listener is removed, because
                        // removing from a dead ViewTreeObserver throws IllegalStateException.
                        if (root.getViewTreeObserver().isAlive()) {
                            root.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        // Apply the maximum width to the list once it is laid out.
                        applyMaxWidth(ChannelListFragment.this, getListView(ChannelListFragment.this));
                        // Returning false cancels this one draw pass, so the first frame that is
                        // drawn already uses the limited width.
                        return false;
                    }
                });

        return root;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment never calls back into a parent it is no longer attached to.
        this.host = null;
        super.onDetach();
    }

    @Override
    public void setupContent(final int code, final Bundle bundle) {
        // Let the host refresh if there is one, else load the channels here.
        if ((this.host != null) && ScreenUtils2.isTwoPaneLayout(requireContext())) {
            this.host.onRefreshRequested(this.refreshLayout);
        } else {
            new ChannelLoadTask(this).execute();
        }
    }

    @Override
    public void onRefresh() {
        // Reload the channel list.
        App.trackPullToRefresh(R.string.GaActionRefreshTvChannelList);
        // A pull to refresh takes the same route as setupContent.
        setupContent(0, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so favorite broadcasts only arrive while the
        // fragment is resumed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(favoritesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        App.trackScreenName(getString(R.string.GaChannels));

        if (ScreenUtils2.isTablet(requireContext())) {
            // On tablets a favorites list is rebuilt each time the fragment resumes.
            if ("EXTRA_CATEGORY_FAVORITES".equals(this.categoryTag)) {
                selectFavoritesCategory();
            }
        }

        // Radio channels are reloaded on every start.
        if (this.categoryType == ChannelType.RADIO) {
            loadCategory(this.categoryTag, this.categoryId);
        }

        {
            // Register to receive favorite changes.
            final IntentFilter filter = new IntentFilter();

            // Only broadcasts that carry this exact action string reach favoritesReceiver.
            filter.addAction("update_channel_favorites");

            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext())
                    .registerReceiver(this.favoritesReceiver, filter);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add listener for swipe to refresh.
        this.refreshLayout.setOnRefreshListener(this);

        ViewUtils.applyRefreshColors(refreshLayout);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(this);
        registerForContextMenu(this.listView);

        // Saved state wins only when it holds a tag. Next come the arguments, where a missing tag
        // defaults to EXTRA_CATEGORY_ALL and a missing id to 0. ChannelType.valueOf throws
        // NullPointerException if the type string is absent.
        if ((savedInstanceState != null)
                && (savedInstanceState.getString("EXTRA_CATEGORY_SELECTED_TAG") != null)) {
            this.categoryTag = savedInstanceState.getString("EXTRA_CATEGORY_SELECTED_TAG");
            this.categoryId = savedInstanceState.getInt("EXTRA_CATEGORY_SELECTED_ID");
            this.categoryType = ChannelType.valueOf(savedInstanceState.getString("EXTRA_CATEGORY_TYPE"));
        } else if (getArguments() != null) {
            this.categoryTag = getArguments().getString("EXTRA_CATEGORY_SELECTED_TAG", "EXTRA_CATEGORY_ALL");
            this.categoryId = getArguments().getInt("EXTRA_CATEGORY_SELECTED_ID");
            this.categoryType = ChannelType.valueOf(getArguments().getString("EXTRA_CATEGORY_TYPE"));
        } else {
            this.categoryTag = "EXTRA_CATEGORY_ALL";
            this.categoryId = 0;
        }

        // The adapter is created once per fragment instance and kept across view recreation. Its
        // mode is NORMAL_TV for TV and NORMAL_RADIO for any other type, including null.
        if (this.adapter == null) {
            this.adapter = new ChannelAdapter(
                    (AppCompatActivity)requireActivity(),
                    new ArrayList<Channel>(),
                    (this.categoryType == ChannelType.TV)
                            ? ChannelAdapter.DisplayMode.NORMAL_TV
                            : ChannelAdapter.DisplayMode.NORMAL_RADIO
            );
        }

        this.listView.setAdapter(this.adapter);
        // This must come after the adapter is set, because loadCategory writes into the adapter
        // and the empty view bound in onCreateView.
        loadCategory(this.categoryTag, this.categoryId);

        if (ScreenUtils2.isTablet(requireContext())) {
            updateTitle();
        }

        requireActivity().getWindow()
                .setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.statusBarColor));
    }

    /**
     * refreshLayout is null until onCreateView has bound the views.
     */
    public void setRefreshing(final boolean refreshing) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // We'll need to recalculate maximum sizes, therefore run the following when
        // the layout was re-drawn. Once.
        requireView()
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                            final View view,
                            final int left,
                            final int top,
                            final int right,
                            final int bottom,
                            final int oldLeft,
                            final int oldTop,
                            final int oldRight,
                            final int oldBottom
                    ) {
                        // Unregister the listener, so this may only be called once.
                        requireView().removeOnLayoutChangeListener(this);

                        // Applies the maximum width again, now measured against the new
                        // configuration's layout.
                        applyMaxWidth(ChannelListFragment.this, getListView(ChannelListFragment.this));
                    }
                });
    }

    private void applyMaxWidthToView(final View v) {
        // Rows are redrawn so they lay out within the newly limited width.
        ListLayoutHelper.limitWidth(v, R.dimen.max_width_settings, 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo
    ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated with both favorite actions, and the one that does not fit the
        // channel's current state is removed below.
        requireActivity().getMenuInflater().inflate(R.menu.context_channels, menu);
        final AdapterView.AdapterContextMenuInfo info
                = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The same header offset as in onContextItemSelected maps the pressed row to its adapter
        // item.
        final int position = info.position - getListView(this).getHeaderViewsCount();
        final Channel channel = getAdapter(this).getItem(position);

        if (channel != null) {
            if (channel.isFavorite()) {
                // Channel is marked favorite, remove "add" item.
                menu.removeItem(R.id.option_add);
            } else {
                // Channel is not marked favorite, remove "delete" item.
                menu.removeItem(R.id.option_delete_favorite);
            }
        }
    }

    @Override
    public void onItemClick(
            final AdapterView<?> parent, final View view, int position, final long id
    ) {
        // Header views are subtracted so the click resolves to the right adapter item.
        position -= listView.getHeaderViewsCount();
        final Channel channel = adapter.getItem(position);

        if (channel != null) {
            if (this.categoryType == ChannelType.TV) {
                EpgViewer.startWithView(requireActivity(), channel.getId(), 0, view);
            } else {
                if (channel.isPlayable()) {
                    // Any current playback is stopped before the radio channel starts in
                    // fullscreen.
                    PlayerController.getInstance().stopPlayback();
                    PlayerController.getInstance().playChannel(requireActivity(), channel.getId(), false, false, PlayerController.PlayerMode.FULLSCREEN);
                } else {
                    // Try to show an error-reason.
                    final ApiStreamPlay streamPlay = channel.getStreamPlay();
                    // The stream's own error message is shown under Sorry when there is one.
                    // Otherwise a generic unavailable message is shown under Oops.
                    if ((streamPlay != null) && !TextUtils.isEmpty(streamPlay.getErrorMessage())) {
                        MessageDialog.showCodeTitle(
                                getChildFragmentManager(), 8,
                                getString(R.string.Sorry),
                                streamPlay.getErrorMessage()
                        );
                    } else {
                        MessageDialog.showCodeTitle(
                                getChildFragmentManager(), 8,
                                getString(R.string.Oops),
                                getString(R.string.CurrentlyUnavailableLiveRadio)
                        );
                    }
                }
            }
        }
    }

    /**
     * Reloads a channel category.
     * @param categoryTag the category Tag
     * @param categoryId the id of the category.
     */
    public void loadCategory(final String categoryTag, final int categoryId) {
        // The list is rebuilt from scratch, in the order of the ids the store returns. The tag and
        // id come from the parameters, not the fields, so selectFavoritesCategory can show
        // favorites without changing categoryTag.
        final ArrayList<Channel> channels = new ArrayList<>();
        if (this.categoryType == ChannelType.TV) {
            final ArrayList<Integer> ids = new ArrayList<>(ChannelRepository.getChannelIds(categoryTag, categoryId));
            for (int i = 0; i < ids.size(); i++) {
                channels.add(ChannelRepository.getChannel(ids.get(i)));
            }
        } else {
            final ArrayList<Integer> ids = new ArrayList<>(RadioChannelStore.getRadioChannelIds(categoryTag, categoryId));
            for (int i = 0; i < ids.size(); i++) {
                channels.add(RadioChannelStore.getRadioChannel(ids.get(i)));
            }
        }
        // An empty result shows the empty view at half opacity, and any other result hides it.
        if (channels.size() == 0) {
            this.emptyView.setAlpha(0.5f);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        this.adapter.setChannels(channels);
    }

    private void updateTitle() {
        final String title;

        // Maps the tag to a title. The playable title is used only while the playable filter is
        // enabled; otherwise that tag falls through to the final branch and is looked up as a
        // category.
        if (this.categoryTag.equals("EXTRA_CATEGORY_ALL")) {
            if (this.categoryType == ChannelType.TV) {
                title = getString(R.string.AllTVChannels);
            } else {
                title = getString(R.string.AllRadioChannels);
            }
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_PLAYABLE")
                && ChannelRepository.isPlayableFilterEnabled()) {
            title = getString(R.string.PlayableChannels);
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_FAVORITES")) {
            title = getString(R.string.Favorites);
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_HD")) {
            title = "HD";
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_4K")) {
            title = "4K";
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_PLTV")) {
            title = getString(R.string.PltvTitle);
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_PVR")) {
            title = getString(R.string.Pvr);
        } else if (this.categoryTag.equals("EXTRA_CATEGORY_GENRES")) {
            // Genres and plain categories are looked up by categoryId, and an unknown id gives an
            // empty title.
            final Category c = ChannelRepository.getGenre(this.categoryId);
            title = ((c != null) ? c.getName() : "");
        } else {
            final Category c = ChannelRepository.getCategory(this.categoryId);
            title = ((c != null) ? c.getName() : "");
        }

        setTitleText(title, null);
    }

    private void selectFavoritesCategory() {
        // Favorites are always loaded with id 0, and the fields keep their current tag and id.
        loadCategory("EXTRA_CATEGORY_FAVORITES", 0);
    }
}
