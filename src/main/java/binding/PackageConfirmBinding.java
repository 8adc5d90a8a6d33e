/*
 * Binds the package_confirm layout's views into final fields. inflate inflates the layout with no
 * parent and passes the root to bind, which looks up each child id in a fixed order and hands them
 * to the private constructor only when every lookup succeeded. The root must be a RelativeLayout,
 * because bind casts it. The subscribeButtonContainer child is wrapped in its own
 * SubscribeButtonBinding instead of being kept as a plain view. The finished binding is read-only,
 * and callers reach the root through getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.SubscribeButtonBinding;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.views.OtpInputView;
import tv.perception.android.views.ScrollViewEvent;

/**
 * Holds the views of the package_confirm layout, looked up once. bind throws if a view is missing.
 */
public final class PackageConfirmBinding {
  /**
   * Private, so the root is reached only through getRoot; it is the view given to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ImageView blurredImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView categoriesText;

  @NonNull
  public final LinearLayout leftContent;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView priceAmountText;

  @NonNull
  public final LinearLayout campaignBadge;

  @NonNull
  public final TextView campaignPriceText;

  @NonNull
  public final ImageView campaignIcon;

  @NonNull
  public final TextView campaignMessage;

  @NonNull
  public final LinearLayout rightContent;

  @NonNull
  public final ImageView sharedIcon;

  @NonNull
  public final TextView sharedText;

  @NonNull
  public final TextView termsAgreeText;

  @NonNull
  public final TextView termsLink;

  /**
   * Typed as FormattedTextView, so the layout must declare that class for this id.
   * findChildViewById's generic result is cast to the local's type, so a view of another class
   * makes bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final FormattedTextView termsDescription;

  @NonNull
  public final LinearLayout otpContainer;

  @NonNull
  public final TextView otpMessage;

  @NonNull
  public final OtpInputView otpInput;

  /**
   * A nested binding, not a view. It is built by SubscribeButtonBinding.bind on the view with id
   * subscribeButtonContainer, so that layout's children are reached through this field's own
   * members.
   */
  @NonNull
  public final SubscribeButtonBinding subscribeButtonContainer;

