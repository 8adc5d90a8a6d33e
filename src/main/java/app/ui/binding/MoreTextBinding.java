package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.expandable.MoreTextView;

/**
 * Holds the views of the more_text layout, looked up once. bind throws if a view is missing.
 */
public final class MoreTextBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MoreTextView moreText;

  private MoreTextBinding(@NonNull LinearLayout rootView, @NonNull MoreTextView moreText) {
    this.rootView = rootView;
    this.moreText = moreText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreTextBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.moreText;
      MoreTextView moreText = ViewBindings.findChildViewById(rootView, id);
      if (moreText == null) {
        break missingId;
      }

      return new MoreTextBinding((LinearLayout) rootView, moreText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
