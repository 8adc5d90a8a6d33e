/*
 * Shows one channel's programme guide as a vertical list of programmes, with an optional day list
 * beside it, and loads more days as the user scrolls or picks a date. The static start methods
 * open the screen with either a channel id and day offset, or a programme passed through the App
 * bundle bus. onCreate then either restores a saved Bundle from that bus or starts an EpgLoadTask
 * through loadEpgData. The task fetches a period from ApiClient, fills gaps with placeholder
 * programmes and, on the UI thread, merges day headers, programmes and Boolean spacers into the
 * adapter. Scroll callbacks follow the programme at the list's centre, update currentDay and
 * currentCenter, refresh the header and day list, and request the next or previous day. Only one
 * load task runs at a time, and requests that arrive while it is active are dropped.
 */
package tv.perception.android.epg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ListViewCompat;
import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsEvent;

import base.BaseActivity;
import base.ShareTarget;

import org.greenrobot.eventbus.Subscribe;

import app.ui.binding.RecordingEpgBinding;

import app.data.DayItem;
import app.data.DayPickerDialog;

import dialogs.MessageDialog;
import dialogs.PickerDialog;

import events.RestrictedEvent;

import items.ContentItem;

import app.mycontent.MyContentManager;

import app.PopupActivity;

import search.SearchTracker;

import app.settings.AppConfig;
import app.settings.CacheManager;
import app.settings.ChannelRepository;

import asynctask.AsyncTask;

import types.CategoryType;
import types.ContentType;

import app.util.AnimationUtils;
import app.util.CalendarUtil;
import app.util.DateTimeFormatUtil;
import app.util.Logger;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import epg.widgets.EpgDateAdapter;
import epg.widgets.EpgExpandAnimator;
import epg.widgets.EpgListHost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContent;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.model.Promotion;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.ContentCategoryResponse;
import tv.perception.android.net.EpgResponse;
import tv.perception.android.net.request.ContentRequest;
import tv.perception.android.player.PlayerController;

/**
 * Registered as the list's scroll listener, as the receiver of picker results through
 * onItemAction, and as the EpgListHost that rows query for the expanded programme and for sibling
 * row views.
 */
