/*
 * Edits the channel list of one type (TV or radio) on a working copy that loadChannels fills from
 * the local channel store. Alongside it, loadChannels keeps snapshots of the order, favourites and
 * skipped channels as they were loaded. The checkboxes and move buttons change only the working
 * copy, and hasPendingChanges compares it with the snapshots. SaveTask sends only the parts that
 * changed, then reloads. That resets the snapshots and runs proceed, which takes the user on to
 * the settings row or the back press that the unsaved-changes dialog held up.
 */
package app.channels2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import app.settings2.BaseMaxWidthFragment;
import app.ui.favorites.ChannelType;
import app.util.ToastManager;
import asynctask.AsyncTask;
import dialogs.MessageDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Edits the channels of one type (TV or radio): favourites, skipped channels and, where channel
 * sorting is enabled, their order. Changes stay local until Save sends them to the server; leaving
 * with unsaved changes asks first (showAfterActionDialog).
 */
public class ChannelEditFragment extends BaseMaxWidthFragment {

    private static final String KEY_TYPE = "channel_type";
    // Save pressed on this page: nothing to go on with afterwards.
    private static final int NO_ACTION = -2;

    private ChannelType type;
    /**
     * The working list in display order; ChannelAdapter is built over this same list, so moves and
     * reloads change what the ListView shows.
     */
    private final List<Channel> channels = new ArrayList<>();
    private final Set<Integer> favorites = new HashSet<>();
    private final Set<Integer> skipped = new HashSet<>();
    /**
     * Snapshots taken by loadChannels; hasPendingChanges compares the working state with these.
     */
    private List<Integer> savedOrder = new ArrayList<>();
    private Set<Integer> savedFavorites = new HashSet<>();
    private Set<Integer> savedSkipped = new HashSet<>();

    private LinearLayout container;
    private ChannelAdapter adapter;
    private SaveTask saveTask;

    public static ChannelEditFragment newInstance(ChannelType type) {
        ChannelEditFragment fragment = new ChannelEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (ChannelType) requireArguments().getSerializable(KEY_TYPE);
        loadChannels();
        if (channels.isEmpty()) {
            // Only the channel lists fill the store: fetch it when none of them has been opened yet.
            saveTask = new SaveTask(this, type, null, null, null, null, NO_ACTION);
            saveTask.execute();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);

        Button save = new Button(requireContext());
        save.setText(R.string.Save);
        // With NO_ACTION, proceed returns at once after saving, so the user stays on this page.
        save.setOnClickListener(v -> save(null, NO_ACTION));
        container.addView(save);

        ListView list = new ListView(requireContext());
        adapter = new ChannelAdapter();
        list.setAdapter(adapter);
        container.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        applyMaxWidthOnPreDraw(container);
        return container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving after the view is gone skip the adapter; the adapter
        // calls are guarded by null checks.
        container = null;
        adapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText(getTitle(), null);
    }