  @NonNull
  public final Button secondaryAction;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is ever null. Arguments are
   * positional, so adding a view means adding it in matching order to the fields, this parameter
   * list and bind's final call.
   */
  private PackageConfirmBinding(@NonNull RelativeLayout rootView, @NonNull ScrollViewEvent scrollView, @NonNull LinearLayout headerContainer, @NonNull FrameLayout imageContainer, @NonNull ImageView headerImage, @NonNull ImageView blurredImage, @NonNull TextView titleText, @NonNull TextView categoriesText, @NonNull LinearLayout leftContent, @NonNull TextView priceText, @NonNull TextView priceAmountText, @NonNull LinearLayout campaignBadge, @NonNull TextView campaignPriceText, @NonNull ImageView campaignIcon, @NonNull TextView campaignMessage, @NonNull LinearLayout rightContent, @NonNull ImageView sharedIcon, @NonNull TextView sharedText, @NonNull TextView termsAgreeText, @NonNull TextView termsLink, @NonNull FormattedTextView termsDescription, @NonNull LinearLayout otpContainer, @NonNull TextView otpMessage, @NonNull OtpInputView otpInput, @NonNull SubscribeButtonBinding subscribeButtonContainer, @NonNull Button secondaryAction, @NonNull ProgressBar loadingIndicator) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.headerContainer = headerContainer;
    this.imageContainer = imageContainer;
    this.headerImage = headerImage;
    this.blurredImage = blurredImage;
    this.titleText = titleText;
    this.categoriesText = categoriesText;
    this.leftContent = leftContent;
    this.priceText = priceText;
    this.priceAmountText = priceAmountText;
    this.campaignBadge = campaignBadge;
    this.campaignPriceText = campaignPriceText;
    this.campaignIcon = campaignIcon;
    this.campaignMessage = campaignMessage;
    this.rightContent = rightContent;
    this.sharedIcon = sharedIcon;
    this.sharedText = sharedText;
    this.termsAgreeText = termsAgreeText;
    this.termsLink = termsLink;
    this.termsDescription = termsDescription;
    this.otpContainer = otpContainer;
    this.otpMessage = otpMessage;
    this.otpInput = otpInput;
    this.subscribeButtonContainer = subscribeButtonContainer;
    this.secondaryAction = secondaryAction;
    this.loadingIndicator = loadingIndicator;
  }

  /**
   * Returns the view that bind received, which is the inflated layout root when built through
   * inflate.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is null and attachToRoot is false, so the root is not attached anywhere. The caller
   * adds getRoot() to its own container.
   */
  @NonNull
  public static PackageConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.package_confirm, null, false));
  }

  /**
   * Checks the ids in the order of the fields below and stops at the first missing one. If several
   * views are absent, the error names only the earliest.
   */
  @NonNull
  public static PackageConfirmBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw after it. The end of the
    // block is never reached without returning the binding.
    missingId: {
      id = R.id.scrollView;
      // findChildViewById searches the root's children and their descendants, so an id carried by
      // the root itself is not matched.
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.blurredImage;
      ImageView blurredImage = ViewBindings.findChildViewById(rootView, id);
      if (blurredImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.categoriesText;
      TextView categoriesText = ViewBindings.findChildViewById(rootView, id);
      if (categoriesText == null) {
        break missingId;
      }

      id = R.id.leftContent;
      LinearLayout leftContent = ViewBindings.findChildViewById(rootView, id);
      if (leftContent == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.priceAmountText;
      TextView priceAmountText = ViewBindings.findChildViewById(rootView, id);
      if (priceAmountText == null) {
        break missingId;
      }

      id = R.id.campaignBadge;
      LinearLayout campaignBadge = ViewBindings.findChildViewById(rootView, id);
      if (campaignBadge == null) {
        break missingId;
      }

      id = R.id.campaignPriceText;
      TextView campaignPriceText = ViewBindings.findChildViewById(rootView, id);
      if (campaignPriceText == null) {
        break missingId;
      }

      id = R.id.campaignIcon;
      ImageView campaignIcon = ViewBindings.findChildViewById(rootView, id);
      if (campaignIcon == null) {
        break missingId;
      }

      id = R.id.campaignMessage;
      TextView campaignMessage = ViewBindings.findChildViewById(rootView, id);
      if (campaignMessage == null) {
        break missingId;
      }

      id = R.id.rightContent;
      LinearLayout rightContent = ViewBindings.findChildViewById(rootView, id);
      if (rightContent == null) {
        break missingId;
      }

      id = R.id.sharedIcon;
      ImageView sharedIcon = ViewBindings.findChildViewById(rootView, id);
      if (sharedIcon == null) {
        break missingId;
      }

      id = R.id.sharedText;
      TextView sharedText = ViewBindings.findChildViewById(rootView, id);
      if (sharedText == null) {
        break missingId;
      }

      id = R.id.termsAgreeText;
      TextView termsAgreeText = ViewBindings.findChildViewById(rootView, id);
      if (termsAgreeText == null) {
        break missingId;
      }

      id = R.id.termsLink;
      TextView termsLink = ViewBindings.findChildViewById(rootView, id);
      if (termsLink == null) {
        break missingId;
      }

      id = R.id.termsDescription;
      FormattedTextView termsDescription = ViewBindings.findChildViewById(rootView, id);
      if (termsDescription == null) {
        break missingId;
      }

      id = R.id.otpContainer;
      LinearLayout otpContainer = ViewBindings.findChildViewById(rootView, id);
      if (otpContainer == null) {
        break missingId;
      }

      id = R.id.otpMessage;
      TextView otpMessage = ViewBindings.findChildViewById(rootView, id);
      if (otpMessage == null) {
        break missingId;
      }

      id = R.id.otpInput;
      OtpInputView otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      id = R.id.subscribeButtonContainer;
      // Looked up as a plain View because its type is given by the included layout's own binding.
      View subscribeButtonContainerView = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonContainerView == null) {
        break missingId;
      }
      // A child missing inside the included layout is reported by SubscribeButtonBinding.bind's
      // own exception, not by the break below.
      SubscribeButtonBinding subscribeButtonContainer = SubscribeButtonBinding.bind(subscribeButtonContainerView);

      id = R.id.secondaryAction;
      Button secondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (secondaryAction == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Reached only when all lookups found a view. The cast assumes the layout root is a
      // RelativeLayout; a root of another type throws ClassCastException here.
      return new PackageConfirmBinding((RelativeLayout) rootView, scrollView, headerContainer, imageContainer, headerImage, blurredImage, titleText, categoriesText, leftContent, priceText, priceAmountText, campaignBadge, campaignPriceText, campaignIcon, campaignMessage, rightContent, sharedIcon, sharedText, termsAgreeText, termsLink, termsDescription, otpContainer, otpMessage, otpInput, subscribeButtonContainer, secondaryAction, loadingIndicator);
    }
    // getResourceName gives the full resource name, of the form package:id/entry, so the message
    // names the first missing id, for example one ending in id/otpInput.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers of bind and inflate need no try block. The message reads "Missing
    // required view with ID: " followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
