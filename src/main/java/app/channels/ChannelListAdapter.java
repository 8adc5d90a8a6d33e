/*
 * Adapts a mixed list to a ListView: String items become section headers built as spacing, divider
 * and title, and Category items become rows of their name. Only Category rows are enabled, and the
 * row at selectedPosition is highlighted. fullWidth changes the side padding to the dialog
 * preferred padding, and drop-down views reuse getView.
 */
package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.List;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Category;
import tv.perception.android.views.RowViews;
import tv.perception.android.views.SectionViews;

import app.util.ViewUtils;

public class ChannelListAdapter extends ArrayAdapter<Object> {

    /**
     * Adapter position of the highlighted row, where -1 highlights none; the setter redraws the
     * list so the highlight moves at once.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private boolean fullWidth;

    public ChannelListAdapter(Context context, List<Object> items) {
        this(context, items, false);
    }

    public ChannelListAdapter(Context context, List<Object> items, boolean fullWidth) {
        super(context, 0, items);
        this.fullWidth = fullWidth;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position, which is what keeps
        // the headers unclickable.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private enum ItemType {
        SECTION,
        CATEGORY,
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return ItemType.SECTION.ordinal();
        } else if (item instanceof Category) {
            return ItemType.CATEGORY.ordinal();
        }
        // Any other item type gives -1, and getView then returns the passed convertView unchanged.
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        Context context = viewGroup.getContext();
        View root = view;
        if (type == ItemType.SECTION.ordinal()) {
            // Headers are built anew each time and ignore convertView, so header views are never
            // recycled.
            View textView = SectionViews.createHeader(1, getContext(), false, null, viewGroup, (String) getItem(i));

            LinearLayout wrapper = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wrapper.setLayoutParams(layoutParams);
            wrapper.setOrientation(LinearLayout.VERTICAL);

            // Section headers are stacked as spacing, divider and title.
            View divider = LayoutInflater.from(context).inflate(R.layout.divider, wrapper, false);
            Space space = new Space(context);
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.space_list)));
            wrapper.addView(space);
            wrapper.addView(divider);
            wrapper.addView(textView);

            // Without fullWidth the title gets the screen padding on both sides; with fullWidth
            // its own side padding is cleared because the wrapper is padded below.
            if (fullWidth) {
                textView.setPadding(0, textView.getPaddingTop(), 0, textView.getPaddingBottom());
            } else {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
                textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
            }

            root = wrapper;

        } else if (type == ItemType.CATEGORY.ordinal()) {
            root = RowViews.createRow(getContext(), view, viewGroup, ((Category) getItem(i)).getName());
            // The background is reset explicitly because a recycled convertView may still carry
            // the highlight of another position.
            if (i == selectedPosition) {
                root.setBackgroundColor(ViewUtils.resolveColor(R.attr.colorBackgroundItemSelection, getContext()));
            } else {
                root.setBackgroundResource(0);
            }
            int padding = context.getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
            root.setPadding(padding, root.getPaddingTop(), padding, root.getPaddingBottom());
        }

        // fullWidth overrides the side padding for both item types, replacing the screen padding
        // set above.
        if (fullWidth) {
            int padding = ViewUtils.resolveDimension(R.attr.dialogPreferredPadding, context);
            root.setPadding(padding, root.getPaddingTop(), padding, root.getPaddingBottom());
        }

        return root;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, whose ordinals 0 and 1 match the values getItemViewType returns.
        return ItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only Category rows can be clicked, and headers and unknown items stay disabled.
        return getItemViewType(position) == ItemType.CATEGORY.ordinal();
    }
}
