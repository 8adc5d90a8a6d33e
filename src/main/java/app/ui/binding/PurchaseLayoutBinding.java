package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the purchase_layout layout, looked up once. bind throws if a view is missing.
 */
public final class PurchaseLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton purchaseButton;

  private PurchaseLayoutBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton purchaseButton) {
    this.rootView = rootView;
    this.purchaseButton = purchaseButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.purchaseButton;
      MaterialButton purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      return new PurchaseLayoutBinding((FrameLayout) rootView, purchaseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
