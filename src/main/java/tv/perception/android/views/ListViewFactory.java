package tv.perception.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Divider rows of lists.
 */
public class ListViewFactory {

    private ListViewFactory() {
    }

    /**
     * Makes (or reuses convertView as) a one-pixel line across the row.
     *
     * @param inset whether the line starts at the text's start instead of the row's
     */
    public static View createDivider(Context context, ViewGroup parent, View convertView, boolean inset) {
        View line = convertView != null && convertView.getTag() == Divider.class ? convertView : new View(context);
        line.setTag(Divider.class);
        line.setBackgroundColor(Color.argb(0x1f, 0x80, 0x80, 0x80));
        int height = Math.max(1, RowViews.dp(context, 1) / 2);
        if (parent instanceof AbsListView) {
            line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            if (inset) {
                int start = RowViews.dp(context, 16);
                boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                line.setBackground(new InsetDrawable(new ColorDrawable(Color.argb(0x1f, 0x80, 0x80, 0x80)),
                        rtl ? 0 : start, 0, rtl ? start : 0, 0));
            }
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMarginStart(inset ? RowViews.dp(context, 16) : 0);
            line.setLayoutParams(params);
        }
        return line;
    }

    /** Marks a view made by createDivider. */
    private static final class Divider {
    }
}
