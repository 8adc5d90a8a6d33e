/*
 * Binds the favorites_gridview layout. bind requires a SwipeRefreshLayout and a GridView inside a
 * FrameLayout root and returns them in a new instance; otherwise it throws a NullPointerException
 * carrying the missing view's resource name. inflate builds the tree from the layout, adds it to
 * the parent when asked, then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;

public final class FavoritesGridviewBinding {
    private final FrameLayout rootView;

    public final SwipeRefreshLayout swipeRefresh;

    public final GridView gridView;

    private FavoritesGridviewBinding(FrameLayout rootView, SwipeRefreshLayout swipeRefresh,
            GridView gridView) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.gridView = gridView;
    }

    public static FavoritesGridviewBinding bind(View rootView) {
        int id;
        missingId: {
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.SwipeRefresh);
            if (swipeRefresh != null) {
                // The gridView field is filled from the ID absListView, not from an ID that
                // matches the field name.
                GridView gridView = ViewBindings.findChildViewById(rootView, R.id.absListView);
                if (gridView != null) {
                    return new FavoritesGridviewBinding((FrameLayout) rootView, swipeRefresh, gridView);
                }
                id = R.id.absListView;
            } else {
                id = R.id.SwipeRefresh;
            }
            break missingId;
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message; a
        // missing SwipeRefresh, for example, gives a name ending in id/SwipeRefresh.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FavoritesGridviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.favorites_gridview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRootView() {
        return rootView;
    }
}