public class EpgViewer extends BaseActivity implements AbsListView.OnScrollListener, PickerDialog.PickerListener, EpgListHost {
private static final String TAG = "EpgViewer";
/**
 * Static, so every instance shares it. It holds the state from the previous onScrollStateChanged
 * call so the next call can tell when a fling starts or ends.
 */
public static int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
private EpgAdapter adapter;
private EpgDateAdapter dayAdapter;
private ListView epgList;
private ListView dayList;
/**
 * Day offset from today, where 0 is today and -1 is yesterday. Loads stay within
 * -AppConfig.getPastDays() and AppConfig.getFutureDays().
 */
private int channelId;
private int currentDay = 0;
/**
 * Day of the title last given a click listener in updateHeader, so the toolbar is searched only
 * when the day changes.
 */
private int currentDayStamp = 0;
/**
 * True while a fling that began from idle is running. onScroll skips day loading while it is set,
 * and a touch scroll clears it.
 */
private boolean userScrolling;
/**
 * Key of this screen's saved state in the App bundle bus. It is "EpgViewer-" followed by the
 * channel id or by the programme's bus key.
 */
private String cacheKey;
/**
 * Either the opened Epg or the Channel. It decides what the toolbar shares.
 */
private Object currentItem;
private Epg expandedEpg;
/**
 * Programme that was expanded when the screen was created. When a later load leaves a different
 * programme expanded, a search switch is tracked.
 */
private Epg openedEpg;
private ArrayList<Object> adapterDataDates;
/**
 * Millisecond timestamp of the programme nearest the list's vertical centre. shiftDay moves it in
 * whole days, which keeps the time of day.
 */
private long currentCenter = 0;
/**
 * Screen-space strip used to find the row at the list's centre. It is built on the first onScroll.
 */
private Rect centerRect;
private View fadeView;

/** Abstracting future, past limits and current center */
private long getFutureLimit() {
    // End of the last allowed day, AppConfig.getFutureDays() days from today. With getPastLimit it
    // bounds the day list and the date picker.
    return CalendarUtil.getEndOfDayOffset(AppConfig.getFutureDays());
}

private long getPastLimit() {
    return CalendarUtil.getStartOfDayOffset(-AppConfig.getPastDays());
}

private long getCurrentCenter() {
    return currentCenter;
}


/**
 * Jumps to the tapped day, then updates the day list selection without rebuilding it, scrolling it
 * smoothly.
 */
private void onDayItemClick(AdapterView<?> parent, View v, int position, long id) {
    DayItem dayItem = (DayItem) adapterDataDates.get(position);
    shiftDay(dayItem.getTimestamp());
    loadAdapterData(false, true);
}

/**
 * Consumes only drags, so the day list cannot be dragged, but taps still reach its item click
 * listener.
 */
private static boolean isMoveEvent(View v, MotionEvent event) {
    // Consume move events
    return (event.getAction() == MotionEvent.ACTION_MOVE);
}


/**
 * Widens the left column of the rows so the guide stays centred on wide screens. For example, with
 * space_list_big 16, max_width_epg 600 (usable width 568), a scaled width of 1000, time width 60
 * and space_list 8: space = (1000 - 568) / 2 = 216, the base width is 68, epgDetailsMargin =
 * max(16, 216 - 68) = 148, and the final width is 68 + 148 = 216.
 */
private void adjustLayoutWidths() {
    float screenWidth = ScreenUtils2.getWidthInfo(this, true).first;
    int marginSpace = getResources().getDimensionPixelSize(R.dimen.space_list_big);
    float actualScreenWidth = (int) getResources().getDimension(R.dimen.max_width_epg) - 2 * marginSpace;
    int maxFitting = (int) ScreenUtils2.getMaxFit(this, actualScreenWidth);
    int width = getResources().getDimensionPixelSize(R.dimen.epg_time_width)
            + getResources().getDimensionPixelSize(R.dimen.space_list);
    Integer epgDetailsMargin = null, weekDayWidth = null;
    // Side margins are computed only when the screen is wider than what fits. Otherwise the
    // adapter gets null margins and a fixed gap of marginSpace.
    if (screenWidth > maxFitting) {
        int space = (int) (ScreenUtils2.getScaledWidth(this, screenWidth) - actualScreenWidth) / 2;
        epgDetailsMargin = Math.max(marginSpace, space - width);
        // The weekday column never gets narrower than the day list's current width or marginSpace.
        weekDayWidth = Math.max(marginSpace, Math.max(dayList != null ? dayList.getWidth() : 0,
                space - getResources().getDimensionPixelSize(R.dimen.space_element)));
        width += epgDetailsMargin;
    } else {
        width += marginSpace;
    }
    if (adapter != null) {
        adapter.setWidths(width, epgDetailsMargin, weekDayWidth);
        adapter.notifyDataSetChanged();
    }
}

/**
 * Used instead of adjustLayoutWidths when the layout has no day list. It passes only the base gap
 * and no extra margins.
 */
private void resetListSpacing() {
    // reset margins
    int width = getResources().getDimensionPixelSize(R.dimen.space_list);
    if (adapter != null) {
        adapter.setWidths(width, null, null);
        adapter.notifyDataSetChanged();
    }
}

/**
 * Opens the screen for a channel at a day offset from today, with no reveal animation, callback or
 * promotion.
 */
public static void start(FragmentActivity activity, int channelId, final int daysFromToday) {
    startChannel(activity, channelId, daysFromToday, null, null, null);
}

public static void startWithView(final FragmentActivity activity, final int channelId,
                                       final int daysFromToday, final View view) {
    startChannel(activity, channelId, daysFromToday, view, null, null);
}

public static void startWithListener(final FragmentActivity activity, final int channelId,
                                     final int daysFromToday, final View view, final MessageDialog.DialogCallback listener) {
    startChannel(activity, channelId, daysFromToday, view, listener, null);
}

/**
 * Opens the EPG of the given {@link Channel}, or shows a confirmation dialog if the channel is restricted.
 */
public static void startChannel(final FragmentActivity activity, int channelId,
                                       final int daysFromToday, final View view, final MessageDialog.DialogCallback listener,
                                       final Promotion promotion) {
    // A channel missing from the repository is treated as unrestricted and opened directly.
    final Channel channel = ChannelRepository.getChannel(channelId);
    // Restricted channel needs confirmation first
    if (channel != null && channel.isRestricted()) {
        // A restricted channel does not start the activity here. The dialog gets the channel, the
        // day offset in a Bundle, and the caller's listener.
        final Bundle additionalInfo = new Bundle();
        additionalInfo.putInt("daysFromToday", daysFromToday);
        MessageDialog.showDialogWithCallback(activity.getSupportFragmentManager(), null, 501, null, null,
                channel, additionalInfo, listener);
    } else {
        // onCreate reads channelId and daysFromToday from these extras whenever no extra_epg is
        // present.
        final Intent intent = new Intent(activity, EpgViewer.class)
                .putExtra("channelId", channelId)
                .putExtra("daysFromToday", daysFromToday)
                .putExtra("popup_opened_from_popupable_tag", PopupActivity.isPopupShowing(activity))
                .putExtra("extra_promotion", promotion);

        // Starts with a reveal animation from the given view when makeRevealOptions returns
        // options, and with a plain start otherwise.
        ActivityOptionsCompat revealOptions = PopupActivity.makeRevealOptions(view);
        if (revealOptions != null) {
            ContextCompat.startActivity(activity, intent, revealOptions.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}

public static void startEpg(final FragmentActivity activity, final Epg epg) {
    startEpgWithListener(activity, epg, null, null);
}

public static void startEpgWithView(final FragmentActivity activity, final Epg epg, final View view) {
    startEpgWithListener(activity, epg, view, null);
}

public static void startEpgWithListener(final FragmentActivity activity, final Epg epg, final View view,
                                        final MessageDialog.DialogCallback listener) {
    startEpgFull(activity, epg, view, listener, null);
}

public static void startEpgFull(final FragmentActivity activity, final Epg epg, final View view,
                                final MessageDialog.DialogCallback listener, final Promotion promotion) {
    // A null programme opens nothing.
    if (epg == null)
        return;
    if (epg.isRestricted()) {
        MessageDialog.showDialogWithListener(activity.getSupportFragmentManager(), null,
                501, null, null, epg, listener);
    } else {
        // The Epg travels through the App bundle bus instead of the intent, and the intent carries
        // only the key. For channel 7 and start 1000, the key is "EpgViewer-7-1000". onCreate
        // reads this entry, and onDestroy removes it once the activity finishes.
        final String key = epg.getChannelId() + "-" + epg.getStart();
        final String cacheName = String.format("%s-%s", TAG, key);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("Epg", epg);
        App.getBundleBus().put(cacheName, bundle);
        final Intent intent = new Intent(activity, EpgViewer.class)
                .putExtra("extra_epg", cacheName)
                .putExtra("popup_opened_from_popupable_tag", PopupActivity.isPopupShowing(activity))
                .putExtra("extra_promotion", promotion);

        // The search source is set to CONTENT before opening. onDestroy resets it when finishing.
        SearchTracker.setSource(SearchTracker.Source.Kind.CONTENT);
        ActivityOptionsCompat revealOptions = PopupActivity.makeRevealOptions(view);
        if (revealOptions != null) {
            ContextCompat.startActivity(activity, intent, revealOptions.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}

public static void startPromotion(final FragmentActivity activity, final Promotion promotion, final View view) {
    // A promotion opens its channel at today's offset, with the promotion passed as an extra.
    startChannel(activity, promotion.getChannelId(), 0, view, null, promotion);
}

public static void startEpgWithPromotion(final FragmentActivity activity, final Epg epg,
                                         final Promotion promotion, final View view) {
    startEpgFull(activity, epg, view, null, promotion);
}

@Override
public void setItemListener(final AnalyticsEvent event) {
    App.trackPromotion(event, promotion);
}

@Override
public Epg getEpg() {
    return expandedEpg;
}

/**
 * Places the programme covering the timestamp one cell above the list's vertical centre. With a
 * 1000 px list and 100 px cells, offset = (1000 - 100) / 2 - 100 = 350. If the timestamp is not in
 * the adapter, nothing happens.
 */
private void scrollToTime(long timestamp) {
    final int position = adapter.indexOfTimestamp(timestamp);
    if (position != ListView.INVALID_POSITION) {
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.cell_height_epg_list);
        final int offset = (epgList.getHeight() - cellHeight) / 2 - cellHeight;
        epgList.setSelectionFromTop(position, offset);
    }
}

/**
 * Shifts the current day to the given timestamp.
 * Scrolls if the data is already loaded, otherwise requests the missing period.
 */
private void shiftDay(long timestamp) {
    long oldCurrentCenter = getCurrentCenter();
    // The sign comes from the comparison on the next line. For a target two days before the
    // centre, offset is -2, so currentDay drops by 2 and currentCenter drops by two days of
    // milliseconds.
    int difference = (int) CalendarUtil.getDayDifference(getCurrentCenter(), timestamp);
    int offset = difference * (timestamp < getCurrentCenter() ? -1 : 1);
    currentDay += offset;
    currentCenter += TimeUnit.DAYS.toMillis(offset);
    // Posts a rebuild of the day list 200 ms later, after the header and toolbar update.
    refreshData();
    // If day data is present, scroll
    int targetPos = adapter.indexOfTimestamp(timestamp);
    int centerPos = adapter.indexOfTimestamp(getCurrentCenter());
    if (targetPos != ListView.INVALID_POSITION && centerPos != ListView.INVALID_POSITION) {
        scrollToTime(getCurrentCenter());
    } else { // else, request data
        long daySegmentStart, daySegmentEnd;
        // Moving back requests from one day before the target's day to the start of the first
        // loaded day. Moving forward requests from the start of the day after the last loaded day to one day
        // past the target's day. The margins let the new and existing data meet.
        if (timestamp < oldCurrentCenter) {
            // move back
            daySegmentStart = CalendarUtil.getStartOfDay(timestamp) - TimeUnit.DAYS.toMillis(1);
            daySegmentEnd = CalendarUtil.getStartOfDay(adapter.getFirstTimestamp());
        } else {
            // move forward
            daySegmentStart = CalendarUtil.getStartOfDay(adapter.getLastTimestamp()) + TimeUnit.DAYS.toMillis(1);
            daySegmentEnd = CalendarUtil.getEndOfDay(timestamp) + TimeUnit.DAYS.toMillis(1);
        }

        // When the adapter is not empty, EpgLoadTask uses these explicit bounds instead of a day.
        // "day" stays at the Bundle default of 0, so it is not the suppressed value.
        Bundle bundle = new Bundle();
        bundle.putLong("from_timestamp", daySegmentStart);
        bundle.putLong("to_timestamp", daySegmentEnd);
        bundle.putLong("scrollToTime", timestamp);
        bundle.putBoolean("smoothScroll", true);
        loadEpgData(0, bundle);
    }
}

@Override
public void onItemCollapsed() {
    // Clearing it stops onResume from reloading the programme and makes getEpg return null.
    expandedEpg = null;
}

@Override
public EpgItemView getItemView(final int position) {
    EpgItemView epgListItemView = null;
    for (int i = 0; i < epgList.getChildCount(); i++) {
        final View view = epgList.getChildAt(i);
        if (view instanceof EpgItemView && ((EpgItemView) view).getPosition() == position) {
            epgListItemView = ((EpgItemView) view);
            break;
        }
    }
    return epgListItemView;
}

@Override
protected boolean shouldShowToolbar() {
    return true;
}

public boolean hasVisibleHeader() {
    return true;
}

@Override
public ListView getListView() {
    return epgList;
}

@Override
public void onItemAction(Object data, int action) {
    if (data instanceof DayItem) {
        DayItem dayItem = (DayItem) data;
        shiftDay(dayItem.getTimestamp());
        loadAdapterData(false, true);
    }
}

/**
 * Rebuilds the day list and jumps to the centre day without animation.
 */
private void reloadAndScroll() {
    loadAdapterData(true, false);
}

/**
 * Marks today as selected and the day holding currentCenter as current. When updateDays is false,
 * the existing day items are kept.
 */
private void loadAdapterData(boolean updateDays, boolean smoothScroll) {
    int currentCenterPos;
    // update list
    if (updateDays) {
        adapterDataDates = DayItem.buildDayList(this, 0, getPastLimit(), getFutureLimit());
        dayAdapter.setItems(adapterDataDates);
    }
    dayAdapter.setSelectedPosition(DayItem.indexOfToday(adapterDataDates));
    currentCenterPos = DayItem.indexOfTimestamp(dayAdapter.getItems(), getCurrentCenter());
    dayAdapter.setCurrentPosition(currentCenterPos);
    // Scroll to current position
    if (dayList != null) {
        // Scrolls only once the day list has a height. Otherwise it waits for the next layout
        // change and retries once with the same smoothScroll value, without rebuilding. With an
        // 800 px list and a 100 px very large cell, the day lands 300 px from the top, and the
        // animation lasts 200 ms or 0.
        if (currentCenterPos > -1 && dayList.getHeight() > 0) {
            final int offset = dayList.getHeight() / 2
                    - getResources().getDimensionPixelSize(R.dimen.cell_height_very_large);
            dayList.smoothScrollToPositionFromTop(currentCenterPos, offset, smoothScroll ? 200 : 0);
        } else {
            dayList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int ot, int ob) {
                    dayList.removeOnLayoutChangeListener(this);
                    loadAdapterData(false, smoothScroll);
                }
            });
        }
    }
}

private void updateHeader() {
    // The title follows the first visible row. When the adapter gives a non-positive timestamp
    // there, the header is left unchanged.
    long timestamp = adapter.getTimestampAt(epgList.getFirstVisiblePosition());
    if (timestamp > 0) {
        int dayStamp = CalendarUtil.getDayStamp(timestamp);
        String date = DateTimeFormatUtil.formatWeekdayDayMonth(this,
                CalendarUtil.getDayStartStamp(dayStamp)).toString();
        Channel channel = ChannelRepository.getChannel(channelId);
        setTitleText(date, channel != null ? channel.getNameMedium(true) : "");

        // The title view is found by matching its text to the date string, so tapping the date
        // opens the day picker. This runs only when the day changes.
        if (dayStamp != currentDayStamp) {
            currentDayStamp = dayStamp;
            if (toolbar != null) {
                // Attach the click listener to the title text view
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof TextView && ((TextView) child).getText().equals(date)) {
                        child.setOnClickListener(this::onToolbarClick);
                        break;
                    }
                }
            }
        }
    }
}

private void onToolbarClick(View v) {
    requestNowData();
}

private void requestNowData() {
    // The picker is bounded by the past and future limits and opened at the current centre.
    DayPickerDialog.showFromActivity(this, 0, getPastLimit(), getCurrentCenter(), getFutureLimit());
}

@Override
public void onContentReady() {
    super.onContentReady();
    // Resumes the postponed enter transition once the content is ready.
    androidx.core.app.ActivityCompat.startPostponedEnterTransition(this);
}

@Override
protected void onActivityResult(final int requestCode, final int resultCode,
                                final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only request code 101 with RESULT_OK plays the channel full screen, from the returned
    // POSITION extra or from 0 when there is none.
    if (requestCode == 101 && resultCode == RESULT_OK) {
        long extra = 0;
        if (intent != null && intent.getExtras() != null)
            extra = intent.getExtras().getLong("POSITION", 0L);
        PlayerController.playChannel(this, channelId, extra, null, true, PlayerController.PlayerMode.FULLSCREEN);
    }
}

@Override
public void onBackPressed() {
    // dismiss zoomed image if shown
    View background = getWindow().getDecorView().getRootView().findViewById(R.id.zoomed_image_background);
    // Back first closes a zoomed image by clicking its background, and leaves the screen only when
    // no zoomed image is shown.
    if (background != null) {
        background.performClick();
    } else
        super.onBackPressed();
}

@SuppressLint("ClickableViewAccessibility")
@Override
protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // UI elements
    RecordingEpgBinding binding = RecordingEpgBinding.inflate(getLayoutInflater());
    RelativeLayout rootView = binding.getRoot();
    fadeView = binding.fadeView;
    dayList = binding.dayList;
    epgList = binding.epgList;

