package epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.BaseFragment;
import app.PopupActivity;
import app.channels.GroupSelector;
import app.channels.SelectorRequest;
import app.data.DayItem;
import app.data.DayPickerDialog;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.CacheManager;
import app.settings.UserSession;
import app.settings.AccountUtils;
import app.settings.ChannelRepository;
import app.util.CalendarUtil;
import app.util.DateFormatter;
import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;
import app.util.Logger;
import app.util.ToastManager;
import app.util.ToolbarTinter;
import app.util.ViewUtils;

import asynctask.AsyncTask;

import dialogs.MessageDialog;
import dialogs.PickerDialog;

import events.RestrictedEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Category;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Timeline fragment with an EPG grid.
 */
public class EpgTimelineFragment extends BaseFragment implements GroupSelector.Listener, PickerDialog.PickerListener {
    public static final String TAG = "di.c";

    /**
     * Describes a single asynchronous task to load EPG information.
     */
    private class LoadEpgTask extends AsyncTask<Void, ApiResponse> {
        /**
         * The collection of positions to load.
         */
        ArrayList<EpgPosition> positions = new ArrayList<>();

        @Override
        public ApiResponse doInBackground(Void... params) {
            // Drains every pending position under the same lock that addPositions uses, so
            // positions added from now on go to the next task. The copy in positions is kept so a
            // failed request can put them back.
            synchronized(pendingPositions) {
                Enumeration<EpgPosition> enumeration = pendingPositions.elements();
                while(enumeration.hasMoreElements()) {
                    positions.add(enumeration.nextElement());
                }
                pendingPositions.clear();
            }
            // The request covers everything drained above; positions queued meanwhile wait in
            // pendingPositions.
            return ApiClient.getEpg(positions, 0);
        }

