/*
 * Binds the player end-screen root FrameLayout, which holds a nested content layout and a touch
 * overlay view. inflate creates the tree and passes its root to bind. bind wraps the content child
 * in its own PlayerEndScreenContentBinding, which in turn binds buttons and toolbar, so a single
 * call here resolves the whole end-screen tree or throws on the first missing view at any level.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the player_end_screen layout, looked up once. bind throws if a view is missing.
 */
public final class PlayerEndScreenBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerEndScreenContentBinding content;

  @NonNull
  public final View touchOverlay;

  private PlayerEndScreenBinding(@NonNull FrameLayout rootView, @NonNull PlayerEndScreenContentBinding content, @NonNull View touchOverlay) {
    this.rootView = rootView;
    this.content = content;
    this.touchOverlay = touchOverlay;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerEndScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view as this layout's root. The addView below attaches it
    // only when asked, and it needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.player_end_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerEndScreenBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.content;
      // Found as a plain View because it is only handed on to the nested bind, which checks its
      // type itself.
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // A view missing inside the content layout makes the nested bind throw its own exception
      // with the inner id. That exception passes straight through this method and does not go
      // through missingId.
      PlayerEndScreenContentBinding content = PlayerEndScreenContentBinding.bind(contentView);

      // touchOverlay is looked up only after the whole content subtree has been bound, so a fault
      // inside content is reported before a missing overlay.
      id = R.id.touchOverlay;
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new PlayerEndScreenBinding((FrameLayout) rootView, content, touchOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