    final Epg epgExtra;
    // A programme passed by startEpgFull is read back from the bus under its key. With no bus
    // entry, the screen opens by channel id.
    final String extra = getIntent().getExtras().getString("extra_epg");
    final Bundle bundle = App.getBundleBus().get(extra);
    if (bundle != null)
        epgExtra = (Epg) bundle.getSerializable("Epg");
    else
        epgExtra = null;
    String cacheName = epgExtra == null ? Integer.toString(getIntent().getExtras().getInt("channelId")) : extra;

    // For example, "EpgViewer-7" for channel 7, or "EpgViewer-EpgViewer-7-1000" for a programme,
    // since the programme key already carries the prefix.
    cacheKey = String.format("%s-%s", TAG, cacheName);
    final Bundle state = App.getBundleBus().get(cacheKey);
    // No saved state, so this is a fresh load.
    if (state == null) {
        final Bundle args = new Bundle();
        // Opened from a programme: centre on its start and request it expanded through
        // openTimestamp.
        if (epgExtra != null) {
            currentItem = epgExtra;
            channelId = epgExtra.getChannelId();
            currentDay = CalendarUtil.getDayStamp(epgExtra.getStart());
            currentCenter = epgExtra.getStart();
            args.putLong("openTimestamp", epgExtra.getStart());
            args.putLong("scrollToTime", epgExtra.getStart());
        } else {
            channelId = getIntent().getExtras().getInt("channelId");
            currentItem = ChannelRepository.getChannel(channelId);
            currentDay = getIntent().getExtras().getInt("daysFromToday");
            // Starts at the same clock time on the requested day, so daysFromToday 1 gives now
            // plus 24 hours. openTimestamp 0 means no row is expanded.
            long scrollToTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(currentDay);
            args.putLong("openTimestamp", 0);
            args.putLong("scrollToTime", scrollToTime);
            args.putBoolean("smoothScroll", true);
            currentCenter = scrollToTime;
        }
        // The empty adapter makes the first task request day - 1 through day + 1.
        adapter = new EpgAdapter(this, new ArrayList<>());
        epgList.setAdapter(adapter);
        dayAdapter = new EpgDateAdapter(new ArrayList<>());

        // load data
        args.putInt("day", currentDay);
        loadEpgData(0, args);
    } else {
        // Restore from cache
        channelId = state.getInt("channelId");
        currentDay = state.getInt("currentDay");
        currentCenter = state.getLong("currentCenter");
        currentItem = expandedEpg = (Epg) state.getSerializable("expandedEpg");
        ArrayList<Object> data = (ArrayList<Object>) state.getSerializable("adapterData");
        // Null when the state was saved without a day list.
        adapterDataDates = (ArrayList<Object>) state.getSerializable("adapterDataDates");
        adapter = new EpgAdapter(this, data);
        epgList.setAdapter(adapter);
        epgList.setSelection(state.getInt("visibleItem"));
        dayAdapter = new EpgDateAdapter(adapterDataDates);
        // The entry is removed once read. onSaveInstanceState writes it again on the next save.
        App.getBundleBus().remove(cacheKey);
        // Restored data is shown at once, so the fade view clears straight away.
        fadeContent(false);
    }

