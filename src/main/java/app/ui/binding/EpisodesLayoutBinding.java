package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Holds the root of the episodes_layout layout, which has no views looked up by id.
 */
public final class EpisodesLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  private EpisodesLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodesLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new EpisodesLayoutBinding((LinearLayout) rootView);
  }
}
