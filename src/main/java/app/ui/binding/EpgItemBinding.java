/*
 * Wraps an epg_item hierarchy whose root is an EpgItemView and exposes its descendants as final
 * fields. Three of these fields are nested bindings built from included layouts:
 * ProgramButtonsBinding, ContentDescriptionBinding and DividerBinding. bind checks ids one after
 * another under the root, breaks on the first one not found, and throws a NullPointerException
 * naming it. Each nested binding is built as soon as its include view is found, so a failure
 * inside one of them surfaces before the later ids are checked. The root is cast to EpgItemView
 * only after every lookup has passed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgItemView;

/**
 * Holds the views of the epg_item layout, looked up once. bind throws if a view is missing.
 */
public final class EpgItemBinding {
  /**
   * Typed as EpgItemView because bind casts the root to that class when it constructs the binding.
   */
  @NonNull
  private final EpgItemView rootView;

  @NonNull
  public final LinearLayout basicView;

  @NonNull
  public final TextView basicStartTimeText;

  @NonNull
  public final TextView basicTitleText;

  @NonNull
  public final TextView basicDescriptionText;

  @NonNull
  public final ImageView basicPlayButton;

  @NonNull
  public final View basicViewBottomLine;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final LinearLayout fullView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView channelLogoView;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView categoryButton;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView timeLeftText;

  @NonNull
  public final LinearLayout actionsContainer;

  /**
   * A binding over the included view found by R.id.buttons; its own children are reached through
   * its fields.
   */
  @NonNull
  public final ProgramButtonsBinding buttons;

  /**
   * Filled from the view whose id is R.id.button_favourite, not from an id named after this field.
   * Search the layout for button_favourite when changing it.
   */
  @NonNull
  public final TextView channelNameText;

  /**
   * Filled from the view whose id is R.id.button_share.
   */
  @NonNull
  public final TextView shareText;

  @NonNull
  public final TextView watchLaterButton;

  @NonNull
  public final View watchLaterDivider;

  @NonNull
  public final LinearLayout bookmarksContainer;

  /**
   * Filled from the view whose id is R.id.buttonBookmarksSeeAll.
   */
  @NonNull
  public final TextView highlights;

  @NonNull
  public final RecyclerView bookmarksList;

  /**
   * A binding over the included view found by R.id.description.
   */
  @NonNull
  public final ContentDescriptionBinding description;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final View separator;

  /**
   * A binding over the included view found by R.id.bottomDivider.
   */
  @NonNull
  public final DividerBinding bottomDivider;

  @NonNull
  public final View bottomSpacer;

  /**
   * Private, so bind is the only way to get an instance, and every argument it passes has already
   * been null-checked.
   */
  private EpgItemBinding(@NonNull EpgItemView rootView, @NonNull LinearLayout basicView, @NonNull TextView basicStartTimeText, @NonNull TextView basicTitleText, @NonNull TextView basicDescriptionText, @NonNull ImageView basicPlayButton, @NonNull View basicViewBottomLine, @NonNull ProgressBar loadingView, @NonNull LinearLayout fullView, @NonNull ImageView imageView, @NonNull ImageView channelLogoView, @NonNull ImageView infoButton, @NonNull TextView infoText, @NonNull TextView categoryButton, @NonNull TextView startTimeText, @NonNull TextView nameText, @NonNull TextView descriptionText, @NonNull TextView endTimeText, @NonNull TextView statusText, @NonNull LinearLayout progressContainer, @NonNull ProgressBar progressBar, @NonNull TextView timeLeftText, @NonNull LinearLayout actionsContainer, @NonNull ProgramButtonsBinding buttons, @NonNull TextView channelNameText, @NonNull TextView shareText, @NonNull TextView watchLaterButton, @NonNull View watchLaterDivider, @NonNull LinearLayout bookmarksContainer, @NonNull TextView highlights, @NonNull RecyclerView bookmarksList, @NonNull ContentDescriptionBinding description, @NonNull LinearLayout categoriesContainer, @NonNull View separator, @NonNull DividerBinding bottomDivider, @NonNull View bottomSpacer) {
    this.rootView = rootView;
    this.basicView = basicView;
    this.basicStartTimeText = basicStartTimeText;
    this.basicTitleText = basicTitleText;
    this.basicDescriptionText = basicDescriptionText;
    this.basicPlayButton = basicPlayButton;
    this.basicViewBottomLine = basicViewBottomLine;
    this.loadingView = loadingView;
    this.fullView = fullView;
    this.imageView = imageView;
    this.channelLogoView = channelLogoView;
    this.infoButton = infoButton;
    this.infoText = infoText;
    this.categoryButton = categoryButton;
    this.startTimeText = startTimeText;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
    this.endTimeText = endTimeText;
    this.statusText = statusText;
    this.progressContainer = progressContainer;
    this.progressBar = progressBar;
    this.timeLeftText = timeLeftText;
    this.actionsContainer = actionsContainer;
    this.buttons = buttons;
    this.channelNameText = channelNameText;
    this.shareText = shareText;
    this.watchLaterButton = watchLaterButton;
    this.watchLaterDivider = watchLaterDivider;
    this.bookmarksContainer = bookmarksContainer;
    this.highlights = highlights;
    this.bookmarksList = bookmarksList;
    this.description = description;
    this.categoriesContainer = categoriesContainer;
    this.separator = separator;
    this.bottomDivider = bottomDivider;
    this.bottomSpacer = bottomSpacer;
  }

