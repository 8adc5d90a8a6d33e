/*
 * Resolves every view the package details screen needs from one package_details tree, including
 * three nested sections that get bindings of their own. inflate builds the tree without a parent
 * and passes it to bind. bind looks up each id in field order and wraps each section view in its
 * binding. It calls the private constructor only at the end, so a returned binding has all its
 * public references set. Any id that is not found stops the lookups and surfaces as one
 * NullPointerException that names it.
 */
package databinding;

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

import app.ui.binding.DescriptionSectionBinding;
import app.ui.binding.ProviderSectionBinding;
import app.ui.binding.SubscribeSectionBinding;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;

/**
 * Holds the views of the package_details layout, looked up once. bind throws if a view is missing.
 */
public final class PackageDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so only View methods are available through it; bind accepts any view
   * class under this id.
   */
  @NonNull
  public final View backgroundView;

  /**
   * ScrollViewEvent comes from the app's views package; this binding only stores the reference and
   * adds no behaviour to it.
   */
  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final LinearLayout contentBackground;

  @NonNull
  public final FrameLayout imageFrame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView blurredImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView categoriesText;

  @NonNull
  public final LinearLayout leftPaddingView;

  /**
   * Holds the binding that bind builds from the providerSection view, not that view itself; the
   * same holds for descriptionSection and subscribeSection.
   */
  @NonNull
  public final ProviderSectionBinding providerSection;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final DescriptionSectionBinding descriptionSection;

  @NonNull
  public final LinearLayout rightPaddingView;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final SubscribeSectionBinding subscribeSection;

  @NonNull
  public final TextView subscriptionHint;

  @NonNull
  public final LinearLayout campaignContainer;

  @NonNull
  public final TextView campaignPriceText;

  @NonNull
  public final ImageView campaignIcon;

  @NonNull
  public final TextView campaignMessage;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout channelsContainer;

  @NonNull
  public final ProgressBar loadingView;

  /**
   * Private, so bind is the only way in, and every argument has already passed a null check there;
   * the constructor only stores the references.
   */
  private PackageDetailsBinding(@NonNull RelativeLayout rootView, @NonNull View backgroundView, @NonNull ScrollViewEvent scrollView, @NonNull LinearLayout contentBackground, @NonNull FrameLayout imageFrame, @NonNull ImageView image, @NonNull ImageView blurredImage, @NonNull TextView titleText, @NonNull TextView categoriesText, @NonNull LinearLayout leftPaddingView, @NonNull ProviderSectionBinding providerSection, @NonNull LinearLayout descriptionContainer, @NonNull DescriptionSectionBinding descriptionSection, @NonNull LinearLayout rightPaddingView, @NonNull TextView priceText, @NonNull SubscribeSectionBinding subscribeSection, @NonNull TextView subscriptionHint, @NonNull LinearLayout campaignContainer, @NonNull TextView campaignPriceText, @NonNull ImageView campaignIcon, @NonNull TextView campaignMessage, @NonNull LinearLayout statusContainer, @NonNull ImageView statusIcon, @NonNull TextView statusText, @NonNull LinearLayout channelsContainer, @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.scrollView = scrollView;
    this.contentBackground = contentBackground;
    this.imageFrame = imageFrame;
    this.image = image;
    this.blurredImage = blurredImage;
    this.titleText = titleText;
    this.categoriesText = categoriesText;
    this.leftPaddingView = leftPaddingView;
    this.providerSection = providerSection;
    this.descriptionContainer = descriptionContainer;
    this.descriptionSection = descriptionSection;
    this.rightPaddingView = rightPaddingView;
    this.priceText = priceText;
    this.subscribeSection = subscribeSection;
    this.subscriptionHint = subscriptionHint;
    this.campaignContainer = campaignContainer;
    this.campaignPriceText = campaignPriceText;
    this.campaignIcon = campaignIcon;
    this.campaignMessage = campaignMessage;
    this.statusContainer = statusContainer;
    this.statusIcon = statusIcon;
    this.statusText = statusText;
    this.channelsContainer = channelsContainer;
    this.loadingView = loadingView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated unattached and its layout_ attributes have no
    // container to build params from; the caller must add getRoot() to a hierarchy itself.
    return bind(inflater.inflate(R.layout.package_details, null, false));
  }

  @NonNull
  public static PackageDetailsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Lookups run in field order, so when several ids are absent the exception names only the
    // earliest; for example, a layout lacking both titleText and priceText reports titleText.
    missingId: {
      id = R.id.backgroundView;
      // findChildViewById searches below rootView, so an id set on rootView itself would not be
      // found here.
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.contentBackground;
      LinearLayout contentBackground = ViewBindings.findChildViewById(rootView, id);
      if (contentBackground == null) {
        break missingId;
      }

      id = R.id.imageFrame;
      FrameLayout imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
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

      id = R.id.leftPaddingView;
      LinearLayout leftPaddingView = ViewBindings.findChildViewById(rootView, id);
      if (leftPaddingView == null) {
        break missingId;
      }

      id = R.id.providerSection;
      // A nested section is first found as a plain View and null-checked like any other id before
      // its binding is made.
      View providerSectionView = ViewBindings.findChildViewById(rootView, id);
      if (providerSectionView == null) {
        break missingId;
      }
      // Sections are bound in the middle of the sequence, so if a section's own bind throws, the
      // lookups after it never run.
      ProviderSectionBinding providerSection = ProviderSectionBinding.bind(providerSectionView);

      id = R.id.descriptionContainer;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.descriptionSection;
      View descriptionSectionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionSectionView == null) {
        break missingId;
      }
      // Found by its own id anywhere under rootView and bound the same way as providerSection.
      DescriptionSectionBinding descriptionSection = DescriptionSectionBinding.bind(descriptionSectionView);

      id = R.id.rightPaddingView;
      LinearLayout rightPaddingView = ViewBindings.findChildViewById(rootView, id);
      if (rightPaddingView == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.subscribeSection;
      View subscribeSectionView = ViewBindings.findChildViewById(rootView, id);
      if (subscribeSectionView == null) {
        break missingId;
      }
      SubscribeSectionBinding subscribeSection = SubscribeSectionBinding.bind(subscribeSectionView);

      id = R.id.subscriptionHint;
      TextView subscriptionHint = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionHint == null) {
        break missingId;
      }

      id = R.id.campaignContainer;
      LinearLayout campaignContainer = ViewBindings.findChildViewById(rootView, id);
      if (campaignContainer == null) {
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

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.channelsContainer;
      LinearLayout channelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsContainer == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      // loadingView is the last id checked, so getting past this check means every earlier lookup,
      // section bindings included, succeeded.
      if (loadingView == null) {
        break missingId;
      }

      // The root is cast without a check; if the tree's top view is not a RelativeLayout this
      // throws ClassCastException instead of the missing-view error.
      return new PackageDetailsBinding((RelativeLayout) rootView, backgroundView, scrollView, contentBackground, imageFrame, image, blurredImage, titleText, categoriesText, leftPaddingView, providerSection, descriptionContainer, descriptionSection, rightPaddingView, priceText, subscribeSection, subscriptionHint, campaignContainer, campaignPriceText, campaignIcon, campaignMessage, statusContainer, statusIcon, statusText, channelsContainer, loadingView);
    }
    // Reached only by a break, so id still holds the failing lookup; getResourceName turns it into
    // the full package:type/entry name, e.g. one ending in id/priceText.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown with that name so the failure points at the layout id right away rather than at a
    // later dereference of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
