package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

import listeners.ActionListener;
import listeners.ItemListener;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;
import tv.perception.android.model.apiShow.ApiShowMapper;
import tv.perception.android.views.expandable.ContentShowDetailTextView;

/**
 * Fills a table with a programme's detail rows (a title and an expandable value each); rows the
 * programme has no data for are left out.
 */
public class TagsBuilder {

    private final TableLayout table;
    private final LayoutInflater inflater;

    public TagsBuilder(TableLayout table, LayoutInflater inflater) {
        this.table = table;
        this.inflater = inflater;
    }

    /**
     * Adds the rows of epg. A row opens expanded when states says so; links in the values go to
     * linkListener. The action and item callbacks serve content rows that open other screens,
     * which a programme has none of.
     *
     * @param linkify whether web addresses in the values become links
     */
    public void populate(Context context, ContentShowDetailTextView.ExpandListener expandListener,
                         LinkHandler.Listener linkListener, ActionListener.Callback actionCallback,
                         ItemListener.Callback itemCallback, Epg epg,
                         HashMap<ContentShowDetailTextView.Section, Boolean> states, boolean linkify) {
        addRow(context, ContentShowDetailTextView.Section.LANGUAGES, context.getString(R.string.Languages),
                ApiShowMapper.getLanguagesString(epg.getShow()), expandListener, linkListener, states, linkify);
    }

    private void addRow(Context context, ContentShowDetailTextView.Section section, String title, String value,
                        ContentShowDetailTextView.ExpandListener expandListener, LinkHandler.Listener linkListener,
                        HashMap<ContentShowDetailTextView.Section, Boolean> states, boolean linkify) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TableRow row = new TableRow(inflater.getContext());
        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.space_element);
        titleView.setPadding(0, 0, padding, 0);
        row.addView(titleView);

        ContentShowDetailTextView valueView = new ContentShowDetailTextView(inflater.getContext());
        Boolean expanded = states != null ? states.get(section) : null;
        valueView.setSection(section, value, expanded != null && expanded, expandListener);
        if (linkify) {
            Linkify.addLinks(valueView, Linkify.WEB_URLS);
            LinkHandler.attach(valueView, linkListener);
        }
        row.addView(valueView);
        table.addView(row);
    }
}
