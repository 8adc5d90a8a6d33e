package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the provider_section layout, looked up once. bind throws if a view is missing.
 */
public final class ProviderSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView providerName;

  @NonNull
  public final TextView providerInfo;

  private ProviderSectionBinding(@NonNull LinearLayout rootView, @NonNull TextView providerName, @NonNull TextView providerInfo) {
    this.rootView = rootView;
    this.providerName = providerName;
    this.providerInfo = providerInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProviderSectionBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.providerName;
      TextView providerName = ViewBindings.findChildViewById(rootView, id);
      if (providerName == null) {
        break missingId;
      }

      id = R.id.providerInfo;
      TextView providerInfo = ViewBindings.findChildViewById(rootView, id);
      if (providerInfo == null) {
        break missingId;
      }

      return new ProviderSectionBinding((LinearLayout) rootView, providerName, providerInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