    @Override
    public void setupContent(int action, Bundle bundle) {
        // A reload is skipped while there are unsaved edits, so refreshing the page does not throw
        // them away.
        if (!hasPendingChanges()) {
            loadChannels();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(type == ChannelType.RADIO ? R.string.RadioChannels : R.string.TvChannels);
    }

    @Override
    protected View getMaxWidthView() {
        return container;
    }

    /**
     * True when the order, favourites or skipped channels differ from what the server has.
     */
    public boolean hasPendingChanges() {
        // The order is compared as a list, so moving a channel down and back up again leaves no
        // pending change. The sets compare by content only.
        return !currentOrder().equals(savedOrder) || !favorites.equals(savedFavorites) || !skipped.equals(savedSkipped);
    }

    /**
     * Asks whether to save or drop the unsaved changes, then goes on with what was interrupted: a
     * click on the settings list row at position (onItemClick of the caller, or of the settings
     * screen hosting this page, with id -1, which moves the position on by one), or else going
     * back.
     */
    public void showAfterActionDialog(Fragment caller, int position) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.UnsavedChanges)
                .setPositiveButton(R.string.Save, (dialog, which) -> save(caller, position))
                .setNegativeButton(R.string.Discard, (dialog, which) -> {
                    // Discard reloads from the store, which makes the working state equal to the
                    // snapshots before the interrupted action goes on.
                    loadChannels();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    proceed(caller, position);
                })
                .setNeutralButton(R.string.Cancel, null)
                .show();
    }

    private void proceed(Fragment caller, int position) {
        // NO_ACTION stops here.
        if (position == NO_ACTION) {
            return;
        }
        // The settings screen hosting this page takes the click when the caller is not the list.
        Fragment list = caller instanceof AdapterView.OnItemClickListener ? caller : getParentFragment();
        // When a listener is found and the position is not negative, it gets position - 1 with id
        // -1; position 3, for example, becomes onItemClick(null, null, 2, -1). Any other negative
        // position, or no listener at all, leads to a back press instead.
        if (list instanceof AdapterView.OnItemClickListener && position >= 0) {
            ((AdapterView.OnItemClickListener) list).onItemClick(null, null, position - 1, -1);
        } else if (getActivity() != null) {
            requireActivity().onBackPressed();
        }
    }

    private void loadChannels() {
        channels.clear();
        favorites.clear();
        skipped.clear();
        // A null source leaves the list empty; then hasPendingChanges is false until the store has
        // channels.
        List<Channel> source = type == ChannelType.RADIO ? RadioChannelStore.getChannels() : ChannelRepository.getChannels();
        if (source != null) {
            channels.addAll(source);
        }
        for (Channel channel : channels) {
            if (channel.isFavorite()) {
                favorites.add(channel.getId());
            }
            if (channel.isSkipped()) {
                skipped.add(channel.getId());
            }
        }
        // The snapshots are copies taken after the working state was filled, so a page that was
        // just loaded counts as saved.
        savedOrder = currentOrder();
        savedFavorites = new HashSet<>(favorites);
        savedSkipped = new HashSet<>(skipped);
    }

    private List<Integer> currentOrder() {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels) {
            ids.add(channel.getId());
        }
        return ids;
    }

    private void save(Fragment caller, int position) {
        // With nothing to send, the interrupted action goes on at once and no request is made.
        if (!hasPendingChanges()) {
            proceed(caller, position);
            return;
        }
        // A second Save is ignored while the running task still reports itself active.
        if (saveTask != null && saveTask.isActive()) {
            return;
        }
        boolean orderChanged = !currentOrder().equals(savedOrder);
        // A part that is unchanged is passed as null, so SaveTask leaves it out; changed sets are
        // copied into lists for the request.
        saveTask = new SaveTask(this, type, orderChanged ? currentOrder() : null,
                favorites.equals(savedFavorites) ? null : new ArrayList<>(favorites),
                skipped.equals(savedSkipped) ? null : new ArrayList<>(skipped), caller, position);
        saveTask.execute();
    }

    private void move(int position, int offset) {
        // Removes the channel and inserts it at target: position 2 with offset -1 puts it at index
        // 1. An up press on the top row gives target -1 and is ignored, as is a down press on the
        // last row.
        int target = position + offset;
        if (target >= 0 && target < channels.size()) {
            channels.add(target, channels.remove(position));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row per channel: its name, the favourite and skip switches and, with sorting, move
     * buttons.
     */
    private class ChannelAdapter extends ArrayAdapter<Channel> {

        ChannelAdapter() {
            // The resource id is 0 because getView builds each row in code; the count follows the
            // shared channels list.
            super(requireContext(), 0, channels);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Channel channel = channels.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
            row.setPadding(padding, 0, padding, 0);

            TextView name = new TextView(getContext());
            name.setText(channel.getName(true));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // The checkboxes write straight into the working sets, which is how hasPendingChanges
            // sees a toggle.
            row.addView(toggle(R.string.Favorites, favorites, channel.getId()));
            row.addView(toggle(R.string.Skip, skipped, channel.getId()));

            if (AppConfig.isChannelSortEnabled()) {
                ImageButton up = new ImageButton(getContext());
                up.setImageResource(android.R.drawable.arrow_up_float);
                // Each row is rebuilt on every getView call, so after move notifies the adapter,
                // the captured position matches the row again.
                up.setOnClickListener(v -> move(position, -1));
                row.addView(up);
                ImageButton down = new ImageButton(getContext());
                down.setImageResource(android.R.drawable.arrow_down_float);
                down.setOnClickListener(v -> move(position, 1));
                row.addView(down);
            }
            return row;
        }

        private CheckBox toggle(int label, Set<Integer> set, int channelId) {
            CheckBox box = new CheckBox(getContext());
            box.setText(label);
            // The box is checked from the set before its listener is added, so setting the first
            // state does not change the set.
            box.setChecked(set.contains(channelId));
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    set.add(channelId);
                } else {
                    set.remove(channelId);
                }
            });
            return box;
        }
    }

    /**
     * Sends what changed (null lists are left alone; with none, it only loads), then reloads the
     * channels so the local stores show the server's state.
     */
    private static class SaveTask extends AsyncTask<Void, ApiResponse> {

        /**
         * Weak references let the fragment and its caller be collected while a request is still
         * running; onPostExecute then finds null and stops.
         */
        private final WeakReference<ChannelEditFragment> fragmentRef;
        private final ChannelType type;
        private final List<Integer> order;
        private final List<Integer> favorites;
        private final List<Integer> skipped;
        private final WeakReference<Fragment> callerRef;
        private final int position;

        SaveTask(ChannelEditFragment fragment, ChannelType type, List<Integer> order, List<Integer> favorites,
                 List<Integer> skipped, Fragment caller, int position) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.type = type;
            this.order = order;
            this.favorites = favorites;
            this.skipped = skipped;
            this.callerRef = new WeakReference<>(caller);
            this.position = position;
        }

        @Override
        public ApiResponse doInBackground(Void... params) {
            ApiResponse response;
            // The parts are sent in a fixed order: order, then favourites, then skipped. The first
            // response with a non-zero error type is returned, and the requests after it are not
            // sent.
            if (order != null && (response = ApiClient.setChannelsOrder(type, order)).getErrorType() != 0) {
                return response;
            }
            if (favorites != null && (response = ApiClient.setFavoriteChannels(type, favorites)).getErrorType() != 0) {
                return response;
            }
            if (skipped != null && (response = ApiClient.setSkippedChannels(type, skipped)).getErrorType() != 0) {
                return response;
            }
            // Runs after every part that was sent succeeded, and also when nothing was sent, which
            // is how the fetch from onCreate works.
            return ApiClient.getAllChannels(type, 0L);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            ChannelEditFragment fragment = fragmentRef.get();
            // The result is dropped when the fragment is gone or detached, so no reload or
            // navigation happens.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            if (response.getErrorType() == 0) {
                // The toast only appears when something was sent, so the first fetch from onCreate
                // stays silent.
                if (order != null || favorites != null || skipped != null) {
                    ToastManager.getInstance().show(R.string.Saved, 0);
                }
                // Reloading takes new snapshots, which clears the pending changes before proceed
                // runs.
                fragment.loadChannels();
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.proceed(callerRef.get(), position);
            } else {
                // On an error the edits stay in place and still count as pending, and the
                // interrupted action does not go on.
                MessageDialog.showApiError(fragment.getParentFragmentManager(), response);
            }
        }
    }
}
