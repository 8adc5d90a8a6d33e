/*
 * Binds a FrameLayout root that holds a SwipeRefreshLayout and a status area made of a
 * LinearLayout, a text view and a MaterialButton. inflate creates the tree from
 * R.layout.pvr_portal and passes it straight to bind. bind resolves the four children in field
 * order and throws NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the pvr_portal layout, looked up once. bind throws if a view is missing.
 */
public final class PvrPortalBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton statusButton;

  private PvrPortalBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull LinearLayout statusLayout, @NonNull TextView statusText, @NonNull MaterialButton statusButton) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
    this.statusButton = statusButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent only supplies layout params unless attachToParent is true, and in that case it must be
   * non-null. Because the method returns bind(root), the binding always wraps the inflated root,
   * not parent.
   */
  @NonNull
  public static PvrPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pvr_portal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PvrPortalBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The block ends either in the return with all four views or in a break at the first missing
    // one, so falling out of it always means failure.
    missingId: {
      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.statusButton;
      MaterialButton statusButton = ViewBindings.findChildViewById(rootView, id);
      if (statusButton == null) {
        break missingId;
      }

      // The cast requires the pvr_portal root to be a FrameLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new PvrPortalBinding((FrameLayout) rootView, swipeRefresh, statusLayout, statusText, statusButton);
    }
    // The id left by the failing step is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
