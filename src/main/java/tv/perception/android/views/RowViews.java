/*
 * Builds list rows in code. createRowWithValue makes a horizontal LinearLayout holding a weighted
 * title and an optional value, tagged with a RowHolder. On later calls it rebinds a tagged
 * convertView instead of building a new row. createRow is the same row without a value, and dp
 * converts density-independent sizes for these and the other view helpers.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain list rows: a text, or a title with its current value at the end.
 */
public class RowViews {

    private RowViews() {
    }

    public static View createRow(Context context, View convertView, ViewGroup parent, String text) {
        return createRowWithValue(context, convertView, parent, text, null);
    }

    /**
     * @param value shown at the row's end, or null for none
     */
    public static View createRowWithValue(Context context, View convertView, ViewGroup parent, String title, String value) {
        RowHolder holder;
        View row;
        // Only rows built here carry a RowHolder tag, so any other recycled view is passed over
        // and a fresh row is made.
        if (convertView != null && convertView.getTag() instanceof RowHolder) {
            row = convertView;
            holder = (RowHolder) convertView.getTag();
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setMinimumHeight(dp(context, 56));
            int pad = dp(context, 16);
            layout.setPadding(pad, 0, pad, 0);
            holder = new RowHolder();
            holder.title = new FormattedTextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.value = new FormattedTextView(context);
            holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.value.setAlpha(0.7f);
            // Width 0 with weight 1 gives the title all the room the value leaves, so a long title
            // wraps instead of pushing the value off the row.
            layout.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(holder.value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // An AbsListView child needs that list's own LayoutParams type; in other parents the
            // row has none until the caller adds it.
            if (parent instanceof AbsListView) {
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            layout.setTag(holder);
            row = layout;
        }
        holder.title.setText(title);
        holder.value.setText(value);
        // A reused row may have shown a value before, so visibility is set on every bind, not only
        // when the row is built.
        holder.value.setVisibility(value != null ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Rounds to whole pixels by screen density: at density 2.0, dp 16 gives 32 and dp 1 gives 2.
     */
    static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private static final class RowHolder {
        TextView title;
        TextView value;
    }
}