    openedEpg = expandedEpg;
    setCurrentItem(currentItem);

    // The scroll listener is attached only after the list's first layout, and the layout listener
    // then removes itself. onScroll therefore measures centerRect from a list that has a size.
    epgList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int ot, int ob) {
            epgList.setOnScrollListener(EpgViewer.this);
            epgList.removeOnLayoutChangeListener(this);
        }
    });

    if(dayList != null) {
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener(this::onDayItemClick);
    }
    setContentView(rootView);
    initToolbar(true);

    // Updates the header and toolbar, and schedules the day list rebuild.
    refreshData();

    if (dayList != null) {
        // Consume move events on the day list
        dayList.setOnTouchListener((v, event) -> isMoveEvent(v, event));

        // Adjust actual layout width
        // Use post to wait for preceding layout manipulations, otherwise getWidth will not be valid
        epgList.post(this::adjustLayoutWidths);
    } else {
        // Reset width margins
        epgList.post(this::resetListSpacing);
    }

    // Applies the status bar style for this screen.
    updateStatusBarStyle(true);
}

@Override
public void onDestroy() {
    // Bus entries are cleared only when finishing. A recreation, for example on rotation, still
    // finds its saved state under cacheKey.
    if (isFinishing()) {
        SearchTracker.reset();
        App.getBundleBus().remove(TAG);
        App.getBundleBus().remove(cacheKey);
        String extra = getIntent().getStringExtra("extra_epg");
        if (extra != null) {
            App.getBundleBus().remove(extra);
        }
    }
    super.onDestroy();
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                       int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Grants count only for request code 4 with a first result of PERMISSION_GRANTED. Any other
    // result is reported as not authorized.
    boolean authorized = requestCode == 4 && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    MyContentManager.actions.onPermissionResult(authorized);
}

