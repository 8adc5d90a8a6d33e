package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Holds the views of the default_price_layout layout, looked up once. bind throws if a view is missing.
 */
public final class DefaultPriceLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  private DefaultPriceLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultPriceLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new DefaultPriceLayoutBinding((LinearLayout) rootView);
  }
}
