package tv.perception.android.epg;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import epg.widgets.EpgListHost;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;

/**
 * The rows of a programme list (EpgViewer, RecordingEpgViewer). Items are Epg entries, Long day
 * starts (a day heading) and Boolean markers at the ends of the list where more days are loading
 * (false before the first entry, true after the last). The host's getEpg() is shown expanded.
 */
public class EpgAdapter extends BaseAdapter {

    /**
     * Row kinds; getItemViewType returns their ordinal.
     */
    public enum ItemType {
        EPG, DAY, EMPTY
    }

    private final FragmentActivity activity;
    private final ArrayList<Object> items;
    private final PvrRecording recording;
    private int topMargin;
    private Integer marginStart;
    private Integer marginEnd;

    /**
     * @param activity the list's activity, an {@link EpgListHost}
     */
    public EpgAdapter(FragmentActivity activity, ArrayList<Object> items) {
        this(activity, items, null);
    }

    /**
     * @param recording the recording whose programmes are listed, or null
     */
    public EpgAdapter(FragmentActivity activity, ArrayList<Object> items, PvrRecording recording) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<>();
        this.recording = recording;
    }

    /**
     * The margins handed to each programme row (see EpgItemView.setContentMargins).
     */
    public void setWidths(int topMargin, Integer marginStart, Integer marginEnd) {
        this.topMargin = topMargin;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @return the item, or null outside the list
     */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Epg) {
            return ItemType.EPG.ordinal();
        } else if (item instanceof Long) {
            return ItemType.DAY.ordinal();
        }
        return ItemType.EMPTY.ordinal();
    }

    /**
     * @return the start of the programme at position, or 0 for other rows
     */
    public long getTimestampAt(int position) {
        Object item = getItem(position);
        return item instanceof Epg ? ((Epg) item).getStart() : 0;
    }

    /**
     * @return the position of the programme on air at timestamp, or INVALID_POSITION
     */
    public int indexOfTimestamp(long timestamp) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Epg && ((Epg) item).getStart() <= timestamp && timestamp < ((Epg) item).getEnd()) {
                return i;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * @return the start of the first programme, or 0
     */
    public long getFirstTimestamp() {
        for (Object item : items) {
            if (item instanceof Epg) {
                return ((Epg) item).getStart();
            }
        }
        return 0;
    }

    /**
     * @return the start of the last programme, or 0
     */
    public long getLastTimestamp() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof Epg) {
                return ((Epg) items.get(i)).getStart();
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Epg) {
            EpgItemView view = convertView instanceof EpgItemView ? (EpgItemView) convertView : null;
            if (view == null) {
                view = (EpgItemView) LayoutInflater.from(activity).inflate(R.layout.epg_item, parent, false);
                view.setActivity(activity);
                view.setRecording(recording);
            }
            view.setContentMargins(topMargin, marginStart, marginEnd);
            Epg epg = (Epg) item;
            boolean expanded = activity instanceof EpgListHost && epg.equals(((EpgListHost) activity).getEpg());
            view.update(epg, expanded ? EpgItemView.DisplayMode.FULL : EpgItemView.DisplayMode.BASIC, position,
                    expanded && convertView == null ? position : -1);
            return view;
        } else if (item instanceof Long) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.space_list);
            view.setPadding(padding, padding, padding, padding);
            view.setText(DateUtils.formatDateTime(activity, (Long) item,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
            return view;
        }
        View view = convertView;
        if (view == null) {
            ProgressBar progress = new ProgressBar(activity);
            progress.setIndeterminate(true);
            view = progress;
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelSize(R.dimen.cell_height_epg_list)));
        }
        return view;
    }
}