@Subscribe
public void onRestrictedEvent(RestrictedEvent restrictedEvent) {
    // Refresh restricted content
    if (restrictedEvent != null && adapter != null) {
        adapter.notifyDataSetChanged();
    }
}

@Override
protected void onResume() {
    super.onResume();
    App.trackScreenName(getString(R.string.GaEpgDay));
    // Reloads the expanded programme with day Integer.MIN_VALUE. The task then skips the period
    // request and fetches only that programme's details and categories.
    if (expandedEpg != null) {
        Bundle bundle = new Bundle();
        bundle.putInt("day", Integer.MIN_VALUE);
        bundle.putLong("openTimestamp", expandedEpg.getStart());
        loadEpgData(0, bundle);
    }
}

@Override
public void onSaveInstanceState(final Bundle outState) {
    Logger.debug("[SaveInstanceState] EpgViewer.onSaveInstanceState()");
    super.onSaveInstanceState(outState);
    final Bundle bundle = new Bundle();
    bundle.putInt("channelId", channelId);
    bundle.putInt("currentDay", currentDay);
    bundle.putLong("currentCenter", currentCenter);
    bundle.putSerializable("expandedEpg", expandedEpg);
    bundle.putSerializable("adapterData", (Serializable) adapter.getItems());
    // Dates are only saved when the day list is shown
    if (dayList != null) {
        bundle.putSerializable("adapterDataDates", adapterDataDates);
    }
    bundle.putInt("visibleItem", epgList.getFirstVisiblePosition());
    App.getBundleBus().put(cacheKey, bundle);
}

@Override
public void onScroll(final AbsListView view, final int firstVisibleItem,
                     final int visibleItemCount, final int totalItemCount) {
    // The toolbar gets an elevation unless the list is at its very top, or while the first visible
    // row is of type EMPTY.
    if ((adapter.getItem(firstVisibleItem) != null
            && adapter.getItemViewType(firstVisibleItem) == EpgAdapter.ItemType.EMPTY.ordinal())
            || ListViewCompat.canScrollList(epgList, -1)) { // Can still scroll up
        toolbar.setElevation(getDimen(R.dimen.elevation_toolbar));
    } else {
        toolbar.setElevation(0.0F);
    }

    // While a fling runs, loading waits for onScrollStateChanged to report idle.
    if (userScrolling) {
        return;
    }
    if (totalItemCount > 0) {
        // Within the first two rows, and while earlier days are allowed, the previous day is
        // loaded unless its start is already present. scrollToTime keeps the current first row,
        // and the task selects the row above it after prepending.
        if (firstVisibleItem <= 1 && currentDay > -AppConfig.getPastDays()) {
            long nextTimestamp = CalendarUtil.getDayStartStamp(currentDay - 1);
            if (adapter.indexOfTimestamp(nextTimestamp) == AdapterView.INVALID_POSITION) {
                Bundle bundle = new Bundle();
                bundle.putInt("day", currentDay - 1);
                bundle.putLong("scrollToTime", adapter.getTimestampAt(firstVisibleItem));
                loadEpgData(0, bundle);
            }
        } else if ((firstVisibleItem + visibleItemCount  >= totalItemCount - 1
                && currentDay < AppConfig.getFutureDays())) {
            long nextTimestamp = CalendarUtil.getDayStartStamp(currentDay + 1);
            if (adapter.indexOfTimestamp(nextTimestamp) == AdapterView.INVALID_POSITION) {
                Bundle bundle = new Bundle();
                bundle.putInt("day", currentDay + 1);
                loadEpgData(0, bundle);
            }
        }
    }

    // Measured once, on the first scroll, and cached, so later size changes do not update it. The
    // strip is one pixel high and as wide as the list. For a toolbar bottom at 200, a list bottom
    // at 1800 and 100 px cells, offset = 200 + 1600 / 2 - 50 = 950.
    if (centerRect == null) {
        int[] globalPosList = new int[2];
        int[] globalPosItem = new int[2];
        view.getLocationOnScreen(globalPosItem);
        toolbar.getLocationOnScreen(globalPosList);
        int listCenterY = globalPosList[1] + toolbar.getHeight();
        int itemCenterY = globalPosItem[1] + view.getHeight();
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.cell_height_epg_list);
        int offset = listCenterY + (itemCenterY - listCenterY) / 2 - (cellHeight / 2);
        centerRect = new Rect(0, offset, view.getRight(), offset + 1);
    }

    // Get the visible EPG for the central position
    int selectedIndex = -1;
    for (int i = 0; i < view.getChildCount(); i++) {
        View child = view.getChildAt(i);
        Rect childRect = new Rect();
        child.getGlobalVisibleRect(childRect);
        if (Rect.intersects(centerRect, childRect)) {
            selectedIndex = i;
            break;
        }
    }

    // With no row on the strip, it falls back to the middle of the visible rows. With 9 visible,
    // that is firstVisibleItem + 3.
    long centerTime = adapter.getTimestampAt(
            firstVisibleItem + (selectedIndex == -1 ? visibleItemCount / 2 - 1 : selectedIndex));

    // A new centre day rebuilds the day list and scrolls it smoothly.
    if (centerTime > 0) {
        currentCenter = centerTime;
        int centerDay = CalendarUtil.getDayStamp(centerTime);
        if (centerDay != currentDay) {
            currentDay = centerDay;
            // Refresh the day list
            loadAdapterData(true, true);
        }
    }

    updateHeader();
}

