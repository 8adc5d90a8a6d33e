/*
 * Wraps an inflated action-buttons view. bind looks up the rate, share and watch-later buttons and
 * then the watch-later container, in that order, and stops at the first one that is absent. In
 * that case it reports that view's resource name instead of returning. On success the views sit in
 * final fields for callers to use directly, and getRoot returns the view that was passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the action_buttons_layout layout, looked up once. bind throws if a view is missing.
 */
public final class ActionButtonsLayoutBinding {
  /**
   * The view passed to bind, cast to LinearLayout there, so a root of any other class fails with
   * ClassCastException before the constructor runs.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonRate;

  @NonNull
  public final MaterialButton buttonShare;

  @NonNull
  public final MaterialButton buttonWatchLater;

  @NonNull
  public final LinearLayout watchLaterContainer;

  /**
   * Private, so instances come only from bind after every lookup succeeded.
   */
  private ActionButtonsLayoutBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton buttonRate, @NonNull MaterialButton buttonShare, @NonNull MaterialButton buttonWatchLater, @NonNull LinearLayout watchLaterContainer) {
    this.rootView = rootView;
    this.buttonRate = buttonRate;
    this.buttonShare = buttonShare;
    this.buttonWatchLater = buttonWatchLater;
    this.watchLaterContainer = watchLaterContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionButtonsLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.buttonRate;
      MaterialButton buttonRate = ViewBindings.findChildViewById(rootView, id);
      if (buttonRate == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      MaterialButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.buttonWatchLater;
      MaterialButton buttonWatchLater = ViewBindings.findChildViewById(rootView, id);
      if (buttonWatchLater == null) {
        break missingId;
      }

      id = R.id.watchLaterContainer;
      LinearLayout watchLaterContainer = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterContainer == null) {
        break missingId;
      }

      return new ActionButtonsLayoutBinding((LinearLayout) rootView, buttonRate, buttonShare, buttonWatchLater, watchLaterContainer);
    }
    // getResourceName gives the full resource name. For example, a missing share button yields a
    // message ending in id/buttonShare, and the later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
