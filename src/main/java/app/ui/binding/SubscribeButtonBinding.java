package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the subscribe_button layout, looked up once. bind throws if a view is missing.
 */
public final class SubscribeButtonBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton subscribeButton;

  private SubscribeButtonBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton subscribeButton) {
    this.rootView = rootView;
    this.subscribeButton = subscribeButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscribeButtonBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.subscribeButton;
      MaterialButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      return new SubscribeButtonBinding((FrameLayout) rootView, subscribeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