@Override
public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    // When a fling ends at the top or bottom, load the adjacent day
    if (EpgViewer.scrollState == SCROLL_STATE_FLING
            && scrollState == SCROLL_STATE_IDLE && userScrolling) {
        int childCount = view.getChildCount();
        int listCount = view.getCount();
        int firstVisibleItem = view.getFirstVisiblePosition();

        if (firstVisibleItem <= 1 && currentDay > -AppConfig.getPastDays()) {
            long nextTimestamp = CalendarUtil.getDayStartStamp(currentDay - 1);
            if (adapter.indexOfTimestamp(nextTimestamp) == AdapterView.INVALID_POSITION) {
                Bundle bundle = new Bundle();
                bundle.putInt("day", currentDay - 1);
                bundle.putLong("scrollToTime", adapter.getTimestampAt(firstVisibleItem));
                loadEpgData(0, bundle);
            }
        } else if ((firstVisibleItem + childCount >= listCount - 1
                && currentDay < AppConfig.getFutureDays())) {
            long nextTimestamp = CalendarUtil.getDayStartStamp(currentDay + 1);
            if (adapter.indexOfTimestamp(nextTimestamp) == AdapterView.INVALID_POSITION) {
                Bundle bundle = new Bundle();
                bundle.putInt("day", currentDay + 1);
                loadEpgData(0, bundle);
            }
        }
    }

    // A fling that starts from idle
    if (EpgViewer.scrollState == SCROLL_STATE_IDLE
            && scrollState == SCROLL_STATE_FLING) {
        // do not load items while it runs
        userScrolling = true;
    }

    // A drag clears the flag, so onScroll loads again while the user is touching the list.
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
        userScrolling = false;
    }

    // Stored so the next call can compare against it.
    EpgViewer.scrollState = scrollState;

    if (EpgViewer.scrollState == SCROLL_STATE_IDLE) {
        updateHeader();
    }

}

private void fadeContent(boolean fadeOut) {
    // fadeOut true takes the fade view from transparent to opaque, and false does the reverse,
    // over 200 ms.
    float from = fadeOut ? 0F : 1F;
    float to = fadeOut ? 1F : 0F;
    AnimationUtils.fadeAlpha(fadeView, from, to, 200L);
}

@Override
public void onPopupResult(final int requestCode, Bundle data) {
    // A popup's result Bundle is handled as a load request.
    loadEpgData(requestCode, data);
}

public void loadEpgData(final int options, Bundle bundle) {
    // A null Bundle is ignored. While the pending task is active, the new request is dropped, not
    // queued, so a scroll load is retried only on a later scroll event.
    if (bundle != null) {
        final AsyncTask<Integer, ApiResponse> pendingRequest = this.pendingRequest;
        if (pendingRequest == null || !pendingRequest.isActive()) {
            this.pendingRequest = new EpgLoadTask(bundle);
            this.pendingRequest.execute();
        }
    }
}

/**
 * Each Bundle key picks a mode: "day" Integer.MIN_VALUE means details only, a non-zero
 * openTimestamp marks a programme to expand, and non-zero from_timestamp and to_timestamp give an
 * explicit range.
 */
private class EpgLoadTask extends AsyncTask<Integer, ApiResponse> {

    private final int day;
    private final long openTimestamp;
    private final long fromTimestamp;
    private final long toTimestamp;
    private final long scrollToTime;
    private final boolean smoothScroll;
    private int visibleCount;
    private int positionIndex;
    private List<ApiContentCategory> categories;
    private Epg loadedEpg;
    private Epg previousEpg;

    /**
     * A content entry becomes its EPG item when present, otherwise its VOD item. Entries with
     * neither are dropped, and a null list gives an empty one.
     */
    private List<ContentItem> toMediaList(List<ApiContent> responseContentList) {
        List<ContentItem> medias = new ArrayList<>();
        if (responseContentList != null) {
            for (ApiContent contentItem : responseContentList) {
                if (contentItem.getEpg() != null) {
                    medias.add(contentItem.getEpg());
                } else if (contentItem.getVod() != null) {
                    medias.add(contentItem.getVod());
                }
            }
        }
        return medias;
    }

    @Override
    public void onPreExecute() {
        // For example, a 1000 px list with 100 px cells gives visibleCount 10.
        final int height = ViewUtils.findEpgList(EpgViewer.this).getHeight();
        // number of cells that fit into the list
        visibleCount = height / getResources().getDimensionPixelSize(R.dimen.cell_height_epg_list);
        // When the programme to open is already in the adapter, its categories are kept so
        // doInBackground can skip the category request, and its row shows loading.
        if (openTimestamp != 0) {
            positionIndex = adapter.indexOfTimestamp(openTimestamp);
            if (positionIndex >= 0) {
                loadedEpg = (Epg) adapter.getItem(positionIndex);
                categories = loadedEpg.getContentCategories();
                previousEpg = loadedEpg;
                refreshEpgEnd(loadedEpg);
                EpgItemView epgListItemView = getItemView(positionIndex);
                if (epgListItemView != null)
                    epgListItemView.showLoading();
            }
        }
    }

