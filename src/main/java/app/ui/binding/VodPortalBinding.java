/*
 * Binds the vod_portal layout. bind finds a FrameLayout, a RecyclerView and a SwipeRefreshLayout
 * under a RelativeLayout root and returns them in a new instance, or throws a NullPointerException
 * with the resource name of the first one missing. inflate builds the tree from the layout,
 * attaches it to the parent on request, then binds it; getRoot hands back that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;

public final class VodPortalBinding {
    private final RelativeLayout rootView;

    public final FrameLayout contentFrame;

    public final RecyclerView sectionsRecyclerView;

    public final SwipeRefreshLayout swipeRefresh;

    private VodPortalBinding(RelativeLayout rootView, FrameLayout contentFrame,
            RecyclerView sectionsRecyclerView, SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.sectionsRecyclerView = sectionsRecyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    public static VodPortalBinding bind(View rootView) {
        int id;
        // Checks run content_frame, sectionsRecyclerView, swipeRefresh; the first null result sets
        // id and the block exits to the shared throw. For example, with only swipeRefresh missing,
        // the first two lookups succeed and the message ends in id/swipeRefresh.
        missingId: {
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
            if (contentFrame != null) {
                RecyclerView sectionsRecyclerView = ViewBindings.findChildViewById(rootView, R.id.sectionsRecyclerView);
                if (sectionsRecyclerView != null) {
                    SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.swipeRefresh);
                    if (swipeRefresh != null) {
                        // The root is cast only after all three children are found, so a root of
                        // another class fails with a ClassCastException, not the missing-ID
                        // exception.
                        return new VodPortalBinding((RelativeLayout) rootView, contentFrame, sectionsRecyclerView, swipeRefresh);
                    }
                    id = R.id.swipeRefresh;
                } else {
                    id = R.id.sectionsRecyclerView;
                }
            } else {
                id = R.id.content_frame;
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static VodPortalBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent is used only for layout parameters here; a true attachToParent with a null parent
        // fails in addView.
        View root = inflater.inflate(R.layout.vod_portal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
