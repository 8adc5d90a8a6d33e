/*
 * Wraps a divider view that has no children to look up. bind only checks the view for null and
 * stores it as the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

public final class DividerBinding {
  @NonNull
  private final View rootView;

  private DividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DividerBinding(rootView);
  }
}
