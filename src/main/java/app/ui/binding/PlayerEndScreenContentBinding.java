/*
 * Gives typed access to the end-screen content: background image, scrim, toolbar, a header with
 * title and subtitle, an action-button row, a category area and a list. bind walks the ids in
 * order and wraps the toolbar and buttons children in their own bindings. The first missing view
 * stops the walk with an exception, thrown either here through missingId or from the nested bind.
 * PlayerEndScreenBinding calls this bind for its content child, so any failure here reaches its
 * caller too.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the player_end_screen_content layout, looked up once. bind throws if a view is missing.
 */
public final class PlayerEndScreenContentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final View scrim;

  /**
   * A nested holder rather than a view; its views are reached through this field.
   */
  @NonNull
  public final PlayerEndScreenToolbarBinding toolbarLayout;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Nested holder for the action row, filled by PlayerEndScreenButtonsBinding.bind on the child
   * with id R.id.buttons.
   */
  @NonNull
  public final PlayerEndScreenButtonsBinding buttons;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final LinearLayout categoryGroup;

  /**
   * The id recyclerView also appears in the home content layout. Lookups are scoped to the root
   * passed to bind, so the two do not clash.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private PlayerEndScreenContentBinding(@NonNull FrameLayout rootView, @NonNull ImageView backgroundImage, @NonNull View scrim, @NonNull PlayerEndScreenToolbarBinding toolbarLayout, @NonNull LinearLayout header, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull PlayerEndScreenButtonsBinding buttons, @NonNull LinearLayout categoriesContainer, @NonNull LinearLayout categoryGroup, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.scrim = scrim;
    this.toolbarLayout = toolbarLayout;
    this.header = header;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.buttons = buttons;
    this.categoriesContainer = categoriesContainer;
    this.categoryGroup = categoryGroup;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerEndScreenContentBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The order matters for which error appears. The toolbar is bound before header is checked, so
    // a missing view inside the toolbar is reported ahead of a missing header, title or anything
    // later.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.scrim;
      View scrim = ViewBindings.findChildViewById(rootView, id);
      if (scrim == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Taken as a plain View and handed to the nested bind, which does its own lookups and type
      // casts.
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // If the toolbar layout lacks one of its own views, this call throws its own exception,
      // which leaves this method directly and skips missingId.
      PlayerEndScreenToolbarBinding toolbarLayout = PlayerEndScreenToolbarBinding.bind(toolbarLayoutView);

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.buttons;
      // Only the presence of the buttons child is checked here. Its ten inner views are checked by
      // the nested bind below.
      View buttonsView = ViewBindings.findChildViewById(rootView, id);
      if (buttonsView == null) {
        break missingId;
      }
      // A failure in any of the ten button-row lookups throws from this call, with the inner id,
      // before categoriesContainer is checked.
      PlayerEndScreenButtonsBinding buttons = PlayerEndScreenButtonsBinding.bind(buttonsView);

      id = R.id.categoriesContainer;
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.categoryGroup;
      LinearLayout categoryGroup = ViewBindings.findChildViewById(rootView, id);
      if (categoryGroup == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Both nested holders are fully built by now. The cast requires the root to be a
      // FrameLayout.
      return new PlayerEndScreenContentBinding((FrameLayout) rootView, backgroundImage, scrim, toolbarLayout, header, titleText, subtitleText, buttons, categoriesContainer, categoryGroup, recyclerView);
    }
    // Reached only through a break in this method, so the name is always one of this layout's
    // direct ids and never one from the nested bindings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
