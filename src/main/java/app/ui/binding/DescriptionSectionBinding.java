package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.expandable.MoreTextView;

/**
 * Holds the views of the description_section layout, looked up once. bind throws if a view is missing.
 */
public final class DescriptionSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MoreTextView description;

  private DescriptionSectionBinding(@NonNull LinearLayout rootView, @NonNull MoreTextView description) {
    this.rootView = rootView;
    this.description = description;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionSectionBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.description;
      MoreTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      return new DescriptionSectionBinding((LinearLayout) rootView, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