  /**
   * Builds a binding over an existing epg_item hierarchy. This class has no inflate method, so the
   * caller inflates the hierarchy first and passes in its root.
   */
  @NonNull
  public static EpgItemBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // A break jumps past the return to the throw at the end. The return inside this block is the
    // only normal way out.
    missingId: {
      id = R.id.basicView;
      // The typed local inserts a checked cast on the generic result. A view that has this id but
      // a different class throws ClassCastException, not the missing-id error.
      LinearLayout basicView = ViewBindings.findChildViewById(rootView, id);
      if (basicView == null) {
        break missingId;
      }

      id = R.id.basicStartTimeText;
      TextView basicStartTimeText = ViewBindings.findChildViewById(rootView, id);
      if (basicStartTimeText == null) {
        break missingId;
      }

      id = R.id.basicTitleText;
      TextView basicTitleText = ViewBindings.findChildViewById(rootView, id);
      if (basicTitleText == null) {
        break missingId;
      }

      id = R.id.basicDescriptionText;
      TextView basicDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (basicDescriptionText == null) {
        break missingId;
      }

      id = R.id.basicPlayButton;
      ImageView basicPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (basicPlayButton == null) {
        break missingId;
      }

      id = R.id.basicViewBottomLine;
      View basicViewBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (basicViewBottomLine == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.fullView;
      LinearLayout fullView = ViewBindings.findChildViewById(rootView, id);
      if (fullView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.channelLogoView;
      ImageView channelLogoView = ViewBindings.findChildViewById(rootView, id);
      if (channelLogoView == null) {
        break missingId;
      }

      id = R.id.infoButton;
      ImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.categoryButton;
      TextView categoryButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton == null) {
        break missingId;
      }

      id = R.id.startTimeText;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.endTimeText;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.timeLeftText;
      TextView timeLeftText = ViewBindings.findChildViewById(rootView, id);
      if (timeLeftText == null) {
        break missingId;
      }

      id = R.id.actionsContainer;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.buttons;
      // Only the include's root is fetched here; the views inside it are resolved by the nested
      // bind on the next step.
      View buttonsView = ViewBindings.findChildViewById(rootView, id);
      if (buttonsView == null) {
        break missingId;
      }
      // Runs immediately, before any later ids are checked. An exception thrown inside
      // ProgramButtonsBinding.bind is not caught by this block and leaves with whatever message
      // that method builds.
      ProgramButtonsBinding buttons = ProgramButtonsBinding.bind(buttonsView);

      // The local and field names differ from the id. Both this lookup and the field rely on
      // R.id.button_favourite being present under the root.
      id = R.id.button_favourite;
      TextView channelNameText = ViewBindings.findChildViewById(rootView, id);
      if (channelNameText == null) {
        break missingId;
      }

      id = R.id.button_share;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      id = R.id.watchLaterButton;
      TextView watchLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterButton == null) {
        break missingId;
      }

      id = R.id.watchLaterDivider;
      View watchLaterDivider = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterDivider == null) {
        break missingId;
      }

      id = R.id.bookmarksContainer;
      LinearLayout bookmarksContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksContainer == null) {
        break missingId;
      }

      // The id and the field name differ here too. Renaming the id in the layout means changing
      // this line, not the highlights field.
      id = R.id.buttonBookmarksSeeAll;
      TextView highlights = ViewBindings.findChildViewById(rootView, id);
      if (highlights == null) {
        break missingId;
      }

      id = R.id.bookmarksList;
      RecyclerView bookmarksList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksList == null) {
        break missingId;
      }

      id = R.id.description;
      View descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }
      // The found view is the nested binding's root. As with buttons, its failures pass straight
      // through to the caller.
      ContentDescriptionBinding description = ContentDescriptionBinding.bind(descriptionView);

      id = R.id.categoriesContainer;
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDividerView = ViewBindings.findChildViewById(rootView, id);
      if (bottomDividerView == null) {
        break missingId;
      }
      // Built the same way as the other nested bindings, so its own errors also propagate without
      // passing through the missing-id throw below.
      DividerBinding bottomDivider = DividerBinding.bind(bottomDividerView);

      id = R.id.bottomSpacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      // The cast comes last, so a root of the wrong class that still contains every id fails here
      // with a ClassCastException only after all lookups and nested binds have already run.
      return new EpgItemBinding((EpgItemView) rootView, basicView, basicStartTimeText, basicTitleText, basicDescriptionText, basicPlayButton, basicViewBottomLine, loadingView, fullView, imageView, channelLogoView, infoButton, infoText, categoryButton, startTimeText, nameText, descriptionText, endTimeText, statusText, progressContainer, progressBar, timeLeftText, actionsContainer, buttons, channelNameText, shareText, watchLaterButton, watchLaterDivider, bookmarksContainer, highlights, bookmarksList, description, categoriesContainer, separator, bottomDivider, bottomSpacer);
    }
    // id holds the id of the failed lookup. For example, a missing bookmarksList leaves id equal
    // to R.id.bookmarksList, and the message ends in its package:id/bookmarksList name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
