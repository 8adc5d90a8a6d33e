/*
 * Gives typed access to the end-screen action row: details and delete buttons, a watch-later group
 * of container, icon and label, and a rating group of container, button, rating bar, label and
 * icon. bind takes an already inflated LinearLayout root, resolves ten ids in a fixed order, and
 * either returns the holder or throws naming the first missing id. PlayerEndScreenContentBinding
 * calls this bind for its buttons child, so a failure here also surfaces from that bind and from
 * PlayerEndScreenBinding.bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.DrawableRatingBar;

/**
 * Holds the views of the player_end_screen_buttons layout, looked up once. bind throws if a view is missing.
 */
public final class PlayerEndScreenButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button detailsButton;

  @NonNull
  public final Button deleteButton;

  /**
   * Despite its name this is a LinearLayout container, and watchLaterIcon and watchLaterLabel are
   * looked up separately as their own fields.
   */
  @NonNull
  public final LinearLayout watchLaterButton;

  @NonNull
  public final ImageView watchLaterIcon;

  @NonNull
  public final TextView watchLaterLabel;

  /**
   * The rating container, looked up separately from rateButton, ratingBar, ratingLabel and
   * ratingIcon, which are each bound as their own fields.
   */
  @NonNull
  public final LinearLayout ratingView;

  @NonNull
  public final Button rateButton;

  @NonNull
  public final DrawableRatingBar ratingBar;

  @NonNull
  public final TextView ratingLabel;

  @NonNull
  public final ImageView ratingIcon;

  /**
   * Private, so bind is the only way to get a holder, and every argument it receives has already
   * passed a null check.
   */
  private PlayerEndScreenButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button detailsButton, @NonNull Button deleteButton, @NonNull LinearLayout watchLaterButton, @NonNull ImageView watchLaterIcon, @NonNull TextView watchLaterLabel, @NonNull LinearLayout ratingView, @NonNull Button rateButton, @NonNull DrawableRatingBar ratingBar, @NonNull TextView ratingLabel, @NonNull ImageView ratingIcon) {
    this.rootView = rootView;
    this.detailsButton = detailsButton;
    this.deleteButton = deleteButton;
    this.watchLaterButton = watchLaterButton;
    this.watchLaterIcon = watchLaterIcon;
    this.watchLaterLabel = watchLaterLabel;
    this.ratingView = ratingView;
    this.rateButton = rateButton;
    this.ratingBar = ratingBar;
    this.ratingLabel = ratingLabel;
    this.ratingIcon = ratingIcon;
  }

  /**
   * Returns the LinearLayout passed to bind, so when nested, this is the same view the content
   * layout found under R.id.buttons.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerEndScreenButtonsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Ten lookups run in field order, and the first null ends the block. For example, if
    // ratingView is absent, id holds R.id.ratingView at the break, and the later rating ids are
    // not checked even if they are also absent.
    missingId: {
      id = R.id.detailsButton;
      Button detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.watchLaterButton;
      LinearLayout watchLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterButton == null) {
        break missingId;
      }

      id = R.id.watchLaterIcon;
      ImageView watchLaterIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterIcon == null) {
        break missingId;
      }

      id = R.id.watchLaterLabel;
      TextView watchLaterLabel = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterLabel == null) {
        break missingId;
      }

      id = R.id.ratingView;
      LinearLayout ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.rateButton;
      Button rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      // DrawableRatingBar comes from the app's own view package, so the view with this id must be
      // that class or a subclass.
      id = R.id.ratingBar;
      DrawableRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingLabel;
      TextView ratingLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratingLabel == null) {
        break missingId;
      }

      id = R.id.ratingIcon;
      ImageView ratingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ratingIcon == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. When nested, that is the view found under
      // R.id.buttons.
      return new PlayerEndScreenButtonsBinding((LinearLayout) rootView, detailsButton, deleteButton, watchLaterButton, watchLaterIcon, watchLaterLabel, ratingView, rateButton, ratingBar, ratingLabel, ratingIcon);
    }
    // Turns the failed id into its package:type/entry name for the message, e.g. a missing
    // ratingIcon is reported by its readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
