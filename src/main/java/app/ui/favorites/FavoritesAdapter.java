/*
 * Backs a grid of favorites whose items are Epg or Channel objects, turning each into a cell
 * through GridItemViews. The fragment calls applyGridLayout to size the GridView's columns for the
 * current screen, then setItems to swap in a freshly built list and redraw the grid.
 */
package app.ui.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.core.util.Pair;

import java.util.ArrayList;

import app.util.GridLayoutUtils;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.views.GridItemViews;

public class FavoritesAdapter extends BaseAdapter {
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * The utility returns a pair whose first value is the column count and whose second is the
     * column width, for square items with list padding and grid spacing.
     */
    private Pair<Integer, Integer> computeGridSize(Context context) {
        return GridLayoutUtils.computeGridLayoutWithPadding(
                context,
                GridLayoutUtils.ImageAspect.SQUARE,
                R.dimen.space_list,
                R.dimen.space_list,
                R.dimen.grid_item_spacing
        );
    }

    /**
     * A null argument keeps the previous list. A non-null one is held by reference, not copied, so
     * later changes by the caller show through.
     */
    public void setItems(ArrayList<Object> items) {
        if (items != null) {
            this.items = items;
        }

        if (this.items == null) {
            return;
        }

        notifyDataSetChanged();
    }

    public void applyGridLayout(Context context, GridView gridView) {
        Pair<Integer, Integer> gridSize = computeGridSize(context);
        int numCols = gridSize.first;
        int colWidth = gridSize.second;
        gridView.setColumnWidth(colWidth);
        gridView.setNumColumns(numCols);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Object item = getItem(i);
        if (item instanceof Epg) {
            return GridItemViews.getEpgView(view, viewGroup, (Epg) item, true);
        } else if (item instanceof Channel) {
            return GridItemViews.getChannelView(view, viewGroup, (Channel) item, true);
        }
        // Only Epg and Channel items get a cell, and the fragment adds no other type.
        return null;
    }

    @Override
    public boolean isEmpty() {
        return (items == null || items.isEmpty());
    }
}
