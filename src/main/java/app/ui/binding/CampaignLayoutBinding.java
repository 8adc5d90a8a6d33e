/*
 * Wraps an inflated campaign view. bind finds the discount, message and price text views in that
 * order and throws for the first one that is absent. Otherwise it returns a binding whose final
 * fields expose them, with getRoot giving back the view passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the campaign_layout layout, looked up once. bind throws if a view is missing.
 */
public final class CampaignLayoutBinding {
  /**
   * Same object as bind's argument; the LinearLayout cast in bind fails if the layout root has
   * another class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final TextView campaignMessage;

  @NonNull
  public final TextView campaignPrice;

  private CampaignLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView discountText, @NonNull TextView campaignMessage, @NonNull TextView campaignPrice) {
    this.rootView = rootView;
    this.discountText = discountText;
    this.campaignMessage = campaignMessage;
    this.campaignPrice = campaignPrice;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CampaignLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Each failed lookup breaks out of this block, skipping the return so control reaches the
    // throw below.
    missingId: {
      id = R.id.discountText;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.campaignMessage;
      TextView campaignMessage = ViewBindings.findChildViewById(rootView, id);
      if (campaignMessage == null) {
        break missingId;
      }

      id = R.id.campaignPrice;
      TextView campaignPrice = ViewBindings.findChildViewById(rootView, id);
      if (campaignPrice == null) {
        break missingId;
      }

      return new CampaignLayoutBinding((LinearLayout) rootView, discountText, campaignMessage, campaignPrice);
    }
    // If campaignMessage is missing, id still holds R.id.campaignMessage, and campaignPrice is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
