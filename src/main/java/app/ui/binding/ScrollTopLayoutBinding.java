package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the scroll_top_layout layout, looked up once. bind throws if a view is missing.
 */
public final class ScrollTopLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton scrollTop;

  private ScrollTopLayoutBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton scrollTop) {
    this.rootView = rootView;
    this.scrollTop = scrollTop;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollTopLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.scrollTop;
      MaterialButton scrollTop = ViewBindings.findChildViewById(rootView, id);
      if (scrollTop == null) {
        break missingId;
      }

      return new ScrollTopLayoutBinding((FrameLayout) rootView, scrollTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
