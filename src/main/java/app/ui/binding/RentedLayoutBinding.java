package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the rented_layout layout, looked up once. bind throws if a view is missing.
 */
public final class RentedLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expiryText;

  private RentedLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView expiryText) {
    this.rootView = rootView;
    this.expiryText = expiryText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RentedLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.expiryText;
      TextView expiryText = ViewBindings.findChildViewById(rootView, id);
      if (expiryText == null) {
        break missingId;
      }

      return new RentedLayoutBinding((LinearLayout) rootView, expiryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
