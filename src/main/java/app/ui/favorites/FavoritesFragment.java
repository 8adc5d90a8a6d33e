/*
 * Shows a grid of the user's favorite TV or radio channels, chosen by the type passed to
 * newInstance. FavoritesLoadTask runs a server load on the first resume, on pull-to-refresh, and
 * after a favorite-change broadcast. On success, showHome rebuilds the list from the local stores:
 * the current EPG entry for each TV favorite, or the Channel for each radio favorite. The flags
 * needsPullRefresh and needsReload carry pending work across pauses to onResume. Clicks open the
 * EPG viewer or play a channel, the context menu removes a favorite, and an empty-state layout is
 * added beside the grid once data has loaded and nothing is left.
 */
package app.ui.favorites;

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
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.BaseFragment;
import types.Feature;
import app.settings.AppConfig;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import app.ui.binding.FavoritesGridviewBinding;
import app.util.ViewUtils;
import asynctask.AsyncTask;
import dialogs.DialogTypes;
import dialogs.MessageDialog;
import dialogs.PickerDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.ApiStreamPlay;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.player.PlayerController;
import tv.perception.android.views.FormattedTextView;

public class FavoritesFragment
        extends BaseFragment
        implements PickerDialog.PickerListener {
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the arguments in onCreate; if missing it stays null, and then showHome builds an
     * empty list and the load task returns null.
     */
    private ChannelType listType;

    private FavoritesAdapter adapter;
    /**
     * Only one load runs at a time, because setupContent cancels a running task before starting
     * the next.
     */
    private FavoritesLoadTask refreshTask;

    /**
     * needsPullRefresh means a server load is still pending. needsReload means a local rebuild was
     * put off until onResume. hasLoadedData allows the empty-state view only after a successful load.
     */
    private boolean needsPullRefresh;
    private boolean needsReload;
    private boolean hasLoadedData;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so broadcasts are only
     * handled while a view exists.
     */
    private final FavoritesReceiver favoritesReceiver = new FavoritesReceiver();
    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            this::refreshFavorites;

    /**
     * Reports the pull per list type, then runs setupContent with the pull-refresh flag so the
     * task reinitializes the API client before loading.
     */
    private void refreshFavorites() {
        if (listType == ChannelType.TV) {
            App.trackPullToRefresh(R.string.GaActionRefreshTvChannelFavorites);
        } else {
            App.trackPullToRefresh(R.string.GaActionRefreshRadioChannelFavorites);
        }

        Bundle args = new Bundle();
        args.putBoolean("tv.perception.android.EXTRA_PULL_REFRESH", true);
        setupContent(0, args);
    }

    /**
     * Epg cells come from the TV list and open the EPG viewer for their channel. Channel cells
     * come from the radio list: a playable one resets the player and plays fullscreen. Otherwise a
     * dialog shows the stream's own error message if it has one, or a generic unavailable text.
     */
    private void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        Object item = adapter.getItem(i);
        if (item instanceof Epg) {
            Epg epg = (Epg) item;
            EpgViewer.startWithView(requireActivity(), epg.getChannelId(), 0, view);
        } else if (item instanceof Channel) {
            Channel channel = (Channel) item;
            if (channel.isPlayable()) {
                PlayerController.getInstance().reset();
                PlayerController.getInstance()
                        .playChannel(requireActivity(), channel.getId(), false, false, PlayerController.PlayerMode.FULLSCREEN);
            } else {
                ApiStreamPlay streamPlay = channel.getStreamPlay();
                if (streamPlay != null && !TextUtils.isEmpty(streamPlay.getErrorMessage())) {
                    MessageDialog.showCodeTitle(
                            getChildFragmentManager(), 8, getString(R.string.Sorry), streamPlay.getErrorMessage()
                    );
                } else {
                    MessageDialog.showCodeTitle(
                            getChildFragmentManager(), 8, getString(R.string.Oops), getString(R.string.CurrentlyUnavailableLiveRadio)
                    );
                }
            }
        }
    }

    /**
     * Does nothing, so choices made in the picker don't touch this grid through this callback.
     */
    @Override
    public void onItemAction(Object item, int action) {
    }

    public static FavoritesFragment newInstance(ChannelType listType) {
        FavoritesFragment fragment = new FavoritesFragment();

        // Attach args and return fragment
        Bundle args = new Bundle();
        // onCreate reads the type back under this same key.
        args.putSerializable("extra_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty view is searched for in the root's parent, because addEmptyView inserts it there
     * rather than inside the fragment's own layout.
     */
    private void removeEmptyView(View rootView) {
        // Remove previously added empty view.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            View emptyView = parentView.findViewById(R.id.no_favorites_layout);
            if (emptyView != null) {
                parentView.removeView(emptyView);
            }
        }
    }

    private void bindNoFavoritesText(View rootView) {
        FormattedTextView text = (FormattedTextView) rootView.findViewById(R.id.no_favorites_text);

        // The add-option hint is appended after a blank line only when the TV feature is enabled;
        // otherwise the text is just the no-favorites message.
        final String favoritesFound = requireContext().getString(R.string.NoFavorites);
        final String addOption = AppConfig.isFeatureEnabled(Feature.TV)
                ? requireContext().getString(R.string.FavoritesAddOption) : null;

        String message = favoritesFound + (addOption == null ? "" : ("\n\n" + addOption));
        text.setText(message);
        text.applyFormatting();
    }

    private void addEmptyView(Context context, View rootView) {
        // Add the empty-state layout next to the grid.
        if (rootView != null) {
            final ViewGroup parentView = (ViewGroup) rootView.getParent();
            final View addView = parentView.findViewById(R.id.no_favorites_layout);
            // Already added.
            if (addView != null) {
                return;
            }

            // Inflated without a parent, so the layout root's own layout params are dropped and
            // addView gives it default ones.
            View emptyView = LayoutInflater.from(context).inflate(R.layout.no_favorites_layout, null);
            bindNoFavoritesText(emptyView);
            parentView.addView(emptyView);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // While not resumed, selections are ignored and false is returned so the event isn't
        // consumed here.
        if (!isResumed()) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // TV items are Epg, so their channel is unfavorited in ChannelRepository; radio items are
        // Channel and are unfavorited in RadioChannelStore. showHome then rebuilds from those
        // stores without a server load.
        if (item.getItemId() == R.id.option_delete_favorite) {
            Object itemObj = adapter.getItem(info.position);
            if (itemObj instanceof Epg) {
                int channelId = ((Epg) itemObj).getChannelId();
                ChannelRepository.setFavorite(channelId, false);
            } else if (itemObj instanceof Channel) {
                int channelId = ((Channel) itemObj).getId();
                RadioChannelStore.setFavorite(channelId, false);
            }

                // Refresh the list.
                showHome();

                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting with this flag set makes the first onResume start a server load.
        needsPullRefresh = true;
        setHasOptionsMenu(false);

        if (getArguments() != null && getArguments().containsKey("extra_type")) {
            // The cast assumes the stored value is a ChannelType, as newInstance puts it.
            listType = (ChannelType) getArguments().getSerializable("extra_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout, configure the grid, and store references.
        FavoritesGridviewBinding binding = FavoritesGridviewBinding.inflate(inflater, container, false);

        FrameLayout rootView = binding.getRootView();
        refreshLayout = binding.swipeRefresh;
        gridView = binding.gridView;

        refreshLayout.setOnRefreshListener(refreshListener);
        ViewUtils.styleSwipeRefresh(refreshLayout);
        // Makes a long press on a cell open the context_favorites menu built in
        // onCreateContextMenu.
        registerForContextMenu(gridView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(favoritesReceiver);
        // The empty view sits in the parent, outside the fragment's view, so it must be removed
        // here or it would outlive the view.
        removeEmptyView(getView());
        super.onDestroyView();
    }

    @Override
    public void setupContent(int type, Bundle data) {
        // Cancel the async-task if currently running.
        if (refreshTask != null && refreshTask.isActive()) {
            refreshTask.cancel();
        }

        // Request information from the server; a pull refresh also re-initializes the client.
        final boolean fromPull = data != null && data.getBoolean("tv.perception.android.EXTRA_PULL_REFRESH", false);
        // The task copies listType at construction, so a type read later doesn't affect a load
        // already started.
        refreshTask = new FavoritesLoadTask(this, fromPull);
        refreshTask.execute(getLifecycleScope());
    }

    @Override
    public void showHome() {
        // Cleared first, even when the fragment isn't added, so a deferred reload is dropped in
        // that case.
        needsReload = false;

        if (!isAdded()) {
            return;
        }
        setProgress(R.string.Favorites, 0);

        // Build the item list with favorite channels.
        ArrayList<Object> list = new ArrayList<>();
        if (listType == ChannelType.TV) {
            for (Integer channelId : ChannelRepository.getFavoriteIds()) {
                // Each TV favorite shows the cached EPG entry airing now. When the cache has none,
                // a placeholder Epg built from the channel id keeps the favorite in the grid.
                Epg currentEpg = CacheManager.getEpg(channelId, System.currentTimeMillis());
                if (currentEpg == null) {
                    currentEpg = new Epg(0, channelId.intValue(), 0L, 0L);
                }
                list.add(currentEpg);
            }
        } else if (listType == ChannelType.RADIO) {
            for (Integer favId : RadioChannelStore.getFavoriteIds()) {
                // Radio ids with no channel in the store are skipped, so the grid can hold fewer
                // items than the favorite ids.
                Channel favChannel = RadioChannelStore.getChannel(favId);
                if (favChannel != null) {
                    list.add(favChannel);
                }
            }
        }

        // Until a load has succeeded (hasLoadedData false), an empty list shows no empty-state
        // text, so it doesn't appear during the first load.
        if (list.size() <= 0 && hasLoadedData) {
            addEmptyView(requireContext(), getView());
        } else {
            // Remove previously added text
            removeEmptyView(getView());

        }

        // Update and set the adapter.
        adapter.applyGridLayout(requireContext(), gridView);
        adapter.setItems(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending server load takes precedence, and its success calls showHome itself; a pending
        // reload is only run when no load is pending.
        if (needsPullRefresh) {
            setupContent(0, null);
        } else if (needsReload) {
            showHome();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the adapter.
        adapter = new FavoritesAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this::onItemClicked);

        // Register to receive intent updates.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_channel_favorites");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(favoritesReceiver, filter);
        // Reset so a recreated view hides the empty state until the next successful load.
        hasLoadedData = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the adapter once the grid is about to be drawn with the new configuration.
        gridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the rebuild runs once per configuration change;
                // isAlive is checked first because a dead observer throws on removal.
                if (FavoritesFragment.this.gridView.getViewTreeObserver().isAlive()) {
                    FavoritesFragment.this.gridView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // A fresh adapter plus showHome recomputes the grid layout for the new
                // configuration before the frame is drawn.
                FavoritesFragment.this.adapter = new FavoritesAdapter();
                FavoritesFragment.this.gridView.setAdapter(adapter);
                showHome();
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        requireActivity().getMenuInflater().inflate(R.menu.context_favorites, menu);
    }

    /**
     * Offers every channel of the current type; this fragment is passed as the picker's listener.
     */
    public void showFavoritesPicker(FragmentManager manager) {
        // Collect the channels to choose from and launch the picker.
        final ArrayList<Object> items = new ArrayList<>();

        if (listType == ChannelType.TV) {
            for (int i = 0; i < ChannelRepository.getChannelCount(); i++) {
                items.add(ChannelRepository.getChannelAt(i));
            }
        } else if (listType == ChannelType.RADIO) {
            items.addAll(RadioChannelStore.getChannels());
        }

        DialogTypes.DialogType pickerType = listType == ChannelType.TV
                ? DialogTypes.DialogType.FAVORITES_TV_LIST : DialogTypes.DialogType.FAVORITES_RADIO_LIST;
        PickerDialog
                .newInstance(getString(R.string.SelectFavorites), pickerType, items, -1, this)
                .show(manager, DialogTypes.DialogType.FAVORITES_TV_LIST.toString());
    }

    /**
     * Loads fresh data off the UI thread. The fragment is held weakly so an unfinished load
     * doesn't keep a destroyed fragment alive, and a cleared reference makes the results be
     * ignored.
     */
    private static class FavoritesLoadTask extends AsyncTask<Void, ApiResponse> {
        private final WeakReference<FavoritesFragment> fragmentRef;
        private final boolean forceRefresh;
        private final ChannelType listType;

        public FavoritesLoadTask(FavoritesFragment fragment, boolean forceRefresh) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.forceRefresh = forceRefresh;
            this.listType = fragment.listType;
        }

        private FavoritesFragment getFragment() {
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        @Override
        public ApiResponse doInBackground(Void... voids) {
            ApiResponse user = null;

            // Only a pull refresh reinitializes the client. If that returns an error type, the
            // task yields null, which shows no dialog and leaves the load pending.
            if (forceRefresh) {
                user = ApiClient.initialize(AppConfig.isFeatureEnabled(Feature.LOGIN), true, true);
            }

            if (user != null && user.getErrorType() != 0) {
                return null;
            }

            // TV asks for the EPG of the favorite ids at the current time; radio fetches all radio
            // channels. onPostExecute reads only the error type, and showHome then rebuilds from
            // the local stores.
            if (listType == ChannelType.TV) {
                return ApiClient.getEpg(
                        EpgPosition.get(ChannelRepository.getFavoriteIds(), System.currentTimeMillis()), 0);
            } else if (listType == ChannelType.RADIO) {
                return ApiClient.getAllChannels(ChannelType.RADIO, 0L);
            }

            return null;
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            FavoritesFragment fragment = getFragment();
            if (fragment != null) {
                // Stop the refresh indicator.
                if (fragment.refreshLayout != null) {
                    fragment.refreshLayout.setRefreshing(false);
                }

                // A null response leaves needsPullRefresh set, so the next onResume tries the load
                // again.
                if (response != null) {
                    // A server error shows a dialog and leaves needsPullRefresh set, so the next
                    // onResume tries again.
                    if (response.getErrorType() != 0) {
                        MessageDialog.showFragmentError(fragment.getParentFragmentManager(), fragment, response);
                    } else {
                        // Only a successful response clears the pending load and enables the
                        // empty-state view before the rebuild.
                        fragment.needsPullRefresh = false;
                        fragment.hasLoadedData = true;
                        fragment.showHome();
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (getFragment() != null) {
                // Shows the spinner for every load, not only pull refreshes; onPostExecute always
                // turns it off.
                getFragment().refreshLayout.setRefreshing(true);
            }
        }

    }

    private class FavoritesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either flag means favorites changed, so a server load is marked pending.
            final boolean isVodContentFav =
                    intent.getExtras().getBoolean("is_vod_content_favorited");
            final boolean isFav =
                    intent.getExtras().getBoolean("EXTRA_FAVORITED");
            // A favorite change marks a server load as pending. The list is rebuilt now when isResumed()
            // holds, and otherwise on the next onResume.
            if (isVodContentFav || isFav) {
                needsPullRefresh = true;
            }

            if (isResumed()) {
                showHome();
            } else {
                needsReload = true;
            }
        }
    }
}
