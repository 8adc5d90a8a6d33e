package tv.perception.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section headers of lists and card rows.
 */
public class SectionViews {

    /**
     * A header row among a list's items.
     */
    public static class HeaderItem {
        private final String title;

        public HeaderItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private SectionViews() {
    }

    /**
     * Makes (or reuses convertView as) a section header.
     *
     * @param style      1 for a list section (small capitals), 2 for the title of a card row
     * @param topDivider whether a thin line separates the header from what is above
     * @param parent     the list (AbsListView) or layout the header goes into
     */
    public static View createHeader(int style, Context context, boolean topDivider, View convertView,
                                    ViewGroup parent, String title) {
        LinearLayout root;
        TextView text;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof SectionTitle) {
            root = (LinearLayout) convertView;
            text = (TextView) root.getChildAt(1);
        } else {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setTag(new SectionTitle());
            root.addView(ListViewFactory.createDivider(context, root, null, false));
            text = new FormattedTextView(context);
            root.addView(text);
            if (parent instanceof AbsListView) {
                root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }
        int pad = RowViews.dp(context, 16);
        root.getChildAt(0).setVisibility(topDivider ? View.VISIBLE : View.GONE);
        text.setAllCaps(style == 1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == 1 ? 13 : 18);
        text.setPadding(pad, style == 1 ? RowViews.dp(context, 16) : RowViews.dp(context, 8), pad, RowViews.dp(context, 8));
        text.setText(title);
        return root;
    }

    /** Marks a view made by createHeader. */
    private static final class SectionTitle {
    }
}