        @Override
        public void onPostExecute(ApiResponse result) {
            // The finished task no longer blocks addPositions from starting a new one.
            loadTask = null;
            // Make sure we have a result.
            if (result == null) {
                return;
            }
            
            // Make sure we have no errors.
            if (result.getErrorType() == 0) {
                // Refresh the timeline view with the new data
                timelineView.invalidate();
                // Clearing the task lets addPositions start a new one once more positions arrive.
                loadTask = null;

                // Check if we need to start another task
                if (!pendingPositions.isEmpty()) {
                    // Positions that were queued while this task ran are loaded by a fresh task
                    // rather than waiting for the next addPositions call.
                    setupContent(0, null);
                }
            } else {
                // Put the failed positions back so they are requested again
                if (!UserSession.isLoggingOut() && AccountUtils.isLoggedIn()) {
                    synchronized(pendingPositions) {
                        for (EpgPosition position : positions) {
                            // One position may cover several channels, so each of its channel ids
                            // is queued again.
                            for (Integer id : position.getChannelIds()) {
                                if (pendingPositions.containsKey(id)) {
                                    // If the channel was queued again while the task ran, that
                                    // entry is widened to cover both time ranges rather than
                                    // replaced.
                                    pendingPositions.get(id).modifyToMax(
                                        position.getStart(), position.getEnd());
                                } else {
                                    // The same position object is stored under each of its channel
                                    // ids that has no entry.
                                    pendingPositions.put(id, position);
                                }
                            }
                        }
                    }

                    // Inform the user what happened
                    if (getActivity() != null && getActivity() instanceof PopupActivity 
                            && ((PopupActivity)getActivity()).isResumed() && isAdded()) {
                        // Showing the dialog can still throw IllegalStateException after the host
                        // has saved its state; the error is logged instead of crashing.
                        try {
                            MessageDialog.showFragmentError(getParentFragmentManager(), EpgTimelineFragment.this, result);
                        } catch (IllegalStateException e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives favorites updates and reloads the favorites group when it is
     * shown.
     */
    private class FavoritesReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // Group -2 is Favorites, as mapped in parseGroupId; other groups ignore favorites
            // changes.
            if (selectedGroup == -2) {
                setGroup(-2, null,
                         new LinkedHashSet<>(ChannelRepository.getChannelIds("EXTRA_CATEGORY_FAVORITES", -1)));
            }
        }
    }

    /**
     * The current load task (if any)
     */
    private LoadEpgTask loadTask = null;

    /**
     * The currently set group.
     */
    private int selectedGroup;
    
    /**
     * The currently selected day offset. Lets it default to zero, the current
     * day.
     */
    private int dayOffset = 0;
    
    /**
     * The last reported day offset.
     */
    private int lastReportedDay = Integer.MIN_VALUE;
    
    /**
     * Hold a list of channel ids for the current group.
     */
    private final ArrayList<Integer> channelIds = new ArrayList<>();
    
    /**
     * The handler to post the scrolling animation.
     */
    private final Handler handler = new Handler();
    
    /**
     * Real time receiver for favorites updates
     */
    private final FavoritesReceiver favoritesReceiver = new FavoritesReceiver();
    
    /**
     * Hold a list of pending positions.
     */
    private final Hashtable<Integer, EpgPosition> pendingPositions = new Hashtable<>();
    
    /**
     * The timeline view.
     */
    private TimelineView timelineView;

    /**
     * The menu item showing the current date.
     */
    private MenuItem currentDateItem;

    /**
     * The menu item for the previous day.
     */
    private MenuItem previousDayItem;

    /**
     * The menu item for the next day.
     */
    private MenuItem nextDayItem;
    
    /**
     * Remaining time, in milliseconds, during which the timeline keeps being
     * redrawn.
     */
    private int scrollDelta;
    
    /**
     * Makes a click on the item's action view perform the item's menu action.
     * @param menu The menu holding the item
     * @param item The menu item shown in the action bar
     */
    private void bindItemClick(final Menu menu, final MenuItem item) {
        // A custom action view takes the click itself, so the click is routed back through the
        // menu to reach onMenuItemSelected.
        item.getActionView().setOnClickListener(v -> performMenuAction(menu, item, v));
    }

    /**
     * Makes a long click on the item's action view open the day picker.
     * @param item The menu item shown in the action bar
     * @param direction The direction of the button, either <code>-1</code>
     *            for the "Previous Day" button, <code>0</code> for the
     *            "Select Day" option and <code>1</code> for the "Next Day"
     *            button.
     */
    private void bindItemLongClick(MenuItem item, final int direction) {
        // A long click on any of the three day items opens the day picker, with the direction
        // telling which item was pressed.
        item.getActionView().setOnLongClickListener(v -> onTimelineLongClick(item, direction, v));
    }
    
    /**
     * Performs the menu action of the given item.
     * @param menu The menu holding the item
     * @param item The menu item
     * @param view The clicked view
     */
    private static void performMenuAction(Menu menu, MenuItem item, View view) {
        menu.performIdentifierAction(item.getItemId(), 0);
    }

    /**
     * Returns the timestamp of the last selectable day.
     */
    private long getEndTimestamp() {
        // Start of the day AppConfig.getFutureDays() days ahead; with 7 future days this is the
        // start of the day a week from today.
        return CalendarUtil.getDayStart(AppConfig.getFutureDays());
    }

    /**
     * Returns the timestamp of the first selectable day.
     */
    private long getStartTimestamp() {
        // Start of the day AppConfig.getPastDays() days back; the picker cannot go before it.
        return CalendarUtil.getDayStart(-AppConfig.getPastDays());
    }

    /**
     * Handles a long click on one of the day navigation items by opening the
     * day picker.
     * 
     * @param item The menu item clicked
     * @param direction The direction of the item
     * @param view The view selected
     */
    private boolean onTimelineLongClick(MenuItem item, int direction, View view) {
        // A disabled item opens no picker but still consumes the long click.
        if (item.isEnabled()) {
            DayPickerDialog.showFromFragment(EpgTimelineFragment.this, direction,  
                getStartTimestamp(), timelineView.getCurrentTimestamp(), getEndTimestamp());
        }
        // Returning true stops the long click from also firing a normal click.
        return true;
    }
    
    /* Creates a new instance of this fragment */
    public static EpgTimelineFragment newInstance() {
        return new EpgTimelineFragment();
    }
    
    /**
     * Sets custom action views on the timeline menu items and binds their
     * listeners.
     * @param menu The menu to populate.
     */
    private void setupToolbarItems(final Menu menu) {
        // Custom views for the actions
        currentDateItem.setActionView(R.layout.timeline_current_date);
        previousDayItem.setActionView(R.layout.menu_button_previous);
        nextDayItem.setActionView(R.layout.menu_button_next);
        
        // Bind the items to click listeners
        bindItemClick(menu, previousDayItem);
        bindItemClick(menu, currentDateItem);
        bindItemClick(menu, nextDayItem);
        
        // Bind each item to long click listener 
        bindItemLongClick(previousDayItem, -1);
        bindItemLongClick(currentDateItem, 0);
        bindItemLongClick(nextDayItem, 1);
        
        // Set the text value of the current date
        TextView dateView = (TextView)currentDateItem.getActionView()
                .findViewById(R.id.timeline_current_date_text);
        // The date badge shows today's day of the month, not the selected day.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        dateView.setText(DateFormatter.format(requireContext(), "d", now.getTimeInMillis()));
        
        refreshTimeline();
    }
    
    /**
     * Updates the day navigation items and the toolbar titles for the
     * selected day, and reports a newly selected day.
     */
    private void refreshTimeline() {
        long timestamp = CalendarUtil.getDayTimestamp(dayOffset);
        
        // Update the day navigation items
        ViewUtils.setMenuItemState(previousDayItem, dayOffset > - AppConfig.getPastDays());
        ViewUtils.setMenuItemState(nextDayItem, dayOffset < AppConfig.getFutureDays());
        ToolbarTinter.styleToolbar(requireActivity(), getToolbar(), 
                !ViewUtils.isTablet(requireContext()));
        
        previousDayItem.setEnabled(dayOffset > -AppConfig.getPastDays());
        nextDayItem.setEnabled(dayOffset < AppConfig.getFutureDays());
        
        // Update the current date
        if (isAdded()) {
            setTitleText(
                    DateTimeFormatUtil.formatDate(requireContext(), timestamp, true, false),
                    DateTimeFormatUtil.formatDateDetails(requireContext(), timestamp));
        }

        // Track a view event when a new day is selected
        if (lastReportedDay != dayOffset) {
            lastReportedDay = dayOffset;
            App.trackEvent(
                R.string.GaCategoryEpgView, R.string.GaActionTimeline, dayOffset);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is kept across view recreation; onCreateView reuses timelineView.
        retainView = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The timeline view is created once and reused each time the view is recreated.
        if (timelineView == null) {
            timelineView = new TimelineView(getContext(), null, 0, this);
        } else {
            // End a pending transition on the previous parent
            ViewGroup parent = (ViewGroup) timelineView.getParent();
            if (parent != null) {
                // A view still running a removal transition keeps its old parent; ending the
                // transition detaches it so it can be returned and added again.
                parent.endViewTransition(timelineView);
            }
        }
        return timelineView;
    }

    @Override
    public void onToolbarReady(Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        // Add custom menu options here
        final Menu menu = toolbar.getMenu();
        // Clearing first keeps items from being duplicated when the toolbar is set up again.
        menu.clear();
        toolbar.inflateMenu(R.menu.options_timeline);
        
        // Bind current Date button
        currentDateItem = menu.findItem(R.id.option_timeline_current_date);
        String longTime = DurationFormatter.format(currentDateItem.getTitle().toString());
        currentDateItem.setTitle(longTime);
        
        // Other elements
        previousDayItem = menu.findItem(R.id.option_timeline_previous);
        nextDayItem = menu.findItem(R.id.option_timeline_next);
    }
    
    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(favoritesReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_timeline_current_date) {
            Calendar today = Calendar.getInstance();
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(timelineView.getCurrentTimestamp());
            // The day difference is added to dayOffset, so the date shown follows the day that
            // contains now.
            long days = CalendarUtil.daysBetween(today, current);
            
            int oldDay = lastReportedDay;
            // Setting lastReportedDay to the new offset before the refresh keeps refreshTimeline
            // from tracking this change. Restoring it afterwards means a later refresh of this day
            // is still reported.
            lastReportedDay = dayOffset = (int) (dayOffset + days);
            refreshTimeline();
            lastReportedDay = oldDay;
            
            timelineView.scrollToNow();
            
            // Show a short toast
            ToastManager.getInstance().show(DurationFormatter.format(
                currentDateItem.getTitle().toString()), Toast.LENGTH_SHORT);
            return true;
        }
        
        // Previous day option selected
        if (item.getItemId() == R.id.option_timeline_previous) {
            // The bound is checked again so dayOffset never goes below -AppConfig.getPastDays().
            if (dayOffset > -AppConfig.getPastDays()) {
                previousDayItem.setEnabled(true);
                int oldDay = lastReportedDay;
                lastReportedDay = --dayOffset;
                refreshTimeline();
                lastReportedDay = oldDay;
                
                timelineView.scrollToPreviousDay();
                long timestamp = CalendarUtil.getDayTimestamp(dayOffset);
                
                // Show a short toast
                ToastManager.getInstance().show(DateTimeFormatUtil
                    .formatDate(requireContext(), timestamp, true, false).toString(),
                        Toast.LENGTH_SHORT);
            }
            return true;
        }
        
        // Next day option selected
        if (item.getItemId() == R.id.option_timeline_next) {
            // The bound is checked again so dayOffset never goes above AppConfig.getFutureDays().
            if (dayOffset < AppConfig.getFutureDays()) {
                nextDayItem.setEnabled(true);
                int oldDay = lastReportedDay;
                lastReportedDay = ++dayOffset;
                refreshTimeline();
                lastReportedDay = oldDay;
                
                timelineView.scrollToNextDay();
                long timestamp = CalendarUtil.getDayTimestamp(dayOffset);
                
                // Show a short toast
                ToastManager.getInstance().show(DateTimeFormatUtil
                    .formatDate(requireContext(), timestamp, true, false).toString(),
                        Toast.LENGTH_SHORT);
            }
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);
        setupToolbarItems(menu);
    }

    @Override
    public void setupContent(int request, Bundle args) {
        // Request 0 loads the pending EPG positions
        if (request == 0) {
            // Check if we should stop a busy task
            if (loadTask != null && loadTask.isActive()) {
                loadTask.cancel();
            }
            
            // Create a new AsyncTask
            loadTask = new LoadEpgTask();
            loadTask.execute(getLifecycleScope());
        } else if (channelIds.isEmpty()) {
            setGroup(selectedGroup, null, null);
        }
    }

    /**
     * Called when a day is selected from the calendar dialog.
     * 
     * @param item The DayItem selected.
     * @param requestCode The request code associated.
     */
    @Override
    public void onItemAction(Object item, int requestCode) {
        if (item instanceof DayItem) {
            DayItem dayItem = (DayItem) item;
            setDayTime(dayItem.getDayType(), dayItem.getTimestamp());
        }
    }
    /**
     * Parses the group id from a group string. The group string can be some
     * abstract value (for example 'All Channels' or 'Favorites') or a specific
     * category name (genre or language).
     * 
     * @param group The group to parse.
     * @return The group id from the group string, or -4 (all channels) if no
     *         group id can be determined from the group string.
     */
    private int parseGroupId(String group) {
        // Check if we have an abstract group
        if (group == null || group.equals(getString(R.string.All))) {
            return -4;
        } else if (group.equals(getString(R.string.Favorites))) {
            return -2;
        } else if (group.equals("HD")) {
            return -1;
        } else if (group.equals("4K")) {
            return -6;
        } else if (group.equals(getString(R.string.PlayableChannels))) {
            return -3;
        }
        
        // If we get to this point, the group must describe a specific genre or
        // language.
        int genreOrLanguageId = ChannelRepository.getGenreIndex(group);
        if (genreOrLanguageId == -1) {
            genreOrLanguageId = ChannelRepository.getLanguageIndex(group);
            if (genreOrLanguageId != -1) {
                // Languages are offset by the genre count so their ids never clash with genre ids.
                return ChannelRepository.getGenreCount() + genreOrLanguageId;
            }
        } else {
            return genreOrLanguageId;
        }
        return -4;
    }
    
    @Override
    public void setGroup(int id, Category category, HashSet<Integer> channelIds) {
        // A non-null channelIds set is used as given, even when empty; only null makes the group's
        // channels come from ChannelRepository.
        this.selectedGroup = id;
        this.channelIds.clear();
        
        // Prepare the timeline group
        String timelineGroup = null;
        
        // Add the channel ids for this group
        
        if (ChannelRepository.isEpgUnavailable()) {
            ((PopupActivity) requireActivity()).onPopupResult(1, null);
        } else {
            if (channelIds != null) {
                this.channelIds.addAll(channelIds);
            }
            
            // Special groups have negative ids; genres and then languages
            // follow from 0
            switch (selectedGroup) {
            case -8:
                timelineGroup = getString(R.string.Pvr);
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getPvrChannelIds());
                }
                break;
            case -7:
                timelineGroup = getString(R.string.PltvTitle);
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getPltvChannelIds());
                }
                break;
            case -6:
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.get4kChannelIds());
                }
                timelineGroup = "4K";
                break;
            case -5:
            case -4:
                timelineGroup = getString(R.string.All);
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getAllChannelIds());
                }
                break;
            case -2:
                timelineGroup = getString(R.string.Favorites);
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getFavoriteChannelIds());
                }
                break;
            case -1:
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getHdChannelIds());
                }
                timelineGroup = "HD";
                break;
            case -3:
                timelineGroup = getString(R.string.PlayableChannels);
                if (channelIds == null) {
                    this.channelIds.addAll(ChannelRepository.getPlayableChannelIds());
                }
                break;
            default:
                if (selectedGroup < ChannelRepository.getGenreCount()) {
                    timelineGroup = ChannelRepository.getGenre(selectedGroup).getName();
                    if (channelIds == null) {
                        this.channelIds.addAll(ChannelRepository.getChannelIds(
                            "EXTRA_CATEGORY_GENRES", 
                                ChannelRepository.getGenre(selectedGroup).getId()));
                    }
                } else {
                    // Ids at or above the genre count select a language; the category argument is
                    // replaced by that language.
                    category = ChannelRepository.getLanguage(selectedGroup - ChannelRepository.getGenreCount());
                    timelineGroup = category.getName();
                    if (channelIds == null) {
                        this.channelIds.addAll(ChannelRepository.getChannelIds(
                            "EXTRA_CATEGORY_LANGUAGES", category.getId()));
                    }
                }
            }
        }
        
        refreshTimeline();
        // The view gets the field list; the channelIds parameter shadows it here.
        timelineView.setChannels(this.channelIds);
        
        // Save the new state
        
        AppSettings.setSelectedTimelineGroup(timelineGroup);
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // Analytics
        App.trackScreenName(getString(R.string.GaEpgTimeline));

        // Removing pending callbacks first keeps two redraw loops from running at once.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 0);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only dayOffset is read back, in onViewCreated; the group is restored from AppSettings
        // instead.
        outState.putInt("current_day_tag", dayOffset);
        outState.putInt("tv.perception.android.EXTRA_SELECTED_GROUP", selectedGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            dayOffset = savedInstanceState.getInt("current_day_tag");
        }

        // Restore the saved group
        setGroup(parseGroupId(AppSettings.getSelectedTimelineGroup()), null, null);

        // Listen for favorites updates
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_channel_favorites");
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(favoritesReceiver, filter);
    }

    /**
     * Adds a collection of channel positions to the current set of pending
     * positions to load.
     * 
     * @param channelIds The collection of channel ids for which we need to
     *            retrieve information.
     * @param start The start time in which we need information.
     * @param end The end time in which we need information.
     */
    public void addPositions(Iterable<Integer> channelIds, long start, long end) {
        // The same lock is taken by LoadEpgTask while it drains the table on its background
        // thread.
        synchronized(pendingPositions) {
            for (Integer channelId : channelIds) {
                if (pendingPositions.containsKey(channelId)) {
                    // A channel already queued has its range widened to cover both ranges, so each
                    // channel has at most one pending entry.
                    pendingPositions.get(channelId).modifyToMax(start, end);
                } else {
                    pendingPositions.put(channelId,
                        new EpgPosition(channelId, start, end));
                }
            }
        }
        
        // Check if we need to initialize a task
        if (loadTask == null && !pendingPositions.isEmpty()) {
            setupContent(0, null);
        }
    }
    
    /**
     * Redraws the timeline every 50 ms while time is left, then every second
     * while the activity is resumed.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            timelineView.invalidate();
            if (scrollDelta > 0) {
                // Example: startScrollTo(300) redraws every 50 ms until the counter reaches 0
                // after 300 ms, then falls back to once a second.
                scrollDelta -= 50;
                handler.postDelayed(this, 50);
            } else if (!(getActivity() == null || !(
                ((PopupActivity) getActivity()).isResumed())) ) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    
    /**
     * Starts the auto-scroll redrawing for the timeline.
     * 
     * @param width The time, in milliseconds, to keep redrawing.
     */
    public void startScrollTo(int width) {
        scrollDelta = width;
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 0);
    }
    
    /**
     * Redraws the timeline when a restriction event is received.
     * 
     * @param event The event that was broadcasted.
     */
    @Subscribe
    public void onRestrictedEvent(RestrictedEvent event) {
        if (event != null && timelineView != null) {
            timelineView.invalidate();
        }
    }

    /**
     * Returns the currently selected group.
     * 
     * @return The currently selected group.
     */
    public int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Opens a specific channel in the Epg viewer.
     * 
     * @param channelId The id of the channel to open.
     */
    public void openChannel(int channelId) {
        if (isAdded()) {
            // The viewer opens on the selected day offset, not on the day now visible in the
            // timeline.
            EpgViewer.start(requireActivity(), channelId, dayOffset);
        }
    }

    /**
     * Moves the timeline to a selected time.
     * 
     * @param type <code>0</code> to move to the given time directly;
     *            otherwise only the date is taken and the current time of day
     *            is kept.
     * @param date The date selected.
     */
    public void setDayTime(int type, long date) {
        if (type == 0) {
            // Type 0 jumps to the exact timestamp given.
            timelineView.scrollToTime(date);
        } else {
            // Filter the time of request
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(timelineView.getCurrentTimestamp());
            
            // Set the new date
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(date);
            
            // Update the timestamp
            then.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            then.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            then.set(Calendar.SECOND, time.get(Calendar.SECOND));
            
            // Update the timeline view
            timelineView.scrollToTime(then.getTimeInMillis());
        }
    }

    /**
     * Opens a specific program in the Epg viewer.
     * 
     * @param channelId The id of the channel the program belongs to.
     * @param programId The program value passed on to the cache lookup.
     */
    public void openProgram(int channelId, long programId) {
        if (isAdded()) {
            EpgViewer.startEpg(requireActivity(), CacheManager.findProgram(
                channelId, programId));
        }
    }

    /**
     * Selects the day of the given date in the timeline.
     * 
     * @param date The date to select.
     */
    public void selectDay(long date) {
        int newDay = CalendarUtil.getDayOffset(date);
        // The toolbar is refreshed only when the day changes.
        if (newDay != dayOffset) {
            dayOffset = newDay;
            refreshTimeline();
        }
    }

    /**
     * Opens the selector for choosing a channel group.
     */
    public void openGroupSelector() {
        GroupSelector.show(getParentFragmentManager(), this, SelectorRequest.RequestType.SELECT_TV_GROUP);
    }


}
