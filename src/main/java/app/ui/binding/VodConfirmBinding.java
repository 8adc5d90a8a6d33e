/*
 * Collects the views of the vod_confirm screen into final fields: a header background, a scrolling
 * image area, title texts, price and lease rows, sharing and terms text, three sub-layouts and a
 * progress bar. inflate creates the tree without a parent and passes it to bind, which resolves 27
 * ids one after another below the RelativeLayout root. The object is built only after every id is
 * found. Each of the three sub-layouts (defaultPriceLayout, campaignLayout, purchaseLayout) is
 * wrapped in its own binding type at the moment its view is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.views.ScrollViewEvent;

/**
 * Holds the views of the vod_confirm layout, looked up once. bind throws if a view is missing.
 */
public final class VodConfirmBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so callers get the plain View API; no subclass is assumed for
   * headerBackground or imageOverlay.
   */
  @NonNull
  public final View headerBackground;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView vodImage;

  @NonNull
  public final ImageView blurredImage;

  @NonNull
  public final View imageOverlay;

  @NonNull
  public final TextView showTitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Holds a DefaultPriceLayoutBinding built over the view with id defaultPriceLayout, not that
   * view itself; reach its root through the binding.
   */
  @NonNull
  public final DefaultPriceLayoutBinding defaultPriceLayout;

  @NonNull
  public final CampaignLayoutBinding campaignLayout;

  @NonNull
  public final TextView priceTermsText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView leaseText;

  @NonNull
  public final TextView leaseHoursText;

  @NonNull
  public final TextView leaseHoursUnitText;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final LinearLayout sharedLayout;

  @NonNull
  public final ImageView sharedIcon;

  @NonNull
  public final TextView sharedText;

  @NonNull
  public final TextView termsAgreeText;

  @NonNull
  public final TextView termsTitle;

  /**
   * The generic lookup casts to FormattedTextView without a check, so a different class under the
   * termsDescription id fails at the assignment in bind.
   */
  @NonNull
  public final FormattedTextView termsDescription;

  @NonNull
  public final PurchaseLayoutBinding purchaseLayout;

  @NonNull
  public final ProgressBar progressView;

  /**
   * Private, so instances come only from bind; the arguments are in field order and the
   * constructor only stores them.
   */
  private VodConfirmBinding(@NonNull RelativeLayout rootView, @NonNull View headerBackground, @NonNull ScrollViewEvent scrollView, @NonNull FrameLayout imageContainer, @NonNull ImageView vodImage, @NonNull ImageView blurredImage, @NonNull View imageOverlay, @NonNull TextView showTitleText, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull LinearLayout infoLayout, @NonNull DefaultPriceLayoutBinding defaultPriceLayout, @NonNull CampaignLayoutBinding campaignLayout, @NonNull TextView priceTermsText, @NonNull TextView priceText, @NonNull TextView leaseText, @NonNull TextView leaseHoursText, @NonNull TextView leaseHoursUnitText, @NonNull TextView availabilityText, @NonNull LinearLayout detailsLayout, @NonNull LinearLayout sharedLayout, @NonNull ImageView sharedIcon, @NonNull TextView sharedText, @NonNull TextView termsAgreeText, @NonNull TextView termsTitle, @NonNull FormattedTextView termsDescription, @NonNull PurchaseLayoutBinding purchaseLayout, @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.headerBackground = headerBackground;
    this.scrollView = scrollView;
    this.imageContainer = imageContainer;
    this.vodImage = vodImage;
    this.blurredImage = blurredImage;
    this.imageOverlay = imageOverlay;
    this.showTitleText = showTitleText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.infoLayout = infoLayout;
    this.defaultPriceLayout = defaultPriceLayout;
    this.campaignLayout = campaignLayout;
    this.priceTermsText = priceTermsText;
    this.priceText = priceText;
    this.leaseText = leaseText;
    this.leaseHoursText = leaseHoursText;
    this.leaseHoursUnitText = leaseHoursUnitText;
    this.availabilityText = availabilityText;
    this.detailsLayout = detailsLayout;
    this.sharedLayout = sharedLayout;
    this.sharedIcon = sharedIcon;
    this.sharedText = sharedText;
    this.termsAgreeText = termsAgreeText;
    this.termsTitle = termsTitle;
    this.termsDescription = termsDescription;
    this.purchaseLayout = purchaseLayout;
    this.progressView = progressView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and does not attach, so the caller decides where the returned root goes; with
   * no parent the inflater builds no layout params for the root.
   */
  @NonNull
  public static VodConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.vod_confirm, null, false));
  }

  @NonNull
  public static VodConfirmBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Lookups follow the field order. The first missing id among the 27 ends the block by break,
    // and any nested bindings already built are discarded along with the thrown exception.
    missingId: {
      id = R.id.headerBackground;
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.vodImage;
      ImageView vodImage = ViewBindings.findChildViewById(rootView, id);
      if (vodImage == null) {
        break missingId;
      }

      id = R.id.blurredImage;
      ImageView blurredImage = ViewBindings.findChildViewById(rootView, id);
      if (blurredImage == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      View imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.showTitleText;
      TextView showTitleText = ViewBindings.findChildViewById(rootView, id);
      if (showTitleText == null) {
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

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.defaultPriceLayout;
      View defaultPriceLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (defaultPriceLayoutView == null) {
        break missingId;
      }
      // Reached only once the defaultPriceLayout view is found; DefaultPriceLayoutBinding.bind
      // then handles that view's own children.
      DefaultPriceLayoutBinding defaultPriceLayout = DefaultPriceLayoutBinding.bind(defaultPriceLayoutView);

      id = R.id.campaignLayout;
      View campaignLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (campaignLayoutView == null) {
        break missingId;
      }
      // Built the same way as the price binding above, over the view with id campaignLayout.
      CampaignLayoutBinding campaignLayout = CampaignLayoutBinding.bind(campaignLayoutView);

      id = R.id.priceTermsText;
      TextView priceTermsText = ViewBindings.findChildViewById(rootView, id);
      if (priceTermsText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.leaseText;
      TextView leaseText = ViewBindings.findChildViewById(rootView, id);
      if (leaseText == null) {
        break missingId;
      }

      id = R.id.leaseHoursText;
      TextView leaseHoursText = ViewBindings.findChildViewById(rootView, id);
      if (leaseHoursText == null) {
        break missingId;
      }

      id = R.id.leaseHoursUnitText;
      TextView leaseHoursUnitText = ViewBindings.findChildViewById(rootView, id);
      if (leaseHoursUnitText == null) {
        break missingId;
      }

      id = R.id.availabilityText;
      TextView availabilityText = ViewBindings.findChildViewById(rootView, id);
      if (availabilityText == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.sharedLayout;
      LinearLayout sharedLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharedLayout == null) {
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

      id = R.id.termsTitle;
      TextView termsTitle = ViewBindings.findChildViewById(rootView, id);
      if (termsTitle == null) {
        break missingId;
      }

      id = R.id.termsDescription;
      FormattedTextView termsDescription = ViewBindings.findChildViewById(rootView, id);
      if (termsDescription == null) {
        break missingId;
      }

      id = R.id.purchaseLayout;
      View purchaseLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseLayoutView == null) {
        break missingId;
      }
      // The last nested binding. It is built before progressView is checked, so a missing
      // progressView still throws after this call has already run.
      PurchaseLayoutBinding purchaseLayout = PurchaseLayoutBinding.bind(purchaseLayoutView);

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // Every lookup has succeeded here. The cast needs the vod_confirm root to be a
      // RelativeLayout, and the argument order must match the private constructor's.
      return new VodConfirmBinding((RelativeLayout) rootView, headerBackground, scrollView, imageContainer, vodImage, blurredImage, imageOverlay, showTitleText, titleText, subtitleText, infoLayout, defaultPriceLayout, campaignLayout, priceTermsText, priceText, leaseText, leaseHoursText, leaseHoursUnitText, availabilityText, detailsLayout, sharedLayout, sharedIcon, sharedText, termsAgreeText, termsTitle, termsDescription, purchaseLayout, progressView);
    }
    // Only reached through a break, while id still holds the id that was not found; with
    // termsTitle missing, for example, the message names the termsTitle resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
