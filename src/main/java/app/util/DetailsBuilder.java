package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import listeners.ActionListener;
import listeners.ItemListener;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.views.expandable.ContentShowDetailTextView;

/**
 * Fills a details table with a row per detail a VOD title has: a label cell and a value cell
 * that shows one line until tapped.
 */
public class DetailsBuilder {

    private final TableLayout table;
    private final LayoutInflater inflater;

    public DetailsBuilder(TableLayout table, LayoutInflater inflater) {
        this.table = table;
        this.inflater = inflater;
    }

    /**
     * Adds the genre and language rows; a row starts expanded when expandedStates says so, and
     * expandListener hears when one is expanded. The action and item callbacks are the screen's,
     * for rows that act.
     */
    public void build(Context context, ContentShowDetailTextView.ExpandListener expandListener,
                      ActionListener.Callback actions, ItemListener.Callback items, VodContent content,
                      Object extra, Map<ContentShowDetailTextView.Section, Boolean> expandedStates) {
        addRow(context, R.string.Genres, ContentShowDetailTextView.Section.GENRES,
                content.getGenresString(Integer.MAX_VALUE), expandListener, expandedStates);
        if (content.getShow() != null && content.getShow().getLanguages() != null) {
            addRow(context, R.string.Languages, ContentShowDetailTextView.Section.LANGUAGES,
                    TextUtils.join(", ", content.getShow().getLanguages()), expandListener, expandedStates);
        }
    }

    private void addRow(Context context, int labelRes, ContentShowDetailTextView.Section section, String value,
                        ContentShowDetailTextView.ExpandListener listener,
                        Map<ContentShowDetailTextView.Section, Boolean> expandedStates) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TableRow row = new TableRow(context);
        TextView label = new TextView(context);
        label.setText(labelRes);
        label.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.space_element), 0);
        ContentShowDetailTextView text = new ContentShowDetailTextView(context);
        boolean expanded = expandedStates != null && Boolean.TRUE.equals(expandedStates.get(section));
        text.setSection(section, value, expanded, listener);
        row.addView(label);
        row.addView(text, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        table.addView(row);
    }
}
