/*
 * Shows a recording's programme-guide entries as a day-grouped list, with one entry expanded.
 * launch puts the entries and recording into intent extras, and onCreate reads them back. onCreate
 * then builds a mixed list of Epg items and day-start markers, creates the adapter and calls
 * onPopupResult to expand the highlighted entry and scroll to it. selectedEpg is the shared state:
 * onPopupResult sets it, onItemCollapsed clears it, getEpg exposes it and onSaveInstanceState
 * stores its start. The toolbar gains elevation once the list is scrolled away from its top.
 */
package tv.perception.android.pvr.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import app.PopupActivity;
import app.ui.binding.RecordingEpgBinding;
import app.util.CalendarUtil;
import app.util.ScreenUtils2;

import epg.widgets.EpgExpandAnimator;
import epg.widgets.EpgListHost;

import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgAdapter;
import tv.perception.android.epg.EpgItemView;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;

public class RecordingEpgViewer extends PopupActivity implements EpgListHost
{
    private RecordingEpgBinding binding;
    private EpgAdapter adapter;
    private View placeholderView;
    private ListView listView;
    private View loadingView;
    private PvrRecording recording;
    private Epg  selectedEpg;
    /**
     * Entries as received from the intent, without day markers.
     */
    private List<Epg> entries;

    /**
     * Runs after the list has been laid out, so the screen width is known.
     */
    private void applyListWidths()
    {
        float screenWidth = (float) ScreenUtils2.getWidthInfo(this, true).first;
        int space = getResources().getDimensionPixelSize(R.dimen.space_list_big);
        float listWidth = (int) getResources().getDimension(R.dimen.max_width_epg) - 2 * space;
        Integer iconWidth = null;
        Integer titleWidth = null;
        int separatorInset = getResources().getDimensionPixelSize(R.dimen.space_list);
        // On screens wider than the list, the spare width is split evenly between the two sides.
        // Otherwise icon and title widths stay null and the inset keeps the space_list default.
        if(screenWidth > (int) ScreenUtils2.toPx(this, listWidth))
        {
            int sideSpace = (int) (ScreenUtils2.toDp(this, screenWidth) - listWidth) / 2;
            // The inset is the side margin less the time column and one list space, never below
            // space. For example, a side space of 100, a time width of 40 and a list space of 10
            // give max(space, 50).
            separatorInset = Math.max(space, sideSpace - getResources().getDimensionPixelSize(R.dimen.epg_time_width) - getResources().getDimensionPixelSize(R.dimen.space_list));
            iconWidth = separatorInset;
            titleWidth = Math.max(space, sideSpace - getResources().getDimensionPixelSize(R.dimen.space_element));
        }

        if(adapter != null)
        {
            adapter.setWidths(separatorInset, iconWidth, titleWidth);
            // Setting the adapter again rebuilds the rows with the new widths, and on the path
            // with a loading view this is the first time the list gets an adapter.
            listView.setAdapter(adapter);
        }
    }

    public static void launch(Context context, ArrayList<Epg> entries, PvrRecording recording)
    {
        Intent intent = new Intent(context, RecordingEpgViewer.class);
        // The keys must match the ones read in onCreate, and the list must be an ArrayList because
        // it travels as a Serializable extra.
        intent.putExtra("tv.perception.android.EXTRA_ENTRIES", entries);
        intent.putExtra("tv.perception.android.EXTRA_PVR_RECORDING", recording);
        context.startActivity(intent);
    }

    @Override
    protected boolean isPopup()
    {
        return false;
    }

    @Override
    protected boolean isOpenedFromSharedView()
    {
        return false;
    }

    @Override
    public boolean usesCustomTitle()
    {
        return true;
    }

    @Override
    public void onItemCollapsed()
    {
        selectedEpg = null;
    }

    @Override
    public void setItemListener(AnalyticsEvent analyticsEvent)
    {
    }

    /**
     * Only rows currently attached to the list are searched, so the result is null for off-screen
     * positions and for -1.
     */
    @Override
    public EpgItemView getItemView(int position)
    {
        EpgItemView item = null;
        for(int ix = 0; ix < listView.getChildCount(); ix++)
        {
            View view = listView.getChildAt(ix);
            if(view instanceof EpgItemView)
            {
                EpgItemView itemView = (EpgItemView) view;
                if(itemView.getPosition() == position)
                {
                    item = itemView;
                    break;
                }
            }
        }

        return item;
    }

    @Override
    public ListView getListView()
    {
        return listView;
    }

    @Override
    public Epg getEpg()
    {
        return selectedEpg;
    }

