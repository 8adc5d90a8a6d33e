package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * Holds the views of the profile_toolbar layout, looked up once. bind throws if a view is missing.
 */
public final class ProfileToolbarBinding {
  @NonNull
  private final Toolbar rootView;

  private ProfileToolbarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileToolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ProfileToolbarBinding((Toolbar) rootView);
  }
}
