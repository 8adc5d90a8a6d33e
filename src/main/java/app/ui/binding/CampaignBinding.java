/*
 * Wraps an already-inflated view tree whose root is a LinearLayout and exposes its description and
 * price views as fields. The only way to build an instance is bind, since there is no inflate
 * method here. Callers inflate the layout themselves and pass its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;

public final class CampaignBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormattedTextView campaignDescription;

  @NonNull
  public final TextView campaignPrice;

  private CampaignBinding(@NonNull LinearLayout rootView,
      @NonNull FormattedTextView campaignDescription, @NonNull TextView campaignPrice) {
    this.rootView = rootView;
    this.campaignDescription = campaignDescription;
    this.campaignPrice = campaignPrice;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CampaignBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break out to one shared error path. id always
    // holds the id of the lookup being tried, so the exception names the first missing view. For
    // example, if the description is found but the price is not, the message is built from
    // R.id.campaignPrice.
    missingId: {
      id = R.id.campaignDescription;
      FormattedTextView campaignDescription = ViewBindings.findChildViewById(rootView, R.id.campaignDescription);
      if (campaignDescription == null) {
        break missingId;
      }

      id = R.id.campaignPrice;
      TextView campaignPrice = ViewBindings.findChildViewById(rootView, R.id.campaignPrice);
      if (campaignPrice == null) {
        break missingId;
      }

      return new CampaignBinding((LinearLayout) rootView, campaignDescription, campaignPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
