/*
 * Gives typed access to the home content layout: a swipe-refresh wrapper, a grid list and an
 * empty-state group of container, image and text. inflate creates the tree and passes its root to
 * bind. bind checks the five ids in order and either builds the holder or throws naming the first
 * one missing. The field SwipeRefresh keeps the capitalised name of its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.recyclerview.AutofitRecyclerView;

/**
 * Holds the views of the fragment_home_content layout, looked up once. bind throws if a view is missing.
 */
public final class FragmentHomeContentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout SwipeRefresh;

  @NonNull
  public final AutofitRecyclerView recyclerView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptyText;

  private FragmentHomeContentBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout SwipeRefresh, @NonNull AutofitRecyclerView recyclerView, @NonNull LinearLayout emptyContainer, @NonNull ImageView emptyImage, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.SwipeRefresh = SwipeRefresh;
    this.recyclerView = recyclerView;
    this.emptyContainer = emptyContainer;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here even when attaching, because inflate with attach true returns the
    // parent rather than this layout's root. The explicit addView below does the attaching, and
    // the layout params still come from parent.
    View root = inflater.inflate(R.layout.fragment_home_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeContentBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The order of the lookups decides which id is reported. For example, if both emptyImage and
    // emptyText are absent, the break at emptyImage leaves id set to R.id.emptyImage and emptyText
    // is never checked.
    missingId: {
      id = R.id.SwipeRefresh;
      SwipeRefreshLayout SwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (SwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      AutofitRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new FragmentHomeContentBinding((FrameLayout) rootView, SwipeRefresh, recyclerView, emptyContainer, emptyImage, emptyText);
    }
    // Reached only through a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