    @Override
    public ApiResponse doInBackground(Integer... params) {
        EpgResponse epgResponse = null;
        long from;
        long to;
        long start = 0;
        long end = 0;

        // Request the period only if the day is not suppressed
        if (day != Integer.MIN_VALUE) {

            // An empty list loads three days around the target. For day 0, that is the start of
            // yesterday to the end of tomorrow.
            if (adapter.getCount() == 0) {
                // request default data
                start = CalendarUtil.getStartOfDayOffset(day - 1);
                end = CalendarUtil.getEndOfDayOffset(day + 1);
            } else if (fromTimestamp != 0 && toTimestamp != 0) {
                start = fromTimestamp;
                end = toTimestamp;
            } else {
                // One day is widened to the loaded data's edge. If loaded data starts after this
                // day, the request runs from the past limit. Otherwise it runs to the future
                // limit.
                start = CalendarUtil.getStartOfDayOffset(day);
                end = CalendarUtil.getEndOfDayOffset(day);
                if (adapter.getFirstTimestamp() > CalendarUtil.getStartOfDayOffset(day)) {
                    start = CalendarUtil.getStartOfDayOffset(-AppConfig.getPastDays());
                } else {
                    end = CalendarUtil.getEndOfDayOffset(AppConfig.getFutureDays());
                }
            }

            // Clamped so no request goes past the configured past and future days.
            from = Math.max(start, CalendarUtil.getStartOfDayOffset(-AppConfig.getPastDays()));
            to = Math.min(end, CalendarUtil.getEndOfDayOffset(AppConfig.getFutureDays()));
            // Check if we have to get more data
            epgResponse = ApiClient.getEpg(EpgPosition.get(channelId, from, to), 0);
            if (epgResponse.getErrorType() == 0) {
                List<Epg> items = epgResponse.getForChannel(channelId);
                // If default data is not enough and list is empty, load whole period
                if (items.size() <= visibleCount && adapter.getCount() < 2) {
                    from = CalendarUtil.getStartOfDayOffset(-AppConfig.getPastDays());
                    to = CalendarUtil.getEndOfDayOffset(AppConfig.getFutureDays());
                    epgResponse = ApiClient.getEpg(EpgPosition.get(channelId, from, to), 0);
                }
            }
            // Gaps are filled with placeholders of at most one hour. Over 00:00 to 03:00, with
            // programmes at 00:30–01:00 and 02:00–03:00, the result is a placeholder 00:00–00:30,
            // the 00:30 programme, a placeholder 01:00–02:00, then the 02:00 programme.
            if (epgResponse.getErrorType() == 0) {
                // fill gaps with one-hour placeholder items
                List<Epg> items = epgResponse.getForChannel(channelId);
                Collections.sort(items);
                long timestamp = from;
                int index = 0;
                while (timestamp < to) {
                    if (items.size() > index && items.get(index).getStart() <= timestamp) {
                        timestamp = items.get(index).getEnd();
                        index++;
                    } else {
                        long end1 = timestamp + TimeUnit.HOURS.toMillis(1);
                        if (items.size() > index) {
                            end1 = Math.min(end1, items.get(index).getStart());
                        }
                        Epg epg = new Epg(0, channelId, timestamp, end1);
                        items.add(index, epg);
                        timestamp = epg.getEnd();
                        index++;
                    }
                }

                // Remove items outside the requested period
                long firstAbsoluteDay = CalendarUtil.getStartOfDayOffset(-AppConfig.getPastDays());
                Iterator<Epg> iterator = items.iterator();
                while (iterator.hasNext()) {
                    Epg next = iterator.next();
                    if ((next.getStart() < from || next.getStart() >= to)
                            // and the no-data item starting on the first day
                            || (next.getName().equals(EpgViewer.this.getString(R.string.NoData))
                            && next.getStart() == firstAbsoluteDay)) {
                        iterator.remove();
                    }
                }
            }

            // Track data load only if channel is found
            if(ChannelRepository.getChannel(channelId) != null) {
                // Google Analytics -> EPG content
                App.trackEvent(R.string.GaCategoryEpgView, R.string.GaEpgPeriodLoaded, null);
            }
        }

        // The programme to open is fetched only when no period was requested or the period request
        // succeeded.
        if (openTimestamp != 0 && (epgResponse == null || epgResponse.getErrorType() == 0)) {
            App.trackEvent(R.string.GaCategoryEpgView, R.string.GaEpgClicked, null);
            EpgResponse tvResponse = ApiClient.getEpg(
                    EpgPosition.get(channelId, openTimestamp), 15);
            if (tvResponse.getEntries().size() > 0 && tvResponse.getForChannel(channelId).size() > 0) {
                loadedEpg = tvResponse.getForChannel(channelId).get(0);
                // The new item keeps the previous item's expanded-description state, and its end
                // time comes from the cache.
                loadedEpg.setDescriptionExpanded(previousEpg != null && previousEpg.isDescriptionExpanded());
                refreshEpgEnd(loadedEpg);
                // Also replace in existing list
                if (epgResponse != null) {
                    ListIterator<Epg> iterator = epgResponse.getForChannel(channelId).listIterator();
                    while (iterator.hasNext()) {
                        Epg next = iterator.next();
                        // Any period item whose interval contains the new item's start is
                        // replaced, so the list and the expanded row show the same object.
                        if (next.getStart() <= loadedEpg.getStart()
                                && next.getEnd() > loadedEpg.getStart()) {
                            iterator.set(loadedEpg);
                        }
                    }
                }
            } else if (epgResponse != null) {
                // Find epg in the loaded response
                ListIterator<Epg> iterator = epgResponse.getForChannel(channelId).listIterator();
                while (iterator.hasNext()) {
                    Epg next = iterator.next();
                    if (next.getStart() <= openTimestamp && next.getEnd() > openTimestamp) {
                        loadedEpg = next;
                        loadedEpg.setDescriptionExpanded(previousEpg != null && previousEpg.isDescriptionExpanded());
                        refreshEpgEnd(loadedEpg);
                        iterator.set(loadedEpg);
                    }
                }
            }
            // In details-only mode, the detail response becomes the task result.
            if (epgResponse == null) {
                epgResponse = tvResponse;
            }
        }

        if (loadedEpg != null && loadedEpg.isProtected()) {
            // Always bind current item for protected content
            currentItem = loadedEpg;
        }

        // Load also associated content items
        if (loadedEpg != null) {
            // Categories captured in onPreExecute are reused. Otherwise the channel's
            // CONTENT_CATEGORY ids are requested, and only categories with at least one programme
            // or VOD are kept. The programme always ends up with a list, possibly empty.
            List<ApiContentCategory> associatedCategories = new ArrayList<>();
            if (categories != null && !categories.isEmpty()) {
                associatedCategories.addAll(categories);
            } else {
                // Channel is needed to get the categories
                Channel channel = ChannelRepository.getChannelDetails(loadedEpg.getChannelId());
                if (channel != null) {
                    List<ApiContentCategory> defaultCategories = channel.getContentCategories();
                    if (defaultCategories != null) {
                        List<Integer> channelList = new ArrayList<>();
                        for (ApiContentCategory category : defaultCategories) {
                            if (category.getType() == CategoryType.CONTENT_CATEGORY) {
                                channelList.add(category.getCategoryId());
                            }
                        }
                        if (!channelList.isEmpty()) {
                            ContentRequest contentRequest =
                                    new ContentRequest(loadedEpg.getChannelId(), ContentType.TV, loadedEpg.getStart());
                            ContentCategoryResponse categoryResponse = ApiClient.getCategory(channelList, contentRequest, loadedEpg.isRestricted());
                            if (categoryResponse.getErrorType() == 0
                                    && categoryResponse.getContentCategories() != null) {
                                for (ApiContentCategory category : categoryResponse.getContentCategories()) {
                                    category.setResponseData(toMediaList(category.getContents()));
                                    if (!category.getResponseData().isEmpty()) {
                                        associatedCategories.add(category);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            loadedEpg.setContentCategories(associatedCategories);
        }
        return epgResponse;
    }

    @Override
    public void onPostExecute(ApiResponse result) {
        // A null result, possible when neither a period nor a programme was requested, only clears
        // the fade view.
        if (result != null) {
            if (result.getErrorType() != 0) {
                // The error dialog appears only while the task is still active.
                if (isActive()) {
                    MessageDialog.showApiError(EpgViewer.this.getSupportFragmentManager(),
                            result);
                }
            } else {
                if (expandedEpg != null && !expandedEpg.equals(openedEpg)) {
                    SearchTracker.trackSwitch();
                }
                // In details-only mode, the visible row is rebound, the adapter item at
                // positionIndex is replaced, and an expand animation runs only when that row is on
                // screen and its full view is not yet shown. The previously expanded row is passed
                // along when visible.
                if (openTimestamp != 0 && this.day == Integer.MIN_VALUE) {
                    // Bind content
                    EpgItemView view = getItemView(positionIndex);
                    if (view != null) {
                        view.bind(this.loadedEpg);
                    }
                    // View of the previously expanded item
                    EpgItemView expandedView = getItemView(adapter.getItems().indexOf(expandedEpg));
                    if (this.positionIndex >= 0) {
                        adapter.getItems().set(positionIndex, loadedEpg);
                    }
                    expandedEpg = loadedEpg;
                    if ((view != null || expandedView != null) && view != null
                            && view.getFullView().getVisibility() != View.VISIBLE) {
                        EpgExpandAnimator.create(EpgViewer.this, view, expandedView).start();
                    }
                } else {
                    // Get entries
                    ArrayList<Epg> entries = ((EpgResponse) result).getForChannel(channelId);
                    ArrayList<Object> newItems = new ArrayList<>();
                    long lastStart = 0;
                    for (Epg epg : entries) {
                        long date = CalendarUtil.getStartOfDay(epg.getStart());
                        if (date != lastStart) {
                            newItems.add(date);
                            lastStart = date;
                        }
                        newItems.add(epg);
                    }
                    if (newItems.size() > 0) {
                        // On the first load, a Boolean.FALSE spacer goes on top unless the first
                        // day is the past limit. A Boolean.TRUE spacer goes at the bottom unless
                        // the last day is the future limit.
                        if (adapter.getCount() == 0) {
                            adapter.getItems().addAll(0, newItems);
                            // Add spacers
                            if (CalendarUtil.getDayStamp(adapter.getFirstTimestamp()) > -AppConfig.getPastDays()) {
                                adapter.getItems().add(0, Boolean.FALSE);
                            }
                            if (CalendarUtil.getDayStamp(adapter.getLastTimestamp()) < AppConfig.getFutureDays()) {
                                adapter.getItems().add(Boolean.TRUE);
                            }
                        } else {
                            // Earlier data: index 0 holds the top spacer while earlier days
                            // remain, so the last new item overwrites it, the rest are inserted
                            // before it, and a new spacer is added if still above the limit.
                            if (lastStart < adapter.getFirstTimestamp()) {
                                adapter.getItems().set(0, newItems.get(newItems.size() - 1));
                                adapter.getItems().addAll(0, newItems.subList(0, newItems.size() - 1));
                                if (CalendarUtil.getDayStamp(adapter.getFirstTimestamp()) > -AppConfig.getPastDays()) {
                                    adapter.getItems().add(0, Boolean.FALSE);
                                }
                            } else {
                                // Later data: the bottom spacer is overwritten with the first new
                                // item, the rest are appended, and a new bottom spacer is added
                                // unless the future limit is reached.
                                adapter.getItems().set(adapter.getCount() - 1, newItems.get(0));
                                adapter.getItems().addAll(adapter.getCount(), newItems.subList(1, newItems.size()));
                                if (CalendarUtil.getDayStamp(adapter.getLastTimestamp()) < AppConfig.getFutureDays()) {
                                    adapter.getItems().add(Boolean.TRUE);
                                }
                            }
                        }
                    }

                    // After appending data, select or scroll to the cell
                    if (openTimestamp > 0) {
                        expandedEpg = this.loadedEpg;
                    }
                    adapter.notifyDataSetChanged();

                    // An opened programme is selected at the top. A smooth load centres the time
                    // with scrollToTime. Otherwise the row above the target is selected, which
                    // keeps the same rows in view after a prepend.
                    int position = adapter.indexOfTimestamp(scrollToTime);
                    if (openTimestamp > 0) {
                        epgList.setSelection(position);
                    } else if (smoothScroll) {
                        scrollToTime(scrollToTime);
                    } else {
                        epgList.setSelection(position - 1);
                    }
                }
                refreshData();
            }
        }

        // The first successful, failed or empty load clears the fade view.
        if (fadeView.getVisibility() == View.VISIBLE)
            fadeContent(false);
    }

    private EpgLoadTask(Bundle bundle) {
        // Missing keys read as 0 or false, so a Bundle with only "day" loads that day without
        // opening or scrolling to a row.
        this.day = bundle.getInt("day");
        this.fromTimestamp = bundle.getLong("from_timestamp");
        this.toTimestamp = bundle.getLong("to_timestamp");
        this.openTimestamp = bundle.getLong("openTimestamp");
        this.scrollToTime = bundle.getLong("scrollToTime");
        this.smoothScroll = bundle.getBoolean("smoothScroll");
    }

}

/**
 * A cached programme with the same channel and start overrides the end time. With no cache entry,
 * the Epg is unchanged.
 */
private void refreshEpgEnd(final Epg epg) {
    final Epg oldEpg = CacheManager.getCachedEpg(epg.getChannelId(), epg.getStart());
    if (oldEpg == null) {
        return;
    }
    // Keep the cached end time
    if (epg.getEnd() != oldEpg.getEnd()) {
        epg.setEnd(oldEpg.getEnd());
    }
}

public void refreshData() {
    updateHeader();
    refreshToolbar(false);
    // Asynchronous UI updates, ensure correct positions
    new Handler().postDelayed(this::reloadAndScroll, 200);
}

public Object getCurrentItem() {
    return currentItem;
}

/**
 * Keeps the programme or channel the screen shows; a programme is what the toolbar shares.
 */
private void setCurrentItem(Object item) {
    currentItem = item;
    refreshToolbar(false);
}

@Override
public ShareTarget getShareTarget() {
    // Shares only when the current item implements ShareTarget, and otherwise returns null.
    return currentItem instanceof ShareTarget ? (ShareTarget) currentItem : null;
}

@Override
protected boolean isToolbarRequired() {
    return false;
}

}