    @Override
    public void onBackPressed()
    {
        View view = getWindow().getDecorView().getRootView().findViewById(R.id.zoomed_image_background);
        // While the zoomed-image view is present, back is spent clicking it and the activity stays
        // open.
        if(view != null)
            view.performClick();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //noinspection unchecked
        entries = (List<Epg>) getIntent().getSerializableExtra("tv.perception.android.EXTRA_ENTRIES");
        recording = (PvrRecording) getIntent().getSerializableExtra("tv.perception.android.EXTRA_PVR_RECORDING");
        binding = RecordingEpgBinding.inflate(getLayoutInflater());
        // Create the layout
        View view = binding.getRoot();
        placeholderView = binding.placeholder;
        listView = binding.list;
        loadingView = binding.loading;

        // Build the adapter items, inserting a day marker whenever the day changes
        placeholderView.setVisibility(View.GONE);
        // The first entry sets the current day, so no marker comes before the first group. After
        // that, each change of day between consecutive entries inserts that day's start millis,
        // boxed as a Long, before the entry. For example, entries on Mon 20:00, Mon 22:00 and Tue
        // 01:00 give [epg, epg, TueStart, epg].
        long dayStart = 0;
        final ArrayList<Object> epgList = new ArrayList<>();
        for(int ix = 0; ix < entries.size(); ix++)
        {
            Epg epg = entries.get(ix);
            long daystart = CalendarUtil.dayStartMillis(epg.getStart());
            if(ix == 0) dayStart = daystart;
            if(daystart != dayStart)
            {
                epgList.add(daystart);
                dayStart = daystart;
            }
            epgList.add(epg);
        }
        listView.setVisibility(View.VISIBLE);
        adapter = new EpgAdapter(this, epgList, recording);
        if(loadingView != null)
        {
            // Apply the list widths once the list has been laid out
            loadingView.setVisibility(View.GONE);
            // With a loading view, the adapter is attached only once the posted width pass runs
            // after layout.
            listView.post(RecordingEpgViewer.this::applyListWidths);
        }
        else
            listView.setAdapter(adapter);
        setContentView(view);
        setupToolbar();
        setTitleRes(R.string.RecordedShows, 0);

        // Adjusting the shadow
        updateStatusBarStyle(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                float dimen = getDimen(R.dimen.elevation_toolbar);

                // && binds tighter than ||, so elevation is raised when the first visible row is a
                // non-null EMPTY-type item, or whenever the list can still scroll up.
                if(adapter.getItem(firstVisibleItem) != null && adapter.getItemViewType(firstVisibleItem) == EpgAdapter.ItemType.EMPTY.ordinal() || ListViewCompat.canScrollList(getListView(), -1))
                {
                    toolbar.setElevation(dimen);
                }
                else
                {
                    toolbar.setElevation(0);
                }
            }
        });

        // By default the recording's highlighted entry opens. A saved state overrides it, and a
        // saved 0 means nothing was expanded.
        long openTimestamp = recording.getHighlightedEpg().getStart();
        // Restore the timestamp from the saved instance state, if any
        if(savedInstanceState != null)
            openTimestamp = savedInstanceState.getLong("openTimestamp", openTimestamp);
        Bundle bundle = new Bundle();
        // Integer.MIN_VALUE for day selects the expand-and-animate path in onPopupResult.
        bundle.putInt("day", Integer.MIN_VALUE);
        bundle.putLong("openTimestamp", openTimestamp);
        onPopupResult(0, bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored as a boxed Long, which getLong in onCreate reads back. 0 marks that no entry was
        // selected.
        outState.putSerializable("openTimestamp", selectedEpg != null ? selectedEpg.getStart() : 0);
    }

    @Override
    public void onPopupResult(int requestCode, Bundle bundle)
    {
        int day = bundle.getInt("day");
        long openTimestamp = bundle.getLong("openTimestamp");
        // A timestamp of 0 leaves both the list and the selection untouched.
        if(openTimestamp != 0)
        {
            int position = adapter.indexOfTimestamp(openTimestamp);
            // A negative index means no entry matched, and epg stays null.
            Epg epg = position >= 0 ? (Epg) adapter.getItem(position) : null;

            if(day == Integer.MIN_VALUE)
            {
                // Animate the open/close of items
                EpgItemView viewNew = getItemView(position);
                if(viewNew != null)
                    viewNew.bind(epg);

                // The old selection's index is -1 when nothing was selected.
                int bkPosition = adapter.getItems().indexOf(selectedEpg);
                EpgItemView viewOld = getItemView(bkPosition);
                if(position >= 0)
                    adapter.getItems().set(position, epg);

                // Initiate animation
                selectedEpg = epg;
                // No animation runs if neither row is on screen, for example when this is called
                // from onCreate before any rows are laid out.
                if((viewOld != null) || (viewNew != null))
                    EpgExpandAnimator.create(this, viewNew, viewOld).start();
            }
            position = adapter.indexOfTimestamp(openTimestamp);
            // Scrolling to the entry happens whatever the day value is.
            listView.setSelection(position);
        }
    }
}
