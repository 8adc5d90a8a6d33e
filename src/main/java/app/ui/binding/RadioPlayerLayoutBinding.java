package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.radio.RadioPlayerView;

/**
 * Holds the views of the radio_player_layout layout, looked up once. bind throws if a view is missing.
 */
public final class RadioPlayerLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioPlayerView playerView;

  private RadioPlayerLayoutBinding(@NonNull FrameLayout rootView, @NonNull RadioPlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioPlayerLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.playerView;
      RadioPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new RadioPlayerLayoutBinding((FrameLayout) rootView, playerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
